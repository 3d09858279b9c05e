/*
 * Hosts a single page view from the adapter and reuses it for every page, refilling it through
 * addContent whenever the page number changes. onInterceptTouchEvent takes the gesture away from
 * the children once the finger has moved sideways beyond the touch slop. onTouchEvent then drags
 * the page with the finger and, on release, decides whether to turn. The current page number is
 * kept in index and stays within 1..getCount().
 */
package com.cyredex.jynews.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.cyredex.jynews.adapter.PageAdapter;

/**
 * Shows one page of a PageAdapter (pages 1..getCount()) and turns pages by a horizontal swipe:
 * to the left for the next page, to the right for the previous one.
 */
public class ScanView extends FrameLayout {
    private PageAdapter adapter;
    private View page;
    private int index;
    private float downX;
    private final int touchSlop;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PageAdapter adapter, int startPage) {
        this.adapter = adapter;
        removeAllViews();
        page = adapter.getView();
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The start page is clamped to 1..count; for example, startPage 0 gives 1, and startPage
        // 12 with 10 pages gives 10.
        index = Math.max(1, Math.min(startPage, adapter.getCount()));
        adapter.addContent(page, index);
    }

    public int getCurrentPage() {
        return index;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // downX is recorded here because, when a child handles the down event, onTouchEvent never
        // sees it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (page == null) return false;
        // dx is measured from the press recorded on down, whether that happened here or in
        // onInterceptTouchEvent.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                page.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A swipe longer than a sixth of the width turns the page; for example, with width
                // 600, dx below -100 goes forward and dx above 100 goes back.
                int to = dx < -getWidth() / 6f ? index + 1 : dx > getWidth() / 6f ? index - 1 : index;
                // A turn before the first or past the last page is refused, and the page just
                // springs back.
                if (to >= 1 && to <= adapter.getCount() && to != index) {
                    index = to;
                    adapter.addContent(page, index);
                    // the new page slides in from the side the finger came from
                    page.setTranslationX(dx < 0 ? getWidth() + dx : dx - getWidth());
                }
                // This either springs the old page back or slides the new page in from the offset
                // set just above.
                page.animate().translationX(0).setDuration(200).start();
                break;
        }
        return true;
    }
}
