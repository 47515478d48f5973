package app.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.ImageView
import app.parcel.LaunchActivity
import app.parcel.R
import app.parcel.StringTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.HostSetup

@RunWith(RobolectricTestRunner::class)
class QuickActionWidgetTest {
    @Test
    fun eachSizeShowsItsLabelsAndOpensTheirLinksInLaunchActivity() {
        val controller = HostSetup.launch(Intent()).create().start().resume()
        val app = RuntimeEnvironment.getApplication()
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val sizes = mapOf(
            SmallQuickActionWidget::class.java to (R.layout.layout_quick_action_small to listOf("payBill", "topUp")),
            LargeQuickActionWidget::class.java to (R.layout.layout_quick_action_large to listOf("payBill", "scan", "transfer", "topUp")),
        )
        for ((provider, expected) in sizes) {
            val cells = manager.getViewFor(manager.createWidget(provider, expected.first)) as ViewGroup
            val widths = HashSet<Int>()
            val opened = (0 until cells.childCount).map { i ->
                val cell = cells.getChildAt(i) as ViewGroup
                val label = ((cell.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap
                widths += label.width
                assertTrue((0 until label.width).any { x -> (0 until label.height).any { y -> label.getPixel(x, y) == Color.WHITE } })
                cell.performClick()
                val started = shadowOf(app).nextStartedActivity
                assertEquals(LaunchActivity::class.java.name, started.component!!.className)
                assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
                controller.newIntent(started)
                started.data!!.lastPathSegment
            }
            assertEquals(expected.second, opened)
            assertEquals(1, widths.size)
        }
        // LaunchActivity hands the last link on to Dart
        val toDart = controller.get().engine.executor.messenger.toDart.last()
        assertEquals(StringTable.get(1102391275), toDart.method)
        assertEquals("/home/topUp", toDart.arguments)
    }
}
