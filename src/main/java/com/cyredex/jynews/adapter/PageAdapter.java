/*
 * Abstract contract for a page count, a view, and adding content into a view at an index.
 */
package com.cyredex.jynews.adapter;

import android.view.View;

public abstract class PageAdapter {
    public abstract int getCount();
    public abstract View getView();
    public abstract void addContent(View view, int i);
}
