/*
 * Learns words and word pairs from SMS messages into a per-locale learning engine. startLearning
 * sets up the engine, registers an observer on the SMS provider and starts a LearnTask, whose
 * background scan calls scanNewSms. Later provider changes call onSmsChanged, which scans again.
 * Scans are serialized by scanLock and resume after the last message id stored for the locale.
 * cancelLearning sets stopped, which makes scans and learnText give up early.
 */
package com.solrefen.android.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.api.prediction.TextTriple;
import com.solrefen.language.LanguageManager;
import com.solrefen.language.model.UserLanguageManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.StringUtils;

import java.util.Locale;

public class SmsLearner {
    private static final String[] SMS_COLUMNS = {
            "_id", "address", "body", "person", "subject"};

    // Logging
    private static final String TAG = SmsLearner.class.getSimpleName();

    /**
     * Set by cancelLearning and cleared by startLearning; checked before and during a scan and in
     * learnText.
     */
    private boolean stopped;
    private Context context;

    private ContentObserver smsObserver;

    /**
     * Forces a scan even when a last sync time is stored; starts true and is set again on a locale
     * change or a provider change.
     */
    private boolean rescanPending = true;
    /**
     * A new task is started only while this is null; it is cleared by the task on completion or by
     * cancelLearning.
     */
    private LearnTask task;
    LearningEngine engine;
    private final Object scanLock = new Object();

    private Locale locale;

    public SmsLearner(Context context) {
                this.context=context;
    }

    public final void clearTask() {
        task = null;
        return;
    }

    /**
     * An engine is rebuilt only when none exists or a non-null locale differs from the current
     * one, and it is built with the constructor's context. For example, switching from en to fr
     * builds a new engine and marks a rescan, so fr messages are read from fr's own stored
     * position.
     */
    public final boolean startLearning(Context context, Locale locale) {
        stopped = false;
        if (engine == null || (locale != null && !locale.equals(this.locale))) {
            engine = new LearningEngine(this.context, locale, this);
        }
        if (locale != null && !locale.equals(this.locale)) {
            rescanPending = true;
        }
        this.locale = locale;
        registerSmsObserver(context);
        // The background scan starts only when the user language model is ready and no task is
        // running; the observer still triggers later scans either way.
        if (UserLanguageManager.getInstance().isReady() && !stopped) {
            if (task == null) {
                task = new LearnTask(this);
                task.execute(new LearnRequest[]{new LearnRequest(this, context, locale)});
            }
        }
        return false;
    }

    /**
     * Synchronized with unregisterSmsObserver so the observer is registered at most once; true
     * also observes descendant URIs under the SMS root.
     */
    private synchronized void registerSmsObserver(Context context) {
        if (smsObserver == null) {
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver = new SmsObserver(this));
        }
        return;
    }

    /**
     * Needs the constructor's context and a locale set by startLearning, otherwise it only marks a
     * rescan.
     */
    protected final void onSmsChanged() {
        rescanPending = true;
        if (context != null && locale != null) {
            scanNewSms(context, locale);
        }
        return;
    }

    final void scanNewSms(Context context, Locale locale) {
        synchronized (scanLock) {
        // Zero is PackageManager.PERMISSION_GRANTED, so without READ_SMS the scan does nothing.
        if (this.context.getPackageManager().checkPermission("android.permission.READ_SMS", this.context.getPackageName()) != 0) {
            return;
        }
        // Without a pending rescan, a recorded last sync time for the locale means the messages
        // were already scanned.
        if (!rescanPending) {
            long lastSync = AppPreferences.getLastSyncUserLanguage(locale);
            if (lastSync > 0) {
                return;
            }
        }
        if (stopped) {
            return;
        }
        try {
                long lastId = AppPreferences.getLastSmsRead(locale);
                // Only messages newer than the last one already read
                Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"body", "_id"}, "_id > ?", new String[]{String.valueOf(lastId)}, "_id");
		if (cursor == null)
		{
			return;
		}
                // Rows come in ascending _id, so lastId only grows and the stored value marks how
                // far learning got.
                int count = cursor.getCount();
                try {
                    if (stopped) {
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        for (int i = 0; i < count; i++) {
                            int textLength = cursor.getString(0) == null ? 0 : cursor.getString(0).length();
                            int index = 0;
                            String text = null;
                            boolean success = true;
                            // Learns every word and every pair of consecutive words of the message
                            while (index < textLength) {
                                int codePoint = cursor.getString(0).codePointAt(index);
                                if (Character.isLetter(codePoint)) {
                                    int end = index + 1;
                                    // A word goes on through letters, hyphens and apostrophes
                                    while (true) {
                                        if (end >= textLength) {
                                            break;
                                        }
                                        int c = cursor.getString(0).codePointAt(end);
                                        if (c != '-' && c != '\'' && !Character.isLetter(c)) {
                                            break;
                                        }
                                        end += Character.charCount(c);
                                    }
                                    String s = cursor.getString(0).substring(index, end);
                                    // Setting index to end - 1 lets the index += 1 below land just
                                    // after the word; for "don't go", "don't" spans 0 to 5, index
                                    // becomes 4 and then 5, the space.
                                    index = end - 1;
                                    int codePointCount = StringUtils.countCodePoints(s);
                                    // Only words for which countCodePoints gives 2 to 47 are learned. Skipped
                                    // words do not break a pair: in "is a cat" the pair learned is
                                    // "is cat".
                                    if (codePointCount < 48 && codePointCount > 1) {
                                        success = learnText(s);
                                        if (!success) {
                                            break;
                                        }
                                        if ((!TextUtils.isEmpty(text)) && (!(success = learnText(text + " " + s)))) {
                                            break;
                                        }
                                        text = s;
                                    }
                                }
                                index += 1;
                            }
                            // A failed learn ends the whole scan, not just this message.
                            if (!success) {
                                break;
                            }
                            long messageId = cursor.getLong(1);
                            cursor.moveToNext();
                            // lastId advances only after a message is fully learned, so a message
                            // whose learning failed stays above the stored id and is read again by
                            // the next scan.
                            lastId = messageId;
                        }
                    }
                    // Progress and sync time are saved even when the loop ended early, using the
                    // last fully learned id.
                    AppPreferences.setLastSmsRead(lastId, locale);
                    AppPreferences.setLastSyncUserLanguage(System.currentTimeMillis(), locale);
			
                }finally{
                    cursor.close();
                    }
        } catch (SQLiteException sql_e) {
            Log.e(TAG, "SQLiteException in the remote SMS process.", sql_e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "SMS DB is having problems", e);
        }
        }
    }

    /**
     * Returns true only when the engine learned the text without error. The scan stops on false, which
     * also covers a stopped learner or a language manager that is not ready.
     */
    public final boolean learnText(String text) {
        boolean learned = false;
        if (!stopped) {

            TextTriple textTriple = new TextTriple(text, "", "id");
            if (LanguageManager.isInitialized() && UserLanguageManager.isInitialized() && UserLanguageManager.getInstance().isReady()) {
                try {
                    // Any Throwable from the engine is caught, reported with the text and stack
                    // trace, and leaves learned false.
                    learned = engine.learn(text);
                } catch (Throwable e) {
                    StringBuilder message = new StringBuilder();
                    message.append("error learning text ");
                    message.append(e.getMessage() == null ? "" : e.getMessage());
                    message.append("\n");
                    message.append(textTriple.toString());
                    message.append("\n");
                    message.append(Log.getStackTraceString(e));
                    if (context!=null) {
                        FlurryTracker.getInstance();
                        FlurryTracker.logErrorEvent(context, "learningError", message.toString(), e, LatinIME.class.getSimpleName());
    
                    }
                    com.google.analytics.tracking.android.n.b().a(message.toString(), e);
                }
            }
        }
        return learned;
    }

    /**
     * Does nothing when no observer is registered or the context is null; clearing the field lets
     * startLearning register again.
     */
    public final synchronized void unregisterSmsObserver() {
        if (smsObserver != null && context != null) {
            context.getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
    }

    /**
     * The task is cancelled with interruption and forgotten; stopped then makes an ongoing scan
     * and learnText quit at their next check, until a later startLearning clears it.
     */
    public final void cancelLearning() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        stopped = true;
    }

    /**
     * Has no Handler, so onChange runs on the thread that delivers the notification; selfChange is
     * ignored.
     */
    private static final class SmsObserver extends ContentObserver {
                final SmsLearner owner;

                SmsObserver(SmsLearner learner) {
                        super(null);
                        owner = learner;
                }

                @Override
                public final void onChange(boolean selfChange) {
                        owner.onSmsChanged();
                }
            }
}
