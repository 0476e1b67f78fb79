// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView), an outside library that no registry serves;
// written from this app's callers only (activity/AddressManagerActivity), under the names they use.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One menu item: title, title size (sp), title colour, width (px) and background.
 */
public class SwipeMenuItem {

    String title;
    int titleSize = 14;
    int titleColor = Color.BLACK;
    int width;
    Drawable background;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Title size in sp.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Width in px.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
