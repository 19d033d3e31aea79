/*
 * Runs the IME's deferred work through a handler keyed by message codes: suggestion updates,
 * shift-state refresh, pending input, cache reset, end-of-input cleanup, language-model saves,
 * resource expiry and support notices. LatinIME is held through WeakOuterHandler, and
 * handleMessage does nothing once getOuter returns null. Most scheduling methods remove any queued
 * message with the same code before posting, so repeated requests collapse into one. It also
 * tracks typing activity and bursts, and keeps a list of learned words that is written under
 * "learned_words_list" whenever the user model is saved.
 */
package com.android.inputmethod.latin;

import android.content.res.Resources;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.solrefen.android.AItypeApp;
import com.solrefen.android.IntegerIds;
import com.solrefen.android.StringIds;
import com.solrefen.android.UsageStats;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.client.PackageRegistry;
import com.solrefen.android.inputmethod.suggestions.SuggestionResult;
import com.solrefen.android.inputmethod.suggestions.listeners.ActionCallback;
import com.solrefen.android.ui.dialog.InfoDialog;
import com.solrefen.api.feature.FeatureFactory;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.api.feature.FeatureTask;
import com.solrefen.a.loader.SupportLevel;
import com.solrefen.language.model.UserLanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class ImeMessageHandler extends WeakOuterHandler<LatinIME> implements ActionCallback {

  private static final String TAG = ImeMessageHandler.class.getSimpleName();

  private static final int MSG_UPDATE_SUGGESTIONS = 0;
  private static final int MSG_UPDATE_OLD_SUGGESTIONS = 1;
  private static final int MSG_UPDATE_SHIFT_STATE = 2;
  private static final int MSG_PENDING_INPUT_EVENT = 3;
  private static final int MSG_UPDATE_SUGGESTIONS_ALL = 5;
  private static final int MSG_SAVE_USER_LANGUAGE_MODEL = 6;
  private static final int MSG_RESET_CACHE = 7;
  private static final int MSG_FINISHED_INPUT_TASKS = 8;
  private static final int MSG_TTS_RELOAD = 9;
  private static final int MSG_RESTART_NEW_WORD_SUGGESTIONS = 10;
  public static final int MSG_INIT_PROCESSOR = 11;
  private static final int MSG_EXPIRE_RESOURCES = 12;
  private static final int MSG_NOTICE = 13;
  private static final int MSG_SYNC_SUGGESTIONS = 590;
  private static final int MSG_UPDATE_SUGGESTIONS_FULL = 300;

  /**
   * A missing or non-List stored value is replaced by a fresh empty list.
   */
  private final List learnedWords;
  /**
   * Set by markPendingSave and markDirty. It gates the save scheduled in onInputFinished and is
   * cleared only after saveUserModel returns normally.
   */
  private boolean needsSave;
  /**
   * The locale at the previous save; a change schedules resource expiry sooner.
   */
  private Locale lastLocale;
  private boolean suspended;
  /**
   * Stays true after a failed saveObject, so the next save tries again.
   */
  private boolean learnedWordsChanged;
  /**
   * These delays and windows stay 0 until updateFromResources runs.
   */
  private int typingDelay;
  private int suggestionDelay;
  private int idleTimeout;
  private long burstWindow;
  /**
   * 0 means no activity has been marked, or it was cleared.
   */
  private long lastActivityTime;

  private long burstStartTime;
  private int burstCount;

  public ImeMessageHandler(LatinIME ime) {
    super(ime);
    Object value = LatinIME.loadObject("learned_words_list");
    learnedWords = value != null && value instanceof List ? (List) value : new ArrayList();
  }

  public final void updateFromResources() {
    LatinIME ime = (LatinIME) getOuter();
    if (ime != null) {
      Resources res = ime.getResources();
      typingDelay = res.getInteger(IntegerIds.typingDelay);
      suggestionDelay = res.getInteger(IntegerIds.suggestionDelay);
      idleTimeout = res.getInteger(IntegerIds.idleTimeout);
      burstWindow = res.getInteger(IntegerIds.burstWindow);
      removeMessages(MSG_TTS_RELOAD);
      // The TTS reload, which re-runs PackageRegistry.init, is pushed back 7 minutes on every
      // resource update, and removing it first keeps only one pending.
      sendEmptyMessageDelayed(MSG_TTS_RELOAD, 7 * DateUtils.MINUTE_IN_MILLIS);
    }
  }

  @Override
  public void handleMessage(Message msg) {
    LatinIME ime = (LatinIME) getOuter();
    if (ime != null) {
      final Locale computedLocale = ime.getInputLocale();
      switch (msg.what) {
        case MSG_UPDATE_SUGGESTIONS:
          ime.updateSuggestions(false);
          break;
        case MSG_UPDATE_SUGGESTIONS_ALL:
          ime.updateSuggestions(true);
          break;
        case MSG_UPDATE_SHIFT_STATE:
          ime.updateShiftState();
          break;
        case MSG_PENDING_INPUT_EVENT:
          ime.processPendingInput();
          // Each processed input batch queues a fresh suggestion sync.
          postSync();
          break;
        case MSG_RESET_CACHE:
          ime.resetCache();
          break;
        case MSG_FINISHED_INPUT_TASKS:
          // Runs 10 seconds after onInputFinished unless resume or cancelFinishTasks removed it
          // first.
          TtsHelper.stop();
          UsageStats.flush();
          FeatureFactory factory = (FeatureFactory) FeatureManager
              .getFeature(FeatureTask.ON_FINISH_INPUT_TASK, FeatureFactory.class);
          if (factory == null) {
            factory = FeatureFactory.DEFAULT;
          }
          final LatinIME outer = (LatinIME) getOuter();
          if (outer != null) {
            final LatinKeyboardView keyboardView = outer.getKeyboardView();
            // The factory is invoked only while a keyboard view exists, and receives the context,
            // the view and the dictionary details as properties.
            if (keyboardView != null) {
              factory.create(new Properties() {
                {
                  put("Context", outer.getApplicationContext());
                  put("Container", keyboardView);
                  put("DictionaryLoader", LatinIME.getDictionaryLoader());
                  put("DictionaryName", outer.getDictionaryName());
                  put("DictionaryVersion", outer.getDictionaryVersion());
                }
              });
            }
          }

          PackageRegistry.init(ime);

          break;
        case MSG_TTS_RELOAD:
          PackageRegistry.init(ime);
          break;
        case MSG_EXPIRE_RESOURCES:
          AItypeApp.applyLocale(computedLocale);
          break;
        case MSG_RESTART_NEW_WORD_SUGGESTIONS:
          ime.onTextInput(msg.arg1, new char[2], 0, 0);
          break;
        case MSG_SAVE_USER_LANGUAGE_MODEL:
          // A locale change since the last save brings expiry forward to 30 minutes, replacing the
          // 3-hour expiry queued by onInputFinished.
          if (computedLocale != null && ((!(computedLocale.equals(lastLocale))))) {
            scheduleExpiry(30 * DateUtils.MINUTE_IN_MILLIS);
          }
          lastLocale = computedLocale;
          try {
            UserLanguageManager.getInstance().saveUserModel();
            needsSave = false;
            if (learnedWordsChanged) {
              learnedWordsChanged = !LatinIME.saveObject(learnedWords, "learned_words_list");
            }
          } catch (Exception e) {
            // Logging failures are swallowed, so a failed save never escapes handleMessage.
            try {
              FlurryTracker.getInstance();
              FlurryTracker
                  .logErrorEvent(ime, "SaveULM_Error", "error while handling ULM save", e,
                      "LatinIME.mHandler");
            } catch (Exception ignored) {
            }
          }
          break;
        case MSG_NOTICE:
          // The check happens on delivery, 2 seconds after postNotice, so a notice whose input
          // view has closed by then is dropped. A FULL_SUPPORT level never shows a dialog.
          if (ime.isInputViewShown()) {
            NoticeMessage message = (NoticeMessage) msg.obj;
            if (!TextUtils.isEmpty(message.message)) {
              SupportLevel level = message.level;
              String cause = message.message;
              IBinder binder = ime.getInputViewToken();
              if (binder != null && level != SupportLevel.FULL_SUPPORT) {
                //showing a non full support notice
                InfoDialog dlg = new InfoDialog(ime,
                                                ime.getString(StringIds.noticeTitle),
                                                ime.getString(StringIds.noticeMessage, cause),
                                                ime.getString(StringIds.noticeDetails, cause),
                                                ime.getString(StringIds.noticeNote));
                dlg.setPositiveButton(ime.getString(StringIds.noticePositiveButton), new OpenMarketClickListener(ime));
                dlg.setNegativeButton(ime.getString(StringIds.noticeNegativeButton), new DismissClickListener());
                dlg.showAttached(binder);
              }
            }
          }
          break;
        case MSG_UPDATE_SUGGESTIONS_FULL:
          ime.showSuggestions((SuggestionResult) msg.obj,
                msg.arg1 == 100);
          break;

        case MSG_SYNC_SUGGESTIONS:
          ime.syncSuggestions();
          break;
        default:
          break;
      }
    }
  }

  public final void markActivity() {
    lastActivityTime = SystemClock.uptimeMillis();
  }

  public final void clearActivity() {
    lastActivityTime = 0;
  }

  public final boolean isRecentlyActive() {
    // For example, with idleTimeout 2000 and activity marked at 10000, a check at 11500 is true
    // and one at 12500 is false.
    return SystemClock.uptimeMillis() - lastActivityTime < idleTimeout;
  }

  @SuppressWarnings("UnusedDeclaration")
  final void postFastUpdate() {
    removeMessages(MSG_UPDATE_SUGGESTIONS);
    sendEmptyMessage(MSG_UPDATE_SUGGESTIONS);
  }

  @SuppressWarnings("UnusedDeclaration")
  final void postFullUpdate() {
    removeMessages(MSG_UPDATE_SUGGESTIONS_ALL);
    sendEmptyMessage(MSG_UPDATE_SUGGESTIONS_ALL);
  }

  @SuppressWarnings("UnusedDeclaration")
  final void scheduleUpdate() {
    // A pending update is not restarted, so continuous typing still gets an update typingDelay
    // after the first request. Nothing is queued while a full update is pending.
    if (!hasMessages(MSG_UPDATE_SUGGESTIONS) && !hasMessages(MSG_UPDATE_SUGGESTIONS_ALL)) {
      sendEmptyMessageDelayed(MSG_UPDATE_SUGGESTIONS, typingDelay);
    }
  }

  @SuppressWarnings("UnusedDeclaration")
  final void scheduleFullUpdate() {
    // Unlike scheduleUpdate, this restarts the delay on every call.
    removeMessages(MSG_UPDATE_SUGGESTIONS_ALL);
    sendEmptyMessageDelayed(MSG_UPDATE_SUGGESTIONS_ALL, typingDelay);
  }

  @SuppressWarnings("UnusedDeclaration")
  final void scheduleReset() {
    removeMessages(MSG_RESET_CACHE);
    sendEmptyMessageDelayed(MSG_RESET_CACHE, typingDelay);
  }

  final void postSync() {
    removeMessages(MSG_SYNC_SUGGESTIONS);
    sendEmptyMessage(MSG_SYNC_SUGGESTIONS);
  }

  public final void onInputFinished() {
    cancelFinishTasks();
    removeMessages(MSG_FINISHED_INPUT_TASKS);
    // End-of-input tasks run after 10 seconds. The save and expiry below are queued only when
    // something marked the model dirty.
    sendMessageDelayed(obtainMessage(MSG_FINISHED_INPUT_TASKS, this), 10 * DateUtils.SECOND_IN_MILLIS);
    //persist user dictionary.
    if (needsSave) {
      removeMessages(MSG_SAVE_USER_LANGUAGE_MODEL);
      sendEmptyMessageDelayed(MSG_SAVE_USER_LANGUAGE_MODEL, DateUtils.MINUTE_IN_MILLIS);
      scheduleExpiry(3 * DateUtils.HOUR_IN_MILLIS);
    }
  }

  private void scheduleExpiry(long delay) {
    removeMessages(MSG_EXPIRE_RESOURCES);
    sendEmptyMessageDelayed(MSG_EXPIRE_RESOURCES, delay);
  }

  public final void markPendingSave() {
    needsSave = true;
  }

  public final void scheduleSuggestionRefresh() {
    removeMessages(MSG_UPDATE_SHIFT_STATE);
    sendEmptyMessageDelayed(MSG_UPDATE_SHIFT_STATE, suggestionDelay);
  }

  public final void markDirty() {
    needsSave = true;
  }

  public final void recordInput() {
    if (burstStartTime == 0) {
      // The first input after resetBurst fixes the burst's start time.
      burstStartTime = SystemClock.uptimeMillis();
    }
    burstCount++;
  }

  public final void resetBurst() {
    burstStartTime = 0;
    burstCount = 0;
  }

  public final boolean isTypingBurst() {
    // True only within burstWindow of the burst's start and when the count is a multiple of 3.
    // With a 1000 ms window, 6 inputs over 400 ms give true and 5 give false.
    return SystemClock.uptimeMillis() - burstStartTime < burstWindow && burstCount % 3 == 0;
  }

  public final void postSuggestions(SuggestionResult results, boolean complete) {
    // A result not yet delivered is replaced by the newer one.
    removeMessages(MSG_UPDATE_SUGGESTIONS_FULL);
    obtainMessage(MSG_UPDATE_SUGGESTIONS_FULL, complete ? 100 : 0, 0, results)
        .sendToTarget();
  }

  public final void shutdown() {
    AItypeApp.shutdownLoader();
    cancelFinishTasks();

    removeMessages(MSG_UPDATE_SUGGESTIONS);
    removeMessages(MSG_UPDATE_OLD_SUGGESTIONS);
    removeMessages(MSG_UPDATE_SHIFT_STATE);
    removeMessages(MSG_PENDING_INPUT_EVENT);
    removeMessages(MSG_UPDATE_SUGGESTIONS_ALL);
    removeMessages(MSG_SAVE_USER_LANGUAGE_MODEL);
    removeMessages(MSG_RESET_CACHE);
    removeMessages(MSG_FINISHED_INPUT_TASKS);
    removeMessages(MSG_SAVE_USER_LANGUAGE_MODEL);
    removeMessages(MSG_TTS_RELOAD);
    removeMessages(MSG_SYNC_SUGGESTIONS);
  }

  public final void cancelPendingTasks() {
    removeMessages(MSG_UPDATE_SUGGESTIONS);
    removeMessages(MSG_SYNC_SUGGESTIONS);
  }

  public final void suspend() {
    // 11 equals MSG_INIT_PROCESSOR.
    removeMessages(11);
    suspended = true;
  }

  public final void resume(boolean fromActivity) {
    AItypeApp.reloadLoader();

    cancelFinishTasks();
    // Resuming clears activity and burst tracking so stale times don't carry over.
    lastActivityTime = 0;
    resetBurst();
    if (!hasMessages(11)) {
      // suspended is cleared only when no code-11 message is queued and the resume comes from an
      // activity.
      if (suspended && fromActivity) {
        suspended = false;
      }
      getOuter();
    }
  }

  private void cancelFinishTasks() {
    removeMessages(MSG_FINISHED_INPUT_TASKS);
    removeMessages(MSG_SAVE_USER_LANGUAGE_MODEL);
    removeMessages(MSG_EXPIRE_RESOURCES);
  }

  public final void cancelInputTasks() {
    removeMessages(MSG_UPDATE_SUGGESTIONS);
    removeMessages(MSG_UPDATE_SUGGESTIONS_ALL);
    removeMessages(MSG_RESET_CACHE);
  }

  public final void addLearnedWord(String word) {
    // Duplicates don't mark the list as changed, but onWordLearned is called every time.
    if (!learnedWords.contains(word)) {
      learnedWords.add(word);
      learnedWordsChanged = true;
    }
    LatinIME ime = (LatinIME) getOuter();
    if (ime != null) {
      ime.onWordLearned(word);
    }
  }

  @Override
  public final void onAction() {
    LatinIME ime = (LatinIME) getOuter();
    if (ime != null) {
      ime.onSuggestionAction();
    }
  }

  public final void postNotice(SupportLevel level, String text) {
    removeMessages(MSG_NOTICE);
    // Only the latest notice is kept, and it is delivered 2 seconds later.
    sendMessageDelayed(obtainMessage(MSG_NOTICE, new NoticeMessage(this, level, text)), 2 * DateUtils.SECOND_IN_MILLIS);
  }

}
