// Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview, not served by the
// registries): makes an ImageView zoomable. The image is shown whole and centred; two fingers
// pinch it larger (up to MAX_SCALE times) or back, around the point between them, and one finger
// drags a zoomed image. The attacher switches the view to a matrix scale type and follows
// changes of the view's size and of its drawable (e.g. when a picture loaded later replaces the
// placeholder); update() lays the image out afresh.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PhotoViewAttacher {

    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;
    // Fits the drawable into the view; the user's zoom and drag come on top of it.
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();

    private Drawable laidOutDrawable;
    private int laidOutWidth;
    private int laidOutHeight;
    private int laidOutViewWidth;
    private int laidOutViewHeight;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        dragDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (imageView.getDrawable() == null) {
                    return false;
                }
                if (changed()) {
                    update();
                }
                scaleDetector.onTouchEvent(event);
                dragDetector.onTouchEvent(event);
                return true;
            }
        });
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (changed()) {
                    update();
                }
            }
        });
        update();
    }

    /** Shows the current drawable whole and centred again, with no zoom. */
    public void update() {
        zoomMatrix.reset();
        layOut();
    }

    private boolean changed() {
        Drawable drawable = imageView.getDrawable();
        return drawable != laidOutDrawable
                || (drawable != null && (drawable.getIntrinsicWidth() != laidOutWidth
                || drawable.getIntrinsicHeight() != laidOutHeight))
                || viewWidth() != laidOutViewWidth
                || viewHeight() != laidOutViewHeight;
    }

    private void layOut() {
        Drawable drawable = imageView.getDrawable();
        laidOutDrawable = drawable;
        laidOutViewWidth = viewWidth();
        laidOutViewHeight = viewHeight();
        baseMatrix.reset();
        if (drawable != null) {
            laidOutWidth = drawable.getIntrinsicWidth();
            laidOutHeight = drawable.getIntrinsicHeight();
            if (laidOutWidth > 0 && laidOutHeight > 0 && laidOutViewWidth > 0 && laidOutViewHeight > 0) {
                baseMatrix.setRectToRect(new RectF(0, 0, laidOutWidth, laidOutHeight),
                        new RectF(0, 0, laidOutViewWidth, laidOutViewHeight), Matrix.ScaleToFit.CENTER);
            }
        }
        show();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        float current = values[Matrix.MSCALE_X];
        float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
        zoomMatrix.postScale(target / current, target / current, focusX, focusY);
        keepInView();
    }

    // A picture smaller than the view stays centred; a larger one leaves no gap at its edges.
    private void keepInView() {
        RectF rect = displayRect();
        if (rect != null) {
            zoomMatrix.postTranslate(shift(rect.left, rect.right, viewWidth()), shift(rect.top, rect.bottom, viewHeight()));
        }
        show();
    }

    private static float shift(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private RectF displayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // A drawable of no size of its own (e.g. a plain colour) fills the view as it is.
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix().mapRect(rect);
        return rect;
    }

    private Matrix drawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        return drawMatrix;
    }

    private void show() {
        imageView.setImageMatrix(drawMatrix());
    }

    private int viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
