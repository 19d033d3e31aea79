/*
 * Posts touch-drag and resize events for a dock side to a Handler, with the side in obj and the
 * values in a Bundle. Code 50 carries a window position, 52 an intermediate resize delta and 53
 * the final resize delta. Touch and final-resize sends first drop pending messages of their kind,
 * so only the newest is queued.
 */
package com.solrefen.tablet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

public final class TabletMessages {

    public static void sendTouchMessage(final Handler handler, final KeyboardDock side, final MotionEvent ev, final boolean hasSticky, final int relX, final int relY) {
        handler.removeMessages(50);
        final Message toSend = handler.obtainMessage(50);
        final Bundle data = new Bundle();

        // Raw screen coordinates minus the touch offset inside the view; a raw x of 500 with relX
        // 40 posts 460.
        final int[] poses = { (int) ev.getRawX() - relX, (int) (ev.getRawY() - relY) };

        data.putInt("x_pos", poses[0]);
        data.putInt("y_pos", poses[1]);

        data.putBoolean(StickyDragHandler.stickyDragKey, hasSticky);

        toSend.setData(data);
        toSend.obj = side;

        handler.sendMessage(toSend);

    }

    /**
     * Pending intermediate updates are dropped as well, so none are handled after the final
     * resize.
     */
    public static void sendResizeFinal(final Handler handler, final KeyboardDock side, final double dx, final double dY) {
        handler.removeMessages(52);
        handler.removeMessages(53);
        final Message toSend = handler.obtainMessage(53);
        postResize(handler, side, dx, dY, toSend);
    }

    private static void postResize(final Handler handler, final KeyboardDock side, final double dx, final double dY, final Message toSend) {
        toSend.obj = side;

        final Bundle data = new Bundle();
        data.putDouble("resize_width", dx);
        data.putDouble("resize_height", dY);
        toSend.setData(data);
        handler.sendMessage(toSend);
    }

    /**
     * Unlike the other senders, this does not remove earlier messages, so every update is queued.
     */
    public static void sendResizeUpdate(final Handler handler, final KeyboardDock side, final double dy, final double dY) {
        postResize(handler, side,dy,dY,handler.obtainMessage(52));
    }
}
