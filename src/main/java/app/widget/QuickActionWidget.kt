package app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import app.support.util.WidgetRenderer

/** The home-screen quick-action widget of one size: each update renders every placed widget. */
open class QuickActionWidget(private val size: WidgetSize) : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { WidgetRenderer.updateWidget(context, appWidgetManager, it, size) }
    }
}

class SmallQuickActionWidget : QuickActionWidget(WidgetSize.SMALL)

class LargeQuickActionWidget : QuickActionWidget(WidgetSize.LARGE)
