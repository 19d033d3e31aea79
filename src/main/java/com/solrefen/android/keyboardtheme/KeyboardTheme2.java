/*
 * Holds everything a keyboard theme decides about look, sound and touch timing, and serves it
 * through getters to the views that draw keys, previews, candidates and gesture trails. The
 * constructor first fills app-wide defaults from the app's resources and preferences. It then lets
 * the theme's AttributeSet override them by name, and borrows missing colors from related ones.
 * Last, it settles text scale, typeface, layout effect bits, user colors and the background image.
 * Most color getters prefer a nonzero user preference field over the theme value, so 0 in those
 * fields stands for unset. Setters, refreshColors and reload later change the preference fields
 * and the background image without rereading the theme.
 */
package com.solrefen.android.keyboardtheme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.ImageSize;
import com.solrefen.android.R;
import com.solrefen.android.inputmethod.keyboard.gesture.config.GestureTimings;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.preferences.CapsModeOption;
import com.solrefen.android.settings.preferences.ToggleOption;
import com.solrefen.android.settings.preferences.VisibilityMode;
import com.solrefen.android.ui2.ViewHelper;
import com.solrefen.keyboard.keys.KeyIcons;
import com.solrefen.keyboard.keys.TypefaceSettings;
import com.solrefen.tablet.AItypeKey;
import com.android.inputmethod.latin.KeyCodeUtils;
import com.android.inputmethod.latin.KeyPredicates;
import com.android.inputmethod.latin.KeyboardLayout;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.TrailStyle;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serializable, but every field marked transient is left out of the serialized form. That covers
 * both contexts, the typefaces, the background drawable and most resource ids. Field initializers
 * do not run on deserialization, so those fields come back at their Java defaults.
 */
public final class KeyboardTheme2 implements Serializable {
    /**
     * When true, the constructor logs each attribute name that matches none of its branches,
     * together with its string, resource and int readings.
     */
    private boolean hasAlphaFlag = false;
    private final float defaultDimFactor = 0.55F;
    /**
     * Set from the isMiniKeyboard attribute or by enableMiniKeyboard. When true, the constructor
     * skips loading the background image, and getBackgroundDrawable builds a fresh color drawable
     * on each call instead of reusing the cached one.
     */
    private transient boolean miniKeyboard = false;
    private transient boolean supportLiveView = false;
    private transient boolean drawLabelWithShadow = false;
    private transient boolean showKeyHints = true;
    private transient boolean keyPreviewEnabled = true;
    private transient boolean keyPreviewAnimated = true;
    /**
     * The true initializer does not survive construction, because the constructor assigns flag256
     * from bit 0x100 of layoutEffects. While flag256 is false, shouldTintKey returns true for
     * every key.
     */
    private transient boolean flag256 = true;
    /**
     * Assigned in the constructor from bit 0x1000 of layoutEffects. While it is false,
     * shouldTintHintIcon returns true for every key.
     */
    private boolean flag4096 = true;
    /**
     * Replaced in the constructor by the user's key hint visibility preference, and afterwards
     * only by setVisibilityMode.
     */
    private VisibilityMode visibilityMode = VisibilityMode.AUTOMATIC;
    private boolean showKeyPopups = true;
    private boolean showModifierPopups = true;
    private boolean showShiftPopup = true;
    private boolean showSwitchersPopup = true;
    private int symbolColorScheme = 0;
    /**
     * The -1 initializer is overwritten by the app resource color in loadResourceValues before any
     * attribute is read. The popupTextColor attribute then uses that resource color as its
     * fallback.
     */
    private int popupTextColor = -1;
    /**
     * The theme's key text color. It stays -1, which is opaque white as an ARGB int, unless the
     * keyTextColor attribute is present, because loadResourceValues does not set it. Several
     * derived colors copy it when they are left at 0.
     */
    private int keyTextColor = -1;
    /**
     * 0 means the theme left it unset. The constructor then copies keyTextColor into it, and
     * utilsKeyCharacterColor and keyOnTextColor may in turn copy this value.
     */
    private int actionKeyCharacterColor = 0;
    private int switcherKeyCharacterColor = 0;
    /**
     * -1 unless the theme sets keyPressTextColor. It colors pressed keys and is the fallback of
     * getHighlightColor when no key press override exists.
     */
    private int keyPressTextColor = -1;
    /**
     * Returned as is by getHintLabelStrokeWidth, so callers receive -1 when the theme sets no
     * shadowPixelOffset.
     */
    private int shadowPixelOffset = -1;
    private int hintTextColor = -1;
    /**
     * Returned by getFallbackHintTextColor. It tracks the theme or resource hint color and never
     * the user's hint color preference.
     */
    private int hintTextColorFallback = -1;
    /**
     * Returned by getLabelBaselineFactor. The keyVerticalPositionFactor attribute replaces it,
     * either as a fraction resource or as an inline number read as a percent.
     */
    private transient float keyVerticalPositionFactor = 0.55F;
    private int spacebarFeedbackTextColor = -1;
    private float backgroundDimAmount = 0.5F;
    /**
     * Derived from layoutEffects in the constructor and returned by isTranslucent.
     */
    private boolean imeFlagSet = false;
    /**
     * Reset to -1 by loadResourceValues and replaced only by the keyboardRowPadding attribute.
     * getVerticalGapSetting returns it untouched, so -1 reaches callers when the theme sets
     * nothing.
     */
    private int keyboardRowPadding = -1;
    /**
     * Records the index last passed to setKeyTextTypeface. A negative index also clears
     * mainTypeface.
     */
    private int mainTypefaceIndex = -1;
    private int hintTypefaceIndex = -1;
    private int candidateTypefaceIndex = -1;
    private int fallbackTypefaceIndex = -1;
    /**
     * Returned by getFadingKeysInterval, and 60 unless the theme sets fadingKeysInterval.
     */
    private int fadingKeysInterval = 60;
    /**
     * Starts true. setVisibleFlag writes it and isLoaded returns it.
     */
    private boolean visibleFlag = true;

    /**
     * The application context of the caller's context. It serves app resources, TypefaceSettings
     * lookups, the preview keyboard and the locale for labels.
     */
    private transient Context appContext;
    /**
     * Resolves the theme's resource ids: drawables, layouts, fractions and the package name check
     * in isSamePackage. It is the theme's own context when one is given, else the caller's.
     */
    private final transient Context themeContext;
    /**
     * Display density of the caller's context. The attribute loop scales paddings by the theme
     * context's density instead.
     */
    private float screenDensity;

    // typefaces
    private transient Typeface candidateFallbackTypeface;
    /**
     * The user's label typeface from TypefaceSettings, or null when none is chosen.
     * getEffectiveTypeface tries it first.
     */
    private transient Typeface mainTypeface;
    private transient Typeface hintTypeface;
    private transient Typeface candidateTypeface;
    private transient Typeface textTypeface;
    /**
     * Built by createTypeface from the theme's layoutTypeface attribute. It is the second choice
     * of both getEffectiveTypeface and getNormalTypeface.
     */
    private transient Typeface layoutTypeface;
    /**
     * Because the constructor always assigns it, it is the non-null last fallback of both typeface
     * getters.
     */
    private transient Typeface baseTypeface; // the result of style applied to the common typeface object

    // positions and size
    private transient RectF keyPadding;
    /**
     * Starts at 900 on every side as a placeholder. resolveKeyIconPadding copies keyPadding into
     * any side still at 900 after the attributes are read.
     */
    private transient RectF keyIconPadding;
    /**
     * Returned by both getTouchCorrectionX and getTouchCorrectionY, so the theme has one value for
     * both axes.
     */
    private transient float keyHysteresisDistance;
    /**
     * Read from the keyboard_gap dimension. getVerticalGap truncates it, so 3.7 pixels becomes 3.
     */
    private float keyGapVertical;
    /**
     * Set to 45 dp converted to pixels in loadResourceValues. At density 2.0 that is 90, and
     * getPopupGap returns the truncated int.
     */
    private float popupOffsetPx;
    private transient float verticalCorrection;
    /**
     * Preview text size in pixels. It comes from the key_text_size dimension, can be replaced by
     * the keyTextSize attribute, and is later reset by setPopupKeyTextSize.
     */
    private float keyTextSize;
    /**
     * The theme's label scale, 1 by default. The constructor multiplies it by the user's character
     * size factor to form keyScale.
     */
    private float layoutFontSizeFactor;
    /**
     * Short key label scale. It stays 0 unless the theme sets it, in which case the constructor
     * copies keyScale into it. A theme value is multiplied by the user's factor instead.
     */
    private float layoutShortKeyFontSizeFactor;
    /**
     * Label size factor for full width keys, returned by getKeyTextSize. setKeyCharSizeFactor
     * recomputes it from layoutFontSizeFactor.
     */
    private float keyScale;
    /**
     * Typeface style bits given to Typeface.create for baseTypeface, 0 meaning normal.
     */
    private int keyTextStyle;
    private int defaultKeyHeightPx;
    /**
     * Returned truncated by getPreviewWidth. It stays 0 unless the theme sets defaultKeyWidth.
     */
    private transient float defaultKeyWidth;

    // live view
    private transient String liveViewName;
    private transient String keyboardName;
    private transient String layoutIdentifier;

    // popup layout
    private transient int keyPreviewLayout;
    private transient int keyPreviewOffset;
    private transient float keyPreviewHeight;
    private transient int popupLayout;
    /**
     * Together with the left background, this decides isPopupSideAligned. Both ids must be nonzero
     * for preparePopupContainer to change the popup background.
     */
    private transient int popupLayoutRightBackground;
    private transient int popupLayoutLeftBackground;
    private transient int keyPopupProgressDrawable;
    private transient int miniKeyboardAnimation;
    /**
     * Falls back to miniKeyboardAnimation when the theme sets none. In that case
     * getMiniKeyboardAnimationLeft and getMiniKeyboardAnimationRight return the same style.
     */
    private transient int miniKeyboardReverseAnimation;
    private float miniKeyboardHorizontalPositionCorrection;
    private transient float miniKeyboardVerticalPositionCorrection;

    // Colors preferences - not for themes
    private int keyboardBackgroundColor;
    private int keyBackgroundColor;
    private int keyTextColorPref;
    private int keyHintTextColorPref;
    private int switcherBackgroundColorPref;
    private int switcherKeyTextColorPref;
    private int switcherKeyHintTextColorPref;
    private int modifierKeyBackgroundColorPref;
    private int modifierKeyTextColorPref;
    private int modifierHintTextColorPref;
    private int shiftOnBackgroundColorPref;
    private int spacebarBackgroundColorPref;
    private int spacebarCorrectionWordColorPref;
    private int spacebarCorrectionColorPref;
    private int candidateOtherColorPref;
    private int candidateRecommendedColorPref;
    private int candidateNormalColorPref;
    /**
     * Copied once from keyBackgroundColor, on the first loadColorsFromPreferences call that finds
     * a nonzero user key color. Later calls leave it alone because it is no longer 0.
     * getHighlightColor prefers it over keyPressTextColor.
     */
    private int keyPressColorOverride;
    private int keyTextColorOverride;
    private int modifierPressedColorOverride;
    private String themeName;
    private CapsModeOption capsMode;

    // keyboard background
    private transient Drawable backgroundDrawable;
    /**
     * The last color fallback of getBackgroundColor and getKeyboardBackground. Those getters
     * return null or 0 when it is also 0.
     */
    private transient int defaultBackgroundColor;

    // theme colors
    private int keyBackgroundColorAttr;
    private int keyboardModifierBackgroundColor;
    private int keyboardSwitcherBackgroundColor;
    private int keyboardSpaceBarBackgroundColor;
    private int keyboardCorrectionBackgroundColor;
    /**
     * Returned by getKeyFlashColor. When the theme sets no blink color, the constructor copies
     * keyboardCorrectionBackgroundColor into it.
     */
    private int keyboardCorrectionBlinkColor;
    private int shiftOnBackgroundColor;
    private int enterOnBackgroundColor;
    /**
     * Color of keys that are on or are action keys while not pressed. When unset, it becomes
     * actionKeyCharacterColor, which may itself have come from keyTextColor.
     */
    private int keyOnTextColor;
    private int modifierPressedCharColor;
    private int utilsKeyCharacterColor;
    private int utilsKeyCharacterShadowColor;
    private int actionKeyCharacterShadowColor;
    private int switcherKeyCharacterShadowColor;
    private int keyCharacterShadowColor;
    /**
     * Returned by getSpaceLabelColor, and keyTextColor when the theme leaves it at 0.
     */
    private int spacebarTextColor;
    private int spacebarTextShadowColor;
    private int modifierHintColor;
    private int spacebarCorrectionTextColor;
    private int shadowColor;
    private float shadowRadius;
    /**
     * Theme color from numeric_symbols_mask_color, returned by getColorMaskColor. It is 0 unless
     * the theme sets one.
     */
    private int numericSymbolsMaskColor;
    private int candidateRecommended;
    private int candidateNormal;
    private int candidateOther;
    private int glassTextColor;

    // key background and effects
    private transient int spacebarBackgroundResource;
    /**
     * Drawable id of the key background. getSpacebarBackground and getSwitcherOrKeyBackground fall
     * back to it when their own ids are 0.
     */
    private transient int keyBackgroundResource;
    private transient int switcherKeyBackgroundResource;
    private transient int keyboardBackground;
    private transient int resizeButtonBackground;
    /**
     * Bit set from the layoutEffects attribute. The constructor splits it into imeFlagSet and the
     * flag fields; it is 0, so every bit is off, when the theme sets nothing.
     */
    private transient int layoutEffects;
    private int extraEffects;
    private transient boolean flag2048;
    private transient boolean flag16;
    private transient boolean flag32;
    private transient boolean flag64;
    private transient boolean flag128;
    private boolean flag8192;
    /**
     * User settings for the five fading effects. ALLWAYS_ON forces the effect on, AUTOMATIC
     * follows the theme bit with the same number, and any other value turns it off.
     */
    private ToggleOption fadingMode2048;
    private ToggleOption fadingMode128;
    private ToggleOption fadingMode64;
    private ToggleOption fadingMode32;
    private ToggleOption fadingMode16;

    // sounds
    private transient int accentPickerSound;
    private transient int functionSound;
    private transient int keyTapSound;
    private transient int spacebarSound;
    private transient int autoCorrectionSound;
    /**
     * Class name returned by getPluginClassName, or null when the theme sets no soundMachineClass.
     */
    private transient String soundMachineClass;

    // candidates and floating views
    private transient int candidateDivider;
    private transient int candidateBackground;
    private transient int candidatePressedWordBackground;
    private transient int floatingCandidatesBackground;
    private transient int floatingToolbarBackground;
    private transient int floatingViewBackground;
    private int candidateInfoTagBackground;
    private int candidateInfoBackground;
    private ColorStateList candidateInfoTitleColor;
    private ColorStateList candidateInfoDetailsColor;
    private ColorStateList candidateInfoTagTextColor;

    // circles
    private int modifierCircleType;
    /**
     * loadResourceValues sets four colors that share alpha 0x8e, running from black through two
     * grays to white. The theme's modifierCircleColors array replaces them.
     */
    private int[] modifierCircleColors;
    /**
     * Null unless the theme supplies modifierCircleColorPositions. getGradientStops returns this
     * value unchanged, null included.
     */
    private float[] modifierCircleColorPositions;
    private int[] slideCircleColors;
    private float[] slideCircleColorPositions;
    private float slideCircleRadius;

    // timeouts
    private int keyRepeatStartTimeout;
    private int keyRepeatInterval;
    /**
     * Long press delay from the user's custom long click preference, not from a resource. The
     * longPressKeyTimeout attribute can still replace it.
     */
    private int longPressKeyTimeout;
    private int longPressShiftKeyTimeout;
    private int ignoreAltCodeKeyTimeout;

    // gestures
    private int gestureFloatingPreviewTextColor;
    private int gestureFloatingPreviewTextOffset;
    private int gestureFloatingPreviewColor;
    private float gestureFloatingPreviewHorizontalPadding;
    private float gestureFloatingPreviewVerticalPadding;
    private float gestureFloatingPreviewRoundRadius;
    private int gestureFloatingPreviewTextLingerTimeout;
    private int gesturePreviewTrailColor;
    /**
     * Gesture trail width at its start, from gesture_trail_start_width. loadResourceValues also
     * copies it, truncated, into trailWidth before any attribute is read.
     */
    private transient float gesturePreviewTrailStartWidth;
    private transient float gesturePreviewTrailEndWidth;
    private transient int gesturePreviewTrailFadeoutStartDelay;
    private transient int gesturePreviewTrailFadeoutDuration;
    private transient int gesturePreviewTrailUpdateInterval;
    /**
     * Sum of the fadeout start delay and the fadeout duration from the resources. For example, a
     * delay of 200 and a duration of 500 give 700. It is computed once in loadResourceValues, so
     * attributes that later change either part do not change it.
     */
    private transient int gesturePreviewTrailTotalDuration;
    private transient boolean slidingKeyInputEnable;
    private transient int touchNoiseThresholdTime;
    private transient float touchNoiseThresholdDistance;
    private transient int suppressKeyPreviewAfterBatchInputDuration;
    private transient int gestureStaticTimeThresholdAfterFastTyping;
    /**
     * This and the other gestureThreshold fields come from GestureTimings constants rather than
     * resources, and no attribute replaces them.
     */
    private transient float gestureThresholdB;
    private transient int gestureDynamicThresholdDecayDuration;
    private transient int gestureDynamicTimeThresholdFrom;
    private transient int gestureDynamicTimeThresholdTo;
    private transient float gestureThresholdF;
    private transient float gestureThresholdG;
    private transient float gestureThresholdH;
    private transient int gestureRecognitionMinimumTime;
    private transient float gestureThresholdJ;
    private transient float gestureDistanceA;
    private transient int gestureTimeA;
    private transient float gestureDistanceB;
    private transient int gestureTimeB;
    /**
     * Read from the same default_keyboard_height dimension as defaultKeyHeightPx, but kept
     * unrounded as a float.
     */
    private float keyboardMinHeightF;
    /**
     * An integer resource, gesture_short_key_height, stored as a float for getKeyHeightF.
     */
    private float keyHeightF;
    private int gestureFadeA;
    private int gestureFadeColor;
    private float gestureFadeDistance;
    private float gestureFadeTimeA;
    private int gestureFadeTimeB;
    private int gestureFadeCount;

    // resources
    private int actionKeyOnResourceId;
    /**
     * Drawable id behind getHintBackground, which returns null while it is 0.
     */
    private int spacebarCorrectionBackground;
    private transient int spacebarArrowLeft;
    private transient int spacebarLineIcon;
    private transient int spacebarPopupBackground;
    private transient int spacebarArrowRight;
    private transient int keyboardStateFullIcon;
    private transient int keyboardStateSplitIcon;
    private transient int keyboardStateFloatIcon;
    private transient int shiftPopupIcon;
    /**
     * Drawable ids for the three top row toggle states. Each is 0 unless the theme supplies it.
     */
    private int topRowToggleAResourceId;
    private int topRowToggleBResourceId;
    private int topRowToggleCResourceId;

    // icons
    private transient int settingsHintIcon;
    private transient int deletePopupIcon;
    private transient int spacebarFeedbackLeftIcon;
    private transient int spacebarFeedbackRightIcon;
    private transient int spacebarIcon;
    private transient int hintMicIcon;
    private transient int hintClipboardIcon;
    private transient int hintUtilsIcon;
    private transient int hintArrowsIcon;
    private transient int hintDownIcon;
    private transient int hintLeftIcon;
    private transient int hintRedoIcon;
    private transient int hintRightIcon;
    private transient int hintUndoIcon;
    private transient int hintUpIcon;
    private transient int previewShiftLockIcon;
    private transient int previewMicIcon;
    private transient int mic123Icon;
    private transient int previewMic123Icon;
    private transient int previewSearchIcon;
    private transient int previewReturnIcon;
    private transient int settingsIcon;
    private int emojiIcon;
    private int emojiIconSad;
    private int smileyHintLeftIcon;
    private int smileyHintRightIcon;
    private int smileyIcon;
    private int gingerButttonIcon;
    private int closeIcon;
    private transient int deleteIcon;
    private transient int enterIcon;
    private transient int utilsIcon;
    private transient int undoIcon;
    private transient int redoIcon;
    private transient int shiftOffIcon;
    private transient int shiftOnIcon;
    private transient int shiftLockedIcon;
    private transient int resizeButtonIcon;
    private int glassBackground;
    private int leftButtonSearchIcon;
    private int upgradeButtonBackGround;
    private transient int searchIcon;
    private transient int cutIcon;
    private transient int copyIcon;
    private transient int pasteIcon;
    private transient int leftArrowIcon;
    private transient int rightArrowIcon;
    private transient int upArrowIcon;
    private transient int downArrowIcon;
    private transient int fastLeftArrowIcon;
    private transient int fastRightArrowIcon;
    private transient int speakerIcon;
    private transient int micArrowIcon;

    // icon coloring
    private boolean colorKeyIcons;
    private boolean colorModifierIcons;
    private boolean colorSwitcherIcons;
    private boolean colorSpacebarIcons;
    private boolean colorShortIcons;
    private boolean colorKeyHintIcons;
    private boolean colorModifierHintIcons;
    private boolean colorSwitcherHintIcons;
    private boolean colorSpacebarHintIcons;
    private boolean colorShortHintIcons;

    // key icons and previews named by the key they draw on
    private transient int primaryIcon, secondaryIcon, quaternaryIcon, labelIcon, hintIcon,
            caseIcon, functionIcon, doneIcon, goIcon, languageIcon, menuIcon, emojiKeyIcon,
            swipeIcon, selectAllIcon, homeIcon, backIcon, tabKeyIcon, altKeyIcon, punctIcon,
            ellipsisIcon, commaIcon, periodIcon, slashIcon, quoteIcon, bracketIcon, dashIcon,
            insertIcon, selectAllHintIcon, backHintIcon, periodHintIcon, slashHintIcon,
            searchHintIcon, ellipsisHintIcon, commaHintIcon, languageKeyPreview, customIconResId;

    // shift drag trail: sizes in pixels, the rest in percent
    private transient int trailWidth;
    private transient int trailHeight;
    /**
     * Percent value returned by getTrailEndPercent, 50 unless the theme sets trailEndPercent.
     */
    private transient int trailEndPercent = 50;
    private transient int trailShadowPercent = 0;
    /**
     * Returned by getTrailWidthScale, 100 unless the theme sets gesturePreviewTrailBodyRatio.
     */
    private int gesturePreviewTrailBodyRatio = 100;
    private int gesturePreviewTrailShadowRatio = 0;
    /**
     * Written by setSplitMode and returned by isSplitEnabled; it starts false.
     */
    private boolean splitMode;
    private boolean spaceUndoCorrection;

    /**
     * Builds the theme in a fixed order. loadResourceValues sets the app defaults, the attribute
     * loop overrides them, unset colors then borrow from related ones, and finally scale,
     * typeface, effect bits, user colors and the background image are settled. A null attrs skips
     * the loop, so only the defaults and the derived values apply.
     */
    public KeyboardTheme2(Context context, Context themeSourceContext, AttributeSet attrs) {
        super();
        // The application context serves app resources, typefaces and preview building for the
        // life of the theme, independent of the caller's context.
        appContext = context.getApplicationContext();
        // A null themeSourceContext falls back to the caller's context, so themeContext is set to
        // a usable context in both branches.
        if (themeSourceContext != null) {
            this.themeContext = themeSourceContext;
        } else {
            this.themeContext = context;
        }
        final Resources resourcesApp = context.getResources();

        // Density of the caller's context. The attribute loop below uses the theme context's
        // density instead.
        screenDensity = resourcesApp.getDisplayMetrics().density;

        // Must run before the attribute loop. It sets the defaults that attributes fall back to,
        // and it allocates keyPadding and keyIconPadding, which the padding branches write into.
        loadResourceValues(context);

        // Attribute colors, dimensions and fractions are resolved in the theme context's resource
        // table, so a theme package's references point at its own values.
        Resources resources = this.themeContext.getResources();

        // Scales the integer padding attributes. For example, 4 at density 2.0 becomes 8 pixels.
        final float density = resources.getDisplayMetrics().density;
        if (attrs != null) {
            // Each attribute is matched by name in one if-else chain, and each match replaces one
            // field. Most branches pass the field's current value as the fallback, so a value that
            // cannot be read keeps the default.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                // The try covers one attribute at a time. A failure is logged and the loop moves
                // on to the next attribute instead of aborting the whole theme.
                try {
                    if ("keyboardRowPadding".equals(name)) {
                        // A raw integer that is not scaled by density. getVerticalGapSetting
                        // returns it as read.
                        keyboardRowPadding = attrs.getAttributeIntValue(i, keyboardRowPadding);
                    } else if ("isMiniKeyboard".equals(name)) {
                        miniKeyboard = attrs.getAttributeBooleanValue(i, miniKeyboard);
                    } else if ("layoutTypeface".equals(name)) {
                        // Looked up by the res-auto namespace and the attribute name rather than
                        // by index. The result is an asset path that createTypeface interprets.
                        String fontName = attrs.getAttributeValue(
                                "http://schemas.android.com/apk/res-auto",
                                name);
                        // Receives themeSourceContext, not themeContext. With a null source
                        // context, a font name without the LIB/ prefix makes createTypeface's
                        // asset lookup throw, and the result is Typeface.DEFAULT.
                        layoutTypeface = createTypeface(context, themeSourceContext, fontName);
                    } else if ("spacebarBackground".equals(name)) {
                        spacebarBackgroundResource = attrs.getAttributeResourceValue(i,
                                spacebarBackgroundResource);
                    } else if ("keyBackground".equals(name)) {
                        keyBackgroundResource = attrs.getAttributeResourceValue(i, keyBackgroundResource);
                    } else if ("switcherKeyBackground".equals(name)) {
                        switcherKeyBackgroundResource = attrs.getAttributeResourceValue(i,
                                switcherKeyBackgroundResource);
                    } else if ("keyHysteresisDistance".equals(name)) {
                        // The fallback is 0 here, not the pop_window_x_adj value from
                        // loadResourceValues.
                        keyHysteresisDistance = ThemeAttributes.readDimension(resources, attrs, i,
                                0);
                    } else if ("popupTextColor".equals(name)) {
                        popupTextColor = ThemeAttributes.readColor(resources, attrs, i,
                                popupTextColor);
                    } else if ("numeric_symbols_mask_color".equals(name)) {
                        numericSymbolsMaskColor = ThemeAttributes.readColor(resources, attrs, i,
                                numericSymbolsMaskColor);
                    } else if ("supportLiveView".equals(name)) {
                        // Defaults to false when the value cannot be read, whatever was set
                        // before.
                        supportLiveView = attrs.getAttributeBooleanValue(i, false);
                    } else if ("liveViewName".equals(name)) {
                        liveViewName = attrs.getAttributeValue(i);
                    } else if ("verticalCorrection".equals(name)) {
                        verticalCorrection = ThemeAttributes.readDimension(resources, attrs, i, 0);
                    } else if ("showKeyHints".equals(name)) {
                        showKeyHints = attrs.getAttributeBooleanValue(i, showKeyHints);
                    } else if ("keyPreviewLayout".equals(name)) {
                        keyPreviewLayout = attrs.getAttributeResourceValue(i, keyPreviewLayout);
                    } else if ("keyPreviewOffset".equals(name)) {
                        // Truncated to whole pixels after reading, and the fallback is 0 rather
                        // than the resource offset.
                        keyPreviewOffset = (int) ThemeAttributes.readDimension(resources, attrs, i,
                                0);
                    } else if ("keyPreviewHeight".equals(name)) {
                        // The fallback is a plain 80 without density scaling, unlike the 80 *
                        // density default set in loadResourceValues.
                        keyPreviewHeight = ThemeAttributes.readDimension(resources, attrs, i, 80);
                    } else if ("keyTextSize".equals(name)) {
                        // The fallback is 18 rather than the key_text_size resource value already
                        // in the field.
                        keyTextSize = ThemeAttributes.readDimension(resources, attrs, i, 18);
                    } else if ("keyLeftfPadding".equals(name)) {
                        // Padding sides are integers scaled by density, and 1 is the value used
                        // when the attribute cannot be read as an int. The attribute name is
                        // matched with its spelling as written here.
                        keyPadding.left = attrs.getAttributeIntValue(i, 1) * density;
                    } else if ("keyTopPadding".equals(name)) {
                        keyPadding.top = attrs.getAttributeIntValue(i, 1) * density;
                    } else if ("keyRightPadding".equals(name)) {
                        keyPadding.right = attrs.getAttributeIntValue(i, 1) * density;
                    } else if ("keyBottomPadding".equals(name)) {
                        keyPadding.bottom = attrs.getAttributeIntValue(i, 1) * density;
                    } else if ("keyIconLeftfPadding".equals(name)) {
                        // Icon padding sides set here are kept by resolveKeyIconPadding. Sides the
                        // theme leaves out stay at the 900 placeholder and later take the matching
                        // keyPadding side.
                        keyIconPadding.left = attrs.getAttributeIntValue(i, 1) * density;
                    } else if ("keyIconTopPadding".equals(name)) {
                        keyIconPadding.top = attrs.getAttributeIntValue(i, 1) * density;
                    } else if ("keyIconRightPadding".equals(name)) {
                        keyIconPadding.right = attrs.getAttributeIntValue(i, 1) * density;
                    } else if ("keyIconBottomPadding".equals(name)) {
                        keyIconPadding.bottom = attrs.getAttributeIntValue(i, 1) * density;
                    } else if ("keyTextColor".equals(name)) {
                        // The fallback is the current keyTextColor, which is -1 until a theme sets
                        // it.
                        keyTextColor = ThemeAttributes.readColor(resources, attrs, i, keyTextColor);
                    } else if ("keyboardName".equals(name)) {
                        keyboardName = attrs.getAttributeValue(i);
                    } else if ("layoutIdentifier".equals(name)) {
                        layoutIdentifier = attrs.getAttributeValue(i);
                    } else if ("hintTextColor".equals(name)) {
                        hintTextColor = ThemeAttributes.readColor(resources, attrs, i,
                                hintTextColor);
                        // The fallback follows the theme hint color, so getFallbackHintTextColor
                        // ignores the user's hint color preference.
                        hintTextColorFallback = hintTextColor;
                    } else if ("keyBackgroundColor".equals(name)) {
                        // Stored apart from the user's keyBackgroundColor so the user value can
                        // take priority in getKeyBackgroundColor.
                        keyBackgroundColorAttr = ThemeAttributes.readColor(resources, attrs, i,
                                keyBackgroundColorAttr);
                    } else if ("keyboardBackground".equals(name)) {
                        keyboardBackground = attrs.getAttributeResourceValue(i, keyboardBackground);
                    } else if ("resizeButtonBackground".equals(name)) {
                        resizeButtonBackground = attrs.getAttributeResourceValue(i,
                                resizeButtonBackground);
                    } else if ("keyboardModifierBackgroundColor".equals(name)) {
                        keyboardModifierBackgroundColor = ThemeAttributes.readColor(resources,
                                attrs, i, keyboardModifierBackgroundColor);
                    } else if ("keyboardSwitcherBackgroundColor".equals(name)) {
                        keyboardSwitcherBackgroundColor = ThemeAttributes.readColor(resources,
                                attrs, i, keyboardSwitcherBackgroundColor);
                    } else if ("keyboardSpaceBarBackgroundColor".equals(name)) {
                        keyboardSpaceBarBackgroundColor = ThemeAttributes.readColor(resources,
                                attrs, i, keyboardSpaceBarBackgroundColor);
                    } else if ("keyboardCorrectionBackgroundColor".equals(name)) {
                        keyboardCorrectionBackgroundColor = ThemeAttributes.readColor(resources,
                                attrs, i, keyboardCorrectionBackgroundColor);
                    } else if ("keyboardCorrectionBlinkColor".equals(name)) {
                        keyboardCorrectionBlinkColor = ThemeAttributes.readColor(resources, attrs,
                                i, keyboardCorrectionBlinkColor);
                    } else if ("shiftOnBackgroundColor".equals(name)) {
                        shiftOnBackgroundColor = ThemeAttributes.readColor(resources, attrs, i,
                                shiftOnBackgroundColor);
                    } else if ("enterOnBackgroundColor".equals(name)) {
                        enterOnBackgroundColor = ThemeAttributes.readColor(resources, attrs, i,
                                enterOnBackgroundColor);
                    } else if ("keyOnTextColor".equals(name)) {
                        keyOnTextColor = ThemeAttributes.readColor(resources, attrs, i,
                                keyOnTextColor);
                    } else if ("miniKeyboardAnimation".equals(name)) {
                        miniKeyboardAnimation = attrs.getAttributeResourceValue(i,
                                miniKeyboardAnimation);
                    } else if ("miniKeyboardReverseAnimation".equals(name)) {
                        miniKeyboardReverseAnimation = attrs.getAttributeResourceValue(i,
                                miniKeyboardReverseAnimation);
                    } else if ("keyPressTextColor".equals(name)) {
                        keyPressTextColor = ThemeAttributes.readColor(resources, attrs, i,
                                keyPressTextColor);
                    } else if ("popupLayout".equals(name)) {
                        popupLayout = attrs.getAttributeResourceValue(i, popupLayout);
                    } else if ("popupLayoutRightBackground".equals(name)) {
                        popupLayoutRightBackground = attrs.getAttributeResourceValue(i,
                                popupLayoutRightBackground);
                    } else if ("popupLayoutLeftBackground".equals(name)) {
                        popupLayoutLeftBackground = attrs.getAttributeResourceValue(i,
                                popupLayoutLeftBackground);
                    } else if ("shadowColor".equals(name)) {
                        shadowColor = ThemeAttributes.readColor(resources, attrs, i,
                                shadowColor);
                    } else if ("utilsKeyCharacterColor".equals(name)) {
                        utilsKeyCharacterColor = ThemeAttributes.readColor(resources, attrs, i,
                                utilsKeyCharacterColor);
                    } else if ("utilsKeyCharacterShadowColor".equals(name)) {
                        utilsKeyCharacterShadowColor = ThemeAttributes.readColor(resources,
                                attrs, i, utilsKeyCharacterShadowColor);
                    } else if ("shadowRadius".equals(name)) {
                        // The fallback is 0, which turns off the label shadow and the glow radius.
                        shadowRadius = attrs.getAttributeFloatValue(i, 0);
                    } else if ("backgroundDimAmount".equals(name)) {
                        // Read with a fallback of 0.5, which matches the field's initializer.
                        backgroundDimAmount = attrs.getAttributeFloatValue(i, 0.5f);
                    } else if ("accentPickerSound".equals(name)) {
                        accentPickerSound = attrs.getAttributeResourceValue(i, accentPickerSound);
                    } else if ("functionSound".equals(name)) {
                        functionSound = attrs.getAttributeResourceValue(i, functionSound);
                    } else if ("keyTapSound".equals(name)) {
                        keyTapSound = attrs.getAttributeResourceValue(i, keyTapSound);
                    } else if ("spacebarSound".equals(name)) {
                        spacebarSound = attrs.getAttributeResourceValue(i, spacebarSound);
                    } else if ("candidateRecommended".equals(name)) {
                        candidateRecommended = ThemeAttributes.readColor(resources, attrs, i,
                                candidateRecommended);
                    } else if ("candidateNormal".equals(name)) {
                        candidateNormal = ThemeAttributes.readColor(resources, attrs, i,
                                candidateNormal);
                    } else if ("candidateOther".equals(name)) {
                        candidateOther = ThemeAttributes.readColor(resources, attrs, i,
                                candidateOther);
                    } else if ("candidateDivider".equals(name)) {
                        candidateDivider = attrs.getAttributeResourceValue(i, candidateDivider);
                    } else if ("candidateBackground".equals(name)) {
                        candidateBackground = attrs.getAttributeResourceValue(i, candidateBackground);
                    } else if ("candidatePressedWordBackground".equals(name)) {
                        candidatePressedWordBackground = attrs.getAttributeResourceValue(i,candidatePressedWordBackground);
                    } else if ("symbolColorScheme".equals(name)) {
                        // A plain integer attribute with a fallback of 0; no getter in this class
                        // exposes it.
                        symbolColorScheme = attrs.getAttributeIntValue(i, 0);
                    } else if ("autoCorrectionSound".equals(name)) {
                        autoCorrectionSound = attrs.getAttributeResourceValue(i,
                                autoCorrectionSound);
                    } else if ("soundMachineClass".equals(name)) {
                        // Any value containing XmasSoundMachine is normalised to the fully
                        // qualified class in this app's sounds package, and other values pass
                        // through unchanged. A missing string value makes contains throw, and the
                        // per-attribute catch logs it.
                        String value = attrs.getAttributeValue(i);
                        if (value.contains("XmasSoundMachine")) {
                            value = "com.solrefen.android.inputmethod.keyboard.sounds.XmasSoundMachine";
                        }
                        soundMachineClass = value;
                    } else if ("floatingCandidatesBackground".equals(name)) {
                        floatingCandidatesBackground = attrs.getAttributeResourceValue(i,
                                floatingCandidatesBackground);
                    } else if ("floatingToolbarBackground".equals(name)) {
                        floatingToolbarBackground = attrs.getAttributeResourceValue(i,
                                floatingToolbarBackground);
                    } else if ("floatingViewBackground".equals(name)) {
                        floatingViewBackground = attrs.getAttributeResourceValue(i,
                                floatingViewBackground);
                    } else if ("layoutEffects".equals(name)) {
                        // Read as a plain integer. The constructor splits the bits into flags
                        // after the loop.
                        layoutEffects = attrs.getAttributeIntValue(i, 0);
                    } else if ("layoutFontSizeFactor".equals(name)) {
                        // A fallback of 1 keeps the label size unchanged. The user's size
                        // preference is multiplied in after the loop.
                        layoutFontSizeFactor = 1f * attrs.getAttributeFloatValue(i, 1);
                    } else if ("layoutShortKeyFontSizeFactor".equals(name)) {
                        // When the theme sets this, the user factor is multiplied in after the
                        // loop. Left at 0, it is replaced by keyScale.
                        layoutShortKeyFontSizeFactor = 1f * attrs.getAttributeFloatValue(i, 1);
                    } else if ("drawLabelWithShadow".equals(name)) {
                        drawLabelWithShadow = attrs.getAttributeBooleanValue(i, false);
                    } else if ("showKeyPopups".equals(name)) {
                        showKeyPopups = attrs.getAttributeBooleanValue(i, true);
                    } else if ("showModifierPopups".equals(name)) {
                        showModifierPopups = attrs.getAttributeBooleanValue(i, true);
                    } else if ("showShiftPopup".equals(name)) {
                        showShiftPopup = attrs.getAttributeBooleanValue(i, true);
                    } else if ("showSwitchersPopup".equals(name)) {
                        showSwitchersPopup = attrs.getAttributeBooleanValue(i, true);
                    } else if ("switcherKeyCharacterColor".equals(name)) {
                        switcherKeyCharacterColor = ThemeAttributes.readColor(resources, attrs,
                                i, switcherKeyCharacterColor);
                    } else if ("switcherKeyCharacterShadowColor".equals(name)) {
                        switcherKeyCharacterShadowColor = ThemeAttributes.readColor(resources,
                                attrs, i,
                                switcherKeyCharacterShadowColor);
                    } else if ("keyCharacterShadowColor".equals(name)) {
                        keyCharacterShadowColor = ThemeAttributes.readColor(resources, attrs,
                                i, keyCharacterShadowColor);
                    } else if ("actionKeyCharacterColor".equals(name)) {
                        actionKeyCharacterColor = ThemeAttributes.readColor(resources, attrs, i,
                                actionKeyCharacterColor);
                    } else if ("modifierPressedCharColor".equals(name)) {
                        modifierPressedCharColor = ThemeAttributes.readColor(resources, attrs, i,
                                modifierPressedCharColor);
                    } else if ("actionKeyCharacterShadowColor".equals(name)) {
                        actionKeyCharacterShadowColor = ThemeAttributes.readColor(resources,
                                attrs, i,
                                actionKeyCharacterShadowColor);
                    } else if ("keyboardPreviewImage".equals(name)) {
                        // the preview image is not read by the theme
                    } else if ("spacebar_feedback_text_color".equals(name)) {
                        spacebarFeedbackTextColor = ThemeAttributes.readColor(resources, attrs,
                                i, spacebarFeedbackTextColor);
                    } else if ("keyTextStyle".equals(name)) {
                        // Holds Typeface style bits, and 0 falls back to a normal style.
                        keyTextStyle = attrs.getAttributeIntValue(i, 0);
                    } else if ("modifierCircleType".equals(name)) {
                        modifierCircleType = attrs.getAttributeIntValue(i, 0);
                    } else if ("modifierCircleColors".equals(name)) {
                        // Array attributes go through ThemeAttributes helpers, which take only the
                        // attribute set and index and need no resources.
                        modifierCircleColors = ThemeAttributes.readColorArray(attrs, i);
                    } else if ("modifierCircleColorPositions".equals(name)) {
                        modifierCircleColorPositions = ThemeAttributes.readFloatArray(attrs, i);
                    } else if ("slideCircleColors".equals(name)) {
                        slideCircleColors = ThemeAttributes.readColorArray(attrs, i);
                    } else if ("slideCircleColorPositions".equals(name)) {
                        slideCircleColorPositions = ThemeAttributes.readFloatArray(attrs, i);
                    } else if ("slideCircleRadius".equals(name)) {
                        // The fallback is the slide_circle_radius dimension loaded earlier.
                        slideCircleRadius = ThemeAttributes.readDimension(resources, attrs, i,
                                slideCircleRadius);
                    } else if ("modifierHintColor".equals(name)) {
                        modifierHintColor = ThemeAttributes.readColor(resources, attrs, i,
                                modifierHintColor);
                    } else if ("spacebarCorrectionTextColor".equals(name)) {
                        spacebarCorrectionTextColor = ThemeAttributes.readColor(resources,
                                attrs, i,
                                spacebarCorrectionTextColor);
                    } else if ("keyRepeatStartTimeout".equals(name)) {
                        // Each timeout keeps its resource or preference value when the attribute
                        // cannot be read as an int.
                        keyRepeatStartTimeout = attrs.getAttributeIntValue(i, keyRepeatStartTimeout);
                    } else if ("keyRepeatInterval".equals(name)) {
                        keyRepeatInterval = attrs.getAttributeIntValue(i, keyRepeatInterval);
                    } else if ("longPressKeyTimeout".equals(name)) {
                        longPressKeyTimeout = attrs.getAttributeIntValue(i, longPressKeyTimeout);
                    } else if ("longPressShiftKeyTimeout".equals(name)) {
                        longPressShiftKeyTimeout = attrs
                                .getAttributeIntValue(i, longPressShiftKeyTimeout);
                    } else if ("ignoreAltCodeKeyTimeout".equals(name)) {
                        ignoreAltCodeKeyTimeout = attrs
                                .getAttributeIntValue(i, ignoreAltCodeKeyTimeout);
                    } else if ("gestureFloatingPreviewTextColor".equals(name)) {
                        gestureFloatingPreviewTextColor = ThemeAttributes.readColor(resources,
                                attrs, i,
                                gestureFloatingPreviewTextColor);
                    } else if ("gestureFloatingPreviewTextOffset".equals(name)) {
                        // Read as a dimension and truncated to whole pixels. The current offset is
                        // passed as a float fallback.
                        gestureFloatingPreviewTextOffset = (int) ThemeAttributes.readDimension(
                                resources, attrs, i,
                                (float) gestureFloatingPreviewTextOffset);
                    } else if ("gestureFloatingPreviewColor".equals(name)) {
                        gestureFloatingPreviewColor = ThemeAttributes.readColor(resources, attrs,
                                i, gestureFloatingPreviewColor);
                    } else if ("gestureFloatingPreviewHorizontalPadding".equals(name)) {
                        gestureFloatingPreviewHorizontalPadding = ThemeAttributes.readDimension(
                                resources, attrs, i,
                                gestureFloatingPreviewHorizontalPadding);
                    } else if ("gestureFloatingPreviewVerticalPadding".equals(name)) {
                        gestureFloatingPreviewVerticalPadding = ThemeAttributes.readDimension(
                                resources, attrs, i,
                                gestureFloatingPreviewVerticalPadding);
                    } else if ("gestureFloatingPreviewRoundRadius".equals(name)) {
                        gestureFloatingPreviewRoundRadius = ThemeAttributes.readDimension(
                                resources, attrs, i,
                                gestureFloatingPreviewRoundRadius);
                    } else if ("gestureFloatingPreviewTextLingerTimeout".equals(name)) {
                        gestureFloatingPreviewTextLingerTimeout = attrs.getAttributeIntValue(i,
                                gestureFloatingPreviewTextLingerTimeout);
                    } else if ("gesturePreviewTrailColor".equals(name)) {
                        gesturePreviewTrailColor = ThemeAttributes.readColor(resources, attrs, i,
                                gesturePreviewTrailColor);
                    } else if ("gesturePreviewTrailStartWidth".equals(name)) {
                        // Trail widths read here change only the gesture trail. trailWidth and
                        // trailHeight were copied from the resource widths before the loop and do
                        // not follow these values.
                        gesturePreviewTrailStartWidth = ThemeAttributes.readDimension(resources, attrs,
                                i, gesturePreviewTrailStartWidth);
                    } else if ("miniKeyboardHorizontalPositionCorrection".equals(name)) {
                        miniKeyboardHorizontalPositionCorrection = ThemeAttributes.readDimension(
                                resources, attrs, i,
                                miniKeyboardHorizontalPositionCorrection);
                    } else if ("miniKeyboardVerticalPositionCorrection".equals(name)) {
                        miniKeyboardVerticalPositionCorrection = ThemeAttributes.readDimension(
                                resources, attrs, i,
                                miniKeyboardVerticalPositionCorrection);
                    } else if ("gesturePreviewTrailEndWidth".equals(name)) {
                        gesturePreviewTrailEndWidth = ThemeAttributes.readDimension(resources, attrs,
                                i, gesturePreviewTrailEndWidth);
                    } else if ("gesturePreviewTrailFadeoutStartDelay".equals(name)) {
                        gesturePreviewTrailFadeoutStartDelay = attrs.getAttributeIntValue(i,
                                gesturePreviewTrailFadeoutStartDelay);
                    } else if ("gesturePreviewTrailFadeoutDuration".equals(name)) {
                        gesturePreviewTrailFadeoutDuration = attrs.getAttributeIntValue(i,
                                gesturePreviewTrailFadeoutDuration);
                    } else if ("gesturePreviewTrailUpdateInterval".equals(name)) {
                        gesturePreviewTrailUpdateInterval = attrs.getAttributeIntValue(i,
                                gesturePreviewTrailUpdateInterval);
                    } else if ("slidingKeyInputEnable".equals(name)) {
                        // The fallback is the config_sliding_key_input_enabled resource value
                        // already in the field.
                        slidingKeyInputEnable = attrs.getAttributeBooleanValue(i, slidingKeyInputEnable);
                    } else if ("touchNoiseThresholdTime".equals(name)) {
                        touchNoiseThresholdTime = attrs
                                .getAttributeIntValue(i, touchNoiseThresholdTime);
                    } else if ("touchNoiseThresholdDistance".equals(name)) {
                        touchNoiseThresholdDistance = ThemeAttributes.readDimension(resources,
                                attrs, i,
                                touchNoiseThresholdDistance);
                    } else if ("suppressKeyPreviewAfterBatchInputDuration".equals(name)) {
                        suppressKeyPreviewAfterBatchInputDuration = attrs.getAttributeIntValue(i,
                                suppressKeyPreviewAfterBatchInputDuration);
                    } else if ("gestureStaticTimeThresholdAfterFastTyping".equals(name)) {
                        gestureStaticTimeThresholdAfterFastTyping = attrs.getAttributeIntValue(i,
                                gestureStaticTimeThresholdAfterFastTyping);
                    } else if ("gestureDynamicThresholdDecayDuration".equals(name)) {
                        gestureDynamicThresholdDecayDuration = attrs.getAttributeIntValue(i,
                                gestureDynamicThresholdDecayDuration);
                    } else if ("gestureDynamicTimeThresholdFrom".equals(name)) {
                        gestureDynamicTimeThresholdFrom = attrs.getAttributeIntValue(i,
                                gestureDynamicTimeThresholdFrom);
                    } else if ("gestureDynamicTimeThresholdTo".equals(name)) {
                        gestureDynamicTimeThresholdTo = attrs.getAttributeIntValue(i,
                                gestureDynamicTimeThresholdTo);
                    } else if ("gestureRecognitionMinimumTime".equals(name)) {
                        gestureRecognitionMinimumTime = attrs.getAttributeIntValue(i,
                                gestureRecognitionMinimumTime);
                    } else if ("fadingKeysInterval".equals(name)) {
                        // Read as a plain int with the current 60 as the fallback.
                        fadingKeysInterval = attrs.getAttributeIntValue(i, fadingKeysInterval);
                    } else if ("shadowPixelOffset".equals(name)) {
                        shadowPixelOffset = attrs.getAttributeIntValue(i, shadowPixelOffset);
                    } else if ("actionKeyOnResourceId".equals(name)) {
                        // The fallback is 0, so a value that cannot be read leaves
                        // getKeyDrawableFor on its KeyIcons path.
                        actionKeyOnResourceId = attrs.getAttributeResourceValue(i, 0);
                    } else if ("spacebarCorrectionBackground".equals(name)) {
                        spacebarCorrectionBackground = attrs.getAttributeResourceValue(i, 0);
                    } else if ("spacebarArrowLeft".equals(name)) {
                        spacebarArrowLeft = attrs.getAttributeResourceValue(i, spacebarArrowLeft);
                    } else if ("spacebarLineIcon".equals(name)) {
                        spacebarLineIcon = attrs.getAttributeResourceValue(i, spacebarLineIcon);
                    } else if ("spacebarPopupBackground".equals(name)) {
                        spacebarPopupBackground = attrs.getAttributeResourceValue(i,
                                spacebarPopupBackground);
                    } else if ("spacebarArrowRight".equals(name)) {
                        spacebarArrowRight = attrs.getAttributeResourceValue(i, spacebarArrowRight);
                    } else if ("keyboardStateFullIcon".equals(name)) {
                        keyboardStateFullIcon = attrs.getAttributeResourceValue(i,
                                keyboardStateFullIcon);
                    } else if ("keyboardStateSplitIcon".equals(name)) {
                        keyboardStateSplitIcon = attrs.getAttributeResourceValue(i,
                                keyboardStateSplitIcon);
                    } else if ("keyboardStateFloatIcon".equals(name)) {
                        keyboardStateFloatIcon = attrs.getAttributeResourceValue(i,
                                keyboardStateFloatIcon);
                    } else if ("shiftPopupIcon".equals(name)) {
                        shiftPopupIcon = attrs.getAttributeResourceValue(i, shiftPopupIcon);
                    } else if ("topRowToggle_A_resourceId".equals(name)) {
                        topRowToggleAResourceId = attrs.getAttributeResourceValue(i,
                                topRowToggleAResourceId);
                    } else if ("topRowToggle_B_resourceId".equals(name)) {
                        topRowToggleBResourceId = attrs.getAttributeResourceValue(i,
                                topRowToggleBResourceId);
                    } else if ("topRowToggle_C_resourceId".equals(name)) {
                        topRowToggleCResourceId = attrs.getAttributeResourceValue(i,
                                topRowToggleCResourceId);
                    } else if ("candidateInfoTagBackground".equals(name)) {
                        candidateInfoTagBackground = attrs.getAttributeResourceValue(i,
                                candidateInfoTagBackground);
                    } else if ("candidateInfoBackground".equals(name)) {
                        candidateInfoBackground = attrs.getAttributeResourceValue(i,
                                candidateInfoBackground);
                    } else if ("candidateInfoTitleColor".equals(name)) {
                        candidateInfoTitleColor = ThemeAttributes.readColorStateList(resources,
                                attrs, i);
                    } else if ("candidateInfoDetailsColor".equals(name)) {
                        candidateInfoDetailsColor = ThemeAttributes.readColorStateList(resources,
                                attrs, i);
                    } else if ("candidateInfoTagTextColor".equals(name)) {
                        candidateInfoTagTextColor = ThemeAttributes.readColorStateList(resources,
                                attrs, i);
                    } else if ("settingsHintIcon".equals(name)) {
                        // The icon branches from here on each store a drawable resource id that is
                        // resolved later against themeContext. A value that cannot be read keeps
                        // the previous id, which is 0 by default.
                        settingsHintIcon = attrs.getAttributeResourceValue(i, settingsHintIcon);
                    } else if ("deletePopupIcon".equals(name)) {
                        deletePopupIcon = attrs.getAttributeResourceValue(i, deletePopupIcon);
                    } else if ("spacebarFeedbackLeftIcon".equals(name)) {
                        spacebarFeedbackLeftIcon = attrs.getAttributeResourceValue(i,
                                spacebarFeedbackLeftIcon);
                    } else if ("spacebarFeedbackRightIcon".equals(name)) {
                        spacebarFeedbackRightIcon = attrs
                                .getAttributeResourceValue(i, spacebarFeedbackRightIcon);
                    } else if ("spacebarIcon".equals(name)) {
                        spacebarIcon = attrs.getAttributeResourceValue(i, spacebarIcon);
                    } else if ("hintMicIcon".equals(name)) {
                        hintMicIcon = attrs.getAttributeResourceValue(i, hintMicIcon);
                    } else if ("hintClipboardIcon".equals(name)) {
                        hintClipboardIcon = attrs.getAttributeResourceValue(i, hintClipboardIcon);
                    } else if ("hintUtilsIcon".equals(name)) {
                        hintUtilsIcon = attrs.getAttributeResourceValue(i, hintUtilsIcon);
                    } else if ("hintArrowsIcon".equals(name)) {
                        hintArrowsIcon = attrs.getAttributeResourceValue(i, hintArrowsIcon);
                    } else if ("hintDownIcon".equals(name)) {
                        hintDownIcon = attrs.getAttributeResourceValue(i, hintDownIcon);
                    } else if ("hintLeftIcon".equals(name)) {
                        hintLeftIcon = attrs.getAttributeResourceValue(i, hintLeftIcon);
                    } else if ("hintRedoIcon".equals(name)) {
                        hintRedoIcon = attrs.getAttributeResourceValue(i, hintRedoIcon);
                    } else if ("hintRightIcon".equals(name)) {
                        hintRightIcon = attrs.getAttributeResourceValue(i, hintRightIcon);
                    } else if ("hintUndoIcon".equals(name)) {
                        hintUndoIcon = attrs.getAttributeResourceValue(i, hintUndoIcon);
                    } else if ("hintUpIcon".equals(name)) {
                        hintUpIcon = attrs.getAttributeResourceValue(i, hintUpIcon);
                    } else if ("previewShiftLockIcon".equals(name)) {
                        previewShiftLockIcon = attrs.getAttributeResourceValue(i,
                                previewShiftLockIcon);
                    } else if ("previewMicIcon".equals(name)) {
                        previewMicIcon = attrs.getAttributeResourceValue(i, previewMicIcon);
                    } else if ("mic123Icon".equals(name)) {
                        mic123Icon = attrs.getAttributeResourceValue(i, mic123Icon);
                    } else if ("previewMic123Icon".equals(name)) {
                        previewMic123Icon = attrs.getAttributeResourceValue(i, previewMic123Icon);
                    } else if ("previewSearchIcon".equals(name)) {
                        previewSearchIcon = attrs.getAttributeResourceValue(i, previewSearchIcon);
                    } else if ("previewReturnIcon".equals(name)) {
                        previewReturnIcon = attrs.getAttributeResourceValue(i, previewReturnIcon);
                    } else if ("settingsIcon".equals(name)) {
                        settingsIcon = attrs.getAttributeResourceValue(i, settingsIcon);
                    } else if ("emojiIcon".equals(name)) {
                        emojiIcon = attrs.getAttributeResourceValue(i, emojiIcon);
                    } else if ("emojiIconSad".equals(name)) {
                        emojiIconSad = attrs.getAttributeResourceValue(i, emojiIconSad);
                    } else if ("smileyHintLeftIcon".equals(name)) {
                        smileyHintLeftIcon = attrs.getAttributeResourceValue(i, smileyHintLeftIcon);
                    } else if ("smileyHintRightIcon".equals(name)) {
                        smileyHintRightIcon = attrs
                                .getAttributeResourceValue(i, smileyHintRightIcon);
                    } else if ("smileyIcon".equals(name)) {
                        smileyIcon = attrs.getAttributeResourceValue(i, smileyIcon);
                    } else if ("gingerButttonIcon".equals(name)) {
                        gingerButttonIcon = attrs.getAttributeResourceValue(i, gingerButttonIcon);
                    } else if ("closeIcon".equals(name)) {
                        closeIcon = attrs.getAttributeResourceValue(i, closeIcon);
                    } else if ("spacebarTextShadowColor".equals(name)) {
                        spacebarTextShadowColor = ThemeAttributes.readColor(resources, attrs, i,
                                spacebarTextShadowColor);
                    } else if ("spacebarTextColor".equals(name)) {
                        spacebarTextColor = ThemeAttributes.readColor(resources, attrs, i,
                                spacebarTextColor);
                    } else if ("deleteIcon".equals(name)) {
                        deleteIcon = attrs.getAttributeResourceValue(i, deleteIcon);
                    } else if ("enterIcon".equals(name)) {
                        enterIcon = attrs.getAttributeResourceValue(i, enterIcon);
                    } else if ("utilsIcon".equals(name)) {
                        utilsIcon = attrs.getAttributeResourceValue(i, utilsIcon);
                    } else if ("undoIcon".equals(name)) {
                        undoIcon = attrs.getAttributeResourceValue(i, undoIcon);
                    } else if ("redoIcon".equals(name)) {
                        redoIcon = attrs.getAttributeResourceValue(i, redoIcon);
                    } else if ("shiftOffIcon".equals(name)) {
                        shiftOffIcon = attrs.getAttributeResourceValue(i, shiftOffIcon);
                    } else if ("shiftOnIcon".equals(name)) {
                        shiftOnIcon = attrs.getAttributeResourceValue(i, shiftOnIcon);
                    } else if ("shiftLockedIcon".equals(name)) {
                        shiftLockedIcon = attrs.getAttributeResourceValue(i, shiftLockedIcon);
                    } else if ("resizeButtonIcon".equals(name)) {
                        resizeButtonIcon = attrs.getAttributeResourceValue(i,
                                resizeButtonIcon);
                    } else if ("glassBackground".equals(name)) {
                        glassBackground = attrs.getAttributeResourceValue(i,
                                glassBackground);
                    } else if ("leftButtonSearchIcon".equals(name)) {
                        leftButtonSearchIcon = attrs.getAttributeResourceValue(i, leftButtonSearchIcon);
                    } else if ("glassTextColor".equals(name)) {
                        glassTextColor = ThemeAttributes.readColor(resources,
                                attrs, i, glassTextColor);
                    } else if ("upgradeButtonBackGround".equals(name)) {
                        upgradeButtonBackGround = attrs.getAttributeResourceValue(i,
                                upgradeButtonBackGround);
                    } else if ("searchIcon".equals(name)) {
                        searchIcon = attrs.getAttributeResourceValue(i, searchIcon);
                    } else if ("cutIcon".equals(name)) {
                        cutIcon = attrs.getAttributeResourceValue(i, cutIcon);
                    } else if ("copyIcon".equals(name)) {
                        copyIcon = attrs.getAttributeResourceValue(i, copyIcon);
                    } else if ("pasteIcon".equals(name)) {
                        pasteIcon = attrs.getAttributeResourceValue(i, pasteIcon);
                    } else if ("leftArrowIcon".equals(name)) {
                        leftArrowIcon = attrs.getAttributeResourceValue(i, leftArrowIcon);
                    } else if ("rightArrowIcon".equals(name)) {
                        rightArrowIcon = attrs.getAttributeResourceValue(i, rightArrowIcon);
                    } else if ("upArrowIcon".equals(name)) {
                        upArrowIcon = attrs.getAttributeResourceValue(i, upArrowIcon);
                    } else if ("downArrowIcon".equals(name)) {
                        downArrowIcon = attrs.getAttributeResourceValue(i, downArrowIcon);
                    } else if ("fastLeftArrowIcon".equals(name)) {
                        fastLeftArrowIcon = attrs.getAttributeResourceValue(i, fastLeftArrowIcon);
                    } else if ("fastRightArrowIcon".equals(name)) {
                        fastRightArrowIcon = attrs.getAttributeResourceValue(i, fastRightArrowIcon);
                    } else if ("speakerIcon".equals(name)) {
                        speakerIcon = attrs.getAttributeResourceValue(i, speakerIcon);
                    } else if ("micArrowIcon".equals(name)) {
                        micArrowIcon = attrs.getAttributeResourceValue(i, micArrowIcon);
                    } else if ("keyVerticalPositionFactor".equals(name)) {
                        // A resource reference is read as a fraction with base and parent base 1,
                        // so a 55% fraction resource gives 0.55.
                        int verticalPAt = attrs.getAttributeResourceValue(i, 0);
                        if (verticalPAt != 0) {
                            keyVerticalPositionFactor = themeContext
                                    .getResources()
                                    .getFraction(verticalPAt, 1, 1);
                        } else {
                            // An inline value has any % sign replaced and trimmed, then it is
                            // divided by 100: "55%" becomes 55 and then 0.55. The division applies
                            // whether or not a % sign was present, and a non-numeric value makes
                            // parseFloat throw into the catch below.
                            String vp = attrs.getAttributeValue(i);
                            // in case of %
                            keyVerticalPositionFactor = Float
                                    .parseFloat(vp.replace('%', ' ').trim()) / 100;
                        }
                    } else if ("keyPopupProgressDrawable".equals(name)) {
                        keyPopupProgressDrawable = attrs.getAttributeResourceValue(i,
                                keyPopupProgressDrawable);
                    } else if ("defaultKeyWidth".equals(name)) {
                        // Read in pixels and truncated only when getPreviewWidth returns it.
                        defaultKeyWidth = ThemeAttributes.readDimension(resources, attrs, i,
                                defaultKeyWidth);
                    } else if ("colorKeyIcons".equals(name)) {
                        // A fallback of false means a value that cannot be read turns the switch
                        // off.
                        colorKeyIcons = attrs.getAttributeBooleanValue(i, false);
                    } else if ("colorModifierIcons".equals(name)) {
                        colorModifierIcons = attrs.getAttributeBooleanValue(i, false);
                    } else if ("colorSwitcherIcons".equals(name)) {
                        colorSwitcherIcons = attrs.getAttributeBooleanValue(i, false);
                    } else if ("colorSpacebarIcons".equals(name)) {
                        colorSpacebarIcons = attrs.getAttributeBooleanValue(i, false);
                    } else if ("colorShortIcons".equals(name)) {
                        colorShortIcons = attrs.getAttributeBooleanValue(i, false);
                    } else if ("colorKeyHintIcons".equals(name)) {
                        colorKeyHintIcons = attrs.getAttributeBooleanValue(i, false);
                    } else if ("colorModifierHintIcons".equals(name)) {
                        colorModifierHintIcons = attrs.getAttributeBooleanValue(i, false);
                    } else if ("colorSwitcherHintIcons".equals(name)) {
                        colorSwitcherHintIcons = attrs.getAttributeBooleanValue(i, false);
                    } else if ("colorSpacebarHintIcons".equals(name)) {
                        colorSpacebarHintIcons = attrs.getAttributeBooleanValue(i, false);
                    } else if ("colorShortHintIcons".equals(name)) {
                        colorShortHintIcons = attrs.getAttributeBooleanValue(i, false);
                    } else if ("primaryIcon".equals(name)) {
                        primaryIcon = attrs.getAttributeResourceValue(i, primaryIcon);
                    } else if ("secondaryIcon".equals(name)) {
                        secondaryIcon = attrs.getAttributeResourceValue(i, secondaryIcon);
                    } else if ("quaternaryIcon".equals(name)) {
                        quaternaryIcon = attrs.getAttributeResourceValue(i, quaternaryIcon);
                    } else if ("labelIcon".equals(name)) {
                        labelIcon = attrs.getAttributeResourceValue(i, labelIcon);
                    } else if ("hintIcon".equals(name)) {
                        hintIcon = attrs.getAttributeResourceValue(i, hintIcon);
                    } else if ("caseIcon".equals(name)) {
                        caseIcon = attrs.getAttributeResourceValue(i, caseIcon);
                    } else if ("functionIcon".equals(name)) {
                        functionIcon = attrs.getAttributeResourceValue(i, functionIcon);
                    } else if ("doneIcon".equals(name)) {
                        doneIcon = attrs.getAttributeResourceValue(i, doneIcon);
                    } else if ("goIcon".equals(name)) {
                        goIcon = attrs.getAttributeResourceValue(i, goIcon);
                    } else if ("languageIcon".equals(name)) {
                        languageIcon = attrs.getAttributeResourceValue(i, languageIcon);
                    } else if ("menuIcon".equals(name)) {
                        menuIcon = attrs.getAttributeResourceValue(i, menuIcon);
                    } else if ("emojiKeyIcon".equals(name)) {
                        emojiKeyIcon = attrs.getAttributeResourceValue(i, emojiKeyIcon);
                    } else if ("swipeIcon".equals(name)) {
                        swipeIcon = attrs.getAttributeResourceValue(i, swipeIcon);
                    } else if ("selectAllIcon".equals(name)) {
                        selectAllIcon = attrs.getAttributeResourceValue(i, selectAllIcon);
                    } else if ("homeIcon".equals(name)) {
                        homeIcon = attrs.getAttributeResourceValue(i, homeIcon);
                    } else if ("backIcon".equals(name)) {
                        backIcon = attrs.getAttributeResourceValue(i, backIcon);
                    } else if ("tabKeyIcon".equals(name)) {
                        tabKeyIcon = attrs.getAttributeResourceValue(i, tabKeyIcon);
                    } else if ("altKeyIcon".equals(name)) {
                        altKeyIcon = attrs.getAttributeResourceValue(i, altKeyIcon);
                    } else if ("punctIcon".equals(name)) {
                        punctIcon = attrs.getAttributeResourceValue(i, punctIcon);
                    } else if ("ellipsisIcon".equals(name)) {
                        ellipsisIcon = attrs.getAttributeResourceValue(i, ellipsisIcon);
                    } else if ("commaIcon".equals(name)) {
                        commaIcon = attrs.getAttributeResourceValue(i, commaIcon);
                    } else if ("periodIcon".equals(name)) {
                        periodIcon = attrs.getAttributeResourceValue(i, periodIcon);
                    } else if ("slashIcon".equals(name)) {
                        slashIcon = attrs.getAttributeResourceValue(i, slashIcon);
                    } else if ("quoteIcon".equals(name)) {
                        quoteIcon = attrs.getAttributeResourceValue(i, quoteIcon);
                    } else if ("bracketIcon".equals(name)) {
                        bracketIcon = attrs.getAttributeResourceValue(i, bracketIcon);
                    } else if ("dashIcon".equals(name)) {
                        dashIcon = attrs.getAttributeResourceValue(i, dashIcon);
                    } else if ("insertIcon".equals(name)) {
                        insertIcon = attrs.getAttributeResourceValue(i, insertIcon);
                    } else if ("selectAllHintIcon".equals(name)) {
                        selectAllHintIcon = attrs.getAttributeResourceValue(i, selectAllHintIcon);
                    } else if ("backHintIcon".equals(name)) {
                        backHintIcon = attrs.getAttributeResourceValue(i, backHintIcon);
                    } else if ("periodHintIcon".equals(name)) {
                        periodHintIcon = attrs.getAttributeResourceValue(i, periodHintIcon);
                    } else if ("slashHintIcon".equals(name)) {
                        slashHintIcon = attrs.getAttributeResourceValue(i, slashHintIcon);
                    } else if ("searchHintIcon".equals(name)) {
                        searchHintIcon = attrs.getAttributeResourceValue(i, searchHintIcon);
                    } else if ("ellipsisHintIcon".equals(name)) {
                        ellipsisHintIcon = attrs.getAttributeResourceValue(i, ellipsisHintIcon);
                    } else if ("commaHintIcon".equals(name)) {
                        commaHintIcon = attrs.getAttributeResourceValue(i, commaHintIcon);
                    } else if ("languageKeyPreview".equals(name)) {
                        languageKeyPreview = attrs.getAttributeResourceValue(i, languageKeyPreview);
                    } else if ("customIconResId".equals(name)) {
                        customIconResId = attrs.getAttributeResourceValue(i, customIconResId);
                    } else if ("trailWidth".equals(name)) {
                        // Read as a dimension and truncated to whole pixels. The fallback is the
                        // value copied from the gesture trail start width.
                        trailWidth = (int) ThemeAttributes.readDimension(resources, attrs, i,
                                trailWidth);
                    } else if ("trailHeight".equals(name)) {
                        trailHeight = (int) ThemeAttributes.readDimension(resources, attrs, i,
                                trailHeight);
                    } else if ("trailEndPercent".equals(name)) {
                        // Percent values are plain integers with no density scaling.
                        trailEndPercent = attrs.getAttributeIntValue(i, trailEndPercent);
                    } else if ("trailShadowPercent".equals(name)) {
                        trailShadowPercent = attrs.getAttributeIntValue(i, trailShadowPercent);
                    } else if ("gesturePreviewTrailBodyRatio".equals(name)) {
                        gesturePreviewTrailBodyRatio = attrs.getAttributeIntValue(i,
                                gesturePreviewTrailBodyRatio);
                    } else if ("gesturePreviewTrailShadowRatio".equals(name)) {
                        gesturePreviewTrailShadowRatio = attrs.getAttributeIntValue(i,
                                gesturePreviewTrailShadowRatio);
                    } else {
                        // Unmatched names fall through to here. They are logged only while
                        // hasAlphaFlag is true, otherwise they are ignored silently.
                        if (hasAlphaFlag) {
                            Log.e("KeyboardTheme", "un-expected parameter: " + name
                                    + ", stringValue=" +
                                    attrs.getAttributeValue(i) +
                                    ", resourceValue=" + attrs.getAttributeResourceValue(i, 0)
                                    + ", intValue=" +
                                    attrs.getAttributeIntValue(i, 0));
                        }
                    }

                } catch (Exception e) {
                    // Records the name and the raw string and resource readings of the attribute
                    // that failed, and the loop continues with the next index.
                    Log.e("KeyboardViewTheme",
                            "Error reading attribute " + name + ", stringValue=" +
                                    attrs.getAttributeValue(i) + ", resourceValue="
                                    + attrs.getAttributeResourceValue(i, 0),
                            e);
                }
            }
        }

        // if not defined, the default will use keyTextColor (if not overridden)
        if (switcherKeyCharacterColor == 0) {
            switcherKeyCharacterColor = keyTextColor;
        }
        // These fallbacks run in order, so a later one can borrow an already derived value. With
        // only keyTextColor set by the theme, actionKeyCharacterColor, then utilsKeyCharacterColor
        // and keyOnTextColor all end up equal to keyTextColor.
        if (actionKeyCharacterColor == 0) {
            actionKeyCharacterColor = keyTextColor;
        }
        // 0 cannot be chosen as a theme color here, because 0 is taken as unset and replaced.
        if (spacebarTextColor == 0) {
            spacebarTextColor = keyTextColor;
        }

        // Modifier hints follow the key hint color when the theme gives no modifierHintColor.
        if (modifierHintColor == 0) {
            modifierHintColor = hintTextColor;
        }
        // loadResourceValues already set the fallback from the hint resource color. This branch
        // applies only if that copy was 0.
        if (hintTextColorFallback == 0) {
            hintTextColorFallback = hintTextColor;
        }
        // Spacebar correction text defaults to the recommended candidate color, from the resource
        // or the theme.
        if (spacebarCorrectionTextColor == 0) {
            spacebarCorrectionTextColor = candidateRecommended;
        }
        // Pressed modifier characters fall back to the ordinary pressed text color.
        if (modifierPressedCharColor == 0) {
            modifierPressedCharColor = keyPressTextColor;
        }
        // Runs after actionKeyCharacterColor has received its own fallback, so a value derived
        // from keyTextColor carries through.
        if (utilsKeyCharacterColor == 0) {
            utilsKeyCharacterColor = actionKeyCharacterColor;
        }

        // Utility key character shadows fall back to the general shadow color.
        if (utilsKeyCharacterShadowColor == 0) {
            utilsKeyCharacterShadowColor = shadowColor;
        }
        if (miniKeyboardReverseAnimation == 0) {
            miniKeyboardReverseAnimation = miniKeyboardAnimation;
        }
        // Action and switcher shadows both fall back to the character shadow color, which itself
        // has no fallback and stays 0 unless the theme sets it.
        if (actionKeyCharacterShadowColor == 0) {
            actionKeyCharacterShadowColor = keyCharacterShadowColor;
        }

        if (switcherKeyCharacterShadowColor == 0) {
            switcherKeyCharacterShadowColor = keyCharacterShadowColor;
        }

        // keyOnTextColor takes the action color, which may already have been derived above.
        if (keyOnTextColor == 0) {
            keyOnTextColor = actionKeyCharacterColor;
        }

        if (keyboardCorrectionBlinkColor == 0) {
            keyboardCorrectionBlinkColor = keyboardCorrectionBackgroundColor;
        }

        // Must follow the attribute loop, because it compares each icon padding side with the 900
        // placeholder that the loop may have replaced.
        resolveKeyIconPadding();
        float userFontSizeFactor = AppPreferences.getKeyCharSizeFactor();
        // For example, a layout factor of 1.2 and a user factor of 0.9 give a keyScale of 1.08.
        keyScale = layoutFontSizeFactor * userFontSizeFactor;

        // A theme without a short key factor uses keyScale for short keys too. A theme value of
        // 0.8 with a user factor of 0.9 gives 0.72.
        if (layoutShortKeyFontSizeFactor == 0) {
            layoutShortKeyFontSizeFactor = keyScale;
        } else {
            layoutShortKeyFontSizeFactor = layoutShortKeyFontSizeFactor
                    * userFontSizeFactor;
        }

        // keyTextStyle holds Typeface style bits, for example Typeface.BOLD. This result is the
        // last fallback of getEffectiveTypeface and getNormalTypeface.
        baseTypeface = Typeface.create(Typeface.DEFAULT, keyTextStyle);
        // Reads the user's hint visibility preference using the caller's resources, replacing the
        // AUTOMATIC initializer.
        visibilityMode = AppPreferences.getKeyHintVisibility(context.getResources());

        // layout effect bits
        imeFlagSet = (layoutEffects & 0x400) == 0x400
                || (layoutEffects & 0xd) == 0xd;

        // Each flag tests one bit. For example, layoutEffects 0x840 sets flag2048 and flag64 and
        // clears the others, including flag256 and flag4096.
        flag2048 = (layoutEffects & 0x800) == 0x800;
        flag16 = (layoutEffects & 0x10) == 0x10;
        flag32 = (layoutEffects & 0x20) == 0x20;
        flag64 = (layoutEffects & 0x40) == 0x40;
        flag128 = (layoutEffects & 0x80) == 0x80;
        flag256 = (layoutEffects & 0x100) == 0x100;
        flag4096 = (layoutEffects & 0x1000) == 0x1000;
        flag8192 = (layoutEffects & 0x2000) == 0x2000;

        // A second read of the color map, after the theme values are final. It writes only
        // preference fields and may set keyPressColorOverride if that was still 0.
        loadColorsFromPreferences(context);
        // Mini keyboards do not load the image, so getBackgroundDrawable serves them a color or
        // the KeyIcons drawable.
        if (!miniKeyboard) {
            loadBackgroundBitmap(context, AppPreferences.getKeyboardBackgroundDrawable());
        }
    }

    /**
     * Copies keyPadding into each icon padding side still at the 900 placeholder. For example,
     * with keyPadding left 6 and no left icon attribute, icon left becomes 6, while an attribute
     * of 2 at density 2.0 keeps 4.
     */
    private void resolveKeyIconPadding() {
        if (keyIconPadding.left == 900.0f) {
            keyIconPadding.left = keyPadding.left;
        }
        if (keyIconPadding.right == 900.0f) {
            keyIconPadding.right = keyPadding.right;
        }
        if (keyIconPadding.top == 900.0f) {
            keyIconPadding.top = keyPadding.top;
        }
        if (keyIconPadding.bottom == 900.0f) {
            keyIconPadding.bottom = keyPadding.bottom;
        }
    }

    /**
     * Sets the app-wide defaults every theme starts from, using the caller's resources and
     * preferences. The constructor calls it before the attribute loop. It also reloads the user's
     * typefaces and allocates keyPadding as zeros and keyIconPadding as the 900 placeholder.
     */
    private void loadResourceValues(Context context) {
        // Runs first, so the user's typefaces are in place whichever attributes follow.
        reloadTypefaces(context);
        // The caps mode comes from the preference, and only setCapsMode changes it afterwards.
        capsMode = AppPreferences.getKeyCapsMode();
        final Resources resourcesApp = context.getResources();
        final float density = resourcesApp.getDisplayMetrics().density;

        // Resets the row padding to -1 so that only a keyboardRowPadding attribute gives a real
        // value.
        keyboardRowPadding = -1;

        popupTextColor = resourcesApp.getColor(R.color.keyboard_popup_foreground_color);
        hintTextColor = resourcesApp.getColor(R.color.hint_text_color);

        candidateRecommended = resourcesApp.getColor(R.color.candidate_recommended_color);
        candidateNormal = resourcesApp.getColor(R.color.candidate_normal_color);
        candidateOther = resourcesApp.getColor(R.color.candidate_other_color);
        // The correction background starts as the recommended candidate color. It also feeds the
        // correction blink color when the theme sets neither.
        keyboardCorrectionBackgroundColor = candidateRecommended;

        keyTextSize = resourcesApp.getDimension(R.dimen.key_text_size);
        keyRepeatStartTimeout = resourcesApp.getInteger(R.integer.config_key_repeat_start_timeout);

        keyRepeatInterval = resourcesApp.getInteger(R.integer.config_key_repeat_interval);

        // Takes the user's long click duration, not a fixed resource.
        longPressKeyTimeout = AppPreferences.getCustomLongClickDuration(resourcesApp);

        longPressShiftKeyTimeout = resourcesApp.getInteger(R.integer.config_long_press_shift_key_timeout);

        ignoreAltCodeKeyTimeout = resourcesApp.getInteger(R.integer.config_ignore_alt_code_key_timeout);
        keyRepeatStartTimeout = resourcesApp.getInteger(R.integer.config_key_repeat_start_timeout);
        // Rounded to whole pixels, whereas keyboardMinHeightF keeps the same dimension unrounded.
        defaultKeyHeightPx = resourcesApp.getDimensionPixelSize(R.dimen.default_keyboard_height);

        gestureFloatingPreviewTextColor = resourcesApp
                .getColor(R.color.gesture_floating_preview_text_color);
        gestureFloatingPreviewTextOffset = resourcesApp
                .getDimensionPixelOffset(R.dimen.gesture_floating_preview_text_offset);
        gestureFloatingPreviewColor = resourcesApp
                .getColor(R.color.gesture_floating_preview_color);
        gestureFloatingPreviewHorizontalPadding = resourcesApp
                .getDimension(R.dimen.gesture_floating_preview_horizontal_padding);
        gestureFloatingPreviewVerticalPadding = resourcesApp
                .getDimension(R.dimen.gesture_floating_preview_vertical_padding);
        gestureFloatingPreviewRoundRadius = resourcesApp
                .getDimension(R.dimen.gesture_floating_preview_round_radius);
        gestureFloatingPreviewTextLingerTimeout = resourcesApp
                .getInteger(R.integer.config_gesture_floating_preview_text_linger_timeout);
        // The trail color starts from the floating preview text color resource, so both match
        // unless the theme sets gesturePreviewTrailColor.
        gesturePreviewTrailColor = resourcesApp.getColor(R.color.gesture_floating_preview_text_color);
        gesturePreviewTrailStartWidth = resourcesApp
                .getDimension(R.dimen.gesture_trail_start_width);
        gesturePreviewTrailEndWidth = resourcesApp.getDimension(R.dimen.gesture_trail_end_width);
        // The shift drag trail starts at the gesture trail widths.
        trailWidth = (int) gesturePreviewTrailStartWidth;
        trailHeight = (int) gesturePreviewTrailEndWidth;
        gesturePreviewTrailFadeoutStartDelay = resourcesApp
                .getInteger(R.integer.gesture_trail_fadeout_start_delay);
        gesturePreviewTrailFadeoutDuration = resourcesApp
                .getInteger(R.integer.gesture_trail_fadeout_duration);
        gesturePreviewTrailUpdateInterval = resourcesApp
                .getInteger(R.integer.gesture_trail_update_interval);
        // Computed from the resource values only. For example, a 200 delay and a 500 duration give
        // 700.
        gesturePreviewTrailTotalDuration = gesturePreviewTrailFadeoutStartDelay
                + gesturePreviewTrailFadeoutDuration;

        slidingKeyInputEnable = resourcesApp.getBoolean(R.bool.config_sliding_key_input_enabled);
        touchNoiseThresholdTime = resourcesApp
                .getInteger(R.integer.config_touch_noise_threshold_time);
        touchNoiseThresholdDistance = resourcesApp
                .getDimensionPixelSize(R.dimen.touch_noise_threshold_distance);
        suppressKeyPreviewAfterBatchInputDuration = resourcesApp
                .getInteger(R.integer.config_suppress_key_preview_after_batch_input_duration);
        gestureStaticTimeThresholdAfterFastTyping = resourcesApp
                .getInteger(R.integer.config_gesture_static_time_threshold_after_fast_typing);

        gestureThresholdB = GestureTimings.THRESHOLD_B;

        gestureDynamicThresholdDecayDuration = resourcesApp
                .getInteger(R.integer.config_gesture_dynamic_threshold_decay_duration);
        gestureDynamicTimeThresholdFrom = resourcesApp
                .getInteger(R.integer.config_gesture_dynamic_threshold_from);
        gestureDynamicTimeThresholdTo = resourcesApp
                .getInteger(R.integer.config_gesture_dynamic_threshold_to);

        gestureThresholdF = GestureTimings.THRESHOLD_F;
        gestureThresholdG = GestureTimings.THRESHOLD_G;
        gestureThresholdH = GestureTimings.THRESHOLD_H;

        gestureRecognitionMinimumTime = resourcesApp
                .getInteger(R.integer.config_gesture_recognition_minimum_time);

        gestureThresholdJ = GestureTimings.THRESHOLD_J;

        gestureDistanceA = resourcesApp.getDimension(R.dimen.gesture_distance_a);
        gestureTimeA = resourcesApp.getInteger(R.integer.gesture_time_a);
        gestureDistanceB = resourcesApp.getDimension(R.dimen.gesture_distance_b);
        gestureTimeB = resourcesApp.getInteger(R.integer.gesture_time_b);
        keyboardMinHeightF = resourcesApp.getDimension(R.dimen.default_keyboard_height);
        keyHeightF = resourcesApp.getInteger(R.integer.gesture_short_key_height);
        gestureFadeA = resourcesApp.getInteger(R.integer.gesture_fade_a);
        gestureFadeColor = resourcesApp.getColor(R.color.reduce_transparency);

        gestureFadeDistance = resourcesApp.getDimension(R.dimen.gesture_fade_distance);
        slideCircleRadius = resourcesApp.getDimension(R.dimen.slide_circle_radius);
        gestureFadeTimeA = resourcesApp.getInteger(R.integer.config_gesture_dynamic_fade_from);
        gestureFadeTimeB = resourcesApp.getInteger(R.integer.config_gesture_dynamic_fade_to);
        gestureFadeCount = resourcesApp.getInteger(R.integer.config_gesture_fading_items);

        // The hint color is read again and copied into the fallback, so both start from the same
        // resource color.
        hintTextColor = resourcesApp.getColor(R.color.hint_text_color);
        hintTextColorFallback = hintTextColor;
        keyPreviewLayout = R.layout.preview_layout;
        keyPreviewOffset = resourcesApp.getDimensionPixelOffset(R.dimen.key_preview_popup_offset);
        popupLayout = R.layout.keyboard_popup;
        // 80 dp in pixels, for example 160 at density 2.0.
        keyPreviewHeight = 80 * density;
        miniKeyboardAnimation = R.style.MiniKeyboardAnimation;
        // The same dimension serves as the X and Y touch correction.
        keyHysteresisDistance = resourcesApp.getDimension(R.dimen.pop_window_x_adj);
        keyGapVertical = resourcesApp.getDimension(R.dimen.keyboard_gap);

        verticalCorrection = resourcesApp.getDimension(R.dimen.keyboard_y_hysteresis_pad);

        shadowColor = resourcesApp.getColor(R.color.keyboard_letter_shadow_color);
        shadowRadius = 0;
        layoutFontSizeFactor = 1;
        // A fresh zero rect on every call, so the padding attributes read afterwards start from
        // zero.
        keyPadding = new RectF();
        keyIconPadding = new RectF(900, 900, 900, 900);// placeholder padding, resolved later from the key padding

        // default colors to be overridden by loadColorsFromPreferences
        loadColorsFromPreferences(context);
        spacebarTextShadowColor = resourcesApp
                .getColor(R.color.utils_letter_shadow_color);

        // The codes match the layout effect bits 16, 32, 64, 128 and 2048, which the fading
        // methods pair with the flags of the same value.
        fadingMode2048 = AppPreferences.getModeByCode(2048);
        fadingMode128 = AppPreferences
                .getModeByCode(128);
        fadingMode64 = AppPreferences
                .getModeByCode(64);
        fadingMode32 = AppPreferences
                .getModeByCode(32);
        fadingMode16 = AppPreferences
                .getModeByCode(16);

        glassTextColor = resourcesApp.getColor(R.color.letter_text_color);

        // The user popup preference is the starting point. The showKeyPopups attribute and the
        // popup setters can replace it.
        showKeyPopups = AppPreferences.isPopupOn();
        // 45 dp in pixels; at density 1.5 that is 67.5, which getPopupGap truncates to 67.
        popupOffsetPx = 45 * density;
        // Default gradient colors for the modifier circle. A theme array replaces the whole set,
        // not single entries.
        modifierCircleColors = new int[] {
                Color.argb(0x8e, 0, 0, 0),
                Color.argb(0x8e, 0x4c, 0x4c, 0x4c),
                Color.argb(0x8e, 0x6f, 0x6f, 0x6f),
                Color.argb(0x8e, 0xff, 0xff, 0xff),
        };
    }

    /**
     * Copies each user color from the preference color map into its preference field, where 0
     * means the user chose nothing. Every key read here must be in the map, because a null Integer
     * cannot be unboxed into these int fields.
     */
    private void loadColorsFromPreferences(Context context) {
        // load customized colors
        HashMap<String, Integer> colorMap = AppPreferences.getColorMap(context);
        keyboardBackgroundColor = colorMap.get("keyboard_background_color");
        keyBackgroundColor = colorMap.get("key_background_color");
        keyTextColorPref = colorMap.get("key_text_color");
        keyHintTextColorPref = colorMap.get("key_hint_text_color");
        switcherBackgroundColorPref = colorMap
                .get("switcher_background_color");
        switcherKeyTextColorPref = colorMap.get("switcher_key_text_color");
        switcherKeyHintTextColorPref = colorMap.get("switcher_key_hint_text_color");
        modifierKeyBackgroundColorPref = colorMap
                .get("modifier_key_background_color");
        modifierKeyTextColorPref = colorMap.get("modifier_key_text_color");
        modifierHintTextColorPref = colorMap.get("modifier_hint_text_color");
        shiftOnBackgroundColorPref = colorMap.get("shift_on_background_color");
        spacebarBackgroundColorPref = colorMap
                .get("spacebar_background_color");
        spacebarCorrectionWordColorPref = colorMap
                .get("spacebar_correction_word_color");
        spacebarCorrectionColorPref = colorMap
                .get("spacebar_correction_color");
        candidateOtherColorPref = colorMap.get("candidate_other_color");
        candidateRecommendedColorPref = colorMap
                .get("candidate_recommended_color");
        candidateNormalColorPref = colorMap.get("candidate_normal_color");

        // Takes the user key color only while no override exists. The first nonzero key color
        // sticks across later calls, even if the user color changes afterwards.
        if (keyPressColorOverride == 0 && keyBackgroundColor != 0) {
            keyPressColorOverride = keyBackgroundColor;
        }

    }

    /**
     * Loads a typeface from assets. Values starting with LIB/ come from the app's fonts folder,
     * and anything else from the theme's own assets. "LIB/Sans.ttf" becomes "fonts/Sans.ttf" in
     * the app assets. Any exception, including a null value or a null context, yields
     * Typeface.DEFAULT.
     */
    private static android.graphics.Typeface createTypeface(Context applicationContext,
            Context themeContext, String typefaceValue) {
        Typeface typeface;
        try {
            if (typefaceValue.startsWith("LIB/")) {
                // override typefaceValue for library
                typefaceValue = "fonts/" + typefaceValue.substring(typefaceValue.indexOf("LIB/") + 4);
                typeface = android.graphics.Typeface.createFromAsset(applicationContext.getAssets(),
                        typefaceValue);
            } else {
                // from the theme's assets
                typeface = android.graphics.Typeface.createFromAsset(themeContext.getAssets(),
                        typefaceValue);
            }
        } catch (Exception e) {
            typeface = android.graphics.Typeface.DEFAULT;
        }
        return typeface;
    }

    public final boolean isMiniKeyboard() {
        return miniKeyboard;
    }

    /**
     * Returns the key background drawable id from the keyBackground attribute, or 0 when the theme
     * sets none.
     */
    public final int getSymbolIconId() {
        return keyBackgroundResource;
    }

    /**
     * Switcher keys use their own background when the theme gives one, else the ordinary key
     * background id.
     */
    public final int getSwitcherOrKeyBackground() {
        if (switcherKeyBackgroundResource == 0) {
            return keyBackgroundResource;
        } // else
        return switcherKeyBackgroundResource;
    }

    /**
     * Both touch correction getters return the same hysteresis distance.
     */
    public final float getTouchCorrectionX() {
        return keyHysteresisDistance;
    }

    /**
     * Gap between the keys.
     */
    public final int getVerticalGap() {
        // The float gap is truncated, so 2.9 pixels becomes 2.
        return (int) keyGapVertical;
    }

    public final int getPopupTextColor() {
        return popupTextColor;
    }

    public final boolean isSupportLiveView() {
        return supportLiveView;
    }

    public final float getVerticalCorrection() {
        return verticalCorrection;
    }

    public final int getPreviewOffset() {
        return keyPreviewOffset;
    }

    public final int getPreviewHeight() {
        // Truncates the preview height, which is 80 dp in pixels by default.
        return (int) keyPreviewHeight;
    }

    public final int getPreviewTextSize() {
        // Truncates keyTextSize, the same field that getPreviewSmallTextSize returns unrounded.
        return (int) keyTextSize;
    }

    /**
     * Returns the live rect, so a caller's change to it also changes the gap getters and
     * getLabelPadding.
     */
    public final RectF getKeyPadding() {
        return keyPadding;
    }

    /**
     * Returns the icon padding, whose sides were filled from keyPadding wherever the theme left
     * them unset.
     */
    public final RectF getHintPadding() {
        return keyIconPadding;
    }

    /**
     * A nonzero user color wins. Otherwise it is the theme color, which is -1 when the theme sets
     * none.
     */
    public final int getKeyTextColor() {
        return keyTextColorPref != 0 ? keyTextColorPref : keyTextColor;
    }

    public final String getKeyboardName() {
        return keyboardName;
    }

    public final String getLayoutId() {
        return layoutIdentifier;
    }

    /**
     * A nonzero user hint color wins over the theme or resource hint color.
     */
    public final int getHintTextColor() {
        return keyHintTextColorPref != 0 ? keyHintTextColorPref : hintTextColor;
    }

    /**
     * A nonzero user key color wins over the theme's key background color. Both can be 0.
     */
    public final int getKeyBackgroundColor() {
        return keyBackgroundColor != 0 ? keyBackgroundColor : keyBackgroundColorAttr;
    }

    /**
     * An explicit override comes first. Otherwise, when the user set a key background color, the
     * resolved key text color is returned, and otherwise 0 for no override.
     */
    public final int getKeyTextColorOverride() {
        return keyTextColorOverride != 0 ? keyTextColorOverride
                : keyBackgroundColor != 0 ? getKeyTextColor() : 0;
    }

    /**
     * Returns the keyboard background drawable.
     */
    public final Drawable getBackgroundDrawable() {
        // Mini keyboards build a new ColorDrawable on every call when a color exists, storing it
        // over any cached background without recycling it. With no color they get the KeyIcons
        // drawable.
        if (miniKeyboard) {
            if (getBackgroundColor() != 0) {
                backgroundDrawable = new ColorDrawable(getBackgroundColor());
                return backgroundDrawable;
            } // else
            return KeyIcons.getCharIcon(this);
        } // else
        // The cached background is returned even if the background color changed after it was
        // built.
        if (backgroundDrawable != null) {
            return backgroundDrawable;
        } // else

        // Builds and caches a color drawable, so later calls return the same object until the
        // background is recycled.
        if (getBackgroundColor() != 0) {
            backgroundDrawable = new ColorDrawable(getBackgroundColor());
            return backgroundDrawable;
        } // else

        return KeyIcons.getCharIcon(this);
    }

    /**
     * A nonzero user modifier color wins over the theme's modifier background color.
     */
    public final int getModifierKeyColor() {
        return modifierKeyBackgroundColorPref != 0 ?
                modifierKeyBackgroundColorPref : keyboardModifierBackgroundColor;
    }

    public final int getSwitcherKeyColor() {
        // The same preference-first rule, written with the test on the preference being 0.
        return switcherBackgroundColorPref == 0 ? keyboardSwitcherBackgroundColor : switcherBackgroundColorPref;
    }

    public final int getSpacebarBackgroundColor() {
        return spacebarBackgroundColorPref != 0 ? spacebarBackgroundColorPref : keyboardSpaceBarBackgroundColor;
    }

    /**
     * Returns the spacebar correction color: the user's, when set, else the theme or resource
     * correction background.
     */
    public final int getKeyHintColor() {
        return spacebarCorrectionColorPref != 0 ? spacebarCorrectionColorPref : keyboardCorrectionBackgroundColor;
    }

    public final int getMiniKeyboardAnimationLeft() {
        return miniKeyboardAnimation;
    }

    public final int getMiniKeyboardAnimationRight() {
        return miniKeyboardReverseAnimation;
    }

    public final int getHighlightColor() {
        // The key press override, which is set from the user key color, wins over the theme's
        // pressed text color.
        return keyPressColorOverride != 0 ? keyPressColorOverride : keyPressTextColor;
    }

    public final int getLayoutResId() {
        return popupLayout;
    }

    public final int getShadowColor() {
        return shadowColor;
    }

    public final float getShadowRadius() {
        return shadowRadius;
    }

    public final int getAccentPickerSound() {
        return accentPickerSound;
    }

    public final int getFunctionSound() {
        return functionSound;
    }

    public final int getKeyTapSound() {
        return keyTapSound;
    }

    public final int getSpacebarSound() {
        return spacebarSound;
    }

    public final int getCandidateRecommendedColor() {
        // The user's recommended candidate color wins when nonzero, else the resource or theme
        // value.
        return candidateRecommendedColorPref == 0 ? candidateRecommended : candidateRecommendedColorPref;
    }

    public final int getCandidateNormalColor() {
        return candidateNormalColorPref == 0 ? candidateNormal : candidateNormalColorPref;
    }

    public final int getCandidateOtherColor() {
        return candidateOtherColorPref == 0 ? candidateOther : candidateOtherColorPref;
    }

    public final int getCandidateDivider() {
        return candidateDivider;
    }

    /**
     * Returns the candidate background drawable id, and also serves as getResizeButtonBackground's
     * fallback.
     */
    public final int getEscIconId() {
        return candidateBackground;
    }

    public final int getCandidatePressedWordBackground() {
        return candidatePressedWordBackground;
    }

    // Suggestion strip: the pressed-word drawable, and the strip colours no theme attribute sets (app defaults).
    public final Drawable getCandidateHighlight() {
        // Inflates the drawable from the theme's resources only when the id is nonzero, otherwise
        // it returns null.
        return candidatePressedWordBackground != 0 ? themeContext.getResources().getDrawable(candidatePressedWordBackground) : null;
    }

    /**
     * Suggestion colors always come from the app's resources, whatever the theme.
     */
    public final int getSuggestionBackgroundColor() {
        return appContext.getResources().getColor(R.color.suggestion_background);
    }

    public final int getSuggestionFillColor() {
        return appContext.getResources().getColor(R.color.suggestion_fill);
    }

    public final int getAutoCorrectionSound() {
        return autoCorrectionSound;
    }

    /**
     * The class name stored from soundMachineClass, already normalised if it named the Xmas
     * machine.
     */
    public final String getPluginClassName() {
        return soundMachineClass;
    }

    /**
     * Returns a scale factor, not a pixel size: keyScale for full keys, or the short key factor
     * when keySizeFactor is below 1. For example, a key with factor 0.5 and a short factor of 0.72
     * gives 0.72. A null key gives keyScale.
     */
    public final float getKeyTextSize(AItypeKey key) {
        float f = keyScale;
        if (key != null) {
            if (key.keySizeFactor < 1.0F) {
                f = layoutShortKeyFontSizeFactor;
            }
        }
        return f;
    }

    /**
     * Sets the factor by which the default size is multiplied,
     * if 0 is provided, the actual size will be 0, if 2 the
     * size is doubled, if 0.5 then half.
     *
     * @param keyScaleFactor - the factor to multiply the original key size by.
     */
    public final void setKeyCharSizeFactor(float keyScaleFactor) {
        // Recomputes only keyScale. The short key factor keeps the user factor applied in the
        // constructor. For example, a layout factor of 1.2 and an argument of 0.5 give 0.6.
        keyScale = layoutFontSizeFactor * keyScaleFactor;
    }

    /**
     * @return true if key labels should have a shadow
     */
    public final boolean isShadowEnabled() {
        return drawLabelWithShadow;
    }

    public final boolean isShowKeyPopups() {
        return showKeyPopups;
    }

    public final boolean showPreviewForModifiers() {
        return showModifierPopups;
    }

    public final boolean showPreviewForSticky() {
        return showShiftPopup;
    }

    public final boolean showPreviewForSwitcher() {
        return showSwitchersPopup;
    }

    /**
     * A nonzero user switcher text color wins over the theme's switcher character color.
     */
    private int getSwitcherKeyTextColorInternal() {
        return switcherKeyTextColorPref == 0 ? switcherKeyCharacterColor : switcherKeyTextColorPref;
    }

    /**
     * A nonzero user modifier text color wins over the theme's action character color.
     */
    private int getModifierKeyTextColorInternal() {
        return modifierKeyTextColorPref == 0 ? actionKeyCharacterColor : modifierKeyTextColorPref;
    }

    public final int getSpacebarFeedbackTextColor() {
        return spacebarFeedbackTextColor;
    }

    /**
     * Renders a keyboard into an RGB_565 bitmap for a theme preview, building the preview layout
     * and view from appContext when none are passed. An OutOfMemoryError triggers a gc and a 100
     * ms pause before one more attempt, and null comes back after two failures. Other exceptions
     * are not caught here.
     */
    public final Bitmap createPreviewBitmap(LatinKeyboardBaseView latinKeyboardBaseView,
            KeyboardLayout keyboard) {
        final int retryCount = 2;
        for (int i = 0; i < retryCount; ++i) {
            Bitmap previewBitmap;
            try {
                // The preview layout uses the app's locale and follows the user's top row
                // preference.
                if (keyboard == null) {
                    keyboard = new KeyboardLayout(appContext, R.xml.keyboard_preview, appContext
                            .getResources().getConfiguration().locale,
                            false, this);
                    keyboard.switchTopRowMode(AppPreferences.isShowTopRow(), null);
                }
                // An existing view is switched to this theme, so it draws with these colors and
                // icons.
                if (latinKeyboardBaseView == null) {
                    latinKeyboardBaseView = new LatinKeyboardBaseView(appContext, this, themeContext);
                } else {
                    latinKeyboardBaseView.setTheme(this);
                }
                latinKeyboardBaseView.setKeyboard(keyboard);
                // Shown shifted and with IME options 0, so the preview does not depend on the
                // current editor.
                keyboard.setShifted(true);
                keyboard.setImeOptions(appContext.getResources(),0 , null);
                // The LayoutParams constants are passed as the two measure arguments.
                latinKeyboardBaseView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                latinKeyboardBaseView.setDrawingCacheEnabled(true);
                int previewWidth = latinKeyboardBaseView.getWidth();
                int previewHeight = latinKeyboardBaseView.getHeight();
                // A view that has not been laid out reports 0, so the measured size is used
                // instead.
                if (previewWidth == 0 || previewHeight == 0) {
                    previewWidth = latinKeyboardBaseView.getMeasuredWidth();
                    previewHeight = latinKeyboardBaseView.getMeasuredHeight();
                }
                previewBitmap = Bitmap
                        .createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
                // Drawing happens before the cleanup calls, which release the cache and view state
                // and restore the layout's vertical gap once the bitmap holds the pixels.
                latinKeyboardBaseView.drawOnCanvas(new Canvas(previewBitmap));
                latinKeyboardBaseView.destroyDrawingCache();
                latinKeyboardBaseView.cleanUp();
                keyboard.restoreVerticalGap();
                return previewBitmap;
            } catch (OutOfMemoryError oome) {
                Log.e("KeyboardTheme",
                        "out of memory trying to get preview image");
                // Requests a collection before the retry, and the pause gives it time to run.
                System.gc();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The user label typeface comes first, then the theme's layout typeface, then the
     * style-derived base typeface, so the result is never null.
     */
    public final Typeface getEffectiveTypeface() {
        if (mainTypeface != null) {
            return mainTypeface;
        }

        if (layoutTypeface != null) {
            return layoutTypeface;
        }

        return baseTypeface;
    }

    /**
     * Returns the keyboardBackground attribute's drawable id, 0 when the theme sets none.
     */
    public final int getCharIconId() {
        return keyboardBackground;
    }

    /**
     * The current background is recycled before the new file is read, so it is gone even if this
     * load fails. On success the background color preference is cleared, so
     * getBackgroundColor falls back to the default color. A missing, unreadable or
     * undecodable file gives null.
     */
    private Drawable loadBackgroundBitmap(Context context, File imageFile) {
        recycleBackgroundDrawable();
        if (imageFile != null && imageFile.exists() && imageFile.canRead()) {
            try {
                // Decoded at ImageSize.BIG. A null bitmap, like any exception, ends in the null
                // return.
                Bitmap bitmap = GraphicKeyboardUtils.loadBitmapFromFile(context, imageFile,
                        ImageSize.BIG);

                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                    // Antialiasing smooths the image when it is scaled to the keyboard.
                    bitmapDrawable.setAntiAlias(true);
                    keyboardBackgroundColor = 0;
                    return bitmapDrawable;
                }

            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Follows the theme hint color only, so user hint preferences do not affect it.
     */
    public final int getFallbackHintTextColor() {
        return hintTextColorFallback;
    }

    public final Context getThemeContext() {
        return themeContext;
    }

    /**
     * A nonzero user shift-on color wins over the theme's shift-on background.
     */
    public final int getOnKeyColor() {
        return shiftOnBackgroundColorPref != 0 ? shiftOnBackgroundColorPref : shiftOnBackgroundColor;
    }

    public final void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    /**
     * Each of the three typefaces is loaded from its TypefaceSettings entry, or set to null when
     * there is none. The index fields are not updated here.
     */
    public final void reloadTypefaces(Context context) {
        mainTypeface = TypefaceSettings.getTextTypeface() == null ? null : TypefaceSettings.getTextTypeface()
                .loadTypeface(context);
        hintTypeface = TypefaceSettings.getHintTypeface() == null ? null : TypefaceSettings.getHintTypeface()
                .loadTypeface(context);
        candidateTypeface = TypefaceSettings.getCandidateTypeface() != null ? TypefaceSettings.getCandidateTypeface()
                .loadTypeface(context) : null;
    }

    public final Typeface getTypefaceForLabel() {
        return mainTypeface;
    }

    public final Typeface getHintTypeface() {
        // A missing hint typeface gives Typeface.DEFAULT, so callers never receive null.
        return hintTypeface == null ? android.graphics.Typeface.DEFAULT : hintTypeface;
    }

    /**
     * A negative index clears the label typeface, so getEffectiveTypeface falls back to the layout
     * or base typeface.
     */
    public final void setKeyTextTypeface(int typefaceIndex) {
        mainTypeface = typefaceIndex >= 0 ? TypefaceSettings.typefaceAt(appContext, typefaceIndex) : null;
        mainTypefaceIndex = typefaceIndex;
    }

    public final void setKeyHintTypeface(int typefaceIndex) {
        // A negative index clears the hint typeface, and getHintTypeface then returns
        // Typeface.DEFAULT.
        hintTypeface = typefaceIndex >= 0 ? TypefaceSettings.typefaceAt(appContext, typefaceIndex) : null;
        hintTypefaceIndex = typefaceIndex;
    }

    public final void setCandidateTypeface(int typefaceIndex) {
        // A negative index clears the candidate typeface, and getCandidateTypeface then returns
        // the fallback field.
        candidateTypeface = typefaceIndex >= 0 ? TypefaceSettings.typefaceAt(appContext, typefaceIndex) : null;
        candidateTypefaceIndex = typefaceIndex;
    }

    public final boolean isTranslucent() {
        // True when bit 0x400 of layoutEffects is set, or bits 0x1, 0x4 and 0x8 are all set.
        return imeFlagSet;
    }

    public final boolean isKeyFadeEnabled() {
        // ALLWAYS_ON enables fading regardless of the theme. AUTOMATIC enables it only when bit
        // 0x800 is set, and any other mode disables it.
        return fadingMode2048 == ToggleOption.ALLWAYS_ON || flag2048 && fadingMode2048 == ToggleOption.AUTOMATIC;
    }

    public final boolean isHintBackgroundEnabled() {
        // The same three-way rule for bit 0x10 and its user mode.
        return fadingMode16 == ToggleOption.ALLWAYS_ON || flag16 && fadingMode16 == ToggleOption.AUTOMATIC;
    }

    public final boolean isFading32() {
        // The same rule for bit 0x20.
        return fadingMode32 == ToggleOption.ALLWAYS_ON || flag32 && fadingMode32 == ToggleOption.AUTOMATIC;
    }

    public final boolean isSpacebarFadeEnabled() {
        // The same rule for bit 0x40.
        return fadingMode64 == ToggleOption.ALLWAYS_ON || flag64 && fadingMode64 == ToggleOption.AUTOMATIC;
    }

    public final boolean isTrailEnabled() {
        // The same rule for bit 0x80.
        return fadingMode128 == ToggleOption.ALLWAYS_ON || flag128 && fadingMode128 == ToggleOption.AUTOMATIC;
    }

    public final VisibilityMode getHintVisibility() {
        return visibilityMode;
    }

    public final void setKeyBackgroundColor(int newKeyColor) {
        // This user key color also makes getKeyTextColor(AItypeKey) return it for pressed keys and
        // turns on getKeyTextColorOverride's fallback.
        keyBackgroundColor = newKeyColor;
    }

    public final void setShiftOnBackgroundColor(int shiftOnBackgroundColor) {
        // Writes the preference field, so it takes priority in getOnKeyColor when nonzero.
        shiftOnBackgroundColorPref = shiftOnBackgroundColor;
    }

    public final int getBackgroundColor() {
        // The user's background color wins. It is reset to 0 after a background image decodes, so
        // defaultBackgroundColor then applies.
        return keyboardBackgroundColor != 0 ? keyboardBackgroundColor : defaultBackgroundColor;
    }

    /**
     * set fading mode for the param code if applicable
     *
     * @param code - one of 16, 32, 64, 128 or 2048
     */
    public final void setAnimationMode(int code, ToggleOption fadingMode) {
        // Codes other than the five listed change nothing.
        switch (code) {
            case 128:
                fadingMode128 = fadingMode;
                break;
            case 64:
                fadingMode64 = fadingMode;
                break;
            case 32:
                fadingMode32 = fadingMode;
                break;
            case 16:
                fadingMode16 = fadingMode;
                break;
            case 2048:
                fadingMode2048 = fadingMode;
                break;
        }
    }

    public final void setKeyTextColor(int keyTextColor) {
        // Only the preference field changes, and the theme's keyTextColor is kept for when this is
        // set back to 0.
        keyTextColorPref = keyTextColor;
    }

    public final void setSpacebarCorrectionColor(int color) {
        // Takes priority in getKeyHintColor while nonzero.
        spacebarCorrectionColorPref = color;
    }

    public final void setKeyHintTextColor(int hintTextColor) {
        keyHintTextColorPref = hintTextColor;
    }

    public final void setSwitcherKeyHintTextColor(int hintTextColor) {
        switcherKeyHintTextColorPref = hintTextColor;
    }

    public final void setKeyboardBackgroundColor(int keyboardBackgroundColor) {
        // A nonzero color is stored as the user's background color. 0 stores 0 and then passes the
        // stored background image preference to loadBackgroundBitmap.
        this.keyboardBackgroundColor = keyboardBackgroundColor;
        if (keyboardBackgroundColor == 0) {
            // No image/color background, so try to find it in the preferences
            this.keyboardBackgroundColor = 0;
            // no color - get picture instead
            loadBackgroundBitmap(appContext, AppPreferences.getKeyboardBackgroundDrawable());
        }
    }

    public final void setModifierKeyBackgroundColor(int modifierBgColor) {
        modifierKeyBackgroundColorPref = modifierBgColor;
    }

    public final void setSpacebarBackgroundColor(int spaceBgColor) {
        spacebarBackgroundColorPref = spaceBgColor;
    }

    public final void setSpacebarCorrectionWordColor(int correctionColor) {
        spacebarCorrectionWordColorPref = correctionColor;
    }

    public final void setModifierKeyTextColor(int modifierKeyColor) {
        modifierKeyTextColorPref = modifierKeyColor;
    }

    public final Typeface getCandidateTypeface() {
        // An unset candidate typeface yields candidateFallbackTypeface, which may itself be null.
        return candidateTypeface == null ? candidateFallbackTypeface : candidateTypeface;
    }

    /**
     * Replaces backgroundDrawable with the decoded image only when the path is non-empty and the
     * background image preference is on, and a failed decode leaves it null. Otherwise it recycles
     * the current background and leaves the field null.
     */
    public final void loadBackgroundBitmap(Context context, String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            if (AppPreferences.isKeyboardBackgroundDrawableEnabled()) {
                backgroundDrawable = loadBackgroundBitmap(context, new File(imagePath));
                return;
            }
        }
        recycleBackgroundDrawable();
    }

    /**
     * Recycles the bitmap of a BitmapDrawable background, skipping one that is already recycled,
     * then drops the reference. A color drawable is just dropped. A caller still holding the old
     * drawable must not draw its bitmap after this.
     */
    private void recycleBackgroundDrawable() {
        if (backgroundDrawable != null) {
            if (backgroundDrawable instanceof BitmapDrawable) {
                android.graphics.Bitmap bitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        backgroundDrawable = null;
    }

    public final int getResizeButtonBackground() {
        // The resize button uses the candidate background when the theme gives no resize
        // background.
        return resizeButtonBackground != 0 ? resizeButtonBackground : candidateBackground;
    }

    public final Drawable getPanelBackground() {
        // Looks in order for the floating toolbar drawable, then the keyboard background drawable,
        // then returns null, always resolving ids in the theme's resources.
        return floatingToolbarBackground != 0 ? themeContext.getResources()
                .getDrawable(floatingToolbarBackground) : (keyboardBackground != 0 ? themeContext
                .getResources().getDrawable(keyboardBackground) : null);
    }

    public final Drawable getKeyboardBackground() {
        // The first available source wins: the cached image or drawable, then the user color, the
        // floating view drawable, the theme keyboard background, the default color, and finally
        // null. Color drawables are mutated so that changes to one do not reach others from the
        // same constant state.
        return backgroundDrawable != null ? backgroundDrawable
                : (keyboardBackgroundColor != 0 ? new ColorDrawable(keyboardBackgroundColor)
                        .mutate()
                        : (floatingViewBackground != 0 ? themeContext.getResources().getDrawable(floatingViewBackground)
                                : (keyboardBackground != 0 ? themeContext.getResources()
                                        .getDrawable(keyboardBackground) : (defaultBackgroundColor != 0 ? new ColorDrawable(
                                        defaultBackgroundColor).mutate() : null))));
    }

    public final void setCapsMode(CapsModeOption capsMode) {
        this.capsMode = capsMode;
    }

    public final CapsModeOption getCapsMode() {
        return capsMode;
    }

    public final void setPopupOn(boolean showKeyPopups) {
        this.showKeyPopups = showKeyPopups;
    }

    public final TextView getPreviewTextView() {
        // Inflated with no parent, and its root must be a TextView or the cast throws.
        return (TextView) LayoutInflater.from(themeContext).inflate(
                themeContext.getResources().getLayout(keyPreviewLayout), null);
    }

    public final int getVerticalGapSetting() {
        // Returns -1 when the theme sets no row padding.
        return keyboardRowPadding;
    }

    public final void setSwitcherKeyTextColor(int switcherKeyTextColor) {
        switcherKeyTextColorPref = switcherKeyTextColor;
    }

    public final int getModifierHintColor() {
        // A nonzero user modifier hint color wins over the theme's, which itself defaults to the
        // key hint color.
        return modifierHintTextColorPref == 0 ? modifierHintColor : modifierHintTextColorPref;
    }

    public final void setModifierHintTextColor(int modifierHintTextColor) {
        modifierHintTextColorPref = modifierHintTextColor;
    }

    public final void setCandidateNormalColor(int candidateTextColor) {
        candidateNormalColorPref = candidateTextColor;
    }

    public final void setCandidateOtherColor(int candidateTextColor) {
        candidateOtherColorPref = candidateTextColor;
    }

    public final void setCandidateRecommendedColor(int candidateTextColor) {
        candidateRecommendedColorPref = candidateTextColor;
    }

    public final void setSwitcherBackgroundColor(int switcherKeyColor) {
        switcherBackgroundColorPref = switcherKeyColor;
    }

    public final int getAlternateHintTextColor() {
        // A nonzero user correction word color wins over the spacebar correction text color.
        return spacebarCorrectionWordColorPref != 0 ? spacebarCorrectionWordColorPref
                : spacebarCorrectionTextColor;
    }

    public final int getLabelTextColor() {
        // Ignores the user correction word color and returns the theme value.
        return spacebarCorrectionTextColor;
    }

    public final boolean shouldShowHints() {
        return showKeyHints;
    }

    // Called by the floating tablet keyboard.
    public final void setHintEnabled(boolean enabled) {
        showKeyHints = enabled;
    }

    public final int getInitialRepeatDelay() {
        return keyRepeatStartTimeout;
    }

    public final int getRepeatInterval() {
        return keyRepeatInterval;
    }

    public final int getLongPressTimeout() {
        return longPressKeyTimeout;
    }

    public final int getShiftLongPressTimeout() {
        return longPressShiftKeyTimeout;
    }

    /**
     * Returns ignoreAltCodeKeyTimeout, loaded from config_ignore_alt_code_key_timeout or from the
     * theme attribute.
     */
    public final int getIdleDelay() {
        return ignoreAltCodeKeyTimeout;
    }

    public final int getPreviewTextColor() {
        // The gesture floating preview text color, from its resource or the theme.
        return gestureFloatingPreviewTextColor;
    }

    public final int getPreviewVerticalOffset() {
        // The floating preview text offset in whole pixels.
        return gestureFloatingPreviewTextOffset;
    }

    public final int getPreviewBackgroundColor() {
        return gestureFloatingPreviewColor;
    }

    public final float getPreviewHorizontalPadding() {
        // Floating preview paddings and corner radius stay in float pixels.
        return gestureFloatingPreviewHorizontalPadding;
    }

    public final float getPreviewVerticalPadding() {
        return gestureFloatingPreviewVerticalPadding;
    }

    public final float getPreviewCornerRadius() {
        return gestureFloatingPreviewRoundRadius;
    }

    public final int getTrailColor() {
        // The trail color, which matches the floating preview text color unless the theme sets its
        // own.
        return gesturePreviewTrailColor;
    }

    public final float getTrailStartWidth() {
        return gesturePreviewTrailStartWidth;
    }

    public final float getTrailEndWidth() {
        return gesturePreviewTrailEndWidth;
    }

    public final int getTrailFadeDelay() {
        return gesturePreviewTrailFadeoutStartDelay;
    }

    public final int getTrailFadeDuration() {
        return gesturePreviewTrailFadeoutDuration;
    }

    public final int getTrailSegmentCount() {
        // Returns gesturePreviewTrailUpdateInterval, from gesture_trail_update_interval or the
        // theme.
        return gesturePreviewTrailUpdateInterval;
    }

    public final boolean isEnabled() {
        // Returns the sliding key input flag, from config_sliding_key_input_enabled or the theme
        // attribute.
        return slidingKeyInputEnable;
    }

    public final int getMode() {
        // Returns touchNoiseThresholdTime, from config_touch_noise_threshold_time or the theme
        // attribute.
        return touchNoiseThresholdTime;
    }

    public final float getDelay() {
        // Returns touchNoiseThresholdDistance in pixels, from its dimension resource or the theme.
        return touchNoiseThresholdDistance;
    }

    public final int getLimit() {
        // Returns suppressKeyPreviewAfterBatchInputDuration, from its config resource or the
        // theme.
        return suppressKeyPreviewAfterBatchInputDuration;
    }

    public final int getGestureStaticTimeThresholdAfterFastTyping() {
        return gestureStaticTimeThresholdAfterFastTyping;
    }

    public final float getGestureThresholdB() {
        // A GestureTimings constant, since no attribute replaces it.
        return gestureThresholdB;
    }

    public final int getGestureDynamicThresholdDecayDuration() {
        return gestureDynamicThresholdDecayDuration;
    }

    public final int getGestureDynamicTimeThresholdFrom() {
        return gestureDynamicTimeThresholdFrom;
    }

    public final int getGestureDynamicTimeThresholdTo() {
        return gestureDynamicTimeThresholdTo;
    }

    public final float getGestureThresholdF() {
        return gestureThresholdF;
    }

    public final float getGestureThresholdG() {
        return gestureThresholdG;
    }

    public final float getGestureThresholdH() {
        return gestureThresholdH;
    }

    public final int getGestureRecognitionMinimumTime() {
        return gestureRecognitionMinimumTime;
    }

    public final float getGestureThresholdJ() {
        return gestureThresholdJ;
    }

    public final Typeface getNormalTypeface() {
        // Same order as getEffectiveTypeface, but it starts from textTypeface instead of the user
        // label typeface.
        if (textTypeface != null) {
            return textTypeface;
        }
        if (layoutTypeface != null) {
            return layoutTypeface;
        }
        return baseTypeface;
    }

    public final Drawable getLowerCaseBackground() {
        // The floating candidates drawable when the theme has one, else the KeyIcons drawable.
        if (floatingCandidatesBackground != 0) {
            return themeContext.getResources().getDrawable(floatingCandidatesBackground);
        }
        return KeyIcons.getEscIcon(this);
    }

    public final Drawable getUpperCaseBackground() {
        return KeyIcons.getEscIcon(this);
    }

    public final int getKeyShadowColor(AItypeKey key) {
        // Switchers take their own shadow, plain character keys the character shadow, and
        // modifiers or sticky keys the action shadow.
        if (key.isSwitcher) {
            return switcherKeyCharacterShadowColor;
        } else if (!key.modifier && !key.sticky) { // char key
            return keyCharacterShadowColor;
        } else {
            return actionKeyCharacterShadowColor;
        }
    }

    public final int getKeyTextColor(AItypeKey key) {
        // Decides in order. An unpressed on or action key gets keyOnTextColor, a pressed key gets
        // the user key color when one exists, else a pressed color by modifier status, and
        // unpressed keys get their class color. For example, a pressed letter with no user key
        // color gets keyPressTextColor.
        if (!key.pressed && (key.on || KeyCodeUtils.isActionKey(key))) {
            return keyOnTextColor;
        }

        if (key.pressed && keyBackgroundColor != 0) {
            return keyBackgroundColor;
        }

        if (key.pressed) {
            return key.modifier ? modifierPressedCharColor : keyPressTextColor;
        }

        // Unpressed keys: switchers first, then plain keys that are neither modifier nor sticky,
        // and the modifier color for the rest.
        if (key.isSwitcher) {
            return getSwitcherKeyTextColorInternal();
        } else if (!key.modifier && !key.sticky) {
            return getKeyTextColor();
        }
        return getModifierKeyTextColorInternal();
    }

    public final int getFadingKeysInterval() {
        return fadingKeysInterval;
    }

    public final void setVisibilityMode(VisibilityMode mode) {
        this.visibilityMode = mode;
    }

    public final int getHintLabelStrokeWidth() {
        // -1 when the theme sets no shadowPixelOffset.
        return shadowPixelOffset;
    }

    public final int getNumericIconId() {
        // Returns the spacebarArrowLeft drawable id.
        return spacebarArrowLeft;
    }

    public final int getSymbolsIconId() {
        // Returns the spacebarArrowRight drawable id.
        return spacebarArrowRight;
    }

    public final int getSpacebarTextShadowColor() {
        return spacebarTextShadowColor;
    }

    public final int getSpaceLabelColor() {
        return spacebarTextColor;
    }

    public final boolean shouldTintKey(AItypeKey key) {
        // Tints every key while flag256 is off. Otherwise it tints only keys of an enabled class:
        // short keys with keySizeFactor above 0 and not 1, switchers, modifiers, the space key, or
        // all keys when colorKeyIcons is set. With only colorSwitcherIcons on, a letter key with
        // factor 1 is not tinted.
        return !flag256
                || colorShortIcons && key.keySizeFactor > 0 && key.keySizeFactor != 1.0F
                || colorSwitcherIcons && key.isSwitcher
                || colorModifierIcons && key.modifier
                || colorSpacebarIcons && KeyCodeUtils.isSpaceKey(key)
                || colorKeyIcons;
    }

    /**
     * @param key key
     * @return true if the hint icon of the key gets the theme colors
     */
    public final boolean shouldTintHintIcon(AItypeKey key) {
        // Same rule as shouldTintKey, using flag4096 and the hint icon switches. A keySizeFactor
        // of 0 does not count as short.
        return !flag4096
                || colorShortHintIcons && key.keySizeFactor > 0 && key.keySizeFactor != 1.0F
                || colorSwitcherHintIcons && key.isSwitcher
                || colorModifierHintIcons && key.modifier
                || colorSpacebarHintIcons && KeyCodeUtils.isSpaceKey(key)
                || colorKeyHintIcons;
    }

    public final int getHintLabelColor() {
        // The utility character color, which falls back to the action color when the theme sets
        // none.
        return utilsKeyCharacterColor;
    }

    public final int getHintLabelStrokeColor() {
        // The utility character shadow, which falls back to shadowColor.
        return utilsKeyCharacterShadowColor;
    }

    public final void setVisibleFlag(final boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public final boolean isLoaded() {
        return visibleFlag;
    }

    public final float getLabelBaselineFactor() {
        // The baseline fraction, 0.55 unless the theme sets keyVerticalPositionFactor.
        return keyVerticalPositionFactor;
    }

    public final void enableMiniKeyboard() {
        // Only sets the flag. A background image loaded at construction stays cached, but
        // getBackgroundDrawable no longer returns it.
        miniKeyboard = true;
    }

    public final float getPopupOffsetPx() {
        return popupOffsetPx;
    }

    public final int getKeyPopupProgressDrawable() {
        return keyPopupProgressDrawable;
    }

    public final void setVerticalCorrection(float c) {
        verticalCorrection = c;
    }

    public final float getMiniKeyboardOffsetY() {
        // Mini keyboard offsets in pixels, 0 unless the theme sets them.
        return miniKeyboardVerticalPositionCorrection;
    }

    public final float getMiniKeyboardOffsetX() {
        return miniKeyboardHorizontalPositionCorrection;
    }

    public final int getSettingsHintIcon() {
        return settingsHintIcon;
    }

    public final int getUtilsIcon() {
        return utilsIcon;
    }

    public final int getDeleteIconId() {
        return deleteIcon;
    }

    public final int getDeletePopupIcon() {
        return deletePopupIcon;
    }

    public final int getCapsIconId() {
        // Returns the shiftOffIcon drawable id.
        return shiftOffIcon;
    }

    public final int getTertiaryIconId() {
        // Returns the shiftOnIcon drawable id.
        return shiftOnIcon;
    }

    public final int getShiftPopupIcon() {
        return shiftPopupIcon;
    }

    public final int getSpacebarBackground() {
        // The spacebar uses its own background when the theme gives one, else the key background
        // id.
        return spacebarBackgroundResource == 0 ? keyBackgroundResource : spacebarBackgroundResource;
    }

    public final int getVoiceIconId() {
        // Returns the hintMicIcon drawable id.
        return hintMicIcon;
    }

    public final int getClipboardIconId() {
        return hintClipboardIcon;
    }

    public final int getHintUtilsIcon() {
        return hintUtilsIcon;
    }

    public final int getSpacebarPopupBackground() {
        return spacebarPopupBackground;
    }

    public final int getShiftIconId() {
        // Returns the shiftLockedIcon drawable id.
        return shiftLockedIcon;
    }

    public final int getMicArrowIcon() {
        return micArrowIcon;
    }

    public final int getVoiceKeyPreview() {
        return previewMicIcon;
    }

    public final int getMicIconId() {
        // Returns the mic123Icon drawable id.
        return mic123Icon;
    }

    public final int getVoiceHintPreviewResId() {
        return previewMic123Icon;
    }

    public final int getSearchIconId() {
        return searchIcon;
    }

    public final int getEnterIconId() {
        return enterIcon;
    }

    public final int getSettingsIconId() {
        return settingsIcon;
    }

    public final int getSpaceIconId() {
        return spacebarIcon;
    }

    public final int getSpacebarLineIcon() {
        return spacebarLineIcon;
    }

    public final int getSpacebarFeedbackLeftIcon() {
        return spacebarFeedbackLeftIcon;
    }

    public final int getSpacebarFeedbackRightIcon() {
        return spacebarFeedbackRightIcon;
    }

    public final int getUndoIconId() {
        return undoIcon;
    }

    public final int getExtraEffects() {
        return extraEffects;
    }

    public final int getRedoIconId() {
        return redoIcon;
    }

    public final int getGestureResId() {
        // Returns the resizeButtonIcon drawable id.
        return resizeButtonIcon;
    }

    public final int getCutIconId() {
        return cutIcon;
    }

    public final int getCopyIconId() {
        return copyIcon;
    }

    public final int getPasteIconId() {
        return pasteIcon;
    }

    public final int getPrevIconId() {
        // Returns the leftArrowIcon drawable id.
        return leftArrowIcon;
    }

    public final int getNextKeyIconId() {
        // Returns the rightArrowIcon drawable id.
        return rightArrowIcon;
    }

    public final int getUpArrowIcon() {
        return upArrowIcon;
    }

    public final int getDownArrowIcon() {
        return downArrowIcon;
    }

    public final int getFastLeftArrowIcon() {
        return fastLeftArrowIcon;
    }

    public final int getFastRightArrowIcon() {
        return fastRightArrowIcon;
    }

    public final int getSpeakerIcon() {
        return speakerIcon;
    }

    public final int getSplitKeyboardIconId() {
        return keyboardStateSplitIcon;
    }

    public final int getFloatingSplitKeyboardIconId() {
        return keyboardStateFloatIcon;
    }

    public final int getFullKeyboardIconId() {
        return keyboardStateFullIcon;
    }

    public final Context getAppContext() {
        return appContext;
    }

    public final double getGestureDistanceA() {
        // A float dimension widened to double.
        return gestureDistanceA;
    }

    public final int getGestureTimeA() {
        return gestureTimeA;
    }

    public final double getGestureDistanceB() {
        return gestureDistanceB;
    }

    public final int getGestureTimeB() {
        return gestureTimeB;
    }

    public final float getKeyboardMinHeight() {
        // The unrounded default_keyboard_height dimension.
        return keyboardMinHeightF;
    }

    public final float getKeyHeightF() {
        // The integer gesture_short_key_height resource as a float.
        return keyHeightF;
    }

    public final int getGestureFadeA() {
        return gestureFadeA;
    }

    public final int getGestureFadeColor() {
        return gestureFadeColor;
    }

    public final float getGestureFadeDistance() {
        return gestureFadeDistance;
    }

    public final float getGestureFadeTimeA() {
        return gestureFadeTimeA;
    }

    public final int getGestureFadeTimeB() {
        return gestureFadeTimeB;
    }

    public final int getGestureFadeCount() {
        return gestureFadeCount;
    }

    /**
     * Compute the text size for key.
     */
    public final float fitKeyTextSize(AItypeKey key, Paint out_tp, int countLabel) {
        float result;
        // More than 8 characters gives a quarter of labelSize in bold default, 2 to 8 characters
        // give 0.29 of it, and 0 or 1 characters use the scale factor. With labelSize 40, that is
        // 10 for 9 characters, 11.6 for 3, and 40 times keyScale for one.
        if (countLabel > 8) {
            result = key.labelSize * 0.25f;
            out_tp.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (countLabel > 1) {
            result = key.labelSize * 0.29f;
            out_tp.setTypeface(getEffectiveTypeface());
        } else {
            result = key.labelSize * getKeyTextSize(key);
            out_tp.setTypeface(getEffectiveTypeface());
        }
        return result;
    }

    public final void preparePopupContainer(View viewToBackground, AItypeKey key, int x) {
        // Only side-aligned themes change the background. The left drawable is used when
        // KeyPredicates places x in the key's left part, else the right one.
        if (isPopupSideAligned()) {
            if (KeyPredicates.isInLeftPart(key, x)) {
                ViewHelper.setBackground(
                    viewToBackground,
                    themeContext.getResources().getDrawable(popupLayoutLeftBackground));
            } else {
                ViewHelper.setBackground(
                    viewToBackground,
                    themeContext.getResources().getDrawable(popupLayoutRightBackground));
            }
        }
    }

    public final void updateKeyLabelState(AItypeKey key, boolean pressed) {
        // Acts only on a press of an interactive key with an icon, and skips the key codes 122,
        // -100 and -903. Every other call leaves the icon's filter and alpha as they were.
        if (pressed && (key != null) && (key.icon != null) && (key.isInteractive)
                && (122 != key.keyCode)
                && (-100 != key.keyCode)
                && (-903 != key.keyCode)) {

            // 0 means no tint. It stays 0 when shouldTintKey rejects the key, which clears the
            // filter below.
            int displayColor = 0;
            if (pressed && shouldTintKey(key)) {
                // key.pressed picks the pressed colors, while the pressed argument only gates
                // entry to this block.
                if (key.pressed) {
                    if (key.isSwitcher) {
                        displayColor = getHighlightColor();
                    } else if (!key.modifier && !key.sticky) {
                        displayColor = getHighlightColor();
                    } else {
                        // Pressed modifiers or sticky keys use the override when nonzero, else the
                        // pressed modifier character color.
                        displayColor = modifierPressedColorOverride != 0 ?
                                modifierPressedColorOverride : modifierPressedCharColor;
                    }

                } else if ((key.on && key.sticky) || (KeyCodeUtils.isActionKey(key))) {
                    displayColor = keyOnTextColor;
                } else if (key.isSwitcher) {
                    displayColor = getSwitcherKeyTextColorInternal();
                } else if (!key.modifier && !key.sticky) {
                    displayColor = getKeyTextColor();
                } else {
                    displayColor = getModifierKeyTextColorInternal();
                }

                // A key showing its alternate symbol gets a filter of the same red, green and blue
                // at alpha 100 of 255. With no color, the icon's own alpha is set to 100 instead.
                if (key.isAltVisible) {
                    if (displayColor != 0) {
                        int transparent = 100;
                        int r = Color.red(displayColor);
                        int g = Color.green(displayColor);
                        int b = Color.blue(displayColor);

                        key.icon.setColorFilter(Color.argb(transparent, r, g, b),
                                PorterDuff.Mode.SRC_IN);
                    } else {
                        // semi transparent icon
                        key.icon.setAlpha(100);
                    }
                } else {
                    // fully opaque icon
                    key.icon.setAlpha(255);
                }
            }
            // A nonzero color is applied with SRC_IN and takes the place of any filter set above.
            // 0 clears the filter.
            if (displayColor != 0) {
                key.icon.setColorFilter(displayColor, PorterDuff.Mode.SRC_IN);
            } else {
                key.icon.setColorFilter(null);
            }
        }

    }

    public final boolean isSamePackage() {
        // Compares package names, so it is true when the theme context is the app's own.
        return themeContext.getPackageName().equals(appContext.getPackageName());
    }

    public final int getColorMaskColor() {
        return numericSymbolsMaskColor;
    }

    public final float[] getGradientStops() {
        // Null unless the theme sets modifierCircleColorPositions.
        return modifierCircleColorPositions;
    }

    public final int[] getGradientColors() {
        return modifierCircleColors;
    }

    public final float[] getKeyHighlightColorStops() {
        // Slide circle colors and stops are both null unless the theme sets them.
        return slideCircleColorPositions;
    }

    public final int[] getKeyHighlightColors() {
        return slideCircleColors;
    }

    public final float getKeyHighlightRadius() {
        // The slide_circle_radius dimension, or the theme's value.
        return slideCircleRadius;
    }

    public final TrailStyle getTrailStyle() {
        // modifierCircleType indexes the enum in declaration order. A value outside its range
        // throws ArrayIndexOutOfBoundsException.
        return TrailStyle.values()[modifierCircleType];
    }

    public final int getKeyFlashColor() {
        // Falls back to the correction background color when the theme sets no blink color.
        return keyboardCorrectionBlinkColor;
    }

    /**
     * With an on resource, a pressed key gets the KeyIcons symbol drawable in its pressed state
     * and an unpressed key gets the theme's on drawable. Without one, the symbol drawable gets the
     * opposite state: normal when pressed, pressed when not.
     */
    public final Drawable getKeyDrawableFor(AItypeKey key) {
        // get the on state icon for that key
        if (actionKeyOnResourceId != 0) {
            Drawable result;
            if (key.pressed) {
                result = KeyIcons.getSymbolIcon(this);
                result.setState(key.getPressedState());
            } else {
                result = themeContext.getResources().getDrawable(
                    actionKeyOnResourceId);
            }
            return result;
        } else {
            Drawable result;
            if (key.pressed) {
                result = KeyIcons.getSymbolIcon(this);
                result.setState(key.getNormalState());
            } else {
                result = KeyIcons.getSymbolIcon(this);
                result.setState(key.getPressedState());
            }
            return result;
        }
    }

    public final Drawable getHintBackground() {
        // Null while spacebarCorrectionBackground is 0, else the drawable from the theme's
        // resources.
        return spacebarCorrectionBackground != 0 ? themeContext.getResources().getDrawable(
            spacebarCorrectionBackground)
            : null;
    }

    public final void refreshColors() {
        // Rereads only the user colors. Theme values and derived fallbacks stay as the constructor
        // left them.
        loadColorsFromPreferences(this.appContext);

    }

    public final int getEmojiIconId() {
        return emojiIcon;
    }

    public final int getSmileyIconId() {
        return smileyIcon;
    }

    public final int getSmileyHintRightIcon() {
        return smileyHintRightIcon;
    }

    public final int getSmileyHintLeftIcon() {
        return smileyHintLeftIcon;
    }

    public final int getTopRowFirstIconId() {
        return topRowToggleAResourceId;
    }

    public final int getTopRowSecondIconId() {
        return topRowToggleBResourceId;
    }

    public final int getTopRowOtherIconId() {
        return topRowToggleCResourceId;
    }

    public final int getGingerButtonIcon() {
        return gingerButttonIcon;
    }

    public final void reloadBackground() {
        // Passes the stored background image preference to loadBackgroundBitmap using the app
        // context.
        loadBackgroundBitmap(appContext, AppPreferences.getKeyboardBackgroundDrawable());

    }

    public static boolean useDefaultIcons() {
        return false;
    }

    public static boolean useDefaultHintIcons() {
        return false;
    }

    public final int getHintSettingsIcon() {
        return settingsHintIcon;
    }

    public final int getHintUndoIcon() {
        return hintUndoIcon;
    }

    public final int getHintRedoIcon() {
        return hintRedoIcon;
    }

    public final int getHintRightIcon() {
        return hintRightIcon;
    }

    public final int getHintLeftIcon() {
        return hintLeftIcon;
    }

    public final int getHintUpIcon() {
        return hintUpIcon;
    }

    public final int getHintDownIcon() {
        return hintDownIcon;
    }

    public final Drawable getFunctionIconDrawable() {
        return KeyIcons.getFunctionIcon(this);
    }

    public final int getGlassBackground() {
        return glassBackground;
    }

    public final Drawable getActionDrawable() {
        return KeyIcons.getCancelIcon(this);
    }

    public final int getSecondaryButtonResId() {
        return leftButtonSearchIcon;
    }

    public final int getTextColor() {
        return glassTextColor;
    }

    public final Drawable getDoneIcon() {
        return KeyIcons.getDoneIcon(this);
    }

    public final boolean isPreviewBelow() {
        // True when bit 0x2000 of layoutEffects is set.
        return flag8192;
    }

    /**
     * Both sides are required, because preparePopupContainer picks one by touch position.
     */
    public final boolean isPopupSideAligned() {
        // Both ids must be nonzero, since preparePopupContainer may pick either side.
        return popupLayoutRightBackground != 0
                && popupLayoutLeftBackground != 0;
    }

    public final int getUpgradeButtonBackground() {
        return upgradeButtonBackGround;
    }

    public final int getPrimaryIconId() {
        return primaryIcon;
    }

    public final int getSecondaryIconId() {
        return secondaryIcon;
    }

    public final int getQuaternaryIconId() {
        return quaternaryIcon;
    }

    public final int getLabelIconId() {
        return labelIcon;
    }

    public final int getHintIconId() {
        return hintIcon;
    }

    public final int getCaseIconId() {
        return caseIcon;
    }

    public final int getFunctionIconId() {
        return functionIcon;
    }

    public final int getDoneIconId() {
        return doneIcon;
    }

    public final int getGoIconId() {
        return goIcon;
    }

    public final int getLanguageIconId() {
        return languageIcon;
    }

    public final int getMenuIconId() {
        return menuIcon;
    }

    public final int getEmojiKeyIconId() {
        return emojiKeyIcon;
    }

    public final int getSwipeIconId() {
        return swipeIcon;
    }

    public final int getSelectAllIconId() {
        return selectAllIcon;
    }

    public final int getHomeIconId() {
        return homeIcon;
    }

    public final int getBackIconId() {
        return backIcon;
    }

    public final int getTabKeyIconId() {
        return tabKeyIcon;
    }

    public final int getAltKeyIconId() {
        return altKeyIcon;
    }

    public final int getPunctIconId() {
        return punctIcon;
    }

    public final int getEllipsisIconId() {
        return ellipsisIcon;
    }

    public final int getCommaIconId() {
        return commaIcon;
    }

    public final int getPeriodIconId() {
        return periodIcon;
    }

    public final int getSlashIconId() {
        return slashIcon;
    }

    public final int getQuoteIconId() {
        return quoteIcon;
    }

    public final int getBracketIconId() {
        return bracketIcon;
    }

    public final int getDashIconId() {
        return dashIcon;
    }

    public final int getInsertIconId() {
        return insertIcon;
    }

    public final int getSelectAllHintIconId() {
        return selectAllHintIcon;
    }

    public final int getBackHintIconId() {
        return backHintIcon;
    }

    public final int getPeriodHintIconId() {
        return periodHintIcon;
    }

    public final int getSlashHintIconId() {
        return slashHintIcon;
    }

    public final int getSearchHintIconId() {
        return searchHintIcon;
    }

    public final int getEllipsisHintIconId() {
        return ellipsisHintIcon;
    }

    public final int getCommaHintIconId() {
        return commaHintIcon;
    }

    public final int getLanguageKeyPreview() {
        return languageKeyPreview;
    }

    public final int getCustomIconResId() {
        return customIconResId;
    }

    public final int getCancelIconId() {
        return closeIcon;
    }

    public final int getArrowIconId() {
        return hintArrowsIcon;
    }

    public final int getSearchKeyPreview() {
        return previewSearchIcon;
    }

    public final int getGoKeyPreview() {
        return previewReturnIcon;
    }

    public final int getTrailWidth() {
        // The trail width and height in whole pixels, from the truncated gesture trail widths or
        // the theme.
        return trailWidth;
    }

    public final int getTrailHeight() {
        return trailHeight;
    }

    public final int getTrailEndPercent() {
        return trailEndPercent;
    }

    public final int getTrailShadowPercent() {
        return trailShadowPercent;
    }

    public final int getTrailWidthScale() {
        // Returns the body ratio, 100 unless the theme sets gesturePreviewTrailBodyRatio.
        return gesturePreviewTrailBodyRatio;
    }

    public final int getTrailShadowScale() {
        // Returns the shadow ratio, 0 unless the theme sets gesturePreviewTrailShadowRatio.
        return gesturePreviewTrailShadowRatio;
    }

    public final Drawable getDividerBackground() {
        // Null while no divider id is set, else the drawable from the theme's resources.
        return candidateDivider != 0 ? themeContext.getResources().getDrawable(candidateDivider)
                : null;
    }

    public final Drawable getPopupBackground() {
        // Null while no spacebar popup background id is set.
        return spacebarPopupBackground != 0 ? themeContext.getResources().getDrawable(
                spacebarPopupBackground) : null;
    }

    public final Drawable getSpacebarDrawable() {
        return KeyIcons.getSpaceIcon(this, false);
    }

    public final Drawable getShiftDrawable() {
        return KeyIcons.getShiftIcon(this, false);
    }

    public final Typeface getPreviewTypeface() {
        // Uses the same typeface order as the key labels.
        return getEffectiveTypeface();
    }

    public final float getPreviewSmallTextSize() {
        // The preview text size unrounded, so it can differ from getPreviewTextSize by the dropped
        // fraction.
        return keyTextSize;
    }

    public final int getPreviewWidth() {
        // Truncates the key width, which is 0 unless the theme sets defaultKeyWidth.
        return (int) defaultKeyWidth;
    }

    public final int getPopupGap() {
        return (int) popupOffsetPx;
    }

    /**
     * The gaps around a key's content are the key padding sides, truncated to whole pixels.
     */
    public final int getGapLeft() {
        return (int) keyPadding.left;
    }

    public final int getGapTop() {
        return (int) keyPadding.top;
    }

    public final int getGapRight() {
        return (int) keyPadding.right;
    }

    public final int getGapBottom() {
        return (int) keyPadding.bottom;
    }

    public final RectF getLabelPadding() {
        // Returns the same live rect as getKeyPadding.
        return keyPadding;
    }

    public final float getKeyOffsetY() {
        // The vertical correction from keyboard_y_hysteresis_pad, the theme, or
        // setVerticalCorrection.
        return verticalCorrection;
    }

    public final float getTouchCorrectionY() {
        return keyHysteresisDistance;
    }

    /**
     * Labels drawn without a shadow glow with the shadow's radius and color instead.
     */
    public final float getGlowRadius() {
        return shadowRadius;
    }

    public final int getGlowColor() {
        return shadowColor;
    }

    public final boolean shouldShowPreview() {
        // Previews need both keyPreviewEnabled, which keeps its true initializer, and
        // showKeyPopups, which follows the user preference, the attribute and the popup setters.
        return keyPreviewEnabled && showKeyPopups;
    }

    public final boolean shouldUseLargePreview() {
        // Returns keyPreviewAnimated, which keeps its true initializer.
        return keyPreviewAnimated;
    }

    public final boolean showLabelIcon() {
        // True once the theme names a spacebar icon drawable.
        return spacebarIcon != 0;
    }

    /**
     * The user's switcher hint color, else the key hint color.
     */
    public final int getSwitcherHintColor() {
        return switcherKeyHintTextColorPref != 0 ? switcherKeyHintTextColorPref
                : getHintTextColor();
    }

    public final int getHintDelay() {
        // Returns the floating preview text linger timeout.
        return gestureFloatingPreviewTextLingerTimeout;
    }

    public final int getReleaseDelay() {
        // Returns the gesture recognition minimum time.
        return gestureRecognitionMinimumTime;
    }

    public final Locale getLocaleForLabels() {
        // The labels follow the app's configured locale, not the theme's.
        return appContext.getResources().getConfiguration().locale;
    }

    public final void updateKeyPadding(AItypeKey key, boolean pressed) {
        // Delegates to updateKeyLabelState, so it changes icon tint and alpha, not padding.
        updateKeyLabelState(key, pressed);
    }

    public final void setPopupEnabled(boolean enabled) {
        // Same effect as setPopupOn: both write showKeyPopups.
        showKeyPopups = enabled;
    }

    public final void setKeyboardName(String keyboardName) {
        this.keyboardName = keyboardName;
    }

    public final void setPopupKeyTextSize(float size) {
        // Replaces keyTextSize, which drives getPreviewTextSize and getPreviewSmallTextSize.
        keyTextSize = size;
    }

    public final void setKeyHeight(int keyHeightPx) {
        // Only stores the height; no getter in this class reads it.
        defaultKeyHeightPx = keyHeightPx;
    }

    /**
     * Rereads the user colors and the background image.
     */
    public final void reload() {
        // Colors are reread first, then the background image.
        refreshColors();
        reloadBackground();
    }

    public final boolean isSplitEnabled() {
        return splitMode;
    }

    public final void setSplitMode(boolean split) {
        splitMode = split;
    }

    public final void setSpaceUndoCorrection(boolean spaceUndoCorrection) {
        this.spaceUndoCorrection = spaceUndoCorrection;
    }

    /**
     * Icon style flags passed to KeyIcons: false reads theme icons from the theme's own context.
     */
    public static boolean isDarkTheme() {
        return false;
    }

    public static boolean getIconStyle() {
        return false;
    }

    public static boolean getDefaultStyle() {
        return false;
    }

    public static boolean getHintIconStyle() {
        return false;
    }

    public static boolean getCustomIconKey() {
        return false;
    }
}
