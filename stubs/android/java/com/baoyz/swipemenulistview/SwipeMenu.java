// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView), an outside library that no registry serves;
// written from this app's callers only (activity/AddressManagerActivity), under the names they use.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipe menu of one row: its items in order.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
