/*
 * Turns touch gestures on a CandidateView into actions on the view's shared fields. A long press
 * finds the suggestion under the finger and opens its delete popup, a down event clears the
 * scrolling flag, and scroll events move the view sideways. onDown must run at the start of each
 * gesture so that onScroll applies the slop check again. Once the finger moves past the slop
 * distance, scrolling stays set and later scroll events skip the check.
 */
package com.android.inputmethod.latin;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CandidateViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final CandidateView view;
    private final int touchSlopSquared;

    public CandidateViewGestureListener(CandidateView candidateView, int touchSlop) {
        view = candidateView;
        // Squared once so onScroll can compare squared distances without a square root; for
        // example, a slop of 8 is stored as 64.
        touchSlopSquared = touchSlop * touchSlop;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent e) {
        if (view.suggestions.size() > 0) {
            // Adding the scroll offset puts x in content coordinates, which is what wordStarts and
            // wordWidths use.
            float x = e.getX() + view.getScrollX();
            int index = 0;
            while (true) {
                if (index >= view.suggestions.size()) {
                    // If no word's span contains x, the index falls back to 0, so the popup opens
                    // for the first suggestion.
                    index = 0;
                    break;
                } else if (x >= view.wordStarts[index] && x <= view.wordStarts[index] + view.wordWidths[index]) {
                    break;
                } else {
                    index++;
                }
            }
            CandidateView.showDeletePopup(view, index);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent e) {
        view.scrolling = false;
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!view.scrolling) {
            int deltaX = (int) (e2.getX() - e1.getX());
            int deltaY = (int) (e2.getY() - e1.getY());
            if (deltaX * deltaX + deltaY * deltaY < touchSlopSquared) {
                return true;
            }
            view.scrolling = true;
        }
        int width = view.getWidth();
        view.scrolling = true;
        int scrollx = view.getScrollX() + ((int) distanceX);
        int scrollx2 = scrollx < 0 ? 0 : scrollx;
        // A rightward step that would push the view's right edge past contentWidth is undone; for
        // example, with width 300, contentWidth 500, scrollX 190 and distanceX 20, the new offset
        // 210 gives 510, which is more than 500, so it goes back to 190.
        if (distanceX > 0.0f && width + scrollx2 > view.contentWidth) {
            scrollx2 -= (int) distanceX;
        }
        view.scrollOffset = scrollx2;
        view.scrollTo(scrollx2, view.getScrollY());
        view.resetSelection();
        view.invalidate();
        return true;
    }
}
