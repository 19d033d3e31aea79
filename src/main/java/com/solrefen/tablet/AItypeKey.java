/*
 * Extends the platform keyboard key with extra layout attributes read from XML, a single resolved
 * key code, float geometry, a precomputed hit rectangle and a content hash used for equality and
 * ordering. Every constructor fills fields from its source (an XML parser, another key or a
 * platform key) and then calls applyLocale, which derives keyCode, codes, the size factor, edge
 * booleans, hitArea and contentHash from those fields. Any later change to position, size, text or
 * codes needs another applyLocale call, through updateLocale, before hit tests, hashing and
 * comparison reflect it. The drawable-state helpers map sticky, on, modifier and pressed to shared
 * state arrays, and writeToParcel flattens the fields into a Bundle.
 */
package com.solrefen.tablet;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.solrefen.android.AItypeConstants;
import com.solrefen.android.ApiLevel;
import com.android.inputmethod.latin.KeyboardLayout;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

/**
 * Comparable is used raw, so compareTo casts its argument and throws ClassCastException for
 * anything that is not an AItypeKey.
 */
public class AItypeKey extends Keyboard.Key implements Parcelable, Serializable, Comparable {

    /**
     * Read from the layout. Values -1 (the default) and 0 make isVisibleInMode return true, and
     * any other value hides the key.
     */
    public int keySizeVisibleMode;
    public boolean previewEnabled = true;
    public boolean isRepeatableFunctionCode;
    public int alpha = 255;

    public String defaultKeyHint;
    public String alternateKeyHint;

    public String hintText;

    public boolean showHint = true;
    public boolean isUpperKey;
    public boolean isVisible = true;
    public int rowIndex;

    public CharSequence defaultPopupCharacters;
    public String alternateChar;
    public CharSequence alternatePopupChars;

    /**
     * Stays -12 when no function code is given, and isSpecialKey treats any other value as a
     * function key.
     */
    public int functionCode = -12;

    /**
     * Parsed from the keyHeightFactor attribute and left at 1 when that attribute is missing.
     */
    public float heightFactor = 1f;
    public String keyHint; // Hint text read from the layout's hintText attribute
    public int hintPreviewResId;
    public int iconResId;
    public int iconPreviewResId;
    /**
     * Kept beside the transient hintIcon so that writeToParcel can send the resource id instead of
     * the drawable.
     */
    private int hintIconResId;
    public transient Drawable hintIcon;
    public boolean isSwitcher;
    public boolean isHintOnTheLeftSide;

    public boolean isInteractive = true;

    public boolean isMarked;

    public boolean isFlagged;

    public int colorMask;

    public boolean isEditable;

    public boolean resizeIcon;

    public boolean hasColorMask = false;

    /** Dimmed: an action that has nothing to act on, like paste with an empty clipboard. */
    public boolean isAltVisible;
    /** The alternate character is shown instead of the label. */
    public boolean hintVisible;
    /** Key width relative to a standard key, and the size labels are scaled from; set by applyLocale. */
    public float keySizeFactor = 1f, labelSize;
    /** Output that replaces the key code: delete sends -149, else a one-character outputLabel. */
    public boolean hasSpecialOutput, outputsLabel;
    public String outputLabel;
    /** Keys that never show a pressed state. */
    public boolean pressDisabled;
    /** Display fields that KeySnapshot saves and restores. */
    public transient Drawable backgroundDrawable;
    public int iconWidth, iconHeight, keyIndex, flags;
    public String name, outputText;

    /**
     * Created by attachLocaleUpdater from this key's state at that moment. notifyLocaleChanged
     * does nothing while it is null.
     */
    private KeySnapshot localeUpdater;
    /**
     * Recomputed at the end of applyLocale. hashCode returns it and compareTo orders keys by it.
     */
    private int contentHash;

    /**
     * Touch rectangle set by applyLocale. It reaches keyGap to the left of x and one pixel past
     * the right side of the key.
     */
    public final transient RectF hitArea = new RectF();

    /**
     * Float copies of the platform size fields. Constructors set them and applyLocale replaces
     * non-positive values with the platform sizes.
     */
    public float keyWidth;
    public float keyHeight;
    public float keyGap;
    private boolean hasLeftEdge;
    private boolean hasRightEdge;
    private boolean hasTopEdge;
    private boolean hasBottomEdge;

    private int[] cachedDrawableState;

    public boolean isSpacer;

    /**
     * Single code derived in applyLocale from text or from codes[0]. Afterwards codes is replaced
     * by an array holding only this value.
     */
    public int keyCode;

    /**
     * Set only when keyCode is a lowercase letter; otherwise it keeps whatever value it had.
     */
    public String upperCaseLabel;

    public int rotation = 0;

    /**
     * Row of this key.
     */
    protected transient Keyboard.Row row;

    /**
     * Returns 0 only for pairs that isSameKey accepts. Any other pair is ordered by contentHash,
     * and a tie in the hashes yields -1.
     */
    @Override
    public int compareTo(Object another) {
        final AItypeKey other = (AItypeKey) another;
        if (isSameKey(other)) {
            return 0;
        }
        return this.contentHash > other.contentHash ? 1 : -1;
    }

    /**
     * These state arrays are returned as shared instances by the drawable-state methods, so
     * changing one would affect every key.
     */
    private static final int[] STATE_SINGLE = {
        android.R.attr.state_single
    };

    private static final int[] STATE_SINGLE_PRESSED = {
        android.R.attr.state_single, android.R.attr.state_pressed
    };

    private static final int[] STATE_CHECKABLE_CHECKED = {
        android.R.attr.state_checkable, android.R.attr.state_checked
    };

    private static final int[] STATE_PRESSED_CHECKED_CHECKABLE = {
        android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked
    };

    private static final int[] STATE_CHECKABLE = {
        android.R.attr.state_checkable
    };

    private static final int[] STATE_PRESSED_CHECKABLE = {
        android.R.attr.state_pressed, android.R.attr.state_checkable
    };

    private static final int[] EMPTY_STATE = new int[0];

    private static final int[] STATE_PRESSED = {
        android.R.attr.state_pressed
    };

    /**
     * Maps a bracket-like code to its counterpart in both directions. The static block below fills
     * it once.
     */
    private final static SparseIntArray PAIRED_CODES = new SparseIntArray();

    static {
        // registerPair stores both directions, so '(' (40) maps to ')' (41) and ')' maps back to
        // '('.
        registerPair('(', ')');
        registerPair('[', ']');
        registerPair('{', '}');
        registerPair('<', '>');
        registerPair('«', '»');
        registerPair('‹', '›');
        registerPair('≤', '≥');
        registerPair(-451, -449);
        registerPair(-449, -451);
        registerPair(-455, -460);
        registerPair(-460, -455);
    }

    private static void registerPair(int codeA, int codeB) {
        PAIRED_CODES.put(codeA, codeB);
        PAIRED_CODES.put(codeB, codeA);
    }

    /**
     * indexOfKey separates a missing code from a stored value. Unpaired codes come back unchanged,
     * so 'a' returns 'a'.
     */
    public static int getPairedCode(int code) {
        return PAIRED_CODES.indexOfKey(code) >= 0 ? PAIRED_CODES.get(code) : code;
    }

    /**
     * XML path: the super constructor parses the standard key attributes, this constructor then
     * reads extra attributes from the android and res-auto namespaces, and applyLocale(null)
     * derives the computed fields last.
     */
    private AItypeKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
        super(res, parent, x, y, parser);
        // Copies the platform int geometry into the float fields that applyLocale and the hit
        // tests use.
        this.x = x;
        this.y = y;
        this.keyWidth = width;
        this.keyHeight = height;
        this.keyGap = gap;

        // Each resource id defaults to 0, which the checks below read as "none".
        iconResId = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "keyIcon", 0);
        iconPreviewResId = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "iconPreview", 0);
        final int keyFunctionCodeResId = parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "keyFunctionCode", 0);
        hintPreviewResId = parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "hintPreview", 0);

        final int hintTextResId = parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "keyHintText", 0);
        final int hintTextIconResId = parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "hintIcon", 0);
        String keyHeightFactor = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "keyHeightFactor");

        isUpperKey = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isUpperKey", false);
        keyHint = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "hintText");
        alternateChar = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "alternateChar");

        isSwitcher = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isSwitcher", false);
        resizeIcon = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "resizeIcon", false);
        isEditable = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isEditable", false);
        previewEnabled = parser.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "previewEnabled", true);
        keySizeVisibleMode = parser.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "keySizeVisibleMode", -1);
        this.row = parent;
        // Whether the attribute is present decides hasColorMask; its value is then read again as a
        // color resource id.
        String colorMask = parser.getAttributeValue("http://schemas.android.com/apk/res-auto", "colorMask");
        hasColorMask = (colorMask != null);
        if (hasColorMask) {
            int colorMaskColor = parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "colorMask", 0);
            this.colorMask = res.getColor(colorMaskColor);
        }
        if (hintTextIconResId != 0) {
            hintIcon = res.getDrawable(hintTextIconResId);
        }
        // Stored even when it is 0, so that writeToParcel always has a value to send.
        hintIconResId = hintTextIconResId;

        if (0 != hintTextResId) {
            hintText = res.getString(hintTextResId);
        }

        /* Default to -12 when the key has no functionCode attribute. */
        functionCode = -12;

        if (0 != keyFunctionCodeResId) {
            functionCode = res.getInteger(keyFunctionCodeResId);
        }

        if (popupCharacters != null && popupCharacters.length() == 0) {
            // No popup keyboard when popupCharacters is empty
            popupResId = 0;
        }
        // Float.valueOf throws NumberFormatException if the attribute text is not a number.
        if (keyHeightFactor != null && keyHeightFactor != "") {
            heightFactor = Float.valueOf(keyHeightFactor);
        }
        // When the layout gives no popup characters, alternateChar becomes the popup content. This
        // happens before defaultPopupCharacters is captured, so the default hint can be derived
        // from it.
        if (popupCharacters == null && alternateChar != null) {
            popupCharacters = alternateChar;
        }
        defaultPopupCharacters = popupCharacters;

        // Must run after defaultPopupCharacters is set, because computeDefaultKeyHint falls back
        // to it.
        defaultKeyHint = computeDefaultKeyHint();

        isVisible = isVisibleInMode();

        applyLocale(null);
    }

    /**
     * Builds a key for another row from an existing key's attributes. x and y are not copied here;
     * the (AItypeKey, Locale) constructor copies them afterwards and applies the locale again.
     */
    public AItypeKey(Keyboard.Row parent, AItypeKey source, Locale locale) {
        super(parent);
        showHint = source.showHint;
        rotation = source.rotation;
        previewEnabled = source.previewEnabled;
        defaultKeyHint = source.defaultKeyHint;
        alternateKeyHint = source.alternateKeyHint;
        keySizeVisibleMode = source.keySizeVisibleMode;
        defaultPopupCharacters = source.defaultPopupCharacters;
        isRepeatableFunctionCode = source.isRepeatableFunctionCode;
        hintPreviewResId = source.hintPreviewResId;
        resizeIcon = source.resizeIcon;
        modifier = source.modifier;
        isEditable = source.isEditable;
        alternateChar = source.alternateChar;
        alternatePopupChars = source.alternatePopupChars;
        rowIndex = source.rowIndex;
        // The array reference is shared at first, but applyLocale replaces codes with a new array,
        // so the two keys do not stay linked.
        codes = source.codes;
        hasColorMask = source.hasColorMask;
        colorMask = source.colorMask;
        edgeFlags = source.edgeFlags;
        functionCode = source.functionCode;
        keyGap = source.keyGap;
        keyWidth = source.keyWidth;
        keyHeight = source.keyHeight;
        hintIcon = source.hintIcon;
        hintText = source.hintText;
        icon = source.icon;
        iconPreview = source.iconPreview;
        keyHint = source.keyHint;
        label = source.label;
        on = source.on;
        keyCode = source.keyCode;
        popupCharacters = source.popupCharacters;
        popupResId = source.popupResId;
        pressed = source.pressed;
        repeatable = source.repeatable;
        sticky = source.sticky;
        text = source.text;

        row = parent;
        isUpperKey = source.isUpperKey;
        heightFactor = source.heightFactor;
        isSwitcher = source.isSwitcher;
        isHintOnTheLeftSide = source.isHintOnTheLeftSide;
        // Recomputed from the copied mode rather than copied from the source key.
        isVisible = isVisibleInMode();

        applyLocale(locale);
    }

    /**
     * Minimal key built from the row's defaults. popupCharacters and keyHint are still unset here,
     * so defaultKeyHint comes out null and applyLocale takes the size from the platform width and
     * height.
     */
    public AItypeKey(Keyboard.Row row, Locale locale) {
        super(row);
        this.row = row;
        defaultPopupCharacters = popupCharacters;
        defaultKeyHint = computeDefaultKeyHint();
        keySizeVisibleMode = -1;
        isUpperKey = false;
        isEditable = false;
        applyLocale(locale);
    }

    /**
     * Wraps a platform key. A width or height of zero or less falls back to the layout's key size,
     * and the width is scaled by getScaleFactor.
     */
    public AItypeKey(KeyboardLayout keyboard, Keyboard.Row row, Keyboard.Key systemKey, Locale locale) {
        super(row);
        x = systemKey.x;
        y = systemKey.y;
        keySizeVisibleMode = -1;

        modifier = systemKey.modifier;
        codes = systemKey.codes;
        edgeFlags = systemKey.edgeFlags;
        keyGap = systemKey.gap;
        keyWidth = (systemKey.width > 0) ? systemKey.width : (float) (keyboard.getKeyWidthPx() * keyboard.getScaleFactor());
        keyHeight = (systemKey.height > 0) ? systemKey.height : keyboard.getKeyHeight();
        icon = systemKey.icon;
        iconPreview = systemKey.iconPreview;
        label = systemKey.label;
        on = systemKey.on;
        popupCharacters = systemKey.popupCharacters;
        popupResId = systemKey.popupResId;
        pressed = systemKey.pressed;
        repeatable = systemKey.repeatable;
        sticky = systemKey.sticky;
        text = systemKey.text;

        this.row = row;
        isUpperKey = false;
        isEditable = false;
        defaultPopupCharacters = systemKey.popupCharacters;
        defaultKeyHint = computeDefaultKeyHint();
        applyLocale(locale);
    }

    /**
     * Delegates to the XML constructor, which already calls applyLocale(null), and then calls
     * applyLocale(null) once more.
     */
    public AItypeKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser, byte shift) {
        this(res, parent, x, y, parser);
        applyLocale((Locale) null);
    }

    /**
     * Copies position and float size after the row-based copy, then runs applyLocale again so that
     * hitArea and contentHash use the copied x and y.
     */
    public AItypeKey(final AItypeKey src, Locale locale) {
        this(src.row, src, locale);
        x = src.x;
        y = src.y;
        keyWidth = src.keyWidth;
        keyHeight = src.keyHeight;
        keyGap = src.keyGap;
        applyLocale(locale);
    }

    /**
     * A non-empty keyHint wins. Otherwise, if the last popup character is a digit it is used, else
     * the first popup character is used. For example, "éè1" gives "1" and "éè" gives "é". With
     * neither source, keyHint itself is returned, which may be null or empty.
     */
    private String computeDefaultKeyHint() {
        String result = keyHint;
        if (keyHint != null && keyHint.length() > 0) {
            result = keyHint;
        } else if (defaultPopupCharacters != null && defaultPopupCharacters.length() > 0) {
            final char lastChar = defaultPopupCharacters.charAt(defaultPopupCharacters.length() - 1);
            if (Character.isDigit(lastChar)) {
                result = String.valueOf(lastChar);
            } else {
                result = String.valueOf(defaultPopupCharacters.charAt(0));
            }
        }
        return result;
    }

    /**
     * Recomputes every derived field from the current text, codes, size and edge flags. The locale
     * only affects upperCaseLabel, and ApiLevel.DEFAULT_LOCALE is used when it is null.
     */
    protected final void applyLocale(final Locale locale) {
        cachedDrawableState = null;
        // text takes precedence over codes. A one-character text maps to that character's code,
        // and longer text maps to -3.
        if (text != null) {
            if ("\n" == text) {
                keyCode = 0x0a;
            } else if (text.length() == 1) {
                keyCode = text.charAt(0);
            } else {
                // multi chars key
                keyCode = -3;
            }
        } else {
            // With no text, the first entry of codes is used. If codes is null or empty, keyCode
            // keeps its previous value.
            if (codes != null && codes.length > 0) {
                keyCode = codes[0];

                // This overrides any alternateChar that the layout supplied.
                if (keyCode == -5) {
                    alternateChar = "Del";
                }
            }

            // For example, keyCode 'q' gives upperCaseLabel "Q". The locale matters for letters
            // whose upper case differs by language, such as 'i' in Turkish.
            if (Character.isLetter((char) keyCode) && Character.isLowerCase((char) keyCode)) {
                upperCaseLabel = String.valueOf((char) keyCode).toUpperCase(locale != null ? locale : ApiLevel.DEFAULT_LOCALE);
            }
        }

        // Normalize the codes array to the single resolved key code
        codes = new int[] {
            keyCode
        };

        // Non-positive float sizes fall back to the platform width and height. For example,
        // keyWidth 0 with width 96 gives 96.
        final float totalWidth = keyWidth > 0 ? keyWidth : width;
        final float totalHeight = keyHeight > 0 ? keyHeight : height;

        keyWidth = totalWidth;
        keyHeight = totalHeight;
        labelSize = totalHeight;
        // Width relative to the row default; for example, 144 over 96 gives 1.5. The value is 1
        // when there is no row or the row's default width is not positive.
        keySizeFactor = row != null && row.defaultWidth > 0 ? totalWidth / row.defaultWidth : 1f;

        // Cached for containsPoint, isRightEdge and isBottomEdge, and also folded into
        // contentHash.
        hasLeftEdge = (edgeFlags & Keyboard.EDGE_LEFT) > 0;
        hasRightEdge = (edgeFlags & Keyboard.EDGE_RIGHT) > 0;
        hasTopEdge = (edgeFlags & Keyboard.EDGE_TOP) > 0;
        hasBottomEdge = (edgeFlags & Keyboard.EDGE_BOTTOM) > 0;

        // For example, x 100, keyGap 4, width 96, y 0 and height 60 give the rectangle [96, 0,
        // 197, 60].
        hitArea.set(x - keyGap, y, x + totalWidth + 1, y + totalHeight);

        // Only these four function codes make isRepeatableFunction return true.
        isRepeatableFunctionCode = -456 == functionCode || -452 == functionCode
            || -454 == functionCode || -450 == functionCode;

        // Computed last so that it includes the normalized sizes and edge booleans.
        contentHash = Arrays.hashCode(new Object[] {
            x, y, keyWidth, keyHeight, keyCode, label, hintText, isSwitcher, edgeFlags, text, isUpperKey, modifier, hasLeftEdge, hasRightEdge,
                hasTopEdge, hasBottomEdge
        });
    }

    @Override
    public void onReleased(boolean inside) {
        pressed = false;
    }

    @Override
    public int[] getCurrentDrawableState() {
        int[] result = EMPTY_STATE;
        if (sticky) {
            result = pressed ? (on ? STATE_PRESSED_CHECKED_CHECKABLE : STATE_PRESSED_CHECKABLE) : (on ? STATE_CHECKABLE_CHECKED : STATE_CHECKABLE);
        } else {
            if (modifier) {
                result = pressed ? STATE_SINGLE_PRESSED : STATE_SINGLE;
            } else if (pressed) {
                result = STATE_PRESSED;
            } else {
                result = EMPTY_STATE;
            }
        }
        return result;

    }

    @Override
    public int squaredDistanceFrom(int x, int y) {
        int result = Integer.MAX_VALUE;
        if (isVisible) {
            final int verticalGap = row.verticalGap;
            result = (int) ((this.x + keyWidth / 2 - x) * (this.x + keyWidth / 2 - x) + (this.y + ((int) keyHeight + verticalGap) / 2 - y)
                * (this.y + ((int) keyHeight + verticalGap) / 2 - y));
        }
        return result;
    }

    @Override
    public String toString() {
        return "AItypeKey [ label=" + label + ", rowIndex=" + rowIndex + ", isVisible=" + isVisible + ", isModifier=" + modifier + ", isSwitcher="
            + isSwitcher + ", isSticky=" + sticky + ", isUpperKey=" + isUpperKey + ", height=" + keyHeight + ", width=" + keyWidth + ", x=" + x + ", y=" + y
            + ", sizeMode=" + keySizeVisibleMode + ", altrChar=" + alternateChar + ", functionCode=" + functionCode + ", hintText=" + hintText
            + ", keyHint=" + keyHint + ", heightFactor=" + heightFactor + ", codes=" + Arrays.toString(codes) + ", edgeFlags=" + edgeFlags + "]\n";
    }

    /**
     * Returns true if x,y is within the hit area of this key.
     */
    public final boolean containsPoint(int x, int y) {
        // A touch to the right of a right-edge key, or to the left of a left-edge key's gap, is
        // moved to the key's centre x so only y decides. This lets outer keys catch touches beyond
        // their rectangle.
        if (hasRightEdge && x > this.x + keyWidth) {
            x = (int) (this.x + keyWidth / 2);
        } else if (hasLeftEdge && x < this.x - keyGap) {
            x = (int) (this.x + keyWidth / 2);
        }

        return hitArea.contains(x, y);
    }

    /**
     * Returns the squared distance from the point to the nearest point of this key's bounds.
     * 
     * @param x the x-coordinate of a point.
     * @param y the y-coordinate of a point.
     * @return the squared distance, or 0 if the point lies within the key's bounds.
     */
    public final int squaredDistanceToEdge(int x, int y) {
        // Clamps the point into the rectangle, with sizes truncated to int. For example, a key at
        // (100, 0) sized 96x60 and the point (210, 70) give the nearest point (196, 60) and
        // 14²+10² = 296.
        final int left = this.x;
        final int right = left + (int) keyWidth;
        final int top = this.y;
        final int bottom = top + (int) keyHeight;
        final int edgeX = x < left ? left : (x > right ? right : x);
        final int edgeY = y < top ? top : (y > bottom ? bottom : y);
        final int dx = x - edgeX, dy = y - edgeY;
        return dx * dx + dy * dy;
    }

    public final boolean isVisible() {
        return isVisible;
    }

    public final void release() {
        pressed = false;
    }

    public final boolean isShift() {
        return Keyboard.KEYCODE_SHIFT == keyCode;
    }

    public final boolean isShiftOrCaps() {
        // Also true for the mode-change key code, not only for shift.
        return Keyboard.KEYCODE_SHIFT == keyCode || Keyboard.KEYCODE_MODE_CHANGE == keyCode;
    }

    public final boolean isModifier() {
        return modifier;
    }

    public final boolean isRepeatable() {
        return repeatable;
    }

    public final CharSequence getText() {
        return text;
    }

    @Override
    public void onPressed() {
        super.onPressed();
        pressed = true;
    }

    public static boolean alwaysVisible() {
        return true;
    }

    /**
     * Labels and hints are compared by content, but popupCharacters and text are compared by
     * reference.
     */
    private boolean isSameKey(final AItypeKey other) {
        return this == other || ((other.x == this.x) && (other.y == this.y) && (other.keyWidth == this.keyWidth) && (other.keyHeight == this.keyHeight)
            && (other.keyCode == this.keyCode) && TextUtils.equals(other.label, this.label) && TextUtils.equals(other.keyHint, this.keyHint)
            && other.popupCharacters == this.popupCharacters && other.edgeFlags == this.edgeFlags && other.text == this.text);
    }

    @Override
    public int hashCode() {
        // The value is cached by applyLocale, so it changes only when applyLocale runs.
        return contentHash;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AItypeKey && isSameKey((AItypeKey) obj);
    }

    public final boolean isRightEdge() {
        return hasRightEdge;
    }

    /**
     * Public entry to applyLocale. Call it after changing size, position, codes or text.
     */
    public final void updateLocale(final Locale locale) {
        applyLocale(locale);
    }

    public final boolean isBottomEdge() {
        return hasBottomEdge;
    }

    public final boolean isVisibleInMode() {
        return (-1 == this.keySizeVisibleMode) || (0 == this.keySizeVisibleMode);
    }

    /**
     * Gives the pressed-look state whatever the pressed flag is. getNormalState is the unpressed
     * counterpart.
     */
    public final int[] getPressedState() {
        return sticky ? (on ? STATE_PRESSED_CHECKED_CHECKABLE : STATE_PRESSED_CHECKABLE) : (modifier ? STATE_SINGLE_PRESSED : STATE_PRESSED);
    }

    /**
     * @see Keyboard.Key#getCurrentDrawableState();
     */
    public final int[] getNormalState() {
        return sticky ? (on ? STATE_CHECKABLE_CHECKED : STATE_CHECKABLE) : (modifier ? STATE_SINGLE : EMPTY_STATE);
    }

    /**
     * @return True if the key has a function code or exactly one popup character
     */
    public final boolean isSpecialKey() {
        // && binds tighter than ||, so a function code other than -12 is enough on its own.
        return -12 != functionCode || !TextUtils.isEmpty(popupCharacters) && popupCharacters.length() == 1;
    }

    public final boolean isRepeatableFunction() {
        return isRepeatableFunctionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All fields go into a single Bundle. CharSequences become Strings, and drawables and the row
     * are left out; icons travel only as resource ids. A reader must use the same key names, such
     * as "mCode" for keyCode and "gap" for keyGap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();

        bundle.putBoolean("showHint", showHint);
        bundle.putInt("rotation", rotation);
        bundle.putBoolean("previewEnabled", previewEnabled);
        bundle.putString("defaultKeyHint", defaultKeyHint);
        bundle.putString("alternateKeyHint", alternateKeyHint);
        bundle.putInt("keySizeVisibleMode", keySizeVisibleMode);
        bundle.putBoolean("isRepeatableFunctionCode", isRepeatableFunctionCode);
        bundle.putInt("hintPreviewResourceId", hintPreviewResId);
        bundle.putBoolean("resizeIcon", resizeIcon);
        bundle.putBoolean("modifier", modifier);
        bundle.putBoolean("isEditable", isEditable);
        bundle.putString("alternateChar", alternateChar);
        bundle.putInt("rowIndex", rowIndex);
        bundle.putIntArray("codes", codes);
        bundle.putBoolean("hasColorMask", hasColorMask);
        bundle.putInt("colorMask", colorMask);
        bundle.putInt("edgeFlags", edgeFlags);
        bundle.putInt("functionCode", functionCode);

        bundle.putFloat("gap", keyGap);
        bundle.putFloat("width", keyWidth);
        bundle.putFloat("height", keyHeight);
        bundle.putInt("hintIconResId", hintIconResId);
        bundle.putString("hintText", hintText);
        bundle.putString("keyHint", keyHint);

        bundle.putBoolean("on", on);
        bundle.putInt("mCode", keyCode);
        bundle.putInt("popupResId", popupResId);
        bundle.putBoolean("repeatable", repeatable);
        bundle.putBoolean("sticky", sticky);
        bundle.putBoolean("isUpperKey", isUpperKey);
        bundle.putFloat("keyHeightFactor", heightFactor);
        bundle.putBoolean("isSwitcher", isSwitcher);
        bundle.putBoolean("isHintOnTheLeftSide", isHintOnTheLeftSide);
        bundle.putBoolean("isVisible", isVisible);
        bundle.putInt("iconPreviewResourceId", iconPreviewResId);
        bundle.putInt("iconResourceId", iconResId);

        bundle.putString("defaultPopupCharacters", null == defaultPopupCharacters ? null : defaultPopupCharacters.toString());

        bundle.putString("alternatePopupChars", null == alternatePopupChars ? null : alternatePopupChars.toString());

        bundle.putString("label", null == label ? null : label.toString());

        bundle.putString("popupCharacters", null == popupCharacters ? null : popupCharacters.toString());

        bundle.putString("text", null == text ? null : text.toString());

        dest.writeBundle(bundle);
    }

    /**
     * Static check against the four AItypeConstants function key codes. It does not look at any
     * key's functionCode.
     */
    static public boolean isFunctionKeyCode(int keyCode) {
        return (keyCode == AItypeConstants.FIRST_FUNCTION_KEY_CODE || keyCode == AItypeConstants.SECOND_FUNCTION_KEY_CODE
            || keyCode == AItypeConstants.THIRD_FUNCTION_KEY_CODE || keyCode == AItypeConstants.FOURTH_FUNCTION_KEY_CODE);
    }

    /**
     * Takes a KeySnapshot of this key now. Later notifyLocaleChanged calls apply that snapshot
     * together with the new locale.
     */
    public final void attachLocaleUpdater() {
        localeUpdater = new KeySnapshot(this);
    }

    public final boolean hasLocaleUpdater() {
        return localeUpdater != null;
    }

    /**
     * Without an earlier attachLocaleUpdater call this does nothing.
     */
    public final void notifyLocaleChanged(Locale locale) {
        if (localeUpdater != null) {
            localeUpdater.applyTo(this, locale);
        }
    }
}
