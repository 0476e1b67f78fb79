// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView), an outside library that no registry serves;
// written from this app's callers only (activity/AddressManagerActivity), under the names they use.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One menu item: title, title size (sp), title colour, width (px) and background.
 */
public class d {

    String title;
    int titleSize = 14;
    int titleColor = Color.BLACK;
    int width;
    Drawable background;

    public d(Context context) {
    }

    /**
     * Background.
     */
    public void a(Drawable background) {
        this.background = background;
    }

    /**
     * Title size in sp.
     */
    public void a(int titleSize) {
        this.titleSize = titleSize;
    }

    /**
     * Title colour.
     */
    public void b(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Width in px.
     */
    public void c(int width) {
        this.width = width;
    }

    /**
     * Title.
     */
    public void a(String title) {
        this.title = title;
    }
}
