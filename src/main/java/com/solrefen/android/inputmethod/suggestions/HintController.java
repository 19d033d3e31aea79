/*
 * Runs on a handler that holds the candidate view weakly, so each step first fetches the view and
 * stops when it is gone. hideHint and onMessageShown each drop their pending message before
 * posting, so only the latest request times out; cancel drops everything.
 */
package com.solrefen.android.inputmethod.suggestions;

import android.os.Message;
import android.view.View;

import com.solrefen.android.DrawableIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.inputmethod.suggestions.listeners.SuggestionClickListener;
import com.android.inputmethod.latin.WeakOuterHandler;

/**
 * Timed changes of the candidate bar: hides the divider hint after a delay, takes a shown message
 * down again after MESSAGE_TIME (back to the suggestions), and tells of a newly learned word.
 */
final class HintController extends WeakOuterHandler<AItypeCandidateView> {
    private static final int MSG_HIDE_HINT = 0, MSG_HIDE_MESSAGE = 1;
    private static final long MESSAGE_TIME = 3000;

    HintController(AItypeCandidateView view) {
        super(view);
    }

    void hideHint(long delayMillis) {
        // Example: hideHint(1000) followed by hideHint(200) hides once, 200 ms after the second
        // call.
        removeMessages(MSG_HIDE_HINT);
        sendEmptyMessageDelayed(MSG_HIDE_HINT, delayMillis);
    }

    void onMessageShown() {
        removeMessages(MSG_HIDE_MESSAGE);
        sendEmptyMessageDelayed(MSG_HIDE_MESSAGE, MESSAGE_TIME);
    }

    /** A new word was learned: "word" added to the dictionary; its icon shows the word. */
    void onWord(String word) {
        final AItypeCandidateView view = getOuter();
        if (view != null) {
            // The word is formatted into the message string and also handed to the click listener,
            // which gets the view as well.
            view.showMessage(view.getContext().getString(StringIds.suggestion_chosen_message, word),
                    DrawableIds.messageIcon, new SuggestionClickListener(view, word), false);
        }
    }

    void cancel() {
        // A null token removes every pending message and callback of this handler.
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        final AItypeCandidateView view = getOuter();
        if (view == null) {
            return;
        }
        if (msg.what == MSG_HIDE_HINT) {
            view.hintTextView.setVisibility(View.GONE);
        } else {
            view.reset2();
        }
    }
}
