package app.support.util

import android.window.BackEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackEventConverterTest {
    @Test
    fun backEventKeepsEachValueUnderItsName() {
        val data = BackEventConverter.convertBackEvent(BackEvent(12f, 34f, 0.5f, BackEvent.EDGE_RIGHT))
        assertEquals(BackEvent.EDGE_RIGHT, data.swipeEdge)
        assertEquals(0.5f, data.progress)
        assertEquals(12f, data.touchX)
        assertEquals(34f, data.touchY)
        assertEquals(0L, data.frameTimeMillis)
    }
}
