/*
 * Builds keyboard layouts and, on tablets, a split variant, then switches which key set is active
 * by docked mode. Constructors fill the main key set from a layout helper (tablets), from the
 * superclass, from a character string or from a resource with fixed sizes. classifyKeys sorts keys
 * into role lists (space, enter, toggle, mode change, icon, language, switcher labels, punctuation
 * popups), which later updates walk instead of scanning every key. getKeys returns the split set
 * only in split mode, so most methods act on whichever set is current. updateSplitState keeps a
 * size state per set and changes key visibility when that state changes, using the narrowest
 * non-switcher key widths recorded during classification.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.solrefen.android.AItypeConstants;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.StringIds;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.keyboard.keys.KeyFactory;
import com.solrefen.keyboard.keys.KeyIcons;
import com.android.inputmethod.latin.KeyboardLayout;
import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.StringNormalizer;
import com.android.inputmethod.latin.TopRowMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * This is the tablet handler class for split keyboard
 */
public class TabletKeyboard extends KeyboardLayout {

  /**
   * Label that setDefaultLabel gives mode change keys on alphabetic layouts; other layouts use a
   * string resource.
   */
  private static final String DEFAULT_CHAR_LABEL = "+=[ ]";
  protected Context context2;

  /**
   * Starts docked full; setKeyboardMode accepts only docked modes, and getKeys, getExtraWidth,
   * getKeyWidth and relayout all branch on it.
   */
  private KeyboardMode layoutMode = KeyboardMode.DOCKED_FULL_KEYBOARD;
  private KeyFactory keyFactory;
  private TabletKeyboardLayout layoutHelper;
  /**
   * keys is the main set and splitKeys the split set; modifierKeys is rebuilt whenever
   * classifyKeys makes a clean start.
   */
  private List keys, splitKeys, modifierKeys;
  /**
   * Role lists filled by classifyKeys; they stay null until the first classification, which is why
   * several users check for null.
   */
  private List spaceKeys, toggleKeys, modeChangeKeys, enterKeys, iconKeys;
  private List modeKeys;
  private List labelKeys;
  /**
   * Keys whose popup is the punctuation popup; returned by getPunctuationList and refreshed by
   * setImeOptions.
   */
  private ArrayList popupKeys;
  /**
   * Indicates left and right offset of split.
   */
  private float splitOffset;
  /**
   * Indicates offset of default key height.
   */
  private float keyOffset = 0;

  /**
   * Both minimums start at Integer.MAX_VALUE so the first non-switcher key lowers them; while a
   * set has none, the width test in updateSplitState can never give state 1.
   */
  private float minMainKeyWidth = Integer.MAX_VALUE;
  private float minSplitKeyWidth = Integer.MAX_VALUE;
  
  /**
   * Set from isTablet by the resource and template constructors; left false otherwise, so getKeys
   * then always returns the main set.
   */
  private boolean splitEnabled;

  /**
   * Converted to pixels in the first constructor; updateSplitState compares it with the height it
   * is given, while minKeyWidthLimit is compared with key widths.
   */
  private int splitWidthLimit = 80; // in dp
  private int minKeyWidthLimit = 40; // in dp
  /**
   * Last size state of each set: 0 when the height is above splitWidthLimit, 1 when it is above
   * but the narrowest key is under minKeyWidthLimit, 2 otherwise.
   */
  private int mainState = 0;
  private int splitState = 0;

  private int screenWidth2;
  /**
   * Shift state last applied to the switcher label keys, so setSplit rewrites them only when it
   * changes.
   */
  private boolean lastShifted;
  
  /**
   * Constructor that does not use dynamic split and relayout.
   * 
   * @param context
   * @param layoutTemplateResId
   * @param locale
   * @param useLayoutFile
   * @param theme
   */
  public TabletKeyboard(Context context, int layoutTemplateResId, Locale locale, boolean useLayoutFile, KeyboardTheme2 theme) {
    super(context, layoutTemplateResId, locale, useLayoutFile, theme);

    // An empty list, so getKeys has something to return before a chained constructor replaces it.
    keys = new ArrayList();
    context2 = context;
    // Read once; it is the width the layout helper builds for and, divided by ten, the key width
    // setKeyboardMode resets to.
    screenWidth2 = GraphicKeyboardUtils.getDisplayMetrics2(context).widthPixels;

    // Convert the dp limits to pixels (depends on screen density)
    splitWidthLimit = GraphicKeyboardUtils.dpToPx(context, splitWidthLimit);
    minKeyWidthLimit = GraphicKeyboardUtils.dpToPx(context, minKeyWidthLimit);

  }
/**
 * Constructor for layouts from resources. On tablets this takes care of splitting, dynamic width and height
 * @param context
 * @param res
 * @param modeId
 * @param enableSplitIfRequested
 * @param theme
 * @param requestOneRow
 */
  public TabletKeyboard(Context context, Resources res, int modeId, boolean enableSplitIfRequested, KeyboardTheme2 theme, boolean requestOneRow) {
    super(context, res, modeId, theme, requestOneRow);
    // Layouts of another package's resources are the emoji pack's keyboards.
    setModeId(AItypeConstants.EMOJI_LAYOUT);
    context2 = context;

    screenWidth2 = GraphicKeyboardUtils.getDisplayMetrics2(context).widthPixels;
    // On tablets the layout helper builds both sets; otherwise the superclass keys are taken as
    // they are and classified once.
    splitEnabled = GraphicKeyboardUtils.isTablet();
    if (splitEnabled) {
      setupKeyboard(context, enableSplitIfRequested, theme);
    } 
    else {
      this.keys = super.getKeys();
      this.modifierKeys = super.getModifierKeys();
      classifyKeys(keys, true);
    }
  }

  /**
   * Builds the keyboard from a layout template. On tablets this takes care of splitting
   * 
   * @param context
   * @param layoutTemplateResId
   * @param locale
   * @param enableSplitIfRequested
   * @param theme
   * @param none
   */
  public TabletKeyboard(Context context, int layoutTemplateResId, Locale locale, boolean enableSplitIfRequested, KeyboardTheme2 theme, byte none) {
    // Chains with useLayoutFile set to true, then takes the same tablet or non-tablet branch as
    // the resource constructor.
    this(context, layoutTemplateResId, locale, true, theme);
    splitEnabled = GraphicKeyboardUtils.isTablet();
    if (splitEnabled) {
      setupKeyboard(context, enableSplitIfRequested, theme);
    } 
    else {
      this.keys = super.getKeys();
      this.modifierKeys = super.getModifierKeys();
      classifyKeys(keys, true);
    }
  }

  /**
   * Builds the keyboard from the string.
   * 
   * @param context
   * @param xmlLayoutResId
   * @param characters
   * @param columns
   * @param defaultKeyHeight
   * @param horizontalPadding
   * @param locale
   * @param theme
   */
  public TabletKeyboard(Context context, int xmlLayoutResId, CharSequence characters, int columns, float defaultKeyHeight, float horizontalPadding,
                        Locale locale, KeyboardTheme2 theme) {
    this(context, xmlLayoutResId, locale, true, theme);

    // A framework Keyboard lays the characters out in columns; each of its keys is wrapped in an
    // AItypeKey sharing one Row whose default width is the horizontal padding.
    Keyboard keyboard = new Keyboard(context, xmlLayoutResId, characters, -1, columns);
    Row row = new Row(this);
    row.defaultHeight = (int) defaultKeyHeight;
    row.defaultWidth = (int) horizontalPadding;

    keys = new LinkedList();
    for (Key key : keyboard.getKeys()) {
      keys.add(new AItypeKey(this, row, key, locale));
    }
    // splitEnabled is still false here, so placeKeys walks this new list and sets each key's width
    // to horizontalPadding when that is positive.
    placeKeys(horizontalPadding, 0, 0, defaultKeyHeight);

    // getExtraHeight reports this offset, for both this build and the fixed-size one.
    keyOffset = -5;
  }

  /**
   * Constructs a keyboard from the layout resource with fixed key sizes
   * 
   * @param context
   * @param xmlLayoutResId
   * @param defaultKeyHeight
   * @param horizontalPadding
   * @param locale
   * @param theme
   */
  public TabletKeyboard(Context context, int xmlLayoutResId, float defaultKeyHeight, float horizontalPadding, Locale locale, KeyboardTheme2 theme) {
    // Builds without the layout file; the superclass keys are then placed at the fixed height in
    // rows.
    this(context, xmlLayoutResId, locale, false, theme);

    keys = super.getKeys();

    placeKeys(horizontalPadding, 0, 0, defaultKeyHeight);

    keyOffset = -5;
  }

  /**
   * The helper builds both sets; the main set is classified with a clean start and the split set
   * is appended only when split was requested, so the role lists can hold keys of both sets.
   * Classification must come before setDefaultLabel, which walks modeChangeKeys. layoutKeys lays
   * out the main set, since the mode is still docked full.
   */
  private void setupKeyboard(Context context, boolean enableSplitIfRequested, KeyboardTheme2 theme) {
    keyFactory = new KeyFactory(this, theme);
    layoutHelper = new TabletKeyboardLayout(this, context, screenWidth2, keyFactory, enableSplitIfRequested, locale);
    layoutHelper.buildLayout(theme);

    keys = layoutHelper.getKeys2(false);
    splitKeys = layoutHelper.getKeys2(true);
    splitOffset = layoutHelper.getSplitWidth();
    classifyKeys(keys, true);
    if (enableSplitIfRequested) {
      classifyKeys(splitKeys, false);
    }

    createRow();

    layoutKeys(getKeys(), getLayoutFlags(), getKeyHeight());

    if (isAlphabeticLayout()) {
      setDefaultLabel(DEFAULT_CHAR_LABEL);
    } 
    else {
      setDefaultLabel(context.getResources().getString(StringIds.MODE_CHANGE_LABEL));
    }
  }

  /**
   * Walks keys left to right, advancing x by width plus gap; at a right-edge key it records the
   * row's right end, resets x to 0 and moves y down one row. For keys 50 wide with gap 5 and the
   * third at the right edge, x goes 0, 55, 110, then maxRight is 165 and y becomes targetHeight +
   * 2. x and y are ints, so each compound addition truncates.
   */
  private void placeKeys(float widthDefault, int x, int y, float targetHeight) {

    setKeyHeight((int) targetHeight);
    List allKeys = getKeys();
    float maxRight = 0;

    for (Iterator it = allKeys.iterator(); it.hasNext();) {
      AItypeKey key = (AItypeKey) it.next();

      // Each key's height is its heightFactor times the target height.
      key.keyHeight = key.heightFactor * targetHeight;
      if (widthDefault > 0) {
        key.keyWidth = widthDefault;
      }
      key.x = x;
      key.y = y;
      x += key.keyWidth + key.keyGap;

      if (key.isRightEdge()) {
        if (x > maxRight) {
          maxRight = x;
        }
        x = 0;
        // rows are separated by a 2 pixel gap
        y += 2.0F + targetHeight;
      }
      key.updateLocale(locale);
    }

    // Taking the max with x covers a last row that has no right-edge key.
    setDimensions(Math.max(maxRight, x), y, allKeys);

  }

  @Override
  public List getModifierKeys() {
    return modifierKeys;
  }

  @Override
  public List getKeys() {
    // The split set is used only on a tablet in docked split mode and only when it has keys; in
    // every other case the main set is returned.
    if (splitEnabled) {
      if (layoutMode == KeyboardMode.DOCKED_SPLIT_KEYBOARD && splitKeys != null && splitKeys.size() > 0) {
        return splitKeys;
      }
    }
    return keys;
  }

  /**
   * Returns 1 or -1 only with two or more languages and a swipe longer than half the space key;
   * for a 400 px space key an offset of -250 gives -1, while 150 gives 0. In split modes the last
   * space key narrower than Float.MAX_VALUE is measured instead of the first.
   */
  @Override
  public final int getSwipeDirection() {

    int direction = 0;

    if (spaceKeys != null && spaceKeys.size() != 0 && getSubtypeInfo() != null) {
      if (getSubtypeInfo().getLanguageCount() >= 2) {
        float diff = Math.abs(getSwipeOffset());
        AItypeKey spaceKey = (AItypeKey) spaceKeys.get(0);
        if (layoutMode.isSplit()) {
          for (int i = 0; i < spaceKeys.size(); i++) {
            AItypeKey spaceIndexKey = (AItypeKey) spaceKeys.get(i);
            if (spaceIndexKey.keyWidth < Float.MAX_VALUE) {
              spaceKey = (AItypeKey) spaceKeys.get(i);
            }
          }
        }
        boolean isBelow = diff < spaceKey.keyWidth * .5f;
        if (!isBelow) {
          direction = getSwipeOffset() > 0 ? 1 : -1;
        }
      }
    }
    return direction;
  }

  @Override
  public final void setSplit(boolean isSplit) {
    super.setSplit(isSplit);
    // Shift counts only outside split mode; the derived value is compared with lastShifted so
    // labels change only on a transition.
    boolean shifted_m = isShifted() && !isSplitMode();
    boolean isCapslocked_m = shifted_m;
    if (isCapslocked_m != lastShifted) {
      if (!isUsingXmlLayout()) {
        if (labelKeys != null) {
          Iterator labelKey_iterator = labelKeys.iterator();
          while (labelKey_iterator.hasNext()) {
            AItypeKey labelKey = (AItypeKey) labelKey_iterator.next();
            if (!TextUtils.isEmpty(labelKey.alternateChar)) {
              // Shifted: the key types its alternate char and hints its label; unshifted: it types
              // the first char of its label and hints the alternate. The hint is visible only
              // while shifted.
              if (isCapslocked_m) {
                labelKey.codes[0] = labelKey.alternateChar.codePointAt(0);
                labelKey.keyHint = labelKey.label.toString();
                labelKey.hintVisible = isCapslocked_m;
              } else {
                labelKey.codes[0] = labelKey.label.charAt(0);
                labelKey.keyHint = labelKey.alternateChar;
                labelKey.hintVisible = isCapslocked_m;
              }
            }
          }
        }
      }
      // Updated even for XML layouts, whose labels are left as they are.
      lastShifted = isCapslocked_m;
    }

  }

  /**
   * Ignores non-docked and unchanged modes. Relies on iconKeys having been filled by classifyKeys.
   * Icon keys get the icon for the new mode; the size state of the new mode is recomputed at the
   * current key height; the key width is reset and keyboard data rebuilt from getKeys, which now
   * follows the new mode.
   */
  public final void setKeyboardMode(KeyboardMode layoutMode) {
    if (!layoutMode.isDocked()) {
      return;
    }
    if (layoutMode == this.layoutMode) {
      return;
    }
    this.layoutMode = layoutMode;

    Iterator iconKey_iterator = iconKeys.iterator();
    while (iconKey_iterator.hasNext()) {
      AItypeKey icon = (AItypeKey) iconKey_iterator.next();
      icon.icon = KeyIcons.getKeyIcon(context2, settings, this.layoutMode);
      icon.resizeIcon = true;
    }

    if (this.layoutMode == KeyboardMode.DOCKED_SPLIT_KEYBOARD) {
      updateSplitState(this.layoutMode, getKeyHeight());// min key width for split
    } else {
      updateSplitState(this.layoutMode, getKeyHeight());// min key width for non-split
    }

    setKeyWidth(screenWidth2 / 10);
    buildKeyboardData(getKeys());
    return;
  }

  @Override
  public final void refreshLanguageKey() {
    // Each language key (code -104) is relabelled from the current subtype info.
    if (modeKeys != null) {
      StringNormalizer languageStringNormalizer = getSubtypeInfo();
      Iterator it = modeKeys.iterator();
      while (it.hasNext()) {
        AItypeKey mLanguageKey = (AItypeKey) it.next();
        setLanguageKeyLabel(mLanguageKey, languageStringNormalizer);
      }
    }
  }

  @Override
  public TopRowMode switchTopRowMode(final boolean isPreviewOn, TopRowMode preferredMode) {
    // On tablets, a change in preview state shows or hides the top row keys and the keyboard is
    // laid out again at its current height; preferredMode is returned as passed. Elsewhere the
    // superclass decides.
    if (GraphicKeyboardUtils.isTablet()) { // top row never changes on phones
      boolean updateRequired = isPreviewOn != suggestionsOn;
      if (updateRequired) {
        suggestionsOn = isPreviewOn;
        boolean isVisible = suggestionsOn;
        Iterator topRowKey_iterator = topRowKeys.iterator();
        while (topRowKey_iterator.hasNext()) {
          AItypeKey switcherKey_m = (AItypeKey) topRowKey_iterator.next();
          switcherKey_m.isVisible = isVisible;
        }
        relayoutWithHeight(getKeyHeight());
        createRow();
        buildKeyboardData(getKeys());
      }
    } else {
      preferredMode = super.switchTopRowMode(isPreviewOn, preferredMode);
    }

    return preferredMode;
  }

  @Override
  public final void setImeOptions(Resources res, int inputType, EditorInfo attribute) {
    int currentImeOptions_m = InputController.getImeOptions(attribute);
    // Keys are refreshed only when the IME options or input type differ from the last call; both
    // values are stored afterwards in any case.
    boolean updateKey = lastInputType != currentImeOptions_m || this.inputMode != inputType;
    if (updateKey && enterKeys != null && enterKeys.size() > 0) {
      Iterator enterKey_iterator = enterKeys.iterator();
      while (enterKey_iterator.hasNext()) {
        AItypeKey key = (AItypeKey) enterKey_iterator.next();
        updateEnterAndPunctuation(key, null, res, inputType, attribute, false);
      }

      // The punctuation popup keys are refreshed only when enter keys exist.
      Iterator punctuationKey_iterator = popupKeys.iterator();
      while (punctuationKey_iterator.hasNext()) {
        AItypeKey key = (AItypeKey) punctuationKey_iterator.next();
        updateDotComKey(key, inputType, attribute);
      }
    }

    lastInputType = currentImeOptions_m;
    this.inputMode = inputType;
  }

  @Override
  public final List getPunctuationList() {
    return popupKeys;
  }

  @Override
  protected final void updateLayoutKeys(int hoveredKeyCodes) {

    // Mode change keys refresh their icon preview and toggle keys (code -103) update for the
    // hovered key codes.
    if (modeChangeKeys != null && modeChangeKeys.size() > 0) {
      Iterator modeChangeKeyIterator = modeChangeKeys.iterator();
      while (modeChangeKeyIterator.hasNext()) {
        AItypeKey modeChangeKey = (AItypeKey) modeChangeKeyIterator.next();
        updateIconPreview(modeChangeKey);
      }
    }

    if (toggleKeys != null && toggleKeys.size() > 0) {
      for (Iterator it = toggleKeys.iterator(); it.hasNext();) {
        AItypeKey key_m = (AItypeKey) it.next();
        updateKeyForMode(key_m, hoveredKeyCodes);
      }
    }
  }

  /**
   * Copies the given keys into a fresh main list, lays them out with countX at the given height,
   * reclassifies with a clean start, sets the default label and updates mode labels; the split set
   * is left as it was.
   */
  public final List setKeysAndLayout(List keys2, int countX, int availableHeightPixels, int modeId) {
    setModeId(modeId);

    keys = new ArrayList(keys2.size());
    for (Iterator it = keys2.iterator(); it.hasNext();) {
      Key keyVal = (Key) it.next();
      keys.add(keyVal);
    }

    layoutKeys(keys, countX, availableHeightPixels);

    classifyKeys(keys, true);
    if (isAlphabeticLayout()) {
      setDefaultLabel(DEFAULT_CHAR_LABEL);
    } else {
      setDefaultLabel(context2.getResources().getString(StringIds.MODE_CHANGE_LABEL));
    }

    createRow();

    return keys;
  }

  /**
   * With cleanStart every role list, including the superclass lists, is recreated; without it keys
   * are appended to the existing lists. Every element must be an AItypeKey because of the cast.
   */
  private void classifyKeys(List record, boolean cleanStart) {
    if (cleanStart) {
      stickyKeys = new ArrayList();
      enterKeys = new ArrayList();
      toggleKeys = new ArrayList();
      spaceKeys = new ArrayList();
      modeChangeKeys = new ArrayList();
      iconKeys = new ArrayList();
      enterKeys = new ArrayList();
      topRowKeys = new ArrayList();
      modeKeys = new ArrayList();
      modifierKeys = new ArrayList();
      modeLabelChars = new ArrayList();
      labelKeys = new ArrayList();
      popupKeys = new ArrayList();
    }

    for (Iterator it_m = record.iterator(); it_m.hasNext();) {
      AItypeKey currentKey = (AItypeKey) it_m.next();

      if (currentKey.sticky) {
        stickyKeys.add(currentKey);
      }
      if (currentKey.codes != null) {
        // Only the first code is checked, so a key joins at most one of these role lists.
        switch (currentKey.codes[0]) {
        case -104: // language key
          modeKeys.add(currentKey);
          break;

        case -103:
          toggleKeys.add(currentKey);
          break;

        case 10: // enter
          enterKeys.add(currentKey);
          break;

        case 32: // space
          spaceKeys.add(currentKey);
          break;

        case Keyboard.KEYCODE_MODE_CHANGE:
          modeChangeKeys.add(currentKey);
          break;

        case -463: // icon key
          iconKeys.add(currentKey);
          // Icon keys get the icon for the current mode now; setKeyboardMode swaps it when the
          // mode changes.
          currentKey.icon = KeyIcons.getKeyIcon(context2, settings, layoutMode);
          currentKey.resizeIcon = true;
          break;
        default:

        }
      }

      if (currentKey.modifier) {
        modifierKeys.add(currentKey);
      }

      if (GraphicKeyboardUtils.isTablet()) {
        int fCode = currentKey.functionCode;

        // On tablets these four function codes become -12 and lose their hint icon.
        if (-456 == fCode || -450 == fCode || -452 == fCode || -454 == fCode) {
          currentKey.functionCode = -12;
          currentKey.hintIcon = null;
        }

      }

      if (currentKey.isSwitcher) {
        labelKeys.add(currentKey);
        // modeLabelChars keeps the distinct first chars of switcher labels and alternate chars.
        if (currentKey.isSwitcher && currentKey.label != null) {
          if (!modeLabelChars.contains(currentKey.label.charAt(0))) {
            modeLabelChars.add(currentKey.label.charAt(0));
          }
        }

        if (currentKey.alternateChar != null) {
          if (!modeLabelChars.contains(currentKey.alternateChar.charAt(0))) {
            modeLabelChars.add(currentKey.alternateChar.charAt(0));
          }
        }

        // Top row keys are switchers in row 0 with a height factor strictly between 0 and 1;
        // switchTopRowMode toggles their visibility.
        if (currentKey.rowIndex == 0 && currentKey.isSwitcher) {
          if ((currentKey.heightFactor > 0) && currentKey.heightFactor < 1) {
            topRowKeys.add(currentKey);
          }
        }
      } else {
        // keep only the minimum key width
        float keyWidth = currentKey.keyWidth;
        // The list is matched by identity, so only the main or split list instance lowers its own
        // minimum width.
        if (record == splitKeys && keyWidth < minSplitKeyWidth) {
          minSplitKeyWidth = keyWidth;
        } else if (record == keys && keyWidth < minMainKeyWidth) { // main keys container
          minMainKeyWidth = keyWidth;
        }
      }

      if (currentKey.popupResId == AItypeConstants.POPUP_PUNCTUATION) {
        popupKeys.add(currentKey);
      }
      currentKey.updateLocale(locale);
    }
  }

  /**
   * Refreshes mode labels on whichever sets exist.
   */
  private void createRow() {
    if (keys != null) {
      updateModeLabels(keys);
    }
    if (splitKeys != null) {
      updateModeLabels(splitKeys);
    }
  }

  @Override
  public final float getExtraHeight() {
    return keyOffset;
  }

  @Override
  public final boolean hasMoreLayouts() {
    return false;
  }

  /**
   * True on non-tablets and for builds through the constructors that never set splitEnabled.
   */
  public final boolean isSplitDisabled() {
    return !splitEnabled;
  }

  public final TabletKeyboard getLeftKeyboard() {
    // layoutHelper exists only after setupKeyboard, that is, for tablet builds through the
    // resource or template constructors.
    return layoutHelper.getLeftKeyboard();
  }

  public final TabletKeyboard getRightKeyboard() {
    return layoutHelper.getRightKeyboard();
  }

  /** Releases every key, so a keyboard taken over by a floating panel shows none held. */
  public final void resetKeys() {
    // Only the keys of the current set are released.
    for (Object key : getKeys()) {
      ((Key) key).pressed = false;
    }
  }

  /** Locks shift when asked; unlocking is left to setShifted. */
  public final void setShiftLocked(boolean locked) {
    if (locked) {
      setStickyState(true);
    }
  }

  public final void enableKeyPreview(boolean enabled) {
    settings.setPopupEnabled(enabled);
  }

  public final boolean isPreviewing() {
    // Set by switchTopRowMode on tablets.
    return suggestionsOn;
  }

  @Override
  public final boolean relayoutWithHeight(int availableHeight) {
    getScaleFactor();
    // The main set's size state is always updated; the split set's only when a helper and a split
    // set exist; the rows of the current set are then laid out at the new height.
    updateSplitState(KeyboardMode.DOCKED_FULL_KEYBOARD, availableHeight);
    if (layoutHelper != null && splitKeys != null) {
      // layout left and right keyboards
      getScaleFactor();
      updateSplitState(KeyboardMode.DOCKED_SPLIT_KEYBOARD, availableHeight);
    }

    return layoutRowsWithHeight(availableHeight, getKeys());
  }

  @Override
  public final void relayout(double scale, int newHeight, int flags) {
    // The current set's minimum width is scaled with the keys so the size check stays consistent:
    // a 120 px minimum at scale 0.5 becomes 60 px, which gives state 1 if the limit is 80 px and
    // the height is above splitWidthLimit.
    if (layoutMode == KeyboardMode.DOCKED_SPLIT_KEYBOARD) {
      minSplitKeyWidth *= scale;
    } else {
      minMainKeyWidth *= scale;
    }

    updateSplitState(layoutMode, newHeight);

    // A scale different from the current one lays out rows at that scale; the same scale falls
    // back to relayoutWithHeight.
    if (scale != getScaleFactor()) {
      layoutRows(getKeys(), flags, newHeight, scale);
    } else {
      relayoutWithHeight(newHeight);
    }
  }

  /**
   * Returns true only when the size state of the chosen set changes. With a 160 px limit, height
   * 200 gives 0, or 1 if the narrowest key is below minKeyWidthLimit, and height 150 gives 2. On a
   * change, keys below row 0 are visible if they are switchers, have visible mode -1 or have a
   * mode equal to the new state; row 0 keys stay as they are.
   */
  private boolean updateSplitState(KeyboardMode sState, int newHeight) {

    int oldState_m = sState == KeyboardMode.DOCKED_SPLIT_KEYBOARD ? splitState : mainState;

    int state = newHeight > splitWidthLimit ? 0 : 2;

    float keyWidth = sState == KeyboardMode.DOCKED_SPLIT_KEYBOARD ? minSplitKeyWidth : minMainKeyWidth;

    if (state == 0) {
      // if large, check if width is too-small
      if (keyWidth < minKeyWidthLimit) {
        state = 1;
      }
    }

    // new value of split size

    if (sState == KeyboardMode.DOCKED_SPLIT_KEYBOARD) {
      splitState = state;
    } 
    else {
      mainState = state;
    }

    if (oldState_m != state) {
      // Change visibility of keys
      final List rows_m = sState == KeyboardMode.DOCKED_SPLIT_KEYBOARD ? splitKeys : keys;
      for (Iterator iterator = rows_m.iterator(); iterator.hasNext();) {
        Key k = (Key) iterator.next();
        AItypeKey key = (AItypeKey) k;
        if (key.rowIndex > 0) {
          key.isVisible = key.isSwitcher || key.keySizeVisibleMode == -1 || key.keySizeVisibleMode == state;
          key.updateLocale(locale);
        }
      }
      return true;

    }
    return false;
  }

  public final void rescaleKeys(double scale, int newHeight) {
    relayout(scale, newHeight, getLayoutFlags());
  }

  @Override
  protected final void setDefaultLabel(String label) {
    // Needs modeChangeKeys from classifyKeys; every mode change key then shows this text and loses
    // its icon and icon preview.
    super.setDefaultLabel(label);

    // default label replaces the icon of the mode change keys with the label
    Iterator modeChangeKey_iterator = modeChangeKeys.iterator();
    while (modeChangeKey_iterator.hasNext()) {
      AItypeKey modeChangeKey = (AItypeKey) modeChangeKey_iterator.next();
      modeChangeKey.label = label;
      modeChangeKey.icon = null;
      modeChangeKey.iconPreview = null;
    }
  }

  @Override
  public final float getExtraWidth() {
    // Extra width is the split offset in split mode and 0 otherwise.
    return layoutMode == KeyboardMode.DOCKED_SPLIT_KEYBOARD ? splitOffset : 0;
  }

  @Override
  public int getKeyWidth() {
    if (layoutMode == KeyboardMode.DOCKED_SPLIT_KEYBOARD) {
      // In split mode the base width is scaled by the helper's default key width; otherwise by the
      // key width scale.
      return (int) (super.getKeyWidthPx() * layoutHelper.getDefaultKeyWidth());
    }
    return (int) (super.getKeyWidthPx() * getKeyWidthScale());
  }

  @Override
  public final boolean isSwitchable() {
    return layoutMode == null ? false : layoutMode.isSplit();
  }
  
  @Override
  public final void releasePreview() {
    // Each space key's preview is reset with Integer.MAX_VALUE; the flag is cleared even when no
    // preview was shown.
    if (previewShown && spaceKeys != null) {

      Iterator previewKey_iterator = spaceKeys.iterator();
      while (previewKey_iterator.hasNext()) {
        AItypeKey spaceKeyRelease = (AItypeKey) previewKey_iterator.next();
        updatePreview(spaceKeyRelease, Integer.MAX_VALUE);
      }
    }
    previewShown = false;
    return;
  }

}
