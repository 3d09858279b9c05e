/*
 * Draws its image through its own Matrix. fit maps the drawable's bounds into the view, pinches
 * post a clamped scale around the fingers, and one-finger drags post translations once zoomed in.
 * After every change, applyMatrix pulls the image back so it stays centred or covers the view edge
 * to edge. A new drawable or a new view size calls fit, which drops any zoom.
 */
package com.cyredex.jynews.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView that fits its image, zooms it by pinch (1x to 4x) and pans it when zoomed. */
public class ZoomImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted image, kept between 1 and MAX_SCALE; fit resets it to 1.
     */
    private float scale = 1f;
    private float lastX, lastY;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The factor is applied as a ratio to the clamped target: at scale 3 a factor of 2
                // gives next 4 and a post scale of 4/3; at scale 1 a factor of 0.5 gives next 1
                // and a ratio of 1, so nothing moves.
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
                matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                applyMatrix();
                return true;
            }
        });
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Shows the whole image centred (called before the constructor ends, so matrix may be null). */
    private void fit() {
        Drawable d = getDrawable();
        if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    /** Keeps the image on screen: centred along a side smaller than the view, edge to edge otherwise. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // For a mapped width of 800 in a 1000-wide view with left at 50, dx is 100 - 50 = 50 and
        // the image is centred; for a width of 2000 with left at 30, dx is -30, so the left edge
        // meets the view's edge.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                : r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                : r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaleDetector.onTouchEvent(e);
        // lastX and lastY are updated on every event, including the down and pinch moves, so the
        // first drag step after them moves by the finger's real offset instead of jumping;
        // returning true keeps the whole gesture stream coming to this view.
        float x = e.getX(0), y = e.getY(0);
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1
                && !scaleDetector.isInProgress() && scale > 1f) {
            matrix.postTranslate(x - lastX, y - lastY);
            applyMatrix();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
