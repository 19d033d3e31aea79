/*
 * Shows every adapter item as a child in one row and scrolls the row by a single offset, nextX.
 * Layout does the real work. It builds all children from the adapter once per data, size or
 * adapter change, and measures them. It then folds in the running fling and any centering request,
 * clamps the offset to 0..maxX and places the children starting at -nextX. The gesture listener
 * calls back into handleDown, handleFling and adjustScroll. A fling keeps going by posting a
 * layout on every animation frame until the Scroller stops, and scrollState moves between idle and
 * fling as this happens.
 */
package com.solrefen.android.settings.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays all the adapter's views side by side and scrolls them horizontally: drags move the row,
 * flings glide on, taps and long presses reach the item listeners (see HorizontalGestureListener).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    ListAdapter adapter;
    /** The scroll offset the next layout applies. */
    int nextX;
    /** Adapter position of the first child; every item is a child, so it stays 0. */
    int leftAdapterIndex;
    /** Set when a touch only stopped a fling, so that touch picks nothing. */
    boolean clicksBlocked;
    OnClickListener clickListener;
    /**
     * The largest scroll offset: total child width minus the view's width, never below 0.
     */
    private int maxX;
    /**
     * INVALID_POSITION until setSelection is called, so no child matches and none is drawn
     * selected.
     */
    private int selectedPosition = INVALID_POSITION;
    /**
     * populated is false whenever the children must be rebuilt from the adapter; centerSelection
     * is a one-shot request consumed by the next layout.
     */
    private boolean populated, centerSelection;
    private ScrollState scrollState = ScrollState.SCROLL_STATE_IDLE;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Every change rebuilds all children at the next layout.
            populated = false;
            requestLayout();
        }
    };
    /**
     * Posted each animation frame while the scroller runs, so every layout reads the scroller's
     * next position.
     */
    private final Runnable relayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new HorizontalGestureListener(this));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its changes no longer trigger rebuilds here.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        populated = false;
        // A new adapter always starts scrolled to the left end.
        nextX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(selectedPosition - leftAdapterIndex);
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** Marks the item selected and scrolls it to the middle at the next layout. */
    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        centerSelection = true;
        requestLayout();
    }

    /** AdapterView refuses click listeners; this one gets taps that hit no item. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        populated = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null)
            return;
        if (!populated) {
            // All children are recreated with no view recycling, one per adapter item.
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                final View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                // preventRequestLayout is true, so adding children here does not schedule another
                // layout pass.
                addViewInLayout(child, -1, params == null ? generateDefaultLayoutParams() : params, true);
            }
            populated = true;
        }
        int width = 0, selectedCenter = -1;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final LayoutParams params = child.getLayoutParams();
            // Width is unspecified so each child takes its own width; height is forced to the
            // view's height.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
            // Example: widths 100, 80 and 120 with item 2 selected give selectedCenter 180 + 60 =
            // 240.
            if (i == selectedPosition - leftAdapterIndex)
                selectedCenter = width + child.getMeasuredWidth() / 2;
            width += child.getMeasuredWidth();
        }
        maxX = Math.max(0, width - getWidth());
        // A running fling sets the offset first, so a centering request in the same pass wins over
        // it.
        if (scroller.computeScrollOffset())
            nextX = scroller.getCurrX();
        if (centerSelection && selectedCenter >= 0) {
            // Continuing the example with a view 200 wide: nextX = 240 - 100 = 140, which the
            // clamp below lowers to maxX = 300 - 200 = 100.
            nextX = selectedCenter - getWidth() / 2;
            centerSelection = false;
        }
        if (nextX < 0 || nextX > maxX) {
            nextX = Math.max(0, Math.min(nextX, maxX));
            // Hitting an end stops the fling, so it does not keep pushing against the bound.
            scroller.forceFinished(true);
        }
        int x = -nextX;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            child.setSelected(i == selectedPosition - leftAdapterIndex);
            x += child.getMeasuredWidth();
        }
        // While the scroller still moves, another layout is queued for the next frame; once it
        // stops, a fling state turns idle.
        if (!scroller.isFinished())
            postOnAnimation(relayout);
        else if (scrollState == ScrollState.SCROLL_STATE_FLING)
            setCurrentScrollState(ScrollState.SCROLL_STATE_IDLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean handled = gestureDetector.onTouchEvent(event);
        // On release the pressed look is cleared; the state stays fling if a fling was just
        // started.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            clearPressedState();
            if (scroller.isFinished())
                setCurrentScrollState(ScrollState.SCROLL_STATE_IDLE);
        }
        return handled || super.onTouchEvent(event);
    }

    boolean handleDown(MotionEvent e) {
        // A touch that stops a moving list only halts it, so no child is pressed and clicks are
        // blocked.
        clicksBlocked = !scroller.isFinished();
        scroller.forceFinished(true);
        setCurrentScrollState(ScrollState.SCROLL_STATE_IDLE);
        clearPressedState();
        final int index = getChildIndex((int) e.getX(), (int) e.getY());
        if (!clicksBlocked && index >= 0)
            getChildAt(index).setPressed(true);
        // Always true, so the rest of the gesture reaches the listener.
        return true;
    }

    boolean handleFling(float velocityX) {
        // The velocity is negated because a leftward fling moves content to higher offsets; the
        // fling is bounded to 0..maxX.
        scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        setCurrentScrollState(ScrollState.SCROLL_STATE_FLING);
        requestLayout();
        return true;
    }

    /** A drag stops at either end instead of running past it. */
    void adjustScroll(int dx) {
        // Clamps only in the drag's direction: dragging left past 0 snaps to 0, dragging right
        // past maxX snaps to maxX.
        if (dx < 0 && nextX < 0 || dx > 0 && nextX > maxX)
            nextX = dx < 0 ? 0 : maxX;
    }

    void requestHorizontalScrollbarsDraw(boolean draw) {
        if (draw)
            awakenScrollBars();
    }

    void setCurrentScrollState(ScrollState state) {
        scrollState = state;
    }

    void clearPressedState() {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setPressed(false);
    }

    /** Index of the child under the point, or -1. */
    int getChildIndex(int x, int y) {
        // Hit rects are in this view's coordinates, and the first child in order that contains the
        // point wins.
        final Rect hit = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(hit);
            if (hit.contains(x, y))
                return i;
        }
        return -1;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // The total content width; when content is narrower than the view, this equals the view's
        // width.
        return maxX + getWidth();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return nextX;
    }
}
