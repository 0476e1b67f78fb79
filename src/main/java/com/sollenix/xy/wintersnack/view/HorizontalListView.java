/*
 * Rebuilds every child from the adapter whenever the data is marked as changed, measures the
 * children one after another, and places them side by side. setAdapter and the DataSetObserver
 * only set dataChanged and request a new layout. The rebuild itself happens later, in whichever of
 * onMeasure or onLayout runs first. getView is always called with a null convertView, so the
 * adapter has to create a new view for each item on every rebuild. Selection is not supported:
 * getSelectedView returns null and setSelection does nothing.
 */
package com.sollenix.xy.wintersnack.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out all of its adapter's views in one row, left to right. Views past the right edge are
 * clipped; there is no scrolling or recycling (the strips it shows are short).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private boolean dataChanged;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // This only flags the rebuild, so several notifications before the next layout pass
            // cause just one rebuild.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled like a change, and the children are rebuilt from whatever
            // the adapter now reports.
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter means its later changes no longer trigger rebuilds of this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // This flag is set even for a null adapter, so the next pass still removes the old
        // children.
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    // Builds one child per adapter item.
    private void fillChildren() {
        // The InLayout variants of these calls do not request another layout, which matters
        // because this method runs inside measure or layout.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                // If the adapter set its own params, such as a fixed width, they are kept.
                // Otherwise the child gets ViewGroup's default params, which wrap the content.
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                // An index of -1 appends the child at the end, and true stops this call from
                // requesting a new layout.
                addViewInLayout(child, -1, params, true);
            }
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            fillChildren();
        }
        int vertical = getPaddingTop() + getPaddingBottom();
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed width is measured exactly. MATCH_PARENT and WRAP_CONTENT both get
            // UNSPECIFIED, so such a child takes its natural width. For example, children of 80,
            // 80 and 120 px with 8 px of padding on each side add up to a width of 296.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Heights follow the usual rules for a parent's measure spec, with the padding taken
            // off, and the tallest child sets the row height.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, vertical, params.height);
            child.measure(childWidthSpec, childHeightSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        // resolveSize caps the total width at the parent's limit, which is where children that
        // don't fit get cut off.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height + vertical, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            fillChildren();
            // After a rebuild here the new children have no measured size yet, so everything is
            // measured again at the current bounds before being placed.
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child starts at the top padding, so shorter children are not centred
            // vertically.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
