/*
 * Fills a quick-action widget: each label is drawn into a bitmap with a bundled font and each
 * button gets a deep-link click. updateWidget picks the small or large layout, computes one shared
 * text size and bitmap width, renders labels through renderTextBitmap, wires clicks through
 * setDeepLinkClick, and pushes everything in one updateAppWidget call.
 */
package app.support.util

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.widget.RemoteViews
import app.parcel.LaunchActivity
import app.widget.WidgetSize
import kotlin.math.ceil

internal object WidgetRenderer {
    internal fun setDeepLinkClick(context: Context, remoteViews: RemoteViews, id: Int, link: String, requestCode: Int) {
        // CLEAR_TOP with SINGLE_TOP reuses a LaunchActivity already on top of its stack instead of
        // stacking a new one; NEW_TASK lets the launch start without an existing activity task.
        val intent = Intent(context, LaunchActivity::class.java).apply { data = Uri.parse(link); flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) or Intent.FLAG_ACTIVITY_NEW_TASK }
        // Android 12 and later require a mutability flag, and UPDATE_CURRENT refreshes an existing
        // PendingIntent that has the same request code.
        remoteViews.setOnClickPendingIntent(id, PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    }

    internal fun renderTextBitmap(text: String, fontTypeface: Typeface, textSize: Float, fixedWidth: Int): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = fontTypeface; this.textSize = textSize; color = Color.WHITE }
        // Ascent is negative, so descent minus ascent is the full line height, rounded up and kept
        // at least 1 pixel.
        val metrics = paint.fontMetrics; val textHeight = ceil(metrics.descent - metrics.ascent).toInt().let { if (it < 1) 1 else it }
        val bitmap = Bitmap.createBitmap(fixedWidth, textHeight, Bitmap.Config.ARGB_8888)
        // Centers horizontally: a 60px label in a 100px bitmap starts at x=20; the baseline sits
        // at -ascent so the tallest glyphs touch the top.
        Canvas(bitmap).drawText(text, (fixedWidth - paint.measureText(text)) / 2.0f, -metrics.ascent, paint)
        return bitmap
    }

    internal fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, widgetSize: WidgetSize) {
        val layoutResId = when (widgetSize) { WidgetSize.SMALL -> R.layout.layout_quick_action_small; WidgetSize.LARGE -> R.layout.layout_quick_action_large }
        val remoteViews = RemoteViews(context.packageName, layoutResId)
        val typeface = Typeface.createFromAsset(context.assets, "fonts/inter_semibold.ttf")
        val isLargeLayout = (layoutResId == R.layout.layout_quick_action_large)
        val payBill = context.getString(R.string.widget_pay_bill); val topUp = context.getString(R.string.widget_top_up)
        val scan = context.getString(R.string.widget_scan); val transfer = context.getString(R.string.widget_transfer)
        val texts = if (isLargeLayout) listOf(payBill, scan, transfer, topUp) else listOf(payBill, topUp)

        val targetTypeface = typeface!!; val displayDensity = context.resources.displayMetrics.density
        // Sizes are in pixels: at density 2 the text starts at 24px and the widest label may be at
        // most 112px.
        var adjustedTextSize = displayDensity * 12
        val maxTextWidth = 56 * displayDensity
        // Shrink the text size so that the widest label fits the maximum width
        var measuredWidth = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.typeface = targetTypeface; textSize = adjustedTextSize }.let { measurePaint -> texts.maxOfOrNull { str -> measurePaint.measureText(str) } }
        // Scales proportionally; e.g. a widest label of 140px at 24px text gives 24*112/140 =
        // 19.2px.
        if (measuredWidth != null && measuredWidth > maxTextWidth) adjustedTextSize *= maxTextWidth / measuredWidth
        // Remeasuring gives the real widest width at the new size, which every label bitmap then
        // shares so they line up.
        measuredWidth = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.typeface = targetTypeface; textSize = adjustedTextSize }.let { measurePaint -> texts.maxOfOrNull { str -> measurePaint.measureText(str) } }
        val textViewWidth = ceil(measuredWidth ?: 0f).toInt().let { if (it < 1) 1 else it }

        remoteViews.setImageViewBitmap(R.id.cost, renderTextBitmap(payBill, targetTypeface, adjustedTextSize, textViewWidth))
        remoteViews.setImageViewBitmap(R.id.speedboat, renderTextBitmap(topUp, targetTypeface, adjustedTextSize, textViewWidth))
        // Each button's request code is the widget id plus its own offset.
        setDeepLinkClick(context, remoteViews, R.id.pay,
            "exampleapp://widget/action/home/payBill", appWidgetId + 300)
        setDeepLinkClick(context, remoteViews, R.id.tops, "exampleapp://widget/action/home/topUp", appWidgetId + 400)
        if (isLargeLayout) { remoteViews.setImageViewBitmap(R.id.toilets, renderTextBitmap(scan, targetTypeface, adjustedTextSize, textViewWidth)); remoteViews.setImageViewBitmap(R.id.licence, renderTextBitmap(transfer, targetTypeface, adjustedTextSize, textViewWidth)); setDeepLinkClick(context, remoteViews, R.id.transaction, "exampleapp://widget/action/home/transfer", appWidgetId + 200); setDeepLinkClick(context, remoteViews, R.id.busloader, "exampleapp://widget/action/home/scan", appWidgetId + 100) }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }
}
