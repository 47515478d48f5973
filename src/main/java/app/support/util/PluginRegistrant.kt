package app.support.util

import android.util.Log
import app.engine.EngineHandle
import app.jalnelin.JalneLinPlugin
import barcodescanner.PdfFlutterPlugin
import plugin.review.AppReviewPlugin

/** Registers every plugin of the app with the engine, each on its own, as a generated registrant does. */
object PluginRegistrant {
    private const val TAG = "PluginRegistrant"

    fun register(flutterEngine: EngineHandle) {
        try {
            flutterEngine.plugins.add(JalneLinPlugin())
        } catch (e: Exception) {
            Log.e(TAG, "Error registering plugin app.jalnelin.JalneLinPlugin", e)
        }
        try {
            flutterEngine.plugins.add(PdfFlutterPlugin())
        } catch (e: Exception) {
            Log.e(TAG, "Error registering plugin barcodescanner.PdfFlutterPlugin", e)
        }
        try {
            flutterEngine.plugins.add(AppReviewPlugin())
        } catch (e: Exception) {
            Log.e(TAG, "Error registering plugin plugin.review.AppReviewPlugin", e)
        }
    }
}
