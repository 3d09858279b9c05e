/*
 * A RecyclerView that switches with an empty view: when its adapter is null or holds no items, the
 * list is hidden and the empty view shown, and the reverse otherwise. It watches its adapter's
 * changes through a data observer, moves that observer when the adapter is replaced, and checks
 * the state again after each change.
 */
package com.obrefen.jytvplay.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the empty view instead of the list while the adapter holds no item.
 */
public class RecyclerViewWithEmptyView extends RecyclerView {
    private View mEmptyView;

    /**
     * Only events that can change the item count are handled; changes to item content do not
     * affect emptiness.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerViewWithEmptyView(Context context) {
        super(context);
    }

    public RecyclerViewWithEmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewWithEmptyView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer leaves the old adapter so its later changes cannot toggle this view.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        // Checked right away, as a new adapter may already be empty or full.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        // Applies at once; without an empty view, updates do nothing and the list stays as it is.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView == null) {
            return;
        }
        // Having no adapter counts as empty.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        // The list itself is hidden while empty, so the two views never show together.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
