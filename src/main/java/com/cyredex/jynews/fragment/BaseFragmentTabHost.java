/*
 * A FragmentTabHost whose attach-to-window step catches any IllegalStateException thrown by the
 * parent class, so that exception does not escape onAttachedToWindow.
 */
package com.cyredex.jynews.fragment;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;

public class BaseFragmentTabHost extends FragmentTabHost {
    public BaseFragmentTabHost(Context context) {
        super(context);
    }
    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
        } catch (IllegalStateException e) {
            // state errors while attaching are deliberately ignored
        }
    }
}
