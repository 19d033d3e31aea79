/*
 * Turns GestureDetector callbacks into actions on one HorizontalListView, reading and writing its
 * package-visible fields such as nextX, clicksBlocked and leftAdapterIndex directly. Presses and
 * flings go to the list's own handlers, drags shift nextX and request a layout, and taps and long
 * presses are mapped from the touched child to an adapter position for the list's listeners.
 */
package com.solrefen.android.settings.ui;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

final class HorizontalGestureListener
        extends GestureDetector.SimpleOnGestureListener {

    HorizontalGestureListener(final HorizontalListView listView) {
        this.listView = listView;
    }

    final HorizontalListView listView;

    @Override
    public final boolean onDown(final MotionEvent e) {
        return listView.handleDown(e);
    }

    @Override
    public final boolean onFling(final MotionEvent e1,
            final MotionEvent e2, final float velocityX,
            final float velocityY) {
        // Only the horizontal velocity is passed on.
        return listView.handleFling(velocityX);
    }

    @Override
    public final boolean onScroll(final MotionEvent e1,
            final MotionEvent e2,
            final float distanceX, final float distanceY) {
        listView
                .requestHorizontalScrollbarsDraw(true);

        // Marks the list as touch scrolling and clears any pressed highlight before moving, then
        // requests layout once nextX has been advanced.
        listView.setCurrentScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
        listView.clearPressedState();
        listView.nextX += (int) distanceX;
        listView.adjustScroll(Math.round(distanceX));
        listView.requestLayout();
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent e) {
        listView.clearPressedState();
        final AdapterView.OnItemClickListener listener = listView.getOnItemClickListener();
        // A negative child index is taken as a touch outside every child; the adapter position is
        // the child index plus leftAdapterIndex, e.g. child 2 with leftAdapterIndex 5 gives item
        // 7.
        final int position = listView.getChildIndex((int) e.getX(),
                (int) e.getY());
        if (position >= 0
                && !listView.clicksBlocked) {
            final View child = listView.getChildAt(position);
            final int itemPosition = listView.leftAdapterIndex + position;
            if (listener != null) {
                listener.onItemClick(
                        listView,
                        child,
                        itemPosition,
                        listView.adapter
                                .getItemId(itemPosition));
                // Once the item listener has handled the tap, the list-wide click listener below
                // is skipped.
                return true;
            }
        }
        // Reached when no child was hit, clicks are blocked, or no item listener is set; blocked
        // clicks reach neither listener, and false is returned.
        if (listView.clickListener != null && !listView.clicksBlocked) {
            listView.clickListener.onClick(listView);
        }
        return false;
    }

    @Override
    public final void onLongPress(final MotionEvent e) {
        listView.clearPressedState();
        final int position = listView.getChildIndex((int) e.getX(),
                (int) e.getY());
        if (position >= 0
                && !listView.clicksBlocked) {
            final View child = listView.getChildAt(position);
            final AdapterView.OnItemLongClickListener listener = listView
                    .getOnItemLongClickListener();
            if (listener != null) {
                final int itemPosition = listView.leftAdapterIndex + position;
                if (listener.onItemLongClick(
                        listView, child,
                        itemPosition, listView.adapter
                                .getItemId(itemPosition))) {
                    // Haptic feedback plays only when the long-click listener reports it consumed
                    // the press.
                    listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            }
        }
    }

}
