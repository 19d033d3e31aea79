/*
 * Posts delayed redraws for a KeyPreviewRenderer. scheduleInvalidate replaces any pending message
 * 0 with a new one, and handleMessage invalidates the renderer's view when that message arrives,
 * unless getOuter returns null.
 */
package com.android.inputmethod.latin;

import android.os.Message;

final class InvalidateHandler extends WeakOuterHandler
{
    private final TrailConfig trail;

    public InvalidateHandler(KeyPreviewRenderer keypreviewrenderer, TrailConfig trailconfig)
    {
        super(keypreviewrenderer);
        trail = trailconfig;
    }

    @Override
    public final void handleMessage(Message message)
    {
        KeyPreviewRenderer keypreviewrenderer = (KeyPreviewRenderer)getOuter();
        if(keypreviewrenderer != null)
        {
            switch(message.what)
            {
            case 0:
                keypreviewrenderer.getView().invalidate();
                break;
            default:
                break;
            }
        }
    }

    public final void scheduleInvalidate()
    {
        // Dropping the pending message first merges repeated calls into one redraw; the delay is
        // trail.segmentCount milliseconds.
        removeMessages(0);
        sendMessageDelayed(obtainMessage(0), trail.segmentCount);
    }
}
