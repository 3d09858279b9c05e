/*
 * Lets the user reorder the items of a ChannelAdpter by long-pressing and dragging them. The
 * long-press listener calls startDrag, which copies the pressed cell into a bitmap, records where
 * the finger sits inside it and tells the adapter to hide that position. From then on
 * dispatchTouchEvent handles every event itself. On each move it asks pointToPosition which cell
 * is under the finger, has the adapter move the item there and hides the new slot. dispatchDraw
 * paints the bitmap at the finger minus that offset, and up or cancel clears the drag and shows
 * the hidden item again.
 */
package com.cyredex.jynews.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyredex.jynews.adapter.ChannelAdpter;

/**
 * A grid of channels that can be reordered: a long press lifts an item (not the first, which
 * stays in place), its image follows the finger and the items move aside as it passes
 * (ChannelAdpter.reorderItems / setHideItem); lifting the finger drops it there.
 */
public class DragGridView extends GridView {
    private int dragPos = INVALID_POSITION;
    private Bitmap dragImage;
    /**
     * The last touch point is saved on every dispatched event, because startDrag gets no event and
     * needs to know where the finger was when the long press fired.
     */
    private float x, y;
    private float offX, offY;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    private boolean startDrag(View view, int position) {
        // Position 0 is never lifted, and a cell not yet laid out (width 0) cannot be drawn into a
        // bitmap; returning false reports the long press as unhandled.
        if (position <= 0 || !(getAdapter() instanceof ChannelAdpter) || view.getWidth() == 0) return false;
        dragImage = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragImage));
        // The finger's offset inside the cell keeps the image under the same point of the cell;
        // for example, a finger at x 130 on a cell whose left edge is 100 gives 30.
        offX = x - view.getLeft();
        offY = y - view.getTop();
        dragPos = position;
        ((ChannelAdpter) getAdapter()).setHideItem(position);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        x = ev.getX();
        y = ev.getY();
        if (dragPos == INVALID_POSITION) return super.dispatchTouchEvent(ev);
        ChannelAdpter adapter = (ChannelAdpter) getAdapter();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int pos = pointToPosition((int) x, (int) y);
                // pos is -1 when the finger is off every cell and 0 on the fixed first cell; both
                // leave the order unchanged.
                if (pos > 0 && pos != dragPos) {
                    adapter.reorderItems(dragPos, pos);
                    dragPos = pos;
                    adapter.setHideItem(pos);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPos = INVALID_POSITION;
                dragImage = null;
                adapter.setHideItem(-1);
                // ends the grid's own pending press without a click
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragImage != null) canvas.drawBitmap(dragImage, x - offX, y - offY, null);
    }
}
