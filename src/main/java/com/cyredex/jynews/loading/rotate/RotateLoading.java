/*
 * Animates by redrawing itself: start sets the flag and shows the view, and each onDraw paints two
 * opposite arcs, turns the angle 10 degrees and schedules the next frame about 16 ms later. After
 * stop the next onDraw returns at once and asks for no further frame.
 */
package com.cyredex.jynews.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A loading spinner: two arcs turning around the centre between start() and stop(). */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean started;
    private float angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    public boolean isStart() {
        return started;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) return;
        // Stroke is a twelfth of the shorter side but at least 4 px, e.g. 120 px gives 10; the
        // oval is inset by the stroke so the arcs stay inside the view.
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, angle, 100, false, paint);
        canvas.drawArc(oval, angle + 180, 100, false, paint);
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
