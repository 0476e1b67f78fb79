// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView), an outside library that no registry serves;
// written from this app's callers only (activity/AddressManagerActivity), under the names they use.
package com.baoyz.swipemenulistview;

/**
 * Menu creator: fills the menu of a row with its items.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
