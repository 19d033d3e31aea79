/*
 * Single-line marquee text view that drives its own Scroller from computeScroll: each pass moves
 * the text from just beyond the right edge to just beyond the left, then starts again until the
 * repeat limit is passed. The view stays invisible until the first pass starts.
 */
package com.solrefen.android.ui.controls;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class ScrollingTextview extends TextView {

    private Scroller scroller;
    /**
     * Time in ms for a pass over the full calculateScrollingLen() span; a shorter distance gets a
     * proportional share.
     */
    private int scrollDuration = 30000;
    private int scrollOffset = 0;
    private boolean scrollComplete = true;
    private int repeatLimit = Integer.MAX_VALUE;
    private int repeatCount = 0;

    public ScrollingTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(null);
        setVisibility(View.INVISIBLE);
    }

    public ScrollingTextview(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        setSingleLine();
        setEllipsize(null);
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Waits while a pass runs; once the limit branch has set scrollComplete with a scroller
        // present, every later call stops here.
        if (scroller != null && (!scroller.isFinished() || scrollComplete))
            return;
        if (repeatLimit == Integer.MAX_VALUE || repeatLimit >= repeatCount) {
            repeatCount++;
            // A start offset of minus the width places the text just past the right edge.
            scrollOffset = getWidth() * -1;
        } else {
            if (scroller != null && !scrollComplete) {
                scrollComplete = true;
                scrollOffset = scroller.getCurrX();
                scroller.abortAnimation();
            }
            scrollOffset = 0;
            repeatCount = 0;
            return;
        }
        scrollComplete = true;
        if (scrollComplete) {
            setHorizontallyScrolling(true);
            scroller = new Scroller(getContext(), new LinearInterpolator());
            setScroller(scroller);
            int scrollingLen = calculateScrollingLen();
            // Example: width 200 and text 300 wide give length 500 and start offset -200, so
            // distance is 500 and duration 30000*500/500 = 30000 ms, scrolling x from -200 to 300.
            int distance = scrollingLen - (getWidth() + scrollOffset);

            int duration = new Double(scrollDuration * distance * 1.00000
                    / (scrollingLen)).intValue();
            setVisibility(View.VISIBLE);
            scroller.startScroll(scrollOffset, 0, distance, 0, duration);
            scrollComplete = false;
        }
    }

    private int calculateScrollingLen() {
        TextPaint tp = getPaint();
        Rect rect = new Rect();
        String strTxt = getText().toString();
        tp.getTextBounds(strTxt, 0, strTxt.length(), rect);
        // Text width plus view width is the span needed for the text to fully enter and then fully
        // leave the view.
        return rect.width() + getWidth();
    }
}
