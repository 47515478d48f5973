/*
 * Custom View that draws an overlay in up to three layers. The first is an optional dashed oval
 * sized from the view width. The second is either a full fill colour or a fill outside an ellipse
 * given as fractions of the view size, which then gets a stroked outline. The third is a pair of
 * opposite arcs inside that ellipse. The @Keep setters change arc angles, alpha and ellipse
 * extents; only setStartAngle and setEllipseXMax request a redraw. Paints are built once in the
 * constructor, while rects and paths are created on first use and reused every frame.
 */
package app.sdk.views;

import app.sdk.FaceNativeBridge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import androidx.annotation.Keep;

import app.parcel.StringTable;

public class OvalOverlayView extends View {
    /**
     * Degrees as Path.addArc uses them, measured clockwise from the 3 o'clock direction.
     */
    public int startAngle = -125;
    /**
     * Sweep in degrees; it starts at 0, so the arcs have no length until this is set.
     */
    public int swipeAngle;
    public boolean showOval;
    public boolean pendingRedraw;
    public boolean fillBackground;

    public final Paint ellipsePaint;
    public final Paint lineSegmentPaint;
    public final Paint dashPaint;

    public RectF ovalBounds;

    /**
     * Fractions of the view size. The x values scale by width. ellipseYMax puts the bottom at
     * ellipseYMax * h and the top at (1 - ellipseYMax) * h, which keeps the ellipse vertically
     * centred; 0.8 with h = 1000 gives top 200 and bottom 800.
     */
    public float ellipseXMax;
    public float ellipseXMin;
    public float ellipseYMax;

    public int fillColor;
    public int ellipseColor;
    public int lineSegmentColor;
    public int dashColor;

    /**
     * Applied to lineSegmentPaint on each draw; Paint alpha runs from 0 to 255.
     */
    public int lineSegmentAlpha = 255;

    public Path clipPath;
    public RectF ellipseBounds;
    public Path arcPath;
    public RectF arcBounds;

    public OvalOverlayView(Context context) {
        super(context);

        this.ellipsePaint = new Paint();
        this.ellipsePaint.setAntiAlias(true);
        this.ellipsePaint.setStyle(Paint.Style.STROKE);
        this.fillColor = Color.WHITE;
        // The colour strings come from StringTable through the bridge. Color.parseColor throws
        // IllegalArgumentException if a string is not a colour it recognises.
        this.ellipseColor = Color.parseColor(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1827527539)));
        this.lineSegmentColor = Color.parseColor(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(261844040)));
        this.ellipsePaint.setColor(ellipseColor);
        this.lineSegmentPaint = new Paint();
        this.lineSegmentPaint.setAntiAlias(true);
        this.lineSegmentPaint.setStyle(Paint.Style.STROKE);
        this.lineSegmentPaint.setColor(lineSegmentColor);
        this.fillBackground = true;
        this.dashColor = Color.parseColor(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1864948046)));
        this.dashPaint = new Paint();
        this.dashPaint.setAntiAlias(true);
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setColor(dashColor);
        // Alternating 8 px dash and 8 px gap with no phase offset.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 8, 8 }, 0);
        this.dashPaint.setPathEffect(dashPathEffect);
    }

    @Keep
    public void setStartAngle(int angle) {
        startAngle = angle;
        // postInvalidate also works from a non-UI thread.
        postInvalidate();
    }

    @Keep
    public void setLineSegmentAlpha(int lineSegmentAlpha) {
        this.lineSegmentAlpha = lineSegmentAlpha;
    }

    @Keep
    public void setSwipeAngle(int angle) {
        swipeAngle = angle;
    }

    @Keep
    public void setEllipseYMax(float maxY) {
        this.ellipseYMax = maxY;
    }

    @Keep
    public void setEllipseXMax(float maxX) {
        this.ellipseXMax = maxX;
        postInvalidate();
    }

    @Keep
    public void setEllipseXMin(float minX) {
        this.ellipseXMin = minX;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showOval) {
            final int w = getMeasuredWidth();
            Paint paint = this.dashPaint;
            // All sizes here come from the width alone. For w = 1000: stroke 10, left 261.6, right
            // 738.4, top about 166.7, bottom about 833.3.
            paint.setStrokeWidth(w * 0.01f);
            final float left = 0.2616F * w;
            final float right = w - left;
            final float top = w / 6F;
            final float bottom = w - top;

            // The bounds are computed on the first draw and cached, so a later change of width
            // does not resize the dashed oval.
            if (ovalBounds == null) {
                ovalBounds = new RectF();
                ovalBounds.left = left;
                ovalBounds.right = right;
                ovalBounds.top = top;
                ovalBounds.bottom = bottom;
            }
            canvas.drawOval(ovalBounds, paint);
        }
        // fillBackground is true by default. Then the whole view is painted fillColor and the
        // ellipse and arcs are skipped; with the default opaque white, this also covers the dashed
        // oval drawn just above.
        if (fillBackground) {
            canvas.drawColor(fillColor);
        } else {
            final int w = getMeasuredWidth(), h = getMeasuredHeight();
            Paint paint = this.ellipsePaint;
            paint.setStrokeWidth(w * 0.013F);

            // The ellipse and its cut-out fill are drawn only while ellipseXMax is positive.
            if (ellipseXMax > 0) {
                if (ellipseBounds == null) {
                    ellipseBounds = new RectF();
                }
                final RectF bounds = ellipseBounds;
                bounds.left = ellipseXMin * w;
                bounds.right = ellipseXMax * w;
                bounds.top = (1.0F - ellipseYMax) * h;
                bounds.bottom = ellipseYMax * h;

                if (clipPath == null) {
                    clipPath = new Path();
                }
                final Path clipPath = this.clipPath;
                clipPath.reset();
                clipPath.addOval(ellipseBounds, Path.Direction.CCW);

                // Fill everything outside the ellipse.
                canvas.save();
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
                canvas.drawColor(fillColor);
                canvas.restore();

                // Insets the same rect by half the stroke width so the outline lies inside the
                // uncovered area. For w = 1000 the stroke is 13, so each side moves in by 6.5.
                float strokehalf = paint.getStrokeWidth() / 2.0F;
                bounds.left += strokehalf;
                bounds.right = ellipseXMax * w - strokehalf;
                bounds.top = (1.0F - ellipseYMax) * h + strokehalf;
                bounds.bottom = ellipseYMax * h - strokehalf;

                canvas.drawOval(bounds, paint);
            }

            Paint linesegPaint = this.lineSegmentPaint;
            // The arcs reuse the ellipse stroke width, which is 1.3% of the width.
            linesegPaint.setStrokeWidth(paint.getStrokeWidth());
            linesegPaint.setAlpha(lineSegmentAlpha);

            if (arcPath == null) {
                arcPath = new Path();
            }
            Path segmentPath = arcPath;
            segmentPath.reset();

            if (arcBounds == null) {
                arcBounds = new RectF();
            }
            RectF arcRect = arcBounds;
            // ellipseBounds must already exist here; it is created only in the ellipseXMax > 0
            // branch. It still holds the stroke-inset values from above, so for w = 1000 the arcs
            // sit 30 + 6.5 px inside the ellipse's fractional edges.
            float arcInset = getMeasuredWidth() * 0.03F;
            arcRect.left = ellipseBounds.left + arcInset;
            arcRect.right = ellipseBounds.right - arcInset;
            arcRect.top = ellipseBounds.top + arcInset;
            arcRect.bottom = ellipseBounds.bottom - arcInset;

            // Two opposite arcs, half a turn apart.
            segmentPath.addArc(arcRect, startAngle, swipeAngle);
            // arcBounds is the same object as arcRect, so both arcs follow the same oval path.
            segmentPath.addArc(arcBounds, startAngle + 180, swipeAngle);

            canvas.drawPath(segmentPath, linesegPaint);
        }
    }
}
