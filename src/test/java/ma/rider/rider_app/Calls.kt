package ma.rider.rider_app

import H4.n_2
import H4.p_2
import android.content.Intent
import org.robolectric.Robolectric

/** Stands in for the Dart side of a call: keeps the one reply. */
class Reply : p_2 {
    var value: Any? = null
    var error: String? = null
    var message: String? = null
    var notImplemented = false

    override fun c(result: Any?) {
        value = result
    }

    override fun b(code: String, message: String?, details: Any?) {
        error = code
        this.message = message
    }

    override fun a() {
        notImplemented = true
    }

    override fun toString() = when {
        error != null -> "error $error: $message"
        notImplemented -> "not implemented"
        else -> "success: $value"
    }
}

fun launch(intent: Intent? = null): MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

/** Sends [method] with [args] on channel [channel] through the handler that the activity keeps. */
fun MainActivity.call(channel: Int, method: String, vararg args: Pair<String, Any?>): Reply =
    Reply().also { handlers[channel].onMethodCall(n_2(method, mapOf(*args)), it) }
