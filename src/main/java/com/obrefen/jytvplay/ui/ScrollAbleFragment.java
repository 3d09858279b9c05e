package com.obrefen.jytvplay.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A room page tab that tells which of its views scrolls.
 */
public abstract class ScrollAbleFragment extends Fragment {
    public abstract View getScrollableView();
}
