/*
 * Fades KeyLabelPainter's alpha in steps. Each message of type 5 moves alpha by +15 toward
 * maxVolume if the painter has a label, or by -10 toward 0 if not, and redraws the keys. Reaching
 * the limit removes the pending messages. The handler queues no follow-up itself.
 */
package com.android.inputmethod.latin;

import android.os.Message;

public final class VolumeFadeHandler extends WeakOuterHandler {
	private int maxVolume = 255;

	public VolumeFadeHandler(KeyLabelPainter outer) {
		super(outer);
	}

	@Override
	public void handleMessage(Message msg) {
		final KeyLabelPainter outer = (KeyLabelPainter) getOuter();
		// The painter is held by WeakOuterHandler. If getOuter returns null, the message is
		// dropped.
		if (outer == null) {
			return;
		}

		switch (msg.what) {
		case 5:
			if (outer.hasLabel) {
				if (outer.alpha == maxVolume) {
					removeMessages(5);
				} else {
					// The step is capped at the limit: 250 becomes 255 rather than 265, so the
					// equality check above then stops further messages.
					outer.alpha = Math.min(outer.alpha + 15, maxVolume);
					outer.invalidateKeys(true);
				}
			} else if (outer.alpha == 0) {
				removeMessages(5);
			} else {
				outer.alpha = Math.max(outer.alpha - 10, 0);
				outer.invalidateKeys(true);
			}
			break;
		}
	}
}
