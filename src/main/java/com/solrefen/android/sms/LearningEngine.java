/*
 * Feeds words into the shared user language model for a single locale, with the model looked up
 * again whenever the SMS store changes. The constructor starts observing the store. prepare and
 * the observer both call refresh, which either takes the current model or sets it to null. learn
 * then writes to whatever model refresh stored. refresh and learn are synchronized because the
 * observer fires on a binder thread while scans run on a worker, and both touch model.
 */
package com.solrefen.android.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.solrefen.api.prediction.Word;
import com.solrefen.language.LanguageManager;
import com.solrefen.language.model.UserLanguageManager;
import com.solrefen.trie.EditableTrieModel;

import java.util.Locale;

/**
 * Puts the learner's words and word pairs into the user model, and only while that model is the
 * one of the engine's locale. Words go into the model as they are: UserLanguageManager.dispatch
 * would cut them with the tokenizer, whose separators are hidden strings. Its observer follows
 * the SMS store, so the model is taken afresh before a new message is scanned.
 */
public final class LearningEngine {
    private final Context context;
    private final SmsLearner learner;
    private final String language;
    private final ContentObserver observer = new RefreshObserver(this);
    private EditableTrieModel model;

    public LearningEngine(Context context, Locale locale, SmsLearner learner) {
        this.context = context;
        this.learner = learner;
        // Normalized once here, so the engine compares language codes in a single form from then
        // on.
        language = LanguageManager.normalizeLanguage(locale.toString());
        // The first engine is registered before the learner's own observer, so it hears of a change first.
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, observer);
    }

    /** On the scan's worker thread. */
    final void prepare() {
        refresh();
    }

    final synchronized void refresh() {
        // An engine the learner has replaced stops following the store.
        if (learner.engine != this) {
            context.getContentResolver().unregisterContentObserver(observer);
            return;
        }
        UserLanguageManager manager = UserLanguageManager.getInstance();
        // model is null when the manager is not ready or its locale's language differs, ignoring
        // case; learn then refuses every word.
        model = manager.isReady() && language.equalsIgnoreCase(manager.getLocale().getLanguage()) ? manager.getModel() : null;
    }

    /**
     * Learns one word, or a pair written "first second". False when the model is not the locale's
     * or was replaced since it was taken; a word Word refuses (over 30 characters) is skipped.
     */
    final synchronized boolean learn(String text) {
        // The identity check also rejects a model swapped out since refresh, until the next
        // refresh takes the new one.
        if (model == null || model != UserLanguageManager.getInstance().getModel()) {
            return false;
        }
        // Split on single spaces: "good morning" gives two Words recorded as one sequence.
        String[] parts = text.split(" ");
        Word[] words = new Word[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (!Word.isValid(parts[i])) {
                // One invalid part drops the whole text, yet true is returned, since the model
                // itself was usable.
                return true;
            }
            words[i] = new Word(parts[i]);
        }
        model.recordWordSequence(words);
        return true;
    }

    /**
     * Observer that makes the engine refresh on every change it is told about.
     */
    private static final class RefreshObserver extends ContentObserver {
        final LearningEngine engine;

        RefreshObserver(LearningEngine engine) {
            // A null handler means onChange runs on a binder thread, not the main thread.
            super(null);
            this.engine = engine;
        }

        @Override
        public final void onChange(boolean selfChange) {
                this.engine.refresh();
        }
    }
}
