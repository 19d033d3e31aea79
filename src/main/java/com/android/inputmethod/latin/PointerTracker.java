/*
 * Turns one pointer's touch events into key presses, key repeats, sliding gesture strokes and
 * space-bar swipes, with one instance per pointer id kept in a shared static list. onTouchAction
 * sends down, move, up and cancel to their handlers. A down picks a key through the KeyDetector
 * and may start a stroke, a move either extends the stroke or decides whether the finger reached a
 * new key, and an up emits the key through dispatchKeyEvent or ends the batch input. Timing
 * configs, the active pointer queue, sliding mode and the stroke buffer are static and shared by
 * all instances. setupFromContext or setFeedbackSource should run before getInstance, because the
 * constructor hands the current detector configs to its GestureStrokeDetector.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.solrefen.android.ApiLevel;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.inputmethod.keyboard.touch.GestureStroke;
import com.solrefen.android.inputmethod.keyboard.touch.GestureStrokeDetector;
import com.solrefen.android.inputmethod.keyboard.touch.GestureStrokeParams;
import com.solrefen.android.inputmethod.keyboard.touch.GestureTrailParams;
import com.solrefen.android.inputmethod.keyboard.touch.PointerQueue;
import com.solrefen.android.inputmethod.keyboard.touch.TouchTimer;
import com.solrefen.android.keyboardtheme.KeyboardActionListener;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.keyboardtheme.NoOpActionListener;
import com.solrefen.api.feature.Feature;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.tablet.AItypeKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PointerTracker
  implements TouchTimer
{
  private static final String LOG_TAG = PointerTracker.class.getSimpleName();
  private static boolean DEBUG = false;
  /**
   * onDownEvent compares mode with the time since the last down and delay with the distance from
   * the last point; enabled lets every key slide.
   */
  private static InputSettings sTimingConfig;
  private static GestureStrokeParams sDetectorConfig;
  private static GestureTrailParams sPointerConfig;
  /**
   * Records key press times; its window and pause checks gate the down-move-up translation and the
   * key preview shown after a gesture.
   */
  private static KeyTimingTracker sGestureTimer;
  private static boolean sBogusDownMoveUpHack;
  private static boolean sPhantomMoveHack;
  /**
   * True only when the main dictionary, the input field and the user all allow gestures;
   * updateGestureHandlingMode2 recomputes it after any of the three flags changes.
   */
  private static boolean sShouldHandleGesture = false;
  private static boolean sMainDictionaryAvailable = false;
  private static boolean sGestureHandlingEnabledByInputField = false;
  private static boolean sGestureHandlingEnabledByUser = false;
  /**
   * Indexed by pointer id; getInstance grows it and clearInstances empties it.
   */
  private static final ArrayList sInstances = new ArrayList();
  /**
   * Pointers currently down, asked for its oldest entry; up events use it to release other
   * pointers and moves use it to detect multi-touch.
   */
  private static final PointerQueue sActivePointers = new PointerQueue();
  /**
   * Set once any pointer's gesture is detected and cleared when the last pointer of the batch
   * lifts or the slide ends; while set, key feedback, previews and key-up events are suppressed.
   */
  private static boolean sInSlidingMode = false;
  /**
   * Stroke points gathered from all pointers during a batch; every read and write synchronizes on
   * this object.
   */
  private static final PointerSamples sGestureStroke = new PointerSamples(128);
  /**
   * Size and time of the last stroke published through onUpdateBatchInput.
   */
  private static int sBestStrokeScore = 0;
  private static long sBestStrokeTime = 0L;
  /**
   * Time of the first down of the current gesture; stroke point times are measured from it.
   */
  private static long sGestureStartTime;
  private KeyboardActionListener feedbackListener = NoOpActionListener.NO_OP;
  private final DownPointTracker downPointTracker = new DownPointTracker();
  private LatinKeyboardBaseView keyboardView;
  private InputListener keyHandler;
  private boolean gestureStarted = false;
  private final GestureStrokeDetector gestureDetector;
  private KeyboardLayout keyboardLayout;
  private KeyDetector keyboardSet;
  private PointerTrackerListener pointerListener;
  public final int pointerId;
  private int lastX;
  private int lastY;
  private long lastDownTime;
  /**
   * Position of the current touch's down, set by beginTouch; lastX and lastY follow every move.
   */
  private int[] coordinates = new int[2];
  /**
   * Where the current key was entered; finishTouch fires the key at this point rather than at the
   * up position.
   */
  private int downX;
  private int downY;
  /**
   * Time of the last accepted down, used by the noise filter in onDownEvent.
   */
  private long downTime;
  private AItypeKey currentKey = null;
  private boolean spaceSwipeEnabled;
  /**
   * Set by fireKeyDown so the later up neither fires the key again nor sends another onKeyUp.
   */
  private boolean skipKeyPress;
  /**
   * setKeyboard sets this on every tracker; the next consumePendingKey returns it as true, so the
   * caller looks the key up again on the new layout.
   */
  private boolean keyEventPending;
  /**
   * Once set, moves are ignored and finishTouch fires no key; processTouchDown clears it on the
   * next down.
   */
  private boolean cancelled;
  private boolean allowSlide;
  /**
   * A quarter of the key width; for a 120px key it is 30px.
   */
  private int phantomMoveThreshold;
  private char[] outputChars = new char[8];
  /**
   * Set by startKey once the finger has left its first key; stickyPressed records whether that
   * first key was a modifier.
   */
  boolean pressed;
  boolean stickyPressed;

  /**
   * Rejects a null setup before anything reads it.
   */
  private PointerTracker(int id, PointerTrackerSetup setup)
  {
    if (setup == null) {
      throw new NullPointerException();
    }
    pointerId = id;
    gestureDetector = new GestureStrokeDetector(id, sDetectorConfig, sPointerConfig);
    loadSetup(setup);
  }

  /**
   * Picks sBogusDownMoveUpHack from the smallest screen width in dp and the density, and resets
   * every timing and gesture config to its default.
   */
  public static void setupFromContext(Context context) {
    sPhantomMoveHack = false;
    Resources res = context.getResources();
    int smallestWidth;
	if (ApiLevel.isAtLeastHoneycombMr2())
      smallestWidth = res.getConfiguration().smallestScreenWidthDp;
    else {
      // Without the configuration field, the smaller display side in pixels divided by density
      // gives the dp width; 1200px at density 2.0 gives 600.
      WindowManager windowManager = (WindowManager)context.getSystemService("window");
      smallestWidth = Math.round(Math.min(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight()) / context.getResources().getDisplayMetrics().density);
    }

    boolean isShape = false;
    if (smallestWidth >= 768)
    {
      isShape = true;
    }
    boolean isMedium = false;
    if ((smallestWidth >= 600) && (smallestWidth < 768))
    {
      isMedium = true;
    }
    int densityDpi = res.getDisplayMetrics().densityDpi;

    // On for 768dp and wider, or for 600 to 767dp below 240 dpi: 600dp at 160 dpi turns it on, at
    // 320 dpi it stays off.
    boolean needsProximateBogusDownMoveUpEventHack = (isShape) || ((isMedium) && (densityDpi < 240));
    if (DEBUG) {
      Log.d(LOG_TAG, "needsProximateBogusDownMoveUpEventHack=" + needsProximateBogusDownMoveUpEventHack + " smallestScreenWidthDp=" + smallestWidth + " densityDpi=" + densityDpi);
    }

    sBogusDownMoveUpHack = needsProximateBogusDownMoveUpEventHack;

    sTimingConfig = InputSettings.DEFAULT;
    sDetectorConfig = GestureStrokeParams.DEFAULT;
    sPointerConfig = GestureTrailParams.DEFAULT;
    sGestureTimer = new KeyTimingTracker(sTimingConfig, sDetectorConfig);
  }

  /**
   * Builds all configs from the theme; trackers already created keep detectors built from the
   * previous param objects.
   */
  public static void setFeedbackSource(KeyboardTheme2 skin)
  {
    sTimingConfig = new InputSettings(skin);
    sDetectorConfig = new GestureStrokeParams(skin);
    sPointerConfig = new GestureTrailParams(skin);
    sGestureTimer = new KeyTimingTracker(sTimingConfig, sDetectorConfig);
  }

  private static void updateGestureHandlingMode2()
  {
    sShouldHandleGesture = (sMainDictionaryAvailable) && (sGestureHandlingEnabledByInputField) && (sGestureHandlingEnabledByUser);
    if (DEBUG) {
      Log.i(LOG_TAG, "updateGestureHandlingMode(), sShouldHandleGesture=" + sShouldHandleGesture + ", sMainDictionaryAvailable=" + sMainDictionaryAvailable + ", sGestureHandlingEnabledByInputField=" + sGestureHandlingEnabledByInputField + ", sGestureHandlingEnabledByUser=" + sGestureHandlingEnabledByUser);
    }
  }

  public static void setMainDictionaryAvailable(boolean mainDictionaryAvailable) {
    sMainDictionaryAvailable = mainDictionaryAvailable;
    updateGestureHandlingMode2();
  }

  public static void setGestureHandlingEnabled(boolean gestureHandlingEnabled) {
    sGestureHandlingEnabledByUser = gestureHandlingEnabled;
    updateGestureHandlingMode2();
  }

  /**
   * Creates every missing tracker up to id, so list index always equals pointer id; with two
   * trackers, asking for id 4 adds ids 2, 3 and 4. The setup is used only for new trackers.
   */
  public static PointerTracker getInstance(int id, PointerTrackerSetup setup) {
    ArrayList instances = sInstances;

    for (int i = instances.size(); i <= id; i++) {
      instances.add(new PointerTracker(i, setup));
    }
    return (PointerTracker)instances.get(id);
  }

  public static boolean hasActivePointers()
  {
    return sActivePointers.hasActivePointers();
  }

  /**
   * loadSetup on each tracker's next down replaces this with the setup's own listener.
   */
  public static void setFeedbackListener(KeyboardActionListener keyboardActionListener) {
    int size = sInstances.size();
    for (int i = 0; i < size; i++)
      ((PointerTracker)sInstances.get(i)).feedbackListener = keyboardActionListener;
  }

  /**
   * Forces a geometry update on every tracker and marks a key event pending; the input field
   * allows gestures only on an alphabetic layout.
   */
  public static void setKeyboard(KeyDetector keyDetector)
  {
    int size = sInstances.size();
    for (int i = 0; i < size; i++) {
      PointerTracker tracker = (PointerTracker)sInstances.get(i);
      tracker.updateKeyboard(keyDetector, true);
      tracker.keyEventPending = true;
    }
    sGestureHandlingEnabledByInputField = (keyDetector.getKeyboard().isAlphabeticLayout());
    updateGestureHandlingMode2();
  }

  /**
   * Clears the pressed look of each tracker's current key and its swipe preview without changing
   * currentKey.
   */
  public static void refreshKeyboard() {
    int size = sInstances.size();
    for (int i = 0; i < size; i++) {
      PointerTracker tracker = (PointerTracker)sInstances.get(i);
      tracker.updateKeys(tracker.currentKey);
      tracker.keyboardLayout.releasePreview();
    }
  }

  /**
   * Closes the popup view of each tracker that has one and drops it, so isPopupShowing turns
   * false.
   */
  public static void releaseViews() {
    int size = sInstances.size();
    for (int i = 0; i < size; i++) {
      PointerTracker tracker = (PointerTracker)sInstances.get(i);
      if (!tracker.isPopupShowing())
        continue;
      tracker.keyboardView.dismissMoreSuggestions();
      tracker.keyboardView = null;
    }
  }

  /**
   * The non-forced update returns early when the same detector and layout are already set.
   */
  private void loadSetup(PointerTrackerSetup setup)
  {
    updateKeyboard(setup.getKeyboardSet(), false);

    feedbackListener = setup.getFeedbackListener();
    pointerListener = setup.getPointerListener();
    keyHandler = setup.getKeyHandler();
  }

  /**
   * Sends key-down feedback and the key to the handler only for a visible key while no slide,
   * gesture or cancel is under way, and never for a modifier once pressed. Returns the pending
   * flag it clears, so true tells the caller a keyboard change came in between and the key must be
   * looked up again.
   */
  private boolean consumePendingKey(AItypeKey key)
  {
    boolean fired = false;

    if ((!sInSlidingMode) && (!gestureStarted) && (!cancelled) && ((!pressed) || (key == null) || (!key.isModifier())) && (key != null) && (key.isVisible()))
    {
      if (feedbackListener != null) {
        feedbackListener.onKeyDown(key.keyCode, sActivePointers.size() == 1);
      }

      fired = keyEventPending;
      keyEventPending = false;
      keyHandler.onKeyEvent(key);
    }

    return fired;
  }

  /**
   * Chooses the emitted code. Special-output keys map -5 to -149, otherwise use a one-character
   * output label, otherwise keyCode. Other keys use code when it equals functionCode (unless that
   * is -12); else a special key with pending input uses its first popup character, or functionCode
   * when it has none; else keyCode. A special-output key labelled "x" emits 'x'.
   */
  private void dispatchKeyEvent(AItypeKey key, int code, int x, int y, long eventTime) {
    boolean shift = (pressed) && (key != null) && (key.isModifier());

    boolean pop = (key.isSpecialKey()) && (keyHandler.hasPendingInput());
    int primaryCode;
    if (key.hasSpecialOutput) {
      if (key.keyCode == -5)
      {
        primaryCode = -149;
      } else {
        if ((key.outputsLabel) && (!TextUtils.isEmpty(key.outputLabel)) && (key.outputLabel.length() == 1))
        {
          primaryCode = key.outputLabel.charAt(0);
        }
        else primaryCode = key.keyCode;
      }
    }
    else if ((key.functionCode == -12) || (code != key.functionCode)) {
      if (pop) {
        primaryCode = TextUtils.isEmpty(key.popupCharacters) ? key.functionCode : key.popupCharacters.charAt(0);
      }
      else
        primaryCode = key.keyCode;
    } else {
      primaryCode = code;
    }if (feedbackListener != null) {
      feedbackListener.onKeyEvent(key);
    }

    // A held modifier emits nothing; an invisible key emits only when the popup-character path
    // chose its code.
    if ((!shift) && ((key.isVisible()) || (pop))) {
      sGestureTimer.recordKeyPress(primaryCode, eventTime);
      // -3 commits the key's text instead of a code, and -12 emits no text.
      if (primaryCode == -3)
      {
        if (feedbackListener != null) {
          feedbackListener.onTextCommitted(key.getText());
        }
      }
      else if (primaryCode != -12) {
        Arrays.fill(outputChars, '\uFFFF');
        if (!key.repeatable) {
          keyboardLayout.getKeyboardData().getOutputChars(x, y, primaryCode, outputChars);
        }
        if (feedbackListener != null)
          feedbackListener.onTextInput(primaryCode, outputChars, x, y);
      }
    }
  }

  /**
   * onKeyUp is suppressed while sliding, while gesturing, after cancel, while a modifier is
   * held, or after fireKeyDown has already handled the key.
   */
  private void notifyKeyHold(AItypeKey key, int code, boolean even)
  {
    boolean suppress = ((pressed) && (key.isModifier())) || (skipKeyPress);
    if ((!sInSlidingMode) && (!gestureStarted) && (!cancelled) && (!suppress) && 
      (key.isVisible()) && (feedbackListener != null))
      feedbackListener.onKeyUp(code, even);
  }

  private void notifyEnd()
  {
    if (feedbackListener != null)
      feedbackListener.onCancelInput();
  }

  /**
   * spaceSwipeEnabled is refreshed even when the early return skips the rest. pointerListener is
   * still null during the constructor's first loadSetup, which is why the key-look clearing below
   * checks it.
   */
  private void updateKeyboard(KeyDetector k, boolean force)
  {
    KeyboardLayout layout = k.getKeyboard();
    spaceSwipeEnabled = ((layout != null) && (layout.hasMoreLayouts()));
    if ((!force) && (k == keyboardSet) && (layout == keyboardLayout)) {
      return;
    }
    keyboardSet = k;
    keyboardLayout = k.getKeyboard();

    int keyWidth = keyboardLayout.getKeyWidth();
    int keyHeight = keyboardLayout.getKeyHeight();

    gestureDetector.setKeyboardGeometry(keyWidth, keyboardLayout.getHeight());

    // When the key at the down point on the new layout differs from currentKey, the old key's
    // pressed look is cleared.
    AItypeKey tmp = keyboardSet.getKeyAt(downX, downY);
    if ((tmp != currentKey) && 
      (pointerListener != null)) {
      updateKeys(currentKey);
    }

    phantomMoveThreshold = (int)(keyWidth * 0.25F);

    downPointTracker.setKeyGeometry(keyWidth, keyHeight);
  }

  /**
   * Reports whether the finger has left its first key.
   */
  @Override
  public final boolean isExpired() {
    return pressed;
  }

  public final boolean isStickyPressed() {
    return stickyPressed;
  }

  public final AItypeKey getCurrentKey() {
    return currentKey;
  }

  /**
   * True while the current key is a modifier.
   */
  @Override
  public final boolean isRunning() {
    return (currentKey != null) && (currentKey.isModifier());
  }

  public final AItypeKey getKeyAt(int x, int y) {
    return keyboardSet.getKeyAt(x, y);
  }

  /**
   * Clears the pressed look of a key. The pause callback is skipped only for a sticky press on a
   * non-modifier, and a shift key also clears every other sticky key.
   */
  private void updateKeys(AItypeKey pressedKey) {
    pointerListener.onPointerFinished(this);

    if (pressedKey != null) {
      if ((!stickyPressed) || (pressedKey.isModifier())) {
        pointerListener.onPointerPaused(this);
      }
      handleKeyDown(pressedKey);
      if ((pressedKey != null) && (pressedKey.isShift()))
      {
        List stickyKeys = keyboardLayout.stickyKeys;
        for (AItypeKey aKey : (List<AItypeKey>)stickyKeys)
          if (aKey != pressedKey)
            handleKeyDown(aKey);
      }
    }
  }

  /**
   * Shows the pressed look of a visible key and, for shift, of the other sticky keys. The key
   * preview appears only outside sliding, outside the post-gesture pause when gestures are on,
   * before the finger leaves its first key, and never for space.
   */
  private void releaseKey(AItypeKey key, long when) {
    if (key == null) {
      return;
    }
    if (key.isVisible()) {
      if ((!sInSlidingMode) && ((!sShouldHandleGesture) || (!sGestureTimer.isWithinPause(when))) && (!pressed) && (!stickyPressed) && 
        (!KeyCodeUtils.isSpaceKey(key))) {
        pointerListener.showKey(this);
      }
      pressKey(key);
      if ((key != null) && (key.isShift()))
      {
        List stickyKeys = keyboardLayout.stickyKeys;
        for (AItypeKey aKey : (List<AItypeKey>)stickyKeys)
          if (aKey != key)
            pressKey(aKey);
      }
    }
  }

  /**
   * Puts the key back to its released state and redraws it; the release callback is skipped while
   * sliding.
   */
  private void handleKeyDown(AItypeKey aKey)
  {
    aKey.release();
    if (!sInSlidingMode) {
      pointerListener.onKeyRelease(aKey);
    }
    pointerListener.invalidateKey(aKey);
  }

  /**
   * Keys with pressDisabled never take the pressed look.
   */
  private void pressKey(AItypeKey aKey) {
    if (!aKey.pressDisabled) {
      aKey.onPressed();
      pointerListener.invalidateKey(aKey);
    }
  }

  public final GestureStrokeDetector getGestureDetector() {
    return gestureDetector;
  }

  public final void getLastCoordinates(int[] out) {
    IntArrayUtils.setPair(out, lastX, lastY);
  }

  public final long getLastEventTime() {
    return lastDownTime;
  }

  public final void getCoordinates(int[] out) {
    IntArrayUtils.copyPair(out, coordinates);
  }

  /**
   * Resets the path length for slide checks; updateTouch then adds the step from the previous last
   * point to this down point.
   */
  private AItypeKey beginTouch(int x, int y, long eventTime) {
    lastDownTime = eventTime;
    IntArrayUtils.setPair(coordinates, x, y);
    downPointTracker.accumulatedDistance = 0;
    return setCurrentKey(updateTouch(x, y), x, y);
  }

  /**
   * Euclidean distance truncated to int; (0,0) to (3,4) gives 5.
   */
  static int getDistance(int x1, int y1, int x2, int y2) {
    return (int)Math.hypot(x1 - x2, y1 - y2);
  }
  /**
   * Returns the key under the new point, which may be null over empty space.
   */
  private AItypeKey updateTouch(int x, int y) {
    downPointTracker.accumulatedDistance += getDistance(x, y, lastX, lastY);
    lastX = x;
    lastY = y;
    return keyboardSet.getKeyAt(x, y);
  }
  /**
   * Moving the down point here makes finishTouch fire the key where it was entered.
   */
  private AItypeKey setCurrentKey(AItypeKey key, int x, int y) {
    currentKey = key;
    skipKeyPress = false;
    downX = x;
    downY = y;
    return key;
  }
  public final boolean isActiveOwner() {
    return sActivePointers.getOldest() == this;
  }
  /**
   * Timer callback: adds the time since the gesture began to the stroke and may publish it.
   */
  public final void start(long when) {
    int duration = (int)(when - sGestureStartTime);

    gestureDetector.addElapsedTime(duration);
    checkStrokeScore(when);
  }

  // Publishes the gesture stroke when it has grown and a batch update is due.
  private void checkStrokeScore(long when)
  {
    // All pointers share the stroke buffer, so appending and publishing happen under its lock.
    synchronized (sGestureStroke) {
      GestureStroke detector = gestureDetector;
      detector.appendStrokeTo(sGestureStroke);
      int score = sGestureStroke.getSize();
      // With 40 samples published, a 45-sample stroke is published only if the detector reports a
      // batch due since sBestStrokeTime.
      if ((score > sBestStrokeScore) && (detector.isBatchDue(when, sBestStrokeTime))) {
        sBestStrokeScore = score;
        sBestStrokeTime = when;

        keyHandler.onCandidateRemoved(this);
        if (feedbackListener != null) {
          feedbackListener.onUpdateBatchInput(sGestureStroke);
        }

        sBestStrokeScore = sGestureStroke.getSize();
        sBestStrokeTime = when;
      }
    }
  }

  /**
   * Always clears this pointer's gesture; only when sliding was on does it cancel every active
   * pointer and report the batch cancelled.
   */
  private void endSlidingInput() {
    gestureStarted = false;
    if (sInSlidingMode) {
      sActivePointers.cancelAll();
      sInSlidingMode = false;
      if (feedbackListener != null) {
        feedbackListener.onCancelBatchInput();
      }
    }
  }

  // Actions follow MotionEvent: down / pointer down, up / pointer up, move, cancel.
  public final void onTouchAction(int action, int x, int y, long when, PointerTrackerSetup set)
  {
    switch (action) {
    case 5:
    case 0:
      onDownEvent(x, y, when, set);
      break;
    case 6:
    case 1:
      onUpEvent(x, y, when);
      break;
    case 2:
      onMoveEvent(x, y, when, null);
      break;
    // Cancel ends sliding, cancels and releases all pointers, clears this pointer's key look and
    // state, then closes any popup.
    case 3:
      endSlidingInput();
      sActivePointers.cancelAll();
      sActivePointers.releaseAll(when);
      keyHandler.onFinishInput();
      updateKeys(currentKey);
      resetState();
      if (isPopupShowing()) {
        keyboardView.dismissMoreSuggestions();
        keyboardView = null;
      }
    default:
    }
  }

  public final void onDownEvent(int x, int y, long when, PointerTrackerSetup set)
  {
    // The setup is read again on each down, so listeners and keyboard can change between touches.
    loadSetup(set);

    // A second down event that comes too soon and too close is treated as noise.
    long delta = when - downTime;
    // If mode were 100ms and delay 30px, a down 50ms after and 10px from the last point would be
    // cancelled and ignored.
    if (delta < sTimingConfig.mode) {
      int distance = getDistance(x, y, lastX, lastY);
      if (distance < sTimingConfig.delay) {
        if (DEBUG) {
          Log.w(LOG_TAG, String.format("[%d] onDownEvent: ignore potential noise: time=%d distance=%d", new Object[] { Integer.valueOf(pointerId), Long.valueOf(delta), Integer.valueOf(distance) }));
        }
        cancel();

        return;
      }
    }

    downTime = when;
    AItypeKey key = getKeyAt(x, y);
    downPointTracker.setDownPoint(x, y);
    // Pressing a modifier first releases every other active pointer.
    if ((key != null) && (key.isModifier())) {
      sActivePointers.releaseAll(when);
    }
    sActivePointers.add(this);

    processTouchDown(x, y, when);
    if (sShouldHandleGesture)
    {
      Feature feature = Feature.PREDICTION;
      FeatureManager.isInitialized();
      // A stroke can start only on an alphabetic layout, with no popup open, on a printable key.
      gestureStarted = (keyboardLayout != null) && (keyboardLayout.isAlphabeticLayout()) && (!isPopupShowing()) && (key != null) && (KeyCodeUtils.isPrintable(key.keyCode));
      if (gestureStarted) {
        // Only the first pointer down sets the shared start time; later pointers join the same
        // timeline.
        if (sActivePointers.size() == 1) {
          sGestureStartTime = when;
        }

        gestureDetector.startStroke(x, y, when, sGestureStartTime, sGestureTimer.getLastLetterTime());
      }
    }
  }

  private boolean isPopupShowing() {
    return keyboardView != null;
  }

  private void processTouchDown(int x, int y, long when) {
    AItypeKey key = beginTouch(x, y, when);
    // Sliding across keys is allowed when the config enables it, when the key is a modifier, or
    // when the detector reports repeatable.
    allowSlide = ((sTimingConfig.enabled) || ((key != null) && (key.isModifier()) || (keyboardSet.isRepeatable())));
    keyEventPending = false;
    cancelled = false;
    skipKeyPress = false;
    resetState();

    if (key != null) {
      // A pending keyboard change means the key is looked up again on the new layout.
      if (consumePendingKey(key)) {
        key = beginTouch(x, y, when);
      } else if ((key != null) && (spaceSwipeEnabled)) {
        // Space on a swipe-capable layout records the x where a swipe would start.
        if ((32 == key.keyCode) && (!pressed)) {
          keyboardLayout.setExtraOffset(x);
        }
      }
      // A repeatable key fires before feedback and the pressed look are shown.
      startRepeat(key);
      notifyKeyTouched(key);
      releaseKey(key, when);
    }
  }

  private void resetState() {
    pressed = false;
    stickyPressed = false;
    pointerListener.onGestureReset();
    pointerListener.onPointerPaused(this);
  }
  /**
   * Adds a point to this pointer's stroke; a rejected point ends sliding. Sliding mode begins only
   * when the detector sees a gesture and the finger is over a letter key, which resets the shared
   * stroke and closes popups. Historical points pass a null key, so they never start sliding mode
   * on their own.
   */
  private void updateGesture(int x, int y, long eventTime, boolean isLive, AItypeKey newKey) {
    int duration = (int)(eventTime - sGestureStartTime);

    if (gestureStarted) {
      int count = gestureDetector.getPointCount();
      boolean t = gestureDetector.addPoint(x, y, duration, isLive);
      // Each accepted point removes the current candidate.
      if (gestureDetector.getPointCount() > count) {
        keyHandler.onCandidateRemoved(this);
      }
      if (!t) {
        endSlidingInput();
      } else {
        if (!isPopupShowing()) {
          if ((!sInSlidingMode) && (gestureDetector.isGestureDetected()) && (newKey != null) && (Character.isLetter(newKey.keyCode)))
          {
            sInSlidingMode = true;
            synchronized (sGestureStroke) {
              sGestureStroke.resetSamples();
              sBestStrokeTime = sBestStrokeScore = 0;
              if (feedbackListener != null) {
                feedbackListener.onStartBatchInput();
              }

              releaseViews();
            }
            keyHandler.onStartInput();

            pointerListener.onPointerUpdate(this);
          }

          if (sInSlidingMode) {
            if (newKey != null) {
              checkStrokeScore(eventTime);
            }
            if (!cancelled)
              pointerListener.onPointerUpdate(this);
          }
        }
      }
    }
  }

  public final void onMoveEvent(int x, int y, long when, MotionEvent me) {
    if (cancelled) {
      return;
    }

    // Historical samples are replayed only when a MotionEvent is passed; onTouchAction passes
    // null.
    if ((sShouldHandleGesture) && (me != null)) {
      int id = me.findPointerIndex(pointerId);
      int histLength = me.getHistorySize();
      for (int h = 0; h < histLength; h++) {
        updateGesture((int)me.getHistoricalX(id, h), (int)me.getHistoricalY(id, h), me.getHistoricalEventTime(h), false, null);
      }

    }

    // With a popup open, moves go to it in its local coordinates and no key tracking runs.
    if (isPopupShowing()) {
      int key = keyboardView.toLocalX(x);
      int grid = keyboardView.toLocalY(y);

      keyboardView.onPointerMove(key, grid, pointerId);
      updateTouch(x, y);
      pointerListener.onPointerMoved(this);

      return;
    }

    int oldX = lastX;
    int oldY = lastY;
    AItypeKey oldKey = currentKey;
    AItypeKey newKey = updateTouch(x, y);
    if (stickyPressed) {
      pointerListener.onPointerPaused(this);
    }

    if (sShouldHandleGesture) {
      updateGesture(x, y, when, true, newKey);

      // Once sliding, the key under the finger is dropped and its look cleared, and normal key
      // tracking is skipped.
      if (sInSlidingMode) {
        keyHandler.onStartInput();

        currentKey = null;
        updateKeys(oldKey);
        keyboardLayout.releasePreview();

        return;
      }
    }
    if (newKey != null) {
      boolean majorMove = (oldKey != null) && (isMajorMove(x, y, when, newKey));
      if (majorMove) {
        startKey(oldKey);
        // A sideways swipe along the phone's top row cycles it (numbers, arrows, punctuation),
        // kept for this keyboard; nothing is typed.
        List topRow = keyboardLayout.topRowKeys;
        // Phones only, and only when both the old and new keys are in the top row.
        if ((!GraphicKeyboardUtils.isTablet()) && (topRow != null) && (topRow.contains(oldKey)) && (topRow.contains(newKey))) {
          cancel();
          keyboardLayout.cycleTopRowMode();
          InputController.getInstance().saveTopRow();
          return;
        }
        startRepeat(newKey);
        // With slide permission the new key becomes the current key.
        if (allowSlide) {
          onNewKey(newKey, x, y, when);
        }
        else if ((sPhantomMoveHack) && (getDistance(x, y, oldX, oldY) >= phantomMoveThreshold))
        {
          if (DEBUG) {
            Log.w(LOG_TAG, String.format("[%d] onMoveEvent: phantom sudden move event (distance=%d) is translated to up[%d,%d,%s]/down[%d,%d,%s] events", new Object[] { Integer.valueOf(pointerId), Integer.valueOf(getDistance(x, y, oldX, oldY)), Integer.valueOf(oldX), Integer.valueOf(oldY), KeyCodeUtils.keyCodeToName(oldKey.keyCode), Integer.valueOf(x), Integer.valueOf(y), KeyCodeUtils.keyCodeToName(newKey.keyCode) }));
          }

          finishTouch(x, y, when);
          processTouchDown(x, y, when);
        }
        else if ((sBogusDownMoveUpHack) && (sGestureTimer.isWithinWindow(when)) && (downPointTracker.isWithinRadius(x, y))) {
          if (DEBUG) {
            float radiusRatio = downPointTracker.distanceFromDown(x, y) / (float)Math.hypot(keyboardLayout.getKeyWidth(), keyboardLayout.getKeyHeight());
            Log.w(LOG_TAG, String.format("[%d] onMoveEvent: bogus down-move-up event (raidus=%.2f key diagonal) is  translated to up[%d,%d,%s]/down[%d,%d,%s] events", new Object[] { Integer.valueOf(pointerId), Float.valueOf(radiusRatio), Integer.valueOf(oldX), Integer.valueOf(oldY), KeyCodeUtils.keyCodeToName(oldKey.keyCode), Integer.valueOf(x), Integer.valueOf(y), KeyCodeUtils.keyCodeToName(newKey.keyCode) }));
          }

          finishTouch(x, y, when);
          processTouchDown(x, y, when);
        }
        else {
          // The oldest of several pointers slid off its key: an up emits its key and the pointer
          // is then cancelled.
          if ((sActivePointers.size() > 1) && (!sActivePointers.hasOlderThan(this)))
          {
            if (DEBUG) {
              Log.w(LOG_TAG, String.format("[%d] onMoveEvent: detected sliding finger while multi touching", new Object[] { Integer.valueOf(pointerId) }));
            }
            onUpEvent(x, y, when);
            cancel();
          }
          else if (!gestureStarted) {
            cancel();
          }
          updateKeys(oldKey);
        }
      } else if (oldKey == null) {
        onNewKey(newKey, x, y, when);
      }
    }
    else if ((oldKey != null) && (isMajorMove(x, y, when, newKey))) {
      startKey(oldKey);
      if (allowSlide)
        setCurrentKey(null, x, y);
      else if (!gestureStarted) {
        cancel();
      }
    }
    else if (pressed) {
      onNewKey(newKey, x, y, when);
    }

    pointerListener.onPointerMoved(this);

    if (!spaceSwipeEnabled) {
      return;
    }

    // Horizontal swipe on the space bar.
    if ((currentKey != null) && (32 == currentKey.keyCode) && (!sActivePointers.hasActivePointers())) {
      // xVar is the offset from the swipe start; the preview is updated only when it changed since
      // the last move.
      int xVar = x - keyboardLayout.getExtraOffset();
      int shift = Math.abs(xVar - keyboardLayout.getSwipeOffset());
      if (shift > 0) {
        keyboardLayout.updatePreview(newKey, xVar);
        if (Math.abs(xVar) / newKey.keyWidth > 0.05D)
        {
          pointerListener.showKey(this);
        }
      }

      keyboardLayout.setSwipeOffset(xVar);
    }
    else
    {
      keyboardLayout.releasePreview();
    }
  }

  /**
   * Nothing is fired or shown for a cancelled touch, though currentKey still moves.
   */
  private void onNewKey(AItypeKey key, int x, int y, long when) {
    if (consumePendingKey(key)) {
      key = updateTouch(x, y);
    }
    setCurrentKey(key, x, y);

    if (!cancelled) {
      notifyKeyTouched(key);
      releaseKey(key, when);
    }
  }

  /**
   * Called when the finger leaves a key: clears its look and sends onKeyUp; stickyPressed is
   * recorded only on the first such leave.
   */
  private void startKey(AItypeKey key) {
    updateKeys(key);

    notifyKeyHold(key, key.keyCode, true);

    if (!pressed) {
      stickyPressed = key.isModifier();
    }
    pressed = true;
    keyHandler.onFinishInput();
  }

  /**
   * A modifier releases every other pointer; any other key releases only older pointers, so their
   * keys are emitted first.
   */
  public final void onUpEvent(int x, int y, long when) {
    keyHandler.onCandidateAdded(this);
    if (!sInSlidingMode) {
      if ((currentKey != null) && (currentKey.isModifier()))
      {
        sActivePointers.releaseAllExcept(this, when);
      }
      else {
        sActivePointers.releaseAllOlderThan(this, when);
      }
    }
    finishTouch(x, y, when);
    sActivePointers.remove(this);
  }

  /**
   * Timer callback: finishes the touch at the last point and cancels it, unless a popup is
   * showing.
   */
  @Override
  public final void start2(long when)
  {
    if (!isPopupShowing()) {
      finishTouch(lastX, lastY, when);
      cancel();
    }
  }

  private void finishTouch(int x, int y, long when)
  {
    keyHandler.onFinishInput();
    if (feedbackListener != null) {
      feedbackListener.onTouchRelease(0);
    }
    // Read before resetState clears both flags.
    boolean pushWasConsumed = pressed;
    boolean stickyWasConsumed = stickyPressed;
    resetState();
    gestureStarted = false;

    AItypeKey key = currentKey;
    currentKey = null;
    updateKeys(key);

    if (isPopupShowing()) {
      // Held locally: the key fired below may close the popup, which releases this tracker's view.
      LatinKeyboardBaseView popup = keyboardView;
      if (!cancelled) {
        int xVar = popup.toLocalX(x);
        int yVar = popup.toLocalY(y);

        popup.onPointerUp(xVar, yVar, pointerId);
      }
      popup.dismissMoreSuggestions();
      keyboardView = null; } else {
      // While sliding, this pointer's points join the shared stroke; only the last pointer up ends
      // the batch and reports it.
      if (sInSlidingMode) {
        if (key != null)
          notifyKeyHold(key, key.keyCode, true);
        synchronized (sGestureStroke) {
          gestureDetector.appendAllPointsTo(sGestureStroke);
          if (sActivePointers.size() == 1) {
            sInSlidingMode = false;
            sGestureTimer.setPauseEnd(when);

            keyHandler.onUpdate();
            if ((!cancelled) && (feedbackListener != null)) {
              feedbackListener.onEndBatchInput(sGestureStroke);
            }
          }
        }
        if (!cancelled)
          pointerListener.onPointerUpdate(this);
        return;
      }
      // No key fires when cancelled, over no key, for a key whose repeatable field is set, for an
      // isRepeatable key when the finger never left it, or after fireKeyDown already fired it.
      if ((cancelled) || ((key != null) && (key.isRepeatable()) && (!pushWasConsumed)) || (key == null) || (key.repeatable) || (skipKeyPress))
      {
        return;
      }

      fireKeyUp(key, downX, downY, when);
      if ((stickyWasConsumed) && 
        (feedbackListener != null))
        feedbackListener.onStickyKeyReleased();
    }
  }

  /**
   * Hands the pointer to the popup view: removing it from the active queue stops other pointers'
   * ups from releasing it, and later moves and the up go to the popup.
   */
  public final void showPopup(int x, int y, LatinKeyboardBaseView pow)
  {
    updateKeys(currentKey);
    SystemClock.uptimeMillis();
    keyboardView = pow;

    resetState();
    cancel();
    updateKeys(currentKey);
    sActivePointers.remove(this);

    keyboardView.onPointerDown(x, y, pointerId);
  }

  /**
   * Has no effect while a popup is showing, so the popup still receives the up.
   */
  @Override
  public final void cancel()
  {
    if (!isPopupShowing())
      cancelled = true;
  }

  /**
   * A repeatable key fires as soon as it is entered, only outside sliding and before the finger
   * has left its first key.
   */
  private void startRepeat(AItypeKey key)
  {
    if ((!sInSlidingMode) && (key != null) && (key.isRepeatable()) && (!pressed)) {
      fireKey(key);
      keyHandler.onCandidateSelected(this);
    }
  }
  public final void fireKey(AItypeKey key) {
    if (key != null) {
      fireKeyUp(key, key.x, key.y, SystemClock.uptimeMillis());
      keyHandler.onKeyEvent(key);
    }
  }
  /**
   * Emits the key with its functionCode at its own position; skipKeyPress stops finishTouch from
   * firing it again. A null key reports cancel and clears the flag.
   */
  public final void fireKeyDown(AItypeKey key) {
    if (key != null) {
      skipKeyPress = true;
      dispatchKeyEvent(key, key.functionCode, key.x, key.y, SystemClock.uptimeMillis());
      notifyKeyHold(key, key.functionCode, false);

      keyHandler.onKeyEvent(key);
    } else {
      notifyEnd();
      skipKeyPress = false;
    }
  }
  /**
   * The same key, or space on a swipe-capable layout before the first key was left, is never a
   * major move; no current key always is. Otherwise the squared distance past the key edge is
   * checked against the detector radius, then the down-move-up check of time window plus mostly
   * sideways path.
   */
  private boolean isMajorMove(int x, int y, long eventTime, Keyboard.Key key) {
    if (keyboardSet == null)
      throw new NullPointerException("keyboard and/or key detector not set");
    AItypeKey curKey = currentKey;
    if ((key == curKey) || 
      ((!pressed) && (spaceSwipeEnabled) && (curKey != null) && (32 == curKey.keyCode)))
    {
      return false;
    }if (curKey != null) {
      int threshold = keyboardSet.getRadius(stickyPressed);
      int distanceSqr = curKey.squaredDistanceToEdge(x, y);
      if (distanceSqr >= threshold) {
        if (DEBUG) {
          float radiusRatio = (float)Math.sqrt(distanceSqr) / keyboardLayout.getKeyWidth();
          Log.d(LOG_TAG, String.format("[%d] isMajorEnoughMoveToBeOnNewKey: %.2f key width from key edge", new Object[] { Integer.valueOf(pointerId), Float.valueOf(radiusRatio) }));
        }

        return true; }
      if ((!sBogusDownMoveUpHack) || (allowSlide) || (!sGestureTimer.isWithinWindow(eventTime)) || (!downPointTracker.isMajorSlide(x, y)))
      {
        return false;
      }
      if (DEBUG) {
        float accRatio = downPointTracker.accumulatedDistance / (float)Math.hypot(keyboardLayout.getKeyWidth(), keyboardLayout.getKeyHeight());
        Log.d(LOG_TAG, String.format("[%d] isMajorEnoughMoveToBeOnNewKey: %.2f key diagonal from virtual down point", new Object[] { Integer.valueOf(pointerId), Float.valueOf(accRatio) }));
      }

      return true;
    }

    return true;
  }

  /**
   * Skipped while sliding and once the finger has left its first key.
   */
  private void notifyKeyTouched(AItypeKey aKey)
  {
    if ((!sInSlidingMode) && (aKey != null) && (!pressed)) {
      AItypeKey.alwaysVisible();
      keyHandler.onCandidateLongPressed(this);
    }
  }

  private void fireKeyUp(AItypeKey key, int x, int y, long eventTime) {
    if (key == null) {
      notifyEnd();
    } else {
      int code = key.keyCode;
      dispatchKeyEvent(key, code, x, y, eventTime);
      notifyKeyHold(key, code, false);
    }
  }

  /**
   * Returns sShouldHandleGesture.
   */
  public static boolean isGestureHandling()
  {
    boolean handling;
    if (sShouldHandleGesture) {
      Feature feature = Feature.PREDICTION;
      FeatureManager.isInitialized();
      handling = true;
    } else {
      handling = false;
    }
    return handling;
  }

  public static boolean isSliding() {
    return sInSlidingMode;
  }

  /**
   * Finishes and updates each handler before dropping every tracker; the next getInstance builds
   * fresh ones.
   */
  public static void clearInstances() {
    int size = sInstances.size();
    for (int i = 0; i < size; i++) {
      PointerTracker tracker = (PointerTracker)sInstances.get(i);
      if (tracker != null) {
        tracker.keyHandler.onFinishInput();
        tracker.keyHandler.onUpdate();
      }
    }
    sInstances.clear();
  }
}
