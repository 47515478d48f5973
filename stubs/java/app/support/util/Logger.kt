// Stand-in for CameraX's Logger: tagged messages to android.util.Log.
package app.support.util

import android.util.Log

object Logger {
    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun log(tag: String, message: String, throwable: Throwable) {
        Log.d(tag, message, throwable)
    }
}
