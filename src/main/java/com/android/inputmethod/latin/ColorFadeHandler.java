/*
 * Runs deferred keyboard-view work on a handler: dismissing a key preview, resetting suggestions
 * to their default, and fading the key flash color. Each message first fetches the outer view and
 * is dropped if that is null. The fade keeps its progress in flashStep and its color in
 * highlightColor, and reposts itself every 10 ms until seven steps have run.
 */
package com.android.inputmethod.latin;

import android.graphics.Color;
import android.os.Message;

import com.solrefen.android.inputmethod.suggestions.SuggestionResult;

public final class ColorFadeHandler extends WeakOuterHandler {
    private static final int MSG_REMOVE_KEY_HOLD = 0;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_DRAW_ONE_COLOR = 4;

	/**
	 * Fade color for the current step; written only while hint backgrounds are enabled.
	 */
	int highlightColor;
    /**
     * Number of fade steps done, from 0 to 7; set back to 0 when the fade ends.
     */
    int flashStep;

    public ColorFadeHandler(LatinKeyboardBaseView o) {
        super(o);
    }

    @Override
    public void handleMessage(Message msg) {
        LatinKeyboardBaseView view = (LatinKeyboardBaseView) getOuter();
        if (view == null) {
            return;
        }
        switch (msg.what) {
            case MSG_REMOVE_KEY_HOLD:
                view.dismissPreview();
                break;
            case MSG_REFRESH:
                view.setSuggestions(SuggestionResult.DEFAULT);
                break;
            case MSG_DRAW_ONE_COLOR:
                if (view.theme.isHintBackgroundEnabled()) {
                    // fade the highlight out in seven steps
                    if (flashStep < 7) {
                        int color = view.getKeyboardTheme().getKeyFlashColor();
                        // Alpha drops by 10 per step over the theme's flash RGB: step 0 gives 180,
                        // step 6 gives 120.
                        highlightColor = Color.argb(180 - flashStep * 10, Color.red(color), Color
                                .green(color), Color.blue(color));
                        view.invalidateAll();
                        flashStep++;
                        sendEmptyMessageDelayed(MSG_DRAW_ONE_COLOR, 10);
                    } else {
                        // Drops any queued fade step so the next fade starts cleanly from step 0.
                        removeMessages(MSG_DRAW_ONE_COLOR);
                        flashStep = 0;
                        view.invalidateAll();
                    }
                }
                break;
        }
    }

    public void scheduleKeyUp(long detectTime, PointerTracker tracker) {
        // The tracker is the message object, so cancelKeyUp removes only this pointer's pending
        // dismissal.
        sendMessageDelayed(obtainMessage(MSG_REMOVE_KEY_HOLD, tracker), detectTime);
    }

    public void cancelKeyUp(PointerTracker tracker) {
        removeMessages(MSG_REMOVE_KEY_HOLD, tracker);
    }

    public void scheduleRefresh(long delay) {
        sendMessageDelayed(obtainMessage(MSG_REFRESH), delay);
    }

    public void cancelRefresh() {
        removeMessages(MSG_REFRESH);
    }
}
