package ma.rider.rider_app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: launches MainActivity under Robolectric, sends the calls given in -Dcalls to its handlers and prints each
 * reply. Calls are separated by ';', each "channel method key=value ...".
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        val activity = launch()
        for (line in System.getProperty("calls", "").split(';').map(String::trim).filter(String::isNotEmpty)) {
            val words = line.split(Regex("\\s+"))
            val args = words.drop(2).map { it.substringBefore('=') to value(it.substringAfter('=')) }
            println("$line -> ${activity.call(words[0].toInt(), words[1], *args.toTypedArray())}")
        }
    }

    private fun value(text: String): Any = text.toBooleanStrictOrNull() ?: text.toIntOrNull() ?: text.toDoubleOrNull() ?: text
}
