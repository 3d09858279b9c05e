// Stand-in for baoyz SwipeMenuListView (not served here): only the members this app calls.
package com.baoyz.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    /** Whether the row at this position may be swiped open; every row may by default. */
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
