package app.bridge

import android.app.Activity
import android.view.WindowManager

/** Forbids screenshots (FLAG_SECURE) on the activity's window when not [allowed], allows them again otherwise. */
class ScreenshotPolicyTask(private val allowed: Boolean, private val activity: Activity) : Runnable {
    override fun run() {
        if (allowed) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
