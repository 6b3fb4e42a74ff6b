/*
 * View that strokes the outline of one rectangle in white, 2 pixels wide, and lets callers move it
 * with reDraw instead of building a new view.
 */
package mx.eldanix.artguide.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws the outline of one rectangle: the part of the image shown, over its thumbnail.
 */
public class RectCanvas extends View {

    private RectF rect;
    private Paint paint;

    public RectCanvas(Context context, float left, float top, float right, float bottom) {
        super(context);
        rect = new RectF(left, top, right, bottom);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
    }

    /**
     * Reuses the same RectF; invalidate() asks for onDraw, so the new outline shows on the next
     * frame.
     */
    public void reDraw(float left, float top, float right, float bottom) {
        rect.set(left, top, right, bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Coordinates are this view's own pixels; the rectangle is not filled, so whatever lies
        // beneath stays visible.
        canvas.drawRect(rect, paint);
    }
}
