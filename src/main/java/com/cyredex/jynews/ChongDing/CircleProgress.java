/*
 * Draws a grey full ring, then an orange arc sweeping clockwise from the top in proportion to the
 * progress, then the seconds left as bold orange text in the centre; setProgress clamps the value
 * and asks for a redraw.
 */
package com.cyredex.jynews.ChongDing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The answer countdown ring: the arc shows progress 0..100, the centre the seconds left (progress / 10). */
public class CircleProgress extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress = 100;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeCap(Paint.Cap.ROUND);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(0xFFFF6A00);
        text.setFakeBoldText(true);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0, and the arc never passes a full
        // circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the smaller side and is centred in the view, with a stroke one tenth of
        // that side and the oval inset by one stroke width.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        ring.setStrokeWidth(stroke);
        oval.set(stroke, stroke, size - stroke, size - stroke);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        ring.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, ring);
        ring.setColor(0xFFFF6A00);
        // Starts at -90 degrees, which is the top; progress 25 sweeps 90 degrees and 100 sweeps
        // the full circle.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ring);
        text.setTextSize(size / 3);
        // Rounds up: progress 91..100 shows 10, 1..10 shows 1, and only 0 shows 0; subtracting
        // half of descent plus ascent centres the digits vertically.
        canvas.drawText(String.valueOf((progress + 9) / 10), getWidth() / 2f,
                getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
