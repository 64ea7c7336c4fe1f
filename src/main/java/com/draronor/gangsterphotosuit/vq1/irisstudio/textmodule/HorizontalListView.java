/*
 * Builds a sideways-scrolling row from a ListAdapter without recycling views. setAdapter and any
 * data change clear the children and request a layout; onMeasure and onLayout then call
 * addChildren, which builds the items only while the row is empty. onLayout sums the item widths
 * into contentWidth and places the items shifted left by scrollOffset. onTouchEvent then drives
 * moveBy, which shifts the placed children in place without a new layout. maxOffset reads
 * contentWidth, so a drag before the first layout is clamped to 0.
 */
package com.draronor.gangsterphotosuit.vq1.irisstudio.textmodule;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out every item of its adapter in one row, left to right, and scrolls it sideways with a
 * finger drag. A touch that does not move further than the touch slop is reported as an item
 * click. All item views are created at once, so it suits short lists only.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int scrollOffset;
    private int contentWidth;
    private float downX;
    private float lastX;
    private boolean isDragging;
    private final int touchSlop;

    /**
     * Any change drops all children, so the next measure pass rebuilds them from the adapter;
     * scrollOffset is kept and re-clamped in onLayout.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollOffset = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void addChildren() {
        // Rebuilds only when the row is empty; an adapter with no items adds nothing, and the loop
        // simply runs again on the next pass.
        if (adapter == null || getChildCount() > 0) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        addChildren();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Width is measured with an unspecified spec, so each item takes its own width however
            // narrow the row is; height is limited by the row's spec minus vertical padding.
            child.measure(getChildMeasureSpec(unspecified, 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Width follows the spec, not the content; height is the tallest item plus padding, e.g.
        // items 40 px tall with 4 px top and bottom padding give 48, then resolved against the
        // spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(maxHeight + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        addChildren();
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        // Re-clamped because the row or its content may have changed size since the last drag;
        // e.g. content 500 px wide in a 300 px inner width allows at most 200, so an offset of 250
        // becomes 200.
        scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset));
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Items shorter than the row are centred vertically.
            int y = getPaddingTop() + (height - h) / 2;
            child.layout(x, y, x + w, y + h);
            x += w;
        }
    }

    private int maxOffset() {
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void moveBy(int dx) {
        // Children move by the change actually applied, not by dx: at offset 190 with a maximum of
        // 200, dx 30 gives offset 200 and a shift of only 10 px.
        int offset = Math.max(0, Math.min(maxOffset(), scrollOffset + dx));
        int delta = offset - scrollOffset;
        scrollOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(-delta);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && Math.abs(event.getX() - downX) > touchSlop) {
                    isDragging = true;
                    if (getParent() != null) {
                        // Once the drag starts the parent is asked not to intercept, so a
                        // scrolling parent cannot take the gesture over.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (isDragging) {
                    // A finger moving left gives a positive dx and a larger offset; e.g. lastX 100
                    // and x 98.6 give dx 1 and lastX 99, leaving 0.4 px for the next move.
                    int dx = (int) (lastX - event.getX());
                    moveBy(dx);
                    // Only whole pixels are consumed, so slow drags do not lose movement.
                    lastX -= dx;
                } else {
                    // Before a drag lastX follows the finger, so the slop distance is not applied
                    // as a jump when dragging begins.
                    lastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isDragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        // Child bounds already include the scroll shift, and only x is tested; the
                        // index is the adapter position because every item was added in order.
                        if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                isDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
            default:
                break;
        }
        // Every event is consumed so the row keeps receiving the gesture after ACTION_DOWN.
        return true;
    }
}
