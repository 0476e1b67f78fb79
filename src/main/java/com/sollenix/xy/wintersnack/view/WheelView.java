/*
 * A ScrollView holding one vertical LinearLayout of fixed-height rows: offset blank rows, then one
 * row per item, then offset blank rows again. The blank rows let the first and last items reach
 * the middle. Because the view's height is fixed to a whole number of rows, scrollY divided by the
 * row height gives the selected item's index directly. onScrollChanged recolours the rows while
 * the wheel moves. Lifting the finger starts scrollerTask, which waits until scrolling stops and
 * then snaps, recolours and notifies the listener.
 */
package com.sollenix.xy.wintersnack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text rows. It shows 2 * offset + 1 rows; the middle one is the selection.
 * When a scroll ends it snaps to the nearest row and reports it to the listener.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;

    private LinearLayout views;
    /**
     * setItems copies the caller's list into this one, so later changes to the caller's list do
     * not affect the wheel.
     */
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    /**
     * Row height in pixels (40 dp); every index calculation divides scrollY by this value.
     */
    private int itemHeight;
    /**
     * The last scroll position scrollerTask saw; two equal readings 50 ms apart mean the fling has
     * ended.
     */
    private int initialY;
    private OnWheelViewListener onWheelViewListener;

    // Re-posted every 50 ms after a touch ends, until the scroll position stops moving.
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            if (newY == initialY) {
                // With 110 px rows, a scrollY of 170 gives round(1.545) = 2, so the wheel snaps to
                // 220 and item 2 is reported.
                int index = Math.round((float) newY / itemHeight);
                // The clamp keeps the index within the items. With an empty list the clamp still
                // gives 0, which is why the listener call below also checks isEmpty.
                index = Math.max(0, Math.min(index, items.size() - 1));
                smoothScrollTo(0, index * itemHeight);
                refreshColors(index);
                if (onWheelViewListener != null && !items.isEmpty()) {
                    onWheelViewListener.onSelected(index, items.get(index));
                }
            } else {
                initialY = newY;
                postDelayed(this, 50);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = DensityUtils.dp2px(context, 40);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    /**
     * Number of blank rows above and below the items; call before setItems.
     */
    public void setOffset(int offset) {
        // The new value changes onMeasure at once, but the blank rows change only at the next
        // setItems.
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        // Every call rebuilds all rows, so the row at i + offset always shows items.get(i).
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        for (String item : items) {
            views.addView(createRow(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        // This resets the wheel to the first item without calling the listener.
        scrollTo(0, 0);
        refreshColors(0);
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        row.setSingleLine(true);
        // The fixed row height is what lets a scroll offset map directly to an item index.
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        return row;
    }

    // index counts items, so its row is index + offset.
    private void refreshColors(int index) {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == index + offset ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY ignores the height the parent offers; with offset 1 and 40 dp rows the wheel is
        // 120 dp tall.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounding to the nearest row switches the highlight when a row passes the halfway point.
        refreshColors(Math.round((float) t / itemHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP starts polling; a fling after the release keeps changing scrollY, so the
        // task keeps posting itself again until the movement stops.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            initialY = getScrollY();
            // Removing any pending run first ensures that a second release never leaves two
            // polling loops running.
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This stops any pending poll so that the task does not run after the view has left its
        // window.
        removeCallbacks(scrollerTask);
        super.onDetachedFromWindow();
    }
}
