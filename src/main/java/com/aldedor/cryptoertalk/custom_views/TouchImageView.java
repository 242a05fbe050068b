package com.aldedor.cryptoertalk.custom_views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user zoom with two fingers or a double
 * tap, and pan the zoomed image. While the image is not zoomed, or is panned to an edge, a
 * horizontal swipe is left to the enclosing ViewPager.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private Matrix matrix;
    /**
     * Reused by every getValues call, so touch handling allocates no arrays.
     */
    private float[] matrixValues = new float[9];
    /**
     * Zoom over the fitted size: 1 is the whole image fitted in the view.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // keeps the pager from taking the gesture while two fingers zoom
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Must return true, or the detector drops the rest of the gesture and no scroll or
                // double tap follows.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size the image is not moved by a drag.
                if (zoom > 1f) {
                    // distanceX and distanceY are the previous point minus the current one, hence
                    // the minus sign to follow the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepImageInView();
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // a double tap zooms in at the tapped point, or back out when already zoomed
                if (zoom > 1f) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * Picasso sets the loaded image through here, so each new image starts fitted.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the super constructor can set an image before init has run
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always claims the event so both detectors see the whole gesture.
        return true;
    }

    /**
     * Tells the ViewPager whether a horizontal drag still pans the zoomed image; when it does not,
     * the pager turns the page.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null) {
            return false;
        }
        matrix.getValues(matrixValues);
        // Example: a 1000 px wide image at scale 0.5 in a 400 px view is 500 px wide. It can
        // scroll left while transX < 0 and right while transX > -100.
        float imageWidth = getDrawable().getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X];
        float transX = matrixValues[Matrix.MTRANS_X];
        if (imageWidth <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            return transX < 0;
        }
        return transX > getWidth() - imageWidth;
    }

    /**
     * Scales the whole image into the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the view size is 0, and a colour drawable reports -1; either would give a
        // zero or negative scale.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio keeps both sides inside: a 2000x1000 image in a 1000x1000 view gets
        // 0.5, is 500 px tall and is moved down 250 px.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /**
     * Zooms around the given point, keeping the zoom between the fitted size and MAX_ZOOM.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // Example: at zoom 3 a factor of 2 is capped at 4, so the matrix is scaled by only 4/3.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        matrix.postScale(factor, factor, focusX, focusY);
        keepImageInView();
        setImageMatrix(matrix);
    }

    /**
     * Moves the image so it covers the view where it is larger than the view, and centres it where
     * it is smaller.
     */
    private void keepImageInView() {
        matrix.getValues(matrixValues);
        // Scaling is always uniform (setScale and postScale use the same factor for both axes), so
        // MSCALE_X serves for the height too.
        float scale = matrixValues[Matrix.MSCALE_X];
        float imageWidth = getDrawable().getIntrinsicWidth() * scale;
        float imageHeight = getDrawable().getIntrinsicHeight() * scale;
        float dx = correction(matrixValues[Matrix.MTRANS_X], imageWidth, getWidth());
        float dy = correction(matrixValues[Matrix.MTRANS_Y], imageHeight, getHeight());
        matrix.postTranslate(dx, dy);
    }

    private float correction(float trans, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            // Smaller than the view: centred. A 300 px image at trans 0 in a 400 px view moves by
            // 50.
            return (viewSize - imageSize) / 2 - trans;
        }
        // Larger than the view: a gap before the start edge is closed.
        if (trans > 0) {
            return -trans;
        }
        // A gap after the end edge is closed the same way.
        if (trans < viewSize - imageSize) {
            return viewSize - imageSize - trans;
        }
        return 0;
    }
}
