/*
 * Wraps the platform Keyboard with its own key list, row layout and key-state handling for an
 * input method. Keys come either from the platform's XML parse or from parseKeys, pass through
 * createKeyFromXml, which records the enter, space, mic, delete, mode and action keys plus
 * modifier, sticky and repeat keys, and are then copied into keyList by setupLayout. layoutRows
 * and layoutRowsWithHeight assign positions and edges, and setDimensions hands the result to
 * KeyboardData. Later calls rewrite particular keys in place: editor options reshape the action
 * and shortcut keys, shift calls swap sticky-key icons, a top row of number, arrow or symbol keys
 * is inserted at the head of keyList and removed from other keys' popups, and the space key
 * carries a swipe preview drawable.
 */
package com.android.inputmethod.latin;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import com.solrefen.android.AItypeConstants;
import com.solrefen.android.ColorRes;
import com.solrefen.android.DimenRes;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.StringIds;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.touch.KeyboardData;
import com.solrefen.android.touch.KeyboardStyle;
import com.solrefen.keyboard.keys.KeyFactory;
import com.solrefen.keyboard.keys.KeyIcons;
import com.solrefen.keyboard.keys.KeyRowLayout;
import com.solrefen.tablet.AItypeKey;
import com.solrefen.tablet.KeyRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Besides the platform fields, holds keyList, which replaces the platform key list once
 * setupLayout has run, and direct references to role keys so later updates can rewrite them
 * without searching.
 */
public class KeyboardLayout extends Keyboard {
    /** Shift states. */
    private static final int SHIFT_OFF = 0;
    private static final int SHIFT_ON = 1;
    private static final int SHIFT_LOCKED = 2;
    /** String tag for debug logging. */
    private static final String TAG = "A.I.type";

    /**
     * Static, so every setupLayout call overwrites the value seen by all instances; it is read
     * from the key_padding dimension.
     */
    protected static int sKEY_PADDING;
    /** Multiplier of the larger key dimension that gives the touch radius. */
    private static float sizeFactor = 2.0f;
    private int extraOffset;
    /**
     * Horizontal drag on the space key, set by setSwipeOffset and compared against half the space
     * key width in getSwipeDirection.
     */
    private int swipeOffset;
    /**
     * Locale set installed by applyTheme; until then it is null, and getSwipeDirection and
     * hasMoreLayouts treat null as having no other layouts.
     */
    private StringNormalizer subtypeInfo;
    private boolean isPreviewEnabled;
    private boolean isSpaceIconMode;
    /**
     * Derived from the mode resource id in setModeId; most shift, sticky and action-key code does
     * nothing unless this is true.
     */
    private boolean isAlphabetic;
    /**
     * Label restored onto the action key when updateIconPreview is not drawing a composite icon;
     * first taken from the mode-change key's XML label.
     */
    private CharSequence defaultLabel;
    private boolean isNumeric;
    private int modeId;
    /**
     * Shortcuts key rewritten by updateEnterAndPunctuation; in alphabetic layouts it comes from
     * KeyRowLayout.getShortcutsKey.
     */
    AItypeKey punctuationKey;
    /**
     * Base key height in pixels as a float; 0 means unset, in which case setupLayout and
     * getKeyHeight fall back to the screen keyboard height.
     */
    private float keyHeight;
    /**
     * Flags of the last layoutRows call, reused by later relayouts; 5 right-aligns rows and 3
     * stops the last modifier key from stretching.
     */
    private int layoutFlags;
    private boolean isSplit;
    private boolean isWideLayout;
    private boolean isFloating;
    private boolean isKoreanMode;
    private AItypeKey primaryLangKey;
    private boolean capsLock;
    private boolean isFullscreen;
    private boolean isUrlField;
    /**
     * True when the last shortcuts update put a domain label on the key, whose text depends on
     * isUrlField; setUrlField re-applies the update only in that case.
     */
    private boolean hasPopupUpdate;
    private AItypeKey localeKey;
    private KeyboardData keyboardData;
    private KeyRowLayout mKeyboardBuilder;
    private LanguageSwipeDrawable previewDrawable;
    /** Keys checked by {@link KeyCodeUtils#isModifierKey}. */
    private List<AItypeKey> specialKeys;
    private EditorInfo editorInfo;
    private boolean useArabicComma;
    private AItypeKey dotComKey;
    private AItypeKey urlKey;
    /**
     * Set by layoutRows from the builder's language flag; while true, hasMoreLayouts reports
     * false.
     */
    private boolean hasPendingBuild;
    protected List<AItypeKey> stickyKeys;
    protected List<AItypeKey> topRowKeys;
    /**
     * Stays null during the platform constructor; getKeys returns it once setupLayout has created
     * it, and it is a LinkedList so top-row keys can be added at its head.
     */
    protected LinkedList<Key> keyList;
    /** Total height required to display all rows. */
    protected int totalHeight;
    /**
     * Width of the widest row after layoutRows, capped at screenWidth; layoutRowsWithHeight keeps
     * it unchanged.
     */
    protected float minWidth;
    protected AItypeKey modeKey;
    /**
     * Filled from settings.getSpacebarFeedbackTextColor() and passed to the preview drawable both
     * as a constructor argument and as its text colour.
     */
    protected int keyIconSize;
    /**
     * Keys whose isSpecialKey() is true, collected lazily by createKeyFromXml.
     */
    public ArrayList<AItypeKey> repeatKeys;
    /** Whether the space key shows the language swipe preview. */
    protected boolean previewShown;
    protected KeyboardTheme2 settings;
    protected int lastInputType;
    protected int inputMode;
    /** Touch radius in pixels squared. */
    private int touchRadius;
    private AItypeKey enterKey;
    private AItypeKey deleteKey;
    private AItypeKey micKey;
    private AItypeKey spaceKey;
    private AItypeKey actionKey;
    /**
     * Cache for findKeyByCode keyed by key code; a miss is stored as a null value so later lookups
     * for that code skip the scan.
     */
    private final SparseArray<AItypeKey> mKeyCache = new SparseArray<>();
    /**
     * One of SHIFT_OFF, SHIFT_ON or SHIFT_LOCKED; only alphabetic layouts change it.
     */
    private int shiftState = SHIFT_OFF;
    /**
     * Width modifier of the last layoutRows call; a non-positive modifier is stored as 1.0.
     */
    private double scaleFactor = 1.0;
    /** Whether the top row is visible. */
    protected boolean suggestionsOn = true;
    /**
     * Null until buildTopRowKeys first runs; switchTopRowModeWithKeys rebuilds the top row when
     * this is null.
     */
    protected TopRowMode topRowMode = null;
    /** Single-character labels of the visible top row keys. */
    protected ArrayList<Character> modeLabelChars = new ArrayList<>();
    /** Vertical gap before any change, for later restore. */
    private int originalVerticalGap = -1;
    /** Keyboard context. */
    private final Context context;
    protected final Locale locale;
    private final Resources resources;
    /**
     * Starts at 100 and is multiplied by each layoutRows width modifier, so it compounds: two
     * relayouts at 0.9 leave it at 81, and getKeyWidthScale returns 0.81.
     */
    private float keyWidthPercent;
    /** Width of the screen available to fit the keyboard. */
    private final int screenWidth;
    /**
     * When true, setupLayout copies keys unchanged, skips the bottom-edge filter and the
     * KeyRowLayout build, and labels the action key.
     */
    protected boolean useXmlLayout;

    /**
     * The platform constructor parses the XML and calls the overridden createKeyFromXml before
     * this class's field initialisers run, which is why that method creates specialKeys,
     * stickyKeys and repeatKeys lazily.
     */
    public KeyboardLayout(Context context, int xmlLayoutResId, Locale locale,
            boolean showTopRow, KeyboardTheme2 theme) {
        super(context, xmlLayoutResId, 0);
        // Must run before setupLayout, which branches on the isAlphabetic and isNumeric flags set
        // here.
        setModeId(xmlLayoutResId);
        this.context = context;
        Resources resources = context.getResources();
        this.locale = locale;
        this.resources = resources;

        // Width percentage must be 100 before the first layout, since layoutRows multiplies it.
        keyWidthPercent = 100f;
        screenWidth = GraphicKeyboardUtils.getDisplayMetrics2(this.context).widthPixels;

        // Uses the platform-parsed keys; keyList is still null here, so super.getKeys() is the
        // only source.
        setupLayout(context, this.resources, super.getKeys(), showTopRow, theme);
    }

    /**
     * Builds a keyboard from the keys of the given XML layout.
     */
    public KeyboardLayout(Context context, Resources resources, int xmlLayoutResId,
            KeyboardTheme2 theme, boolean floatingRow) {
        // Runs the full first construction on the popup_at layout with no locale, so the
        // locale-dependent flags come out false; the layout below then replaces that key list.
        this(context, AItypeConstants.popup_at, null, false, theme);
        useXmlLayout = true;
        // The requested XML is parsed with this class's own parser, so floatingRow can insert
        // extra keys; createKeyFromXml runs again for each key and updates the role key
        // references.
        LinkedList<Key> keys = parseKeys(resources, resources.getXml(xmlLayoutResId), floatingRow);
        // Second setupLayout pass with useXmlLayout set: the parsed keys are copied as they are
        // and actionKey gets its label, so actionKey must already be set by a mode-change key from
        // one of the two parses.
        setupLayout(context, context.getResources(), keys, false, theme);
    }

    @Override
    public List<Key> getKeys() {
        // Before setupLayout has run, the platform list is returned instead, which is what the
        // constructor passes in.
        if (keyList != null) {
            return keyList;
        }
        return super.getKeys();
    }

    /**
     * Can be called again through refreshLayout, so every step either recreates its state or
     * guards with a null or negative check.
     */
    private void setupLayout(Context context, Resources resources, List<Key> keys,
            boolean showTopRow, KeyboardTheme2 settings) {
        // Comma style and Korean mode start from the constructor locale; applyTheme later
        // recomputes both from the primary subtype locale.
        useArabicComma = isArabicLocale(locale);
        isKoreanMode = isKoreanLocale(locale);

        if (stickyKeys == null) {
            stickyKeys = new ArrayList<>();
        }

        // The fallback theme is only stored; the gap and keyIconSize steps below test the settings
        // parameter, so they are skipped when no theme was passed.
        if (settings == null) {
            this.settings = new KeyboardTheme2(context, context, null);
        } else {
            this.settings = settings;
        }

        // A non-negative theme gap is applied without relayout, since layoutKeys runs further
        // down; setVerticalGapAndRelayout records the XML gap first.
        if (settings != null && settings.getVerticalGapSetting() >= 0) {
            setVerticalGapAndRelayout(settings.getVerticalGapSetting(), false);
        }

        if (settings != null) {
            keyIconSize = settings.getSpacebarFeedbackTextColor();
        }

        if (specialKeys == null) {
            specialKeys = new ArrayList<>();
        }

        sKEY_PADDING = resources.getDimensionPixelOffset(DimenRes.key_padding);
        this.isFullscreen = showTopRow;
        // A gap of zero or less is raised to 1 pixel before being recorded as the original gap.
        if (getVerticalGap() <= 0) {
            setVerticalGap(1);
        }
        if (originalVerticalGap < 0) {
            originalVerticalGap = getVerticalGap();
        }
        // A fresh list is assigned before copying, so when refreshLayout passes the current
        // keyList it is copied from the old list rather than from itself.
        keyList = new LinkedList<>();

        if (useXmlLayout) {
            keyList.addAll(keys);
        } else if (isAlphabetic) {
            for (Key key : keys) {
                if (!((AItypeKey) key).isBottomEdge()) {
                    keyList.add(key);
                }
            }
            mKeyboardBuilder = new KeyRowLayout();
            mKeyboardBuilder.buildKeys(context, this, keyList, this.settings);

            micKey = mKeyboardBuilder.getMicKey();
            enterKey = mKeyboardBuilder.getRightKey();
            spaceKey = mKeyboardBuilder.getSpaceKey();
            punctuationKey = mKeyboardBuilder.getShortcutsKey();
            primaryLangKey = mKeyboardBuilder.getEditingKey();
            localeKey = mKeyboardBuilder.getLangKey();
            urlKey = mKeyboardBuilder.getSmileyKey();
            // The toggle key is only used as dotComKey when the builder produced no mic key.
            if (micKey == null) {
                dotComKey = mKeyboardBuilder.getToggleKey();
            }
        } else {
            keyList.addAll(keys);
        }

        // Example: with keyHeight still 0 the screen keyboard height is used; after
        // setKeyHeightPx(120.5f) the layout uses 120.5.
        float heightOverride =
                (keyHeight == 0) ? GraphicKeyboardUtils.getKeyboardHeight(this.context) : keyHeight;
        // Flags 119 are neither 5 nor 3, so rows start at x 0 and the last modifier key of a row
        // is stretched to the full width.
        layoutKeys(keyList, 119, heightOverride);
        if (useXmlLayout) {
            actionKey.label = context.getResources().getString(StringIds.label_action_key);
            defaultLabel = actionKey.label;
        }
        // Passing no clipboard manager leaves the clipboard test to EditActionHandler.
        updateClipboardKeys(null);
        // Squared radius so callers can compare against squared distances; with key width 90 and
        // height 120 this is (120 × 2)² = 57600.
        touchRadius = (int) (Math.max(getKeyWidth(), getKeyHeight()) * sizeFactor);
        touchRadius *= touchRadius;
        // Numeric layouts start with caps lock labels off on their sticky keys.
        if (isNumeric) {
            setCapsLockLabels(false);
        }
    }

    /**
     * Loads the keys of a keyboard XML file.
     *
     * @param resources Resource handler for parsing keyboard XML.
     * @param keyboardXml Keyboard (layout) XML file descriptor.
     * @param floatingRow Whether to add an extra key after each mode change key.
     */
    private LinkedList<Key> parseKeys(Resources resources, XmlResourceParser keyboardXml,
            boolean floatingRow) {
        // Keys seen before any Row tag get a null row; a new Row tag replaces the row for the keys
        // that follow it.
        Row currentRow = null;
        // The factory is created with the current settings, which in the second constructor were
        // set by the first setupLayout pass.
        KeyFactory keyFactory = new KeyFactory(this, settings);
        LinkedList<Key> keys = new LinkedList<>();

        int event;
        try {
            // Only start tags matter; end tags and text events are skipped, and nesting is not
            // checked.
            while ((event = keyboardXml.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String tag = keyboardXml.getName();
                    if ("Row".equals(tag)) {
                        currentRow = createRowFromXml(resources, keyboardXml);
                    } else if ("Key".equals(tag)) {
                        // Positions are given as 0 here and assigned later by layoutRows.
                        AItypeKey currentKey =
                                (AItypeKey) createKeyFromXml(resources, currentRow, 0, 0,
                                        keyboardXml);
                        keys.add(currentKey);
                        // The extra key is inserted directly after the mode change key in key
                        // order. codes must hold at least one entry.
                        if (floatingRow && currentKey.codes != null && currentKey.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
                            // The added key has code -152 and the ic_dismiss icon and shares the
                            // mode change key's row.
                            keys.add(keyFactory.createIconLabelKey(currentRow, this.resources, -152,
                                    DrawableIds.ic_dismiss, null));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Parse error:" + e);
            e.printStackTrace();
        }
        return keys;
    }

    /**
     * Layout method for basic alphanumeric or symbol layouts.
     *
     * @param keys Key list to arrange.
     * @param flags Row layout flags; 5 aligns the rows to the right.
     * @param minKeyHeight Height of each key in pixels, at least 5.
     * @param widthModifier Scaling factor for widths.
     */
    protected final void layoutRows(List<Key> keys, int flags, float minKeyHeight,
            double widthModifier) {
        // Heights below 5 pixels are raised to 5, and this value becomes keyHeight for later
        // relayouts.
        this.keyHeight = Math.max(minKeyHeight, 5.0f);
        layoutFlags = flags;

        scaleFactor = (widthModifier > 0) ? widthModifier : 1.0;
        // Percentage compounds over calls, while per-key widths below are also multiplied each
        // time, so relayout(0.9) twice leaves keys at 81% of their parsed width.
        keyWidthPercent *= scaleFactor;
        boolean isFiveRow = (flags == 5);
        minWidth = 0;
        SparseArray<KeyRow> rows = new SparseArray<>();
        int rowIndex = 0;
        KeyRow row = createRow();
        int keyCount = 0;
        // First pass scales each key and groups keys into rows, closing a row at each right-edge
        // key; example: keyHeight 100 and heightFactor 0.5 gives a key 50 pixels high.
        for (Key key : keys) {
            AItypeKey aItypeKey = (AItypeKey) key;
            aItypeKey.keyHeight = keyHeight * aItypeKey.heightFactor;
            aItypeKey.keyWidth *= widthModifier;
            aItypeKey.keyGap *= widthModifier;
            aItypeKey.updateLocale(locale);
            row.addKey(aItypeKey, layoutFlags);
            keyCount++;
            // The last key closes its row even without a right-edge flag, so no trailing keys are
            // lost.
            if (aItypeKey.isRightEdge() || keyCount == keys.size()) {
                if (row.getKeys().size() > 0) {
                    rows.put(rowIndex, row);
                }
                if (row.getRowWidth() > minWidth) {
                    minWidth = row.getRowWidth();
                }
                row = createRow();
                rowIndex++;
            }
        }
        // Rows wider than the screen still hold their keys, but width calculations below use the
        // capped value.
        if (minWidth > screenWidth) {
            minWidth = screenWidth;
        }

        // y is the top of the current row, starting at 1; nextY tracks where the key after a
        // half-height upper key goes.
        int nextY = 0;
        int y = 1;
        boolean lastEndWasUpper = false;
        int rowCount = 0;

        for (int i = 0; i < rows.size(); i++) {
            row = rows.get(i);
            if (row != null) {
                // Right-aligned layouts start each row at the gap between the widest row and this
                // one; example: minWidth 1000 and row width 800 gives rowX 200.
                float rowX = isFiveRow ? minWidth - row.getRowWidth() : 0f;
                float x = rowX;
                int kyX = 0;
                for (AItypeKey aItypeKey : row.getKeys()) {
                    aItypeKey.pressed = false;
                    aItypeKey.edgeFlags = 0;
                    // A key that follows an upper key is also halved, so the two stack in one
                    // column slot.
                    if (lastEndWasUpper) {
                        aItypeKey.keyHeight *= 0.5f;
                    }
                    // An upper key sits at the row top and moves nextY down by its halved height;
                    // it does not advance x, so the following key shares its column.
                    if (aItypeKey.isUpperKey) {
                        aItypeKey.keyHeight *= 0.5f;
                        nextY += aItypeKey.keyHeight;
                        lastEndWasUpper = true;
                        aItypeKey.y = y;
                    } else {
                        lastEndWasUpper = false;
                        if (y <= 1 || nextY < y) {
                            nextY = y;
                        }
                        aItypeKey.y = nextY;
                        nextY = y;
                    }
                    // Stays true while no visible key has advanced x yet, so the first key, or a
                    // stacked pair at the start, gets the left edge flag.
                    boolean isWithoutModifier = rowX == x;

                    // Top edge goes to every key of the first row; the bottom edge goes to
                    // non-upper keys of the last row.
                    if (rowCount == 0) {
                        aItypeKey.edgeFlags |= EDGE_TOP;
                    } else if (!aItypeKey.isUpperKey && rowCount + 1 == rows.size()) {
                        aItypeKey.edgeFlags |= EDGE_BOTTOM;
                    } else {
                        aItypeKey.edgeFlags &= ~EDGE_TOP;
                        aItypeKey.edgeFlags &= ~EDGE_BOTTOM;
                    }
                    if (isWithoutModifier) {
                        aItypeKey.edgeFlags |= EDGE_LEFT;
                    } else {
                        aItypeKey.edgeFlags &= ~EDGE_LEFT;
                        aItypeKey.edgeFlags &= ~EDGE_RIGHT;
                    }

                    aItypeKey.updateLocale(locale);
                    // Example: keyGap 4 and running x 0 give key x 4, and x then advances to 84
                    // for an 80-pixel key.
                    aItypeKey.x = (int) ((aItypeKey.keyGap) + x);

                    // Hidden keys and upper keys do not advance x, so a hidden key takes no
                    // horizontal space.
                    if (!lastEndWasUpper && aItypeKey.isVisibleInMode()) {
                        x += aItypeKey.keyWidth + aItypeKey.keyGap;
                    }

                    kyX++;
                    // The row's last key gets the right edge and, unless flags are 3, stretches to
                    // the row end when it is a modifier or a first-row switcher; example: minWidth
                    // 1080 and key x 960 give width 120.
                    if (kyX == row.getKeys().size()) {
                        aItypeKey.edgeFlags |= EDGE_RIGHT;
                        if (flags != 3 && (aItypeKey.modifier
                                || aItypeKey.isSwitcher && rowCount == 0)) {
                            aItypeKey.keyWidth = minWidth - aItypeKey.x;
                        }
                    }
                    aItypeKey.updateLocale(locale);
                }
                // Rows advance by their tallest key plus the vertical gap; example: a 100-pixel
                // row with gap 1 moves y from 1 to 102.
                y += row.getMaxKeyHeight() + super.getVerticalGap();
                nextY += row.getMaxKeyHeight() + super.getVerticalGap();
                rowCount++;
                // Group alignment runs after x values are set, so it overrides them for grouped
                // keys.
                alignKeyGroups(row);
            }
        }
        hasPendingBuild = mKeyboardBuilder != null && mKeyboardBuilder.isLangShown();
        // Height is at least one key height plus the gap, even when there are no rows.
        setDimensions(minWidth, Math.max(y, getKeyHeight() + getVerticalGap()), keys);
    }

    protected final void setDimensions(float minWidth, int totalHeight, List<Key> keys) {
        // Stored height never falls below one key height.
        this.minWidth = minWidth;
        this.totalHeight = Math.max(getKeyHeight(), totalHeight);
        buildKeyboardData(keys);
    }

    protected final void buildKeyboardData(List<Key> keys) {
        // Recomputed from the current key size so KeyboardData gets a radius matching these
        // dimensions.
        touchRadius = (int) (Math.max(getKeyWidth(), getKeyHeight()) * sizeFactor);
        touchRadius *= touchRadius;

        // With an empty list, keyboardData keeps its previous value, which is null before the
        // first build; every key must be an AItypeKey for the array copy.
        if (keys != null && keys.size() > 0) {
            String localeName = locale != null ? locale.toString() : null;
            keyboardData =
                    new KeyboardData(localeName, (int) minWidth, totalHeight, getKeyWidth(),
                            (int) keyHeight, keys.toArray(new AItypeKey[keys.size()]),
                            new KeyboardStyle(), touchRadius);
        }
    }

    /**
     * Places keys that share a group index one after another, starting at the group
     * opened by the last ungrouped key before them.
     *
     * @param rowSubset Row whose keys are aligned.
     */
    public static void alignKeyGroups(KeyRow rowSubset) {
        // Keys with keySizeVisibleMode -1 are ungrouped and each becomes the anchor for groups
        // opened after it.
        List<AItypeKey> view = rowSubset.getKeys();
        SparseArray<TouchTrail> modeGroups = new SparseArray<>();

        AItypeKey newKeyAtThisSpot = null;
        for (final AItypeKey cur : view) {
            if (cur.keySizeVisibleMode != -1) {
                if (modeGroups.get(cur.keySizeVisibleMode) == null) {
                    // A grouped key seen before any ungrouped key opens no group and keeps its x.
                    if (newKeyAtThisSpot != null) {
                        // Each group is a TouchTrail built from the anchor key; its points list
                        // collects members in row order, and pointerId counts the non-upper
                        // members.
                        TouchTrail group = new TouchTrail(newKeyAtThisSpot);
                        group.points.add(cur);
                        modeGroups.put(cur.keySizeVisibleMode, group);
                        if (!cur.isUpperKey) {
                            group.pointerId++;
                        }
                    }
                } else {
                    // Later keys with an existing group index join it, even when other ungrouped
                    // keys lie between them.
                    modeGroups.get(cur.keySizeVisibleMode).points.add(cur);
                    if (!cur.isUpperKey) {
                        modeGroups.get(cur.keySizeVisibleMode).pointerId++;
                    }
                }
            } else {
                newKeyAtThisSpot = cur;
            }
        }
        if (modeGroups.size() > 0) {
            for (int i = 0; i < modeGroups.size(); i++) {
                TouchTrail curGroup = modeGroups.valueAt(i);
                if (curGroup != null) {
                    // Members are placed one after another from centerSum, each non-upper key
                    // advancing by its width, so an upper key and the key after it get the same x.
                    int keyX = curGroup.centerSum;
                    for (AItypeKey curKey : curGroup.points) {
                        curKey.x = keyX;
                        if (!curKey.isUpperKey) {
                            keyX = (int) (curKey.keyWidth + keyX);
                        }
                    }
                }
            }
        }
    }

    /**
     * A modifier of 1.0 leaves widths and keyWidthPercent unchanged but redoes all positions and
     * edges.
     */
    protected final void layoutKeys(List<Key> keys, int flags, float heightOverride) {
        layoutRows(keys, flags, heightOverride, 1.0);
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        AItypeKey key = new AItypeKey(res, parent, x, y, parser, (byte) 0);
        // A non-null codes array must hold at least one entry, since only the first code is
        // tested.
        if (key.codes != null) {
            switch (key.codes[0]) {
                case -496:
                    modeKey = key;
                    break;
                case -103:
                    micKey = key;
                    break;
                case Keyboard.KEYCODE_DELETE:
                    deleteKey = key;
                    break;
                case Keyboard.KEYCODE_MODE_CHANGE:
                    actionKey = key;
                    defaultLabel = key.label;
                    break;
                case 10:
                    enterKey = key;
                    break;
                case 32:
                    spaceKey = key;
                    break;
                default:
                    break;
            }
        }
        // Modifier keys are later searched by updateClipboardKeys and pruned by buildTopRowKeys.
        if (key.codes != null && KeyCodeUtils.isModifierKey(key)) {
            if (specialKeys == null) {
                specialKeys = new ArrayList<>();
            }
            specialKeys.add(key);
        }
        // Without an XML hint, the first popup character becomes the hint; example:
        // popupCharacters "123" gives hint "1".
        if (key.keyHint == null
                && key.popupCharacters != null && key.popupCharacters.length() > 0) {
            key.keyHint = String.valueOf(key.popupCharacters.charAt(0));
        }
        if (key.sticky) {
            if (stickyKeys == null) {
                stickyKeys = new ArrayList<>();
            }
            stickyKeys.add(key);
        }
        if (key.isSpecialKey()) {
            if (repeatKeys == null) {
                repeatKeys = new ArrayList<>();
            }
            repeatKeys.add(key);
        }
        applyPopupLabel(key, res);
        return key;
    }

    private static void applyPopupLabel(AItypeKey key, Resources res) {
        // Both punctuation popups get the hint string, which is also saved as the default that
        // updateModeLabels restores.
        if (key.popupResId == AItypeConstants.popup_punctuation
                || key.popupResId == AItypeConstants.popup_punctuation_extra) {
            key.keyHint = res.getString(StringIds.hint_punctuation);
            key.defaultKeyHint = key.keyHint;
            // A key with a label loses its icon; a key with only an icon keeps it.
            if (key.label != null) {
                key.icon = null;
            }
        }
    }

    public final void refreshKeyLabel(AItypeKey key) {
        // Only changes keys whose popup is one of the punctuation popups.
        applyPopupLabel(key, resources);
    }

    public void setImeOptions(Resources res, int inputMode, EditorInfo info) {
        // lastInputType and inputMode are stored by updateEnterAndPunctuation, so repeated calls
        // with the same editor options and mode leave the keys alone.
        int inputType = InputController.getImeOptions(info);
        if (lastInputType != inputType || this.inputMode != inputMode) {
            updateEnterAndPunctuation(enterKey, punctuationKey, res, inputMode, info, false);
        }
    }

    protected final void updateEnterAndPunctuation(AItypeKey action, AItypeKey shortcuts,
            Resources res, int inputMode, EditorInfo info, boolean forceUpdate) {
        // Stored on every call, even when nothing changes, because getImeAction reads it.
        editorInfo = info;
        int newInputType = InputController.getImeOptions(info);
        // forceUpdate lets setUrlField rewrite the keys after only the URL flag changed.
        final boolean orChanged = forceUpdate
                || lastInputType != newInputType || this.inputMode != inputMode;
        if (orChanged) {
            AItypeKey newAction;
            if (action != null) {
                newAction = action;
                // The action key is first reset to a plain enter key with code 10, so each case
                // below only overrides what differs.
                newAction.popupCharacters = null;

                newAction.popupResId = AItypeConstants.popup_enter;
                newAction.text = null;
                newAction.codes = new int[] {10};
                newAction.keyCode = 10;
                // IME_FLAG_NO_ENTER_ACTION is kept in the mask so a flagged field matches no
                // action case; example: IME_ACTION_SEARCH (3) with that flag becomes 0x40000003
                // and takes the default branch.
                switch (newInputType & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                    case EditorInfo.IME_ACTION_GO:
                        newAction.iconPreview = null;
                        newAction.icon = null;
                        newAction.label = res.getText(StringIds.label_go);
                        // Go, Send, Done and Search all send -7, Next sends -8 and Previous -9.
                        newAction.codes = new int[] {-7};
                        newAction.keyCode = -7;
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        newAction.iconPreview = null;
                        newAction.icon = null;
                        newAction.label = res.getText(StringIds.label_next);
                        newAction.codes = new int[] {-8};
                        newAction.keyCode = -8;
                        break;
                    case EditorInfo.IME_ACTION_SEND:
                        newAction.iconPreview = null;
                        newAction.icon = null;
                        newAction.label = res.getText(StringIds.label_send);
                        newAction.codes = new int[] {-7};
                        newAction.keyCode = -7;
                        break;
                    case EditorInfo.IME_ACTION_SEARCH: {
                        if (this.settings == null) {
                            newAction.iconPreview = context.getResources().getDrawable(
                                    DrawableIds.ic_search);
                        } else {
                            newAction.iconPreview = KeyIcons.getSwipeIcon(this.settings,
                                    KeyboardTheme2.isDarkTheme());
                        }
                        newAction.icon = newAction.iconPreview;
                        newAction.label = null;
                        newAction.codes = new int[] {-7};
                        newAction.keyCode = -7;
                        break;
                    }
                    case EditorInfo.IME_ACTION_DONE:
                        newAction.iconPreview = null;
                        newAction.icon = null;
                        newAction.label = res.getText(StringIds.label_done);
                        newAction.codes = new int[] {-7};
                        newAction.keyCode = -7;
                        break;
                    case EditorInfo.IME_ACTION_PREVIOUS:
                        newAction.iconPreview = null;
                        newAction.icon = null;
                        newAction.label = res.getText(StringIds.label_previous);
                        newAction.codes = new int[] {-9};
                        newAction.keyCode = -9;
                        break;
                    default:
                        // With no matching action, input mode 4 still gets a Go label; other modes
                        // type a newline through text and show the return icon.
                        if (inputMode == 4) {
                            newAction.iconPreview = null;
                            newAction.icon = null;
                            newAction.label = res.getText(StringIds.label_go);
                            newAction.codes = new int[] {-7};
                            newAction.keyCode = -7;
                        } else {
                            newAction.text = "\n";
                            if (this.settings == null) {
                                newAction.iconPreview = context.getResources().getDrawable(
                                        DrawableIds.ic_return);
                            } else {
                                newAction.iconPreview = KeyIcons.getClipboardIcon(this.settings,
                                        KeyboardTheme2.isDarkTheme());
                            }
                            newAction.icon = newAction.iconPreview;
                            newAction.label = null;
                        }
                        break;
                }
                // Icon bounds are set to the intrinsic size, so the drawable is ready to draw.
                if (newAction.iconPreview != null) {
                    fitDrawable(newAction.iconPreview);
                }
                newAction.updateLocale(locale);
            }
            if (shortcuts != null) {
                // The shortcuts key is cleared first; in the domain branches only label, text and
                // popup are set, so codes keep their previous value.
                shortcuts.popupCharacters = null;
                shortcuts.popupResId = 0;
                shortcuts.text = null;
                shortcuts.label = null;
                shortcuts.text = null;

                boolean mghUpdate = false;
                switch (newInputType & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                    case EditorInfo.IME_ACTION_GO:
                        if (this.isUrlField) {
                            shortcuts.label = "www.";
                            shortcuts.text = "www.";
                        } else {
                            shortcuts.label = ".com";
                            shortcuts.text = ".com";
                        }
                        mghUpdate = true;
                        shortcuts.popupResId = AItypeConstants.popup_domains;
                        break;
                    default:
                        // Mode 5 gets "@" and mode 4 the domain shortcut; every other mode gets a
                        // comma, the Arabic one when useArabicComma is set.
                        if (inputMode == 5) {
                            shortcuts.label = "@";
                            shortcuts.codes = new int[] {shortcuts.label.charAt(0)};
                            shortcuts.popupResId = AItypeConstants.popup_at;
                        } else if (inputMode == 4) {
                            if (this.isUrlField) {
                                shortcuts.label = "www.";
                                shortcuts.text = "www.";
                            } else {
                                shortcuts.label = ".com";
                                shortcuts.text = ".com";
                            }
                            mghUpdate = true;
                            shortcuts.popupResId = AItypeConstants.popup_domains;
                        } else {
                            shortcuts.label = useArabicComma ? "\u060C" : ",";
                            shortcuts.codes = new int[] {shortcuts.label.charAt(0)};
                            shortcuts.popupResId = AItypeConstants.popup_comma;
                        }
                        break;
                }
                if (shortcuts.iconPreview != null) {
                    fitDrawable(shortcuts.iconPreview);
                }

                shortcuts.updateLocale(locale);
                // Only the domain branches set this, so setUrlField knows whether the URL flag
                // changes the key.
                hasPopupUpdate = mghUpdate;
            }
        }
        // Stored even when nothing was rewritten, so the next call compares against these values.
        lastInputType = newInputType;
        this.inputMode = inputMode;
    }

    /**
     * Unlike updateEnterAndPunctuation, this always rewrites the key and does not compare with the
     * last input type.
     */
    protected final void updateDotComKey(AItypeKey key, int inputMode, EditorInfo info) {
        boolean mghUpdate = false;
        if (key != null) {
            int newInputType = InputController.getImeOptions(info);
            // Icons, colour mask, label, text and popup are cleared first so each branch starts
            // from an empty key.
            key.icon = null;
            key.iconPreview = null;
            key.hasColorMask = false;
            key.label = null;
            key.text = null;
            key.popupResId = 0;
            switch (newInputType & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                case EditorInfo.IME_ACTION_GO:
                    if (this.isUrlField) {
                        key.label = "www.";
                        key.text = "www.";
                    } else {
                        key.label = ".com";
                        key.text = ".com";
                    }
                    mghUpdate = true;
                    key.popupResId = AItypeConstants.popup_domains;
                    break;
                default:
                    // Mode 5 gets ".com" without a popup; mode 4 follows the URL flag and adds the
                    // domain popup; other modes become an emoji key through KeyFactory.
                    if (inputMode == 5) {
                        key.label = ".com";
                        key.text = ".com";
                    } else if (inputMode == 4) {
                        if (this.isUrlField) {
                            key.label = "www.";
                            key.text = "www.";
                        } else {
                            key.label = ".com";
                            key.text = ".com";
                        }
                        key.popupResId = AItypeConstants.popup_domains;
                        mghUpdate = true;
                    } else {
                        KeyFactory.configureEmojiKey(context, settings, key);
                    }
                    break;
            }
            if (key.iconPreview != null) {
                fitDrawable(key.iconPreview);
            }
            key.updateLocale(locale);
            hasPopupUpdate = mghUpdate;
        }
    }

    public final void setStickyState(boolean state) {
        // Non-alphabetic layouts ignore the call; with no sticky keys shiftState is not changed
        // either, since it is set inside the loop.
        if (isAlphabetic) {
            for (AItypeKey key : stickyKeys) {
                if (state) {
                    key.on = true;
                    if (this.settings == null) {
                        key.icon = context.getResources().getDrawable(DrawableIds.ic_shift_locked);
                    } else {
                        key.icon = KeyIcons.getShiftIcon(this.settings,
                                KeyboardTheme2.isDarkTheme());
                    }
                    shiftState = SHIFT_LOCKED;
                } else {
                    key.on = false;

                    if (this.settings == null) {
                        key.icon = KeyIcons.getTabIcon(context);
                    } else {
                        key.icon = KeyIcons.getCapsIcon(this.settings,
                                KeyboardTheme2.isDarkTheme());
                    }
                    shiftState = SHIFT_OFF;
                }
            }
        }
    }

    public final boolean isShiftLocked() {
        return !(shiftState != SHIFT_LOCKED);
    }

    /**
     * Only alphabetic layouts change state, and the platform shift is not consulted; the return
     * value reports whether the state changed.
     */
    @Override
    public boolean setShifted(boolean shiftState) {
        boolean shiftChanged = false;
        if (isAlphabetic) {
            // Turning shift off from ON or LOCKED reports a change; from OFF it does not.
            if (!shiftState) {
                if (this.shiftState == SHIFT_OFF) {
                    shiftChanged = false;
                } else {
                    shiftChanged = true;
                }
                this.shiftState = SHIFT_OFF;
            } else {
                // Turning shift on only moves OFF to ON; ON and LOCKED stay as they are and report
                // no change.
                if (this.shiftState == SHIFT_OFF) {
                    shiftChanged = this.shiftState == SHIFT_OFF;
                    this.shiftState = SHIFT_ON;
                } else {
                    shiftChanged = false;
                }
            }
            // Icons follow the new state: the off icon when shift is being turned off, otherwise
            // the caps icon, including for a locked shift.
            for (AItypeKey key : stickyKeys) {
                if (!shiftState) {
                    key.on = false;
                    if (this.settings == null) {
                        key.icon = KeyIcons.getDefaultIcon(context);
                    } else {
                        key.icon = KeyIcons.getTertiaryIcon(this.settings,
                                KeyboardTheme2.isDarkTheme());
                    }
                } else if (this.shiftState == SHIFT_OFF) {
                    if (this.settings == null) {
                        key.icon = KeyIcons.getDefaultIcon(context);
                    } else {
                        key.icon = KeyIcons.getTertiaryIcon(this.settings,
                                KeyboardTheme2.isDarkTheme());
                    }
                } else {
                    if (this.settings == null) {
                        key.icon = KeyIcons.getTabIcon(context);
                    } else {
                        key.icon = KeyIcons.getCapsIcon(this.settings,
                                KeyboardTheme2.isDarkTheme());
                    }
                }
            }
        }
        return shiftChanged;
    }

    public void setSplit(boolean split) {
        isSplit = split;
    }

    @Override
    public boolean isShifted() {
        boolean isShifted = false;
        // Numeric layouts always report unshifted; alphabetic layouts use shiftState, and the rest
        // defer to the platform flag.
        if (!isNumeric) {
            if (isAlphabetic) {
                isShifted = shiftState != SHIFT_OFF;
            } else {
                isShifted = super.isShifted();
            }
        }
        return isShifted;
    }

    public final boolean isAlphabeticLayout() {
        return isAlphabetic;
    }

    public final boolean isCompactLayout() {
        // True for the popup layouts and the wide arrow, floating-top and phone layouts.
        return isFloating || isWideLayout;
    }

    public final boolean isNumericLayout() {
        return isNumeric;
    }

    /**
     * Fits drawable bounds to its intrinsic dimensions.
     */
    private static void fitDrawable(final Drawable drawable) {
        // Null drawables are ignored, so callers can pass icons that may not be set.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    public final void setShiftMode(boolean previewEnabled, boolean spaceIconAsSymbol, int inputMode) {
        isPreviewEnabled = previewEnabled;
        isSpaceIconMode = spaceIconAsSymbol;
        // inputMode is stored after updateLayoutKeys, which reads this.inputMode for the URL key
        // and so still sees the previous mode.
        updateLayoutKeys(inputMode);
        this.inputMode = inputMode;
    }

    protected void updateLayoutKeys(int inputMode) {
        // The action key is redrawn first, then the mic key follows the new input mode.
        updateIconPreview(actionKey);
        updateKeyForMode(micKey, inputMode);
        if (dotComKey != null) {
            // In space-icon mode the dot-com key's long press uses function -102 with an icon
            // hint; otherwise it uses -12 with a ".com" hint and the domain popup.
            if (isSpaceIconMode) {
                dotComKey.functionCode = -102;
                dotComKey.keyHint = null;
                if (this.settings == null) {
                    dotComKey.hintIcon = KeyIcons.getAltIcon(context);
                } else {
                    dotComKey.hintIcon = KeyIcons.getGoIcon(this.settings,
                            KeyboardTheme2.isDarkTheme());
                }
                // A custom icon resource of 0 means none, so the default switch preview is used.
                dotComKey.hintPreviewResId =
                        (settings == null || settings.getCustomIconResId() == 0)
                        ? DrawableIds.ic_switch_preview : settings.getCustomIconResId();
            } else {
                dotComKey.functionCode = -12;
                dotComKey.popupResId = AItypeConstants.popup_domains;
                dotComKey.keyHint = ".com";

                dotComKey.hintIcon = null;
                dotComKey.hintPreviewResId = 0;
            }
        }
        AItypeKey smiley = urlKey;
        // In email or URL modes the URL key becomes a ".com" key with a ".net" hint; otherwise it
        // is only told the locale.
        if (smiley != null) {
            // Uses the input mode stored before this update.
            if (this.inputMode == 5 || this.inputMode == 4) {
                if (!smiley.hasLocaleUpdater()) {
                    smiley.attachLocaleUpdater();
                }

                smiley.icon = null;
                smiley.iconPreview = null;
                smiley.iconPreviewResId = 0;
                smiley.iconResId = 0;

                smiley.text = ".com";
                smiley.label = ".com";
                smiley.popupResId = AItypeConstants.popup_domains;

                smiley.keyHint = ".net";
                smiley.hintIcon = null;
                smiley.hintPreviewResId = 0;

                smiley.updateLocale(locale);
            } else {
                smiley.notifyLocaleChanged(locale);
            }
        }
    }

    protected final void updateIconPreview(final AItypeKey actionKey) {
        // Only alphabetic layouts with an action key are changed.
        if (actionKey == null || !isAlphabetic) {
            return;
        }
        // The composite icon is drawn only when space-icon mode is on and previews are off;
        // otherwise the key returns to its default label without a preview.
        if (isSpaceIconMode && !isPreviewEnabled) {
            Bitmap icon;
            final Resources res = resources;
            final float width = actionKey.keyWidth;
            final float height = actionKey.keyHeight;
            final Drawable enterIcon = actionKey.icon;
            Drawable micIcon;
            if (this.settings == null) {
                micIcon = context.getResources().getDrawable(DrawableIds.ic_key_overlay);
            } else {
                micIcon = KeyIcons.getMenuIcon(this.settings, KeyboardTheme2.isDarkTheme());
            }
            if (enterIcon != null && micIcon != null) {
                Rect keyPadding = new Rect(0, 0, 0, 0);
                micIcon.getPadding(keyPadding);

                // The bitmap matches the key size, so key width and height must be at least one
                // pixel.
                icon = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(icon);

                // The canvas is cleared to transparent before drawing.
                tempCanvas.drawColor(resources.getColor(ColorRes.clear_color),
                        PorterDuff.Mode.CLEAR);
                // Centres the enter icon within the overlay padding; example: width 100, paddings
                // 10 and 10, icon width 40 gives (10 + 100 − 10 − 40) / 2 = 30.
                float enterIconLeft = (keyPadding.left + width - keyPadding.right
                        - enterIcon.getIntrinsicWidth()) / 2f;

                float enterIconBottom = (keyPadding.top + height - keyPadding.bottom
                        - enterIcon.getIntrinsicHeight()) / 2f;
                fitDrawable(enterIcon);
                tempCanvas.translate(enterIconLeft, enterIconBottom);
                enterIcon.draw(tempCanvas);
                // The translation is undone so the overlay is drawn over the whole bitmap from its
                // origin.
                tempCanvas.translate(-enterIconLeft, -enterIconBottom);
                micIcon.setBounds(0, 0, (int) width, (int) height);
                micIcon.draw(tempCanvas);
            } else {
                // When either icon is missing, the key gets a BitmapDrawable wrapping no bitmap.
                icon = null;
            }
            actionKey.icon = new BitmapDrawable(res, icon);
            if (this.settings == null) {
                actionKey.iconPreview =
                        context.getResources().getDrawable(DrawableIds.ic_action_preview);
            } else {
                actionKey.iconPreview =
                        KeyIcons.getArrowIcon(this.settings, KeyboardTheme2.isDarkTheme());
            }
            fitDrawable(actionKey.iconPreview);
            actionKey.label = null;
        } else {
            actionKey.iconPreview = null;
            actionKey.label = defaultLabel;
        }
        actionKey.updateLocale(locale);
    }

    protected final void updateKeyForMode(AItypeKey modeAwareKey, int inputMode) {
        String currentText;
        // Keys the builder did not produce are null, so a missing mic key is skipped.
        if (modeAwareKey == null) {
            return;
        }

        if (isAlphabetic) {
            // Alphabetic layouts show "/" in mode 4 and "@" in mode 5; other modes, and all
            // non-alphabetic layouts, show a comma or the switch icons.
            if (inputMode == 4) {
                currentText = "/";
                setLabelKey(modeAwareKey, currentText);
            } else if (inputMode == 5) {
                currentText = "@";
                setLabelKey(modeAwareKey, currentText);
            } else {
                if (isSpaceIconMode && isPreviewEnabled) {
                    setSwitchKeyIcons(modeAwareKey);
                } else {
                    currentText = useArabicComma ? "\u060C" : ",";
                    setLabelKey(modeAwareKey, currentText);
                }
            }
        } else {
            String inputView;
            if (isSpaceIconMode && isPreviewEnabled) {
                setSwitchKeyIcons(modeAwareKey);
            } else {
                inputView = useArabicComma ? "\u060C" : ",";
                setLabelKey(modeAwareKey, inputView);
            }
        }
        modeAwareKey.updateLocale(locale);
    }

    private void setSwitchKeyIcons(AItypeKey key) {
        key.label = null;
        // The key sends -102 and has function -100, and its label is cleared so the icon shows.
        key.codes = new int[] {-102};
        key.functionCode = -100;
        if (this.settings == null) {
            key.hintIcon = context.getResources().getDrawable(DrawableIds.ic_switch_hint);
        } else {
            key.hintIcon = KeyIcons.getSearchIcon(this.settings, KeyboardTheme2.isDarkTheme());
        }
        if (this.settings == null) {
            key.icon = context.getResources().getDrawable(DrawableIds.ic_switch);
        } else {
            key.icon = KeyIcons.getSettingsIcon(this.settings, KeyboardTheme2.isDarkTheme());
        }
        if (this.settings == null) {
            key.iconPreview = context.getResources().getDrawable(DrawableIds.ic_switch_preview);
        } else {
            key.iconPreview = KeyIcons.getEmojiKeyIcon(this.settings,
                    KeyboardTheme2.isDarkTheme());
        }
        // Uses the theme's custom icon when its resource id is non-zero, otherwise the default
        // switch preview.
        key.hintPreviewResId = (this.settings == null || this.settings.getCustomIconResId() == 0)
                ? DrawableIds.ic_switch_preview : this.settings.getCustomIconResId();
        fitDrawable(key.iconPreview);
    }

    private void setLabelKey(AItypeKey key, String iconView) {
        key.label = iconView;
        // The code is the first character, so the text must not be empty; example: "/" gives code
        // 47.
        key.codes = new int[] {iconView.charAt(0)};
        key.popupResId = 0;
        // The long-press behaviour follows space-icon mode: -102 with an icon hint, or -12 with a
        // ".com" hint and the domain popup.
        if (isSpaceIconMode) {
            key.keyHint = null;
            key.functionCode = -102;
            if (this.settings == null) {
                key.hintIcon = KeyIcons.getAltIcon(context);
            } else {
                key.hintIcon = KeyIcons.getGoIcon(this.settings, KeyboardTheme2.isDarkTheme());
            }
            key.hintPreviewResId =
                    (settings == null || settings.getCustomIconResId() == 0)
                            ? DrawableIds.ic_switch_preview : settings.getCustomIconResId();
        } else {
            key.functionCode = -12;
            key.popupResId = AItypeConstants.popup_domains;
            key.keyHint = ".com";
            key.hintIcon = null;
            key.hintPreviewResId = 0;
        }
        // Popup characters and icons are cleared so the new label is the only content.
        key.popupCharacters = null;
        key.icon = null;
        key.iconPreview = null;
        refreshKeyLabel(key);
    }

    protected final void updatePreview(final AItypeKey key, final int swipeVelocity) {
        // A null key clears the shown flag without touching any drawable.
        if (key == null) {
            previewShown = false;
            return;
        }
        // Both Integer.MAX_VALUE and -Integer.MAX_VALUE act as the reset signal used by
        // releasePreview; Integer.MIN_VALUE does not, because Math.abs returns it unchanged.
        if (Math.abs(swipeVelocity) == Integer.MAX_VALUE) {
            if (this.settings == null) {
                key.iconPreview = KeyIcons.getNextIcon(context);
            } else {
                key.iconPreview = KeyIcons.getRedoIcon(this.settings,
                        KeyboardTheme2.isDarkTheme());
            }
            previewShown = false;
            key.iconPreview.invalidateSelf();
            return;
        }
        float previewWidth;
        // Narrow non-alphabetic layouts widen the preview to 40% of the keyboard; example:
        // minWidth 1000 and key width 300 give 400.
        if (!isAlphabetic && !isWideLayout) {
            previewWidth = Math.max(key.keyWidth, getMinWidth() * 0.4f);
        } else {
            previewWidth = key.keyWidth;
        }
        final int height = getKeyHeight();

        Drawable leftMost;
        // The drawable is built once with the width and height of that moment and is reused after
        // that. release forces a rebuild.
        if (previewDrawable == null) {
            // The first preview is built from the current width and height; later calls only move
            // its offset.
            if (this.settings == null) {
                leftMost = KeyIcons.getNextIcon(context);
            } else {
                leftMost = KeyIcons.getRedoIcon(this.settings, KeyboardTheme2.isDarkTheme());
            }
            previewDrawable = new LanguageSwipeDrawable(context, leftMost, previewWidth,
                    keyIconSize, settings);
            previewDrawable.setLocaleInfo(subtypeInfo);

            previewDrawable.setTextColor(keyIconSize);
            previewDrawable.setBounds(0, 0, (int) previewWidth, height);

            key.iconPreview = previewDrawable;
        }

        // The velocity becomes the drawable's offset on every call, including the first.
        previewDrawable.setOffset(swipeVelocity);

        key.iconPreview = previewDrawable;

        previewDrawable.setTextColor(keyIconSize);

        previewShown = true;

        key.iconPreview.invalidateSelf();
    }

    /**
     * @return Swipe direction on the space key: -1 for left, 1 for right, 0 for no action.
     */
    public int getSwipeDirection() {
        // Swiping needs a space key and at least two subtype locales.
        if (spaceKey == null || subtypeInfo == null || subtypeInfo.size() < 2) {
            return 0;
        }

        // The drag must reach half the space key width; example: width 400 with offset 150 gives
        // 0, and offset −250 gives −1.
        if (Math.abs(swipeOffset) < spaceKey.keyWidth * 0.5f) {
            return 0;
        }
        return (swipeOffset > 0) ? 1 : -1;
    }

    public void applyTheme(StringNormalizer newLocales, int keyboardMode) {
        // newLocales must not be null; an empty set leaves the locale null, so both comma and
        // Korean flags become false.
        subtypeInfo = newLocales;
        Locale curLocale = null;
        if (subtypeInfo.size() > 0) {
            curLocale = subtypeInfo.getPrimaryLocale();
        }
        useArabicComma = isArabicLocale(curLocale);
        isKoreanMode = isKoreanLocale(curLocale);
        // The punctuation key's popup follows the comma style.
        if (primaryLangKey != null) {
            primaryLangKey.popupResId = useArabicComma
                    ? AItypeConstants.popup_punctuation_arabic : AItypeConstants.popup_punctuation;
        }
        // Re-applies the current preview and space-icon flags under the new mode, so comma labels
        // pick up the new locale.
        setShiftMode(isPreviewEnabled, isSpaceIconMode, keyboardMode);
        refreshLanguageKey();
    }

    /**
     * Tests whether a locale matches one of {@link ImeUtils#RtlLocales}.
     * @param locale Locale for testing.
     * @return True if the given locale matches.
     */
    private static boolean isArabicLocale(Locale locale) {
        // Any entry in ImeUtils.RtlLocales with a positive match score turns on the Arabic comma,
        // and the loop stops at the first match.
        boolean useArabicComma = false;
        if (locale != null) {
            for (int i = 0; i < ImeUtils.RtlLocales.length; i++) {
                if (LocaleMatcher.matchLocaleScore(ImeUtils.RtlLocales[i].toString(),
                        locale.toString()) > 0) {
                    useArabicComma = true;
                    break;
                }
            }
        }
        return useArabicComma;
    }

    private static boolean isKoreanLocale(Locale locale) {
        if (locale != null) {
            // A positive match score against the Korean locale counts.
            return LocaleMatcher.matchLocaleScore(Locale.KOREAN.toString(), locale.toString()) > 0;
        }
        return false;
    }

    /**
     * Updates the label on the language/locale key.
     */
    public void refreshLanguageKey() {
        // Does nothing when the layout has no language key.
        setLanguageKeyLabel(localeKey, subtypeInfo);
    }

    protected static void setLanguageKeyLabel(AItypeKey langKey, StringNormalizer typeInfo) {
        if (langKey != null) {
            // Without a primary locale the label falls back to "Eng".
            langKey.label = (typeInfo != null && typeInfo.getPrimaryLocale() != null)
                    ? StringNormalizer.normalizeLanguageName(
                            typeInfo.getPrimaryLocale().getLanguage())
                    : "Eng";
            // With more than one locale the key hints the secondary language and sends -104;
            // otherwise it has no hint and sends -480.
            if (typeInfo != null && typeInfo.getLocales().length > 1) {
                langKey.keyHint = StringNormalizer.normalizeLanguageName(
                        typeInfo.getSecondaryLocale().getLanguage());
                langKey.codes = new int[] {-104};
            } else {
                langKey.keyHint = null;
                langKey.codes = new int[] {-480};
            }
        }
    }

    /**
     * Sets caps lock labels.
     */
    public final void setCapsLockLabels(boolean lockState) {
        // Only numeric layouts change; the constructor calls this with false for them.
        if (!isNumeric) {
            return;
        }
        // Each sticky key shows the on or off caps-lock text and drops its icons.
        for (AItypeKey key : stickyKeys) {
            if (lockState) {
                key.on = true;
                key.hintText = context.getString(StringIds.caps_lock_on);
                key.icon = null;
                key.iconPreview = null;
            } else {
                key.on = false;

                key.hintText = context.getString(StringIds.caps_lock_off);
                key.icon = null;
                key.iconPreview = null;
            }
        }
    }

    /**
     * Groups the keys into rows.
     * @return Rows indexed from 1.
     */
    public final SparseArray<KeyRow> getKeyRows() {
        // Row numbering starts at 1, and bottom-edge keys are left out unless the layout is
        // XML-based, matching the setupLayout filter.
        SparseArray<KeyRow> rows = new SparseArray<>();
        KeyRow row = createRow();
        int rowY = 1;
        for (Key k : keyList) {
            AItypeKey key = (AItypeKey) k;
            if (key.isBottomEdge() && !useXmlLayout) {
                continue;
            }
            row.addKey(key);

            // A row is stored only when a right-edge key closes it.
            if (key.isRightEdge()) {
                rows.put(rowY, row);
                row = createRow();
                rowY++;
            }
        }
        return rows;
    }

    private KeyRow createRow() {
        // Row template takes the current vertical gap and the platform key width without the width
        // scale.
        Row res = new Row(this);

        res.verticalGap = getVerticalGap();
        res.defaultWidth = super.getKeyWidth();
        return new KeyRow(res);
    }

    /**
     * Accessor for the current keyboard mode ID.
     * @return ID of last-loaded keyboard mode.
     */
    public final int getModeId() {
        return modeId;
    }

    public final Locale getLocale() {
        return locale;
    }

    public final StringNormalizer getSubtypeInfo() {
        return subtypeInfo;
    }

    public final void setExtraOffset(final int extraOffset) {
        this.extraOffset = extraOffset;
    }

    public final int getExtraOffset() {
        return extraOffset;
    }

    /**
     * @return Last pixel X-axis drag.
     */
    public final int getSwipeOffset() {
        return swipeOffset;
    }

    /**
     * Sets the space key pixel offset of the current drag.
     * @param offset New pixel X-axis offset.
     */
    public final void setSwipeOffset(int offset) {
        swipeOffset = offset;
    }

    /** Sets the label of the action key. */
    protected void setDefaultLabel(String label) {
        defaultLabel = label;
        if (actionKey != null) {
            actionKey.label = defaultLabel;
        }
    }

    @Override
    protected void setKeyHeight(int height) {
        super.setKeyHeight(height);
        // Kept in sync so layout code that reads keyHeight sees the same height as the platform.
        keyHeight = height;
    }

    public final void setKeyHeightPx(float height) {
        // The platform gets the truncated height while keyHeight keeps the fraction.
        super.setKeyHeight((int) height);
        keyHeight = height;
    }

    @Override
    public int getKeyHeight() {
        // keyHeight wins when positive, then the screen keyboard height when positive, then the
        // platform value; the result is truncated.
        float height =
                (keyHeight > 0) ? keyHeight : GraphicKeyboardUtils.getKeyboardHeight(context) > 0
                        ? GraphicKeyboardUtils.getKeyboardHeight(context) : super.getKeyHeight();
        return (int) height;
    }

    @Override
    public int getKeyWidth() {
        // Example: platform width 100 and keyWidthPercent 90 give 90.
        return (int) (super.getKeyWidth() * getKeyWidthScale());
    }

    public float getExtraHeight() {
        return 0;
    }

    @Override
    public int getHeight() {
        return totalHeight;
    }

    protected final void setModeId(int modeId2) {
        modeId = modeId2;
        // The flags are recomputed from the id each time; an id that matches none of the lists,
        // such as the emoji layout, leaves all four false.
        isAlphabetic = modeId2 == AItypeConstants.kbd_qwerty || modeId2 == AItypeConstants.kbd_urlbar
                || modeId2 == AItypeConstants.kbd_qwerty2 || modeId2 == AItypeConstants.kbd_qwerty3
                || modeId2 == AItypeConstants.kbd_semicolon || modeId2 == AItypeConstants.kbd_apostrophe;
        isWideLayout = modeId2 == AItypeConstants.kbd_arrows1 || modeId2 == AItypeConstants.kbd_arrows2
                || modeId2 == AItypeConstants.kbd_floating_top || modeId2 == AItypeConstants.kbd_phone
                || modeId2 == AItypeConstants.kbd_phone_symbols;
        isFloating = modeId2 == AItypeConstants.kbd_popup || modeId2 == AItypeConstants.kbd_popup1line1
                || modeId2 == AItypeConstants.kbd_popup2line2;
        isNumeric = modeId2 == AItypeConstants.kbd_numbers;
    }

    public void relayout(double scaleFactor2, int heightOverride, int keyboardMode) {
        // The mode is used as layout flags, so 5 right-aligns rows and 3 stops stretching; widths
        // are multiplied again on each call.
        layoutRows(getKeys(), keyboardMode, heightOverride, scaleFactor2);
    }

    /**
     * Accessor for the last-layout key scaling factor.
     * @return Width scaling factor; 1.0 is normal width.
     */
    public final double getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Accessor for the last-layout flags.
     * @return Layout mode flags.
     */
    public final int getLayoutFlags() {
        return layoutFlags;
    }

    public boolean relayoutWithHeight(int heightOverride) {
        // Runs over keyList only; the top-row keys are included since they sit at its head.
        return layoutRowsWithHeight(heightOverride, keyList);
    }

    protected final boolean layoutRowsWithHeight(int heightOverride, List<Key> keys) {
        // Only vertical positions and heights are redone; x values and minWidth stay as they were.
        setKeyHeight(Math.max(heightOverride, 5));
        boolean foundUp = false;
        int nextY = 0;
        int rowY = 1;
        int rightEdge = 0;

        for (Key k : keys) {
            AItypeKey key = (AItypeKey) k;
            key.pressed = false;
            // Hidden keys keep their old height and y and are not measured.
            if (key.isVisible) {
                final float heightFactor;
                // An upper key and the key after it each take half the height; example: height 100
                // and rowY 1 put the upper key at y 1 and the next key at y 51, both 50 high.
                if (key.isUpperKey) {
                    heightFactor = 0.5f;
                    foundUp = true;
                } else {
                    heightFactor = foundUp ? 0.5f : key.heightFactor;
                    foundUp = false;
                }
                key.keyHeight = heightFactor * heightOverride;
                if (nextY > 0) {
                    key.y = nextY;
                } else {
                    key.y = rowY;
                }
                if (foundUp) {
                    nextY = (int) (rowY + key.keyHeight);
                } else {
                    nextY = 0;
                }
                if (key.keyHeight > rightEdge) {
                    rightEdge = (int) key.keyHeight;
                }
                // A right-edge key ends the row, moving rowY by the gap plus the tallest height
                // found so far.
                if (key.isRightEdge()) {
                    rowY += getVerticalGap() + rightEdge;
                }
                key.updateLocale(locale);
            }
        }
        // When no key closes a row, one key height is used as the total height.
        setDimensions(minWidth, rowY <= 1 ? getKeyHeight() : rowY, keys);
        return true;
    }

    @Override
    public int getMinWidth() {
        return (int) minWidth;
    }

    public float getExtraWidth() {
        return 0f;
    }

    public final double getKeyWidthScale() {
        // Example: keyWidthPercent 90 gives 0.9.
        return keyWidthPercent / 100f;
    }

    public final boolean isSplitMode() {
        return isSplit;
    }

    public TopRowMode switchTopRowMode(boolean show, TopRowMode numberMode) {
        // The cast holds once setupLayout has set keyList, which is a LinkedList.
        return switchTopRowModeWithKeys(show, numberMode, (LinkedList<Key>) getKeys());
    }

    protected final TopRowMode switchTopRowModeWithKeys(boolean show, TopRowMode mode,
            LinkedList<Key> keys) {
        suggestionsOn = show;

        // Rebuilds only when showing and either no mode is set, no mode is asked for, or the
        // mode's layout resource differs; hiding keeps the keys but makes them invisible.
        boolean doit = show && (topRowMode == null || mode == null || mode.iconRes != topRowMode.iconRes);
        if (doit) {
            buildTopRowKeys(mode, keys);
        }
        if (topRowKeys != null) {
            for (AItypeKey key : topRowKeys) {
                key.isVisible = show;
            }
        }
        // Popup filtering and layout run even when only visibility changed; the layout uses flags
        // 119, not the stored layoutFlags.
        updateModeLabels(keys);
        layoutKeys(keys, 119, getKeyHeight());

        return topRowMode;
    }

    public final TopRowMode applyTopRow(boolean show, TopRowMode numberMode) {
        return switchTopRowMode(show, numberMode);
    }

    public final boolean isAlphaKeyboard() {
        return isAlphabetic;
    }

    public final TopRowMode getTopRowMode() {
        return topRowMode;
    }

    public final boolean isEmojiKeyboard() {
        return modeId == AItypeConstants.EMOJI_LAYOUT;
    }

    public final boolean isShiftKeyPressed() {
        AItypeKey key = findKeyByCode(KEYCODE_SHIFT);
        return key != null && key.pressed;
    }

    public final boolean isSymbolKeyPressed() {
        AItypeKey key = findKeyByCode(KEYCODE_MODE_CHANGE);
        return key != null && key.pressed;
    }

    public TopRowMode cycleTopRowMode() {
        TopRowMode nextMode;
        // Cycles numbers, arrows, symbols and back to numbers; an unset mode goes to numbers.
        if (topRowMode == TopRowMode.TOP_ROW_MODE_NUMBERS) {
            nextMode = TopRowMode.TOP_ROW_MODE_ARROWS;
        } else if (topRowMode == TopRowMode.TOP_ROW_MODE_ARROWS) {
            nextMode = TopRowMode.TOP_ROW_MODE_SYMBOLS;
        } else {
            nextMode = TopRowMode.TOP_ROW_MODE_NUMBERS;
        }
        buildTopRowKeys(nextMode, (LinkedList<Key>) getKeys());
        // Only heights and vertical positions are redone here.
        relayoutWithHeight(getKeyHeight());
        updateModeLabels(getKeys());
        return topRowMode;
    }

    protected final void buildTopRowKeys(TopRowMode mode, LinkedList<Key> keys) {
        if (mode == null) {
            // Without a mode, numeric and alphabetic layouts get numbers and the rest arrows.
            if (isNumeric || isAlphabetic) {
                mode = TopRowMode.TOP_ROW_MODE_NUMBERS;
            } else {
                mode = TopRowMode.TOP_ROW_MODE_ARROWS;
            }
        }
        // Old top-row keys are removed from the key list and specialKeys, and modeKey is cleared
        // if it was one of them.
        if (topRowKeys != null) {
            for (AItypeKey key : topRowKeys) {
                getKeys().remove(key);
                if (specialKeys.contains(key)) {
                    specialKeys.remove(key);
                }
                if (modeKey != null && modeKey.equals(key)) {
                    modeKey = null;
                }
            }
        }
        topRowKeys = new LinkedList<>();
        topRowMode = mode;
        KeyboardLayout topKeys =
                new KeyboardLayout(context, topRowMode.iconRes, null, false, settings);
        List<Key> keyList = topKeys.getKeys();
        if (keyList != null) {
            // Reversing then adding each copy at the head keeps the XML order; example: A, B, C
            // becomes C, B, A, and adding C, then B, then A at the front gives A, B, C first.
            Collections.reverse(keyList);
            // Every top key gets the preference height factor as a share of the base key height.
            double heightFactor = AppPreferences.getTopRowHeight();
            for (Key key : keyList) {
                AItypeKey topKey = new AItypeKey((AItypeKey) key, locale);
                topKey.heightFactor = (float) heightFactor;
                topKey.isVisible = true;
                keys.addFirst(topKey);
                topRowKeys.add(topKey);
                topKey.updateLocale(locale);
                if (key.codes != null && KeyCodeUtils.isModifierKey(topKey)) {
                    specialKeys.add(topKey);
                }
            }
        }
    }

    protected final void updateModeLabels(final List<?> keyList1) {
        // Nothing happens until a top row has been built.
        if (topRowKeys == null) {
            return;
        }
        modeLabelChars.clear();
        String remainder;
        for (AItypeKey key : topRowKeys) {
            // Only visible single-character labels are collected, and their keys stop showing
            // hints.
            if (key.isVisible) {
                if (key.label != null && key.label.length() == 1) {
                    Character modeLabel = Character.valueOf(key.label.charAt(0));
                    modeLabelChars.add(modeLabel);
                }
                key.showHint = false;
            }
        }
        Iterator<?> iterator = keyList1.iterator();
        while (iterator.hasNext()) {
            AItypeKey curKey = (AItypeKey) iterator.next();
            // Switchers, modifiers and keys without both a default hint and default popup are
            // never changed here.
            if (curKey.isSwitcher || curKey.modifier) {
                continue;
            }
            if (TextUtils.isEmpty(curKey.defaultKeyHint)
                    || TextUtils.isEmpty(curKey.defaultPopupCharacters)) {
                continue;
            }

            // Each pass starts from the defaults, so earlier filtering does not accumulate.
            curKey.popupCharacters = curKey.defaultPopupCharacters;
            curKey.keyHint = curKey.defaultKeyHint;
            // While the top row is on, popup characters already on the top row are removed; if the
            // hint was one of them it moves to alternateKeyHint and the first remaining character
            // becomes the hint; example: top row 1 to 0, popup "1!", hint "1" gives popup "!" and
            // hint "!".
            if (suggestionsOn && curKey.popupCharacters != null && curKey.popupCharacters.length() > 0) {
                remainder = "";
                boolean subSet = false;
                if (curKey.popupCharacters.length() > 0) {
                    for (int i = 0; i < curKey.popupCharacters.length(); i++) {
                        Character aChar = Character.valueOf(curKey.popupCharacters.charAt(i));
                        if (!modeLabelChars.contains(aChar)) {
                            remainder += aChar;
                            continue;
                        }
                        if (!aChar.toString().equals(curKey.keyHint)) {
                            continue;
                        }
                        curKey.alternateKeyHint = curKey.keyHint;
                        subSet = true;
                    }
                    if (subSet) {
                        if (remainder.length() > 0) {
                            if (!Character.isDigit(remainder.charAt(remainder.length() - 1))) {
                                curKey.keyHint = String.valueOf(remainder.charAt(0));
                            } else {
                                remainder.charAt(remainder.length() - 1);
                            }
                        } else {
                            // A hint whose characters are all on the top row is cleared.
                            curKey.keyHint = null;
                        }
                    }
                    curKey.popupCharacters = remainder;
                }
            } else if (!suggestionsOn) {
                curKey.popupCharacters = curKey.defaultPopupCharacters;
                curKey.keyHint = curKey.defaultKeyHint;
            }
            // A hint not found among the popup characters is replaced by the first popup
            // character, covering the case where the remainder ended in a digit.
            if (curKey.keyHint != null && curKey.popupCharacters != null) {
                int i = 0;
                boolean matched = false;
                while (i < curKey.popupCharacters.length()) {
                    if (curKey.keyHint.charAt(0) == curKey.popupCharacters.charAt(i++)) {
                        matched = true;
                        break;
                    }
                }
                if (!matched && curKey.popupCharacters != null
                        && curKey.popupCharacters.length() > 0) {
                    curKey.keyHint = String.valueOf(curKey.popupCharacters.charAt(0));
                }
            }
        }
    }

    public final void setKeyScale(double heightFactor) {
        // Needs both a top row and a key list; only vertical layout is redone.
        if (topRowKeys != null && keyList != null) {
            for (AItypeKey key : topRowKeys) {
                key.heightFactor = (float) heightFactor;
            }
            relayoutWithHeight(getKeyHeight());
        }
    }

    public final boolean isUsingXmlLayout() {
        return useXmlLayout;
    }

    public final boolean isKoreanAlphabetic() {
        return isAlphabetic && isKoreanMode;
    }

    public final void setVerticalGapAndRelayout(int newVerticalGap, boolean relayout) {
        // The gap before the first change is recorded once, so restoreVerticalGap returns to the
        // XML value.
        if (originalVerticalGap < 0) {
            originalVerticalGap = super.getVerticalGap();
        }
        super.setVerticalGap(newVerticalGap);
        // setupLayout passes false because it lays out the keys itself afterwards.
        if (relayout) {
            layoutKeys(getKeys(), layoutFlags, getKeyHeight());
        }
    }

    @Override
    public int getVerticalGap() {
        return super.getVerticalGap();
    }

    public final void refreshLayout() {
        // The builder gets the current width scale before setupLayout reruns on the existing keys,
        // which for alphabetic layouts repeats the bottom-edge filter and the KeyRowLayout build.
        if (mKeyboardBuilder != null) {
            mKeyboardBuilder.setWidthScale(getKeyWidthScale());
        }
        setupLayout(context, resources, keyList, isFullscreen, settings);
    }

    /**
     * @return Keys whose key code is a space.
     */
    public final List<AItypeKey> getSpaceKeys() {
        final List<AItypeKey> keyList = new ArrayList<>();
        for (Key k : getKeys()) {
            final AItypeKey key = (AItypeKey) k;
            // Matches keyCode only, not the codes array.
            if (key.keyCode == 32) {
                keyList.add(key);
            }
        }
        return keyList;
    }

    public final void setUsingXmlLayout(boolean useXmlLayout) {
        this.useXmlLayout = useXmlLayout;
    }

    public final double getKeyWidthPx() {
        return super.getKeyWidth();
    }

    public final AItypeKey findKeyByCode(int keyCode) {
        // Code -12 is never looked up or cached.
        if (keyCode == -12) {
            return null;
        }
        // A cached entry, including a stored miss, is returned without rescanning, so a key added
        // later under an already-missed code is only found after cacheKey stores it.
        synchronized (mKeyCache) {
            int idx = mKeyCache.indexOfKey(keyCode);
            if (idx >= 0) {
                return mKeyCache.valueAt(idx);
            }
            for (Key key1 : keyList) {
                AItypeKey key = (AItypeKey) key1;
                // Matches either keyCode or the first code, and returns the first such key in list
                // order.
                if (key.keyCode == keyCode || (key.codes != null && key.codes[0] == keyCode)) {
                    mKeyCache.put(keyCode, key);
                    return key;
                }
            }
            mKeyCache.put(keyCode, null);
            return null;
        }
    }

    public final boolean cacheKey(AItypeKey key) {
        // Returns true at once when the key is already cached; otherwise it is cached under its
        // keyCode only if it is in the current key list, compared by identity.
        if (mKeyCache.indexOfValue(key) >= 0) {
            return true;
        }
        for (Key key1 : getKeys()) {
            if (key1 == key) {
                mKeyCache.put(key.keyCode, key);
                return true;
            }
        }
        return false;
    }

    public final boolean isShiftLongPressed() {
        return capsLock;
    }

    public final void setShiftLongPressed(boolean shiftLocked) {
        this.capsLock = shiftLocked;
    }

    public final boolean isPhoneLayout() {
        return modeId == AItypeConstants.kbd_phone
                || modeId == AItypeConstants.kbd_phone_symbols;
    }

    public final boolean setUrlField(boolean isUrlState, int inputMode, EditorInfo info) {
        boolean hasPopupUpdate = false;
        this.isUrlField = isUrlState;
        // Re-applies the enter and shortcuts keys with forceUpdate only when the last update put a
        // domain label on the key; the return value says whether this happened.
        if (this.hasPopupUpdate) {
            updateEnterAndPunctuation(enterKey, punctuationKey, resources, inputMode,
                    info, true);
            hasPopupUpdate = true;
        }
        return hasPopupUpdate;
    }

    public List<AItypeKey> getPunctuationList() {
        if (punctuationKey != null) {
            // A new single-key list is built each call; without a punctuation key the result is
            // null.
            return new ArrayList<AItypeKey>() {
                {
                    this.add(punctuationKey);
                }
            };
        }
        return null;
    }

    public boolean isSpecialLayout() {
        return false;
    }

    public boolean hasMoreLayouts() {
        // Needs at least two subtype locales and no pending language build.
        return !hasPendingBuild && subtypeInfo != null && subtypeInfo.size() > 1;
    }

    public final void restoreVerticalGap() {
        // Runs only after a gap was recorded and changed, and relayouts with the current flags.
        if (originalVerticalGap > 0 && originalVerticalGap != getVerticalGap()) {
            setVerticalGapAndRelayout(originalVerticalGap, true);
        }
    }

    public final KeyboardData getKeyboardData() {
        return keyboardData;
    }

    public void releasePreview() {
        // Resets the space key through the MAX_VALUE signal before clearing the flag.
        if (previewShown && spaceKey != null) {
            updatePreview(spaceKey, Integer.MAX_VALUE);
        }
        previewShown = false;
    }

    public final KeyRowLayout getKeyboardBuilder() {
        return mKeyboardBuilder;
    }

    public final void release() {
        // The next updatePreview builds a new drawable with the sizes of that moment.
        previewDrawable = null;
    }

    public final void setSettings(KeyboardTheme2 settings) {
        // A null theme is stored but nothing is reapplied; a non-null one sets the gap with
        // relayout, the preview colour and the key icons.
        this.settings = settings;
        if (settings != null) {
            if (settings.getVerticalGapSetting() >= 0) {
                setVerticalGapAndRelayout(settings.getVerticalGapSetting(), true);
            }
            keyIconSize = settings.getSpacebarFeedbackTextColor();
            setShiftMode(isPreviewEnabled, isSpaceIconMode, inputMode);
        }
    }

    /** Whether the layout switches between a full and a split form; only tablet layouts do. */
    public boolean isSwitchable() {
        return false;
    }

    public final boolean isFloating() {
        return isFloating;
    }

    /**
     * Marks the clipboard keys according to whether the clipboard has content.
     */
    public final List<AItypeKey> updateClipboardKeys(ClipboardManager manager) {
        // Returns the live specialKeys list, or null before it exists.
        if (specialKeys != null) {
            for (AItypeKey key : specialKeys) {
                // A clipboard key is one with keyCode -459 or, without a label, function code
                // -459; isAltVisible is set when the clipboard has no content.
                boolean isClipboard = -459 == key.keyCode
                        || (key.label == null && -459 == key.functionCode);
                if (isClipboard) {
                    key.isAltVisible = !EditActionHandler.hasClipboardContent(context, manager);
                }
            }
            return specialKeys;
        }
        return null;
    }

    public final int getImeAction() {
        // Without editor info the result is IME_ACTION_NONE.
        int result = EditorInfo.IME_ACTION_NONE;
        if (editorInfo != null) {
            int action = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
            // A field flagged with no enter action yields IME_ACTION_NONE.
            if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
                // A custom label is marked with 256, which the 0xff action mask can never produce,
                // so the editor's actionId is returned for it.
                if (editorInfo.actionLabel != null) {
                    // Marks a custom action label; its id is returned instead.
                    result = 256;
                } else {
                    result = action;
                }
            }
        }
        return result == 256 ? editorInfo.actionId : result;
    }

    public final Context getContext() {
        return context;
    }

    // Members the keyboard switcher (InputController) calls.

    /** Whether the keyboard follows the editor's auto-capitalisation. */
    private boolean updateCaps;

    public final void setUpdateCaps(boolean updateCaps) {
        // Turning auto-capitalisation off releases shift unless it is locked.
        this.updateCaps = updateCaps;
        if (!updateCaps && !isShiftLocked()) {
            setShifted(false);
        }
    }

    /** Shows the top row keys again when the top row is on. */
    public final void ensureVisible() {
        // Keys stay hidden if the top row itself is off.
        setTopRowCollapsed(false);
    }

    public final void setTopRowCollapsed(boolean collapsed) {
        if (topRowKeys != null) {
            for (AItypeKey key : topRowKeys) {
                // Visibility follows both the top-row setting and the collapse flag, then a full
                // relayout runs with the stored flags.
                key.isVisible = suggestionsOn && !collapsed;
            }
            layoutKeys(getKeys(), layoutFlags, getKeyHeight());
        }
    }

    /** Keeps the size of the keyboard this one replaces on screen. */
    public final void adjustSize(int minWidth, int keyHeight, int flags) {
        // Only a positive height that differs from the current one causes a change, with a full
        // relayout using the stored flags.
        if (keyHeight > 0 && keyHeight != getKeyHeight()) {
            setKeyHeightPx(keyHeight);
            layoutKeys(getKeys(), layoutFlags, keyHeight);
        }
    }

    /** Sets the height of the top row keys as a share of a key's height. */
    public final void setHeightRatio(double ratio) {
        // Needs a top row; all top keys take the ratio and the whole layout is redone.
        if (topRowKeys != null) {
            for (AItypeKey key : topRowKeys) {
                key.heightFactor = (float) ratio;
            }
            layoutKeys(getKeys(), layoutFlags, getKeyHeight());
        }
    }
}
