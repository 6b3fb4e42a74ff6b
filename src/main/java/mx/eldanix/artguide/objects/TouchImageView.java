package mx.eldanix.artguide.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView the user zooms by pinching and pans by dragging. A zoom of 1 fits the whole image in
 * the view. The state is the zoom and the image point shown at the view's centre (as fractions of
 * the image); the image matrix is built from it, keeping no empty space where the image is larger
 * than the view.
 */
public class TouchImageView extends ImageView {

    private Matrix matrix = new Matrix();
    private float minZoom = 1;
    private float maxZoom = 3;
    private float currentZoom = 1;
    private float focusX = 0.5f;
    private float focusY = 0.5f;

    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAt(currentZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public interface OnTouchImageViewListener {
        void onMove();
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    public void setMinZoom(float min) {
        minZoom = min;
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public boolean isZoomed() {
        return currentZoom != 1;
    }

    /**
     * Zooms around the centre of the image.
     */
    public void setZoom(float scale) {
        currentZoom = scale;
        focusX = 0.5f;
        focusY = 0.5f;
        applyMatrix();
    }

    /**
     * Puts the image point (fractions of the image) at the view's centre, as far as the edges
     * allow: (0.5, 0) shows the top centre.
     */
    public void setScrollPosition(float x, float y) {
        focusX = x;
        focusY = y;
        applyMatrix();
    }

    /**
     * The part of the image shown, as fractions 0..1 of the image's width and height.
     */
    public RectF getZoomedRect() {
        float[] m = new float[9];
        matrix.getValues(m);
        float width = getImageWidth() * m[Matrix.MSCALE_X];
        float height = getImageHeight() * m[Matrix.MSCALE_Y];
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];
        return new RectF(clamp(-transX / width, 0, 1),
                clamp(-transY / height, 0, 1),
                clamp((getWidth() - transX) / width, 0, 1),
                clamp((getHeight() - transY) / height, 0, 1));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    /**
     * Lets a ViewPager around the image pan the image before it turns the page.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        float[] m = new float[9];
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float width = getImageWidth() * m[Matrix.MSCALE_X];
        if (width <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            return transX < 0;
        }
        return transX + width > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch must not turn the page of a ViewPager around the image.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Goes on from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    float scale = getBaseScale() * currentZoom;
                    focusX -= (event.getX() - lastX) / (getImageWidth() * scale);
                    focusY -= (event.getY() - lastY) / (getImageHeight() * scale);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }

        if (touchImageViewListener != null) {
            touchImageViewListener.onMove();
        }
        return true;
    }

    /**
     * Changes the zoom, within the limits, keeping the image point under (x, y) in place.
     */
    private void zoomAt(float zoom, float x, float y) {
        float[] m = new float[9];
        matrix.getValues(m);
        float width = getImageWidth() * m[Matrix.MSCALE_X];
        float height = getImageHeight() * m[Matrix.MSCALE_Y];
        float pointX = (x - m[Matrix.MTRANS_X]) / width;
        float pointY = (y - m[Matrix.MTRANS_Y]) / height;

        currentZoom = clamp(zoom, minZoom, maxZoom);
        float scale = getBaseScale() * currentZoom;
        float newWidth = getImageWidth() * scale;
        float newHeight = getImageHeight() * scale;
        focusX = (getWidth() / 2f - (x - pointX * newWidth)) / newWidth;
        focusY = (getHeight() / 2f - (y - pointY * newHeight)) / newHeight;
        applyMatrix();
    }

    /**
     * Builds the matrix from the zoom and focus, then stores back the focus the edges allowed.
     */
    private void applyMatrix() {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = getBaseScale() * currentZoom;
        float width = getImageWidth() * scale;
        float height = getImageHeight() * scale;
        float transX = fitTranslation(getWidth() / 2f - focusX * width, getWidth(), width);
        float transY = fitTranslation(getHeight() / 2f - focusY * height, getHeight(), height);
        focusX = (getWidth() / 2f - transX) / width;
        focusY = (getHeight() / 2f - transY) / height;

        matrix.setScale(scale, scale);
        matrix.postTranslate(transX, transY);
        setImageMatrix(matrix);
    }

    /**
     * Centres an image smaller than the view; otherwise keeps its edges outside the view's.
     */
    private float fitTranslation(float trans, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2;
        }
        return clamp(trans, viewSize - imageSize, 0);
    }

    /**
     * Scale that fits the whole image in the view (zoom 1).
     */
    private float getBaseScale() {
        return Math.min(getWidth() / getImageWidth(), getHeight() / getImageHeight());
    }

    private float getImageWidth() {
        Drawable drawable = getDrawable();
        return drawable.getIntrinsicWidth();
    }

    private float getImageHeight() {
        Drawable drawable = getDrawable();
        return drawable.getIntrinsicHeight();
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
