package app.ui

import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController

object WindowApi {
    /** Hides the navigation bar; a swipe shows it for a moment. */
    fun hideSystemNavigationBar(window: Window) {
        window.insetsController?.apply {
            hide(WindowInsets.Type.navigationBars())
            systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
}
