/*
 * Draws a vertical wheel of strings and turns drags and flings into one pixel offset, scrollPos,
 * from which both drawing and selection are derived. The GestureDetector moves scrollPos directly
 * while dragging and starts the OverScroller on a fling; computeScroll copies the scroller's
 * position each frame. When a touch ends with the scroller idle, or when a fling or snap animation
 * finishes, settle snaps to the nearest item with a short animation. Once the wheel is exactly
 * aligned, settle records the item and calls the listener. setItems and setCurrentPosition jump
 * straight to an item without telling the listener.
 */
package com.cyredex.jynews.widget.LoopView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: a vertical list of texts scrolled by drag or fling that settles on one item,
 * drawn between two lines in the middle; the listener hears each settled choice.
 */
public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;
    private List<String> items = new ArrayList<>();
    private int selected;
    private int scrollPos; // pixels; item i is centred at i * itemHeight
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final OverScroller scroller;
    private final GestureDetector detector;
    private OnItemSelectedListener listener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        // Row height is 2.2 times the text size; for example, 16sp at density 2 gives 32px text
        // and (int) 70.4 = 70px rows.
        itemHeight = (int) (textSize * 2.2f);
        scroller = new OverScroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling or snap, so the finger takes over from the
                // current position.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is the distance since the last scroll event and is positive when the finger
                // moves up, so the list follows the finger; the result is clamped between the
                // first and the last item.
                scrollPos = Math.max(0, Math.min(maxScroll(), scrollPos + (int) dy));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The velocity is negated because a downward fling (positive vy) must decrease
                // scrollPos; the fling is bounded to 0..maxScroll.
                scroller.fling(0, scrollPos, 0, (int) -vy, 0, 0, 0, maxScroll());
                invalidate();
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
        // The old selection is kept while it is still in range; an empty list gives -1, which
        // setCurrentPosition raises to 0.
        setCurrentPosition(Math.min(selected, items.size() - 1));
    }

    /** Selects the item at once, without telling the listener. */
    public void setCurrentPosition(int position) {
        scroller.forceFinished(true);
        selected = Math.max(0, position);
        scrollPos = selected * itemHeight;
        invalidate();
    }

    public int getSelectedItem() {
        return selected;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * This is the offset of the last item's centre, and 0 for zero or one item.
     */
    private int maxScroll() {
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    /** Scrolls to the nearest item, or, once there, takes it as the choice. */
    private void settle() {
        // For example, with itemHeight 70 and scrollPos 100, 100 / 70 = 1.43 rounds to 1, so the
        // wheel snaps back by 30 to 70.
        int target = Math.round(scrollPos / (float) itemHeight);
        if (scrollPos != target * itemHeight) {
            scroller.startScroll(0, scrollPos, 0, target * itemHeight - scrollPos, 150);
            invalidate();
        } else if (target != selected) {
            selected = target;
            if (listener != null) listener.onItemSelected(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The detector sees the UP first, so a fling started by that same UP leaves the scroller
        // busy and settle is left to computeScroll.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            // A settle here may start a snap scroll, which later computeScroll calls keep
            // animating.
            if (scroller.isFinished()) settle();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height shows seven rows unless the parent imposes an exact or smaller size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // This is the offset from the row centre to a baseline that centres the glyphs vertically;
        // ascent is negative, so the value is usually positive.
        float baseline = -(fm.ascent + fm.descent) / 2;
        int centre = Math.round(scrollPos / (float) itemHeight);
        // Draws the centre row and four rows on each side, one more than half of the seven visible
        // rows, so rows entering at the edges are already painted; for example, centre 10 draws
        // rows 6 to 14.
        for (int i = Math.max(0, centre - VISIBLE_ITEMS / 2 - 1); i < items.size() && i <= centre + VISIBLE_ITEMS / 2 + 1; i++) {
            // Row i sits i * itemHeight down the list, shifted by scrollPos so that the row at
            // scrollPos lands on cy.
            float y = cy + i * itemHeight - scrollPos;
            textPaint.setColor(i == centre ? Color.BLACK : Color.GRAY);
            canvas.drawText(items.get(i), getWidth() / 2f, y + baseline, textPaint);
        }
        canvas.drawLine(0, cy - itemHeight / 2f, getWidth(), cy - itemHeight / 2f, linePaint);
        canvas.drawLine(0, cy + itemHeight / 2f, getWidth(), cy + itemHeight / 2f, linePaint);
    }
}
