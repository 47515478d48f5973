/*
 * Copies a platform BackEvent's edge, progress and touch point into BackEventData, reading frame
 * time reflectively from API 36, otherwise zero.
 */
package app.support.util

import android.os.Build
import android.window.BackEvent
import app.back.BackEventData

internal object BackEventConverter {
    internal fun convertBackEvent(backEvent: BackEvent) = BackEventData(backEvent.swipeEdge, backEvent.progress, backEvent.touchX, backEvent.touchY, if (Build.VERSION.SDK_INT >= 36) BackEvent::class.java.getMethod("getFrameTimeMillis").invoke(backEvent) as Long else 0L)
}
