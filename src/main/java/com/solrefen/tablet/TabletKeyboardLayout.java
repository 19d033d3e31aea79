/*
 * Builds the tablet keyboard's key geometry from the top-row and bottom-row layouts, producing a
 * full keyboard and, when split is requested, separate left and right halves. buildLayout loads
 * and filters the rows and divides each row's keys at 47% of the width into half rows. Every row
 * then goes through layoutRow, which adds delete, return, shift, punctuation, sticky and space
 * keys according to the row index, and assigns scaled positions and edge flags. Full-layout keys
 * collect in keys. Half keys collect both in leftKeys and rightKeys, which feed two new
 * TabletKeyboard objects, and as separate AItypeKey objects in splitKeys, which rebuildSplitRows
 * regroups by row. The widest half rows found on the way let getSplitWidth report the gap between
 * the halves.
 */
package com.solrefen.tablet;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.SparseArray;

import com.solrefen.android.AItypeConstants;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.emoji.EmojiPluginManager;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.keyboard.keys.KeyFactory;
import com.solrefen.keyboard.keys.KeyIcons;
import com.android.inputmethod.latin.KeyboardLayout;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class TabletKeyboardLayout
{
    /**
     * Keys of the full layout, filled by mode-1 layoutRow calls and returned by getKeys2(false).
     */
    private LinkedList keys;
    /**
     * Half-layout keys, regrouped by rebuildSplitRows and returned by getKeys2(true). This list
     * and the two below are created only when split is true.
     */
    private LinkedList splitKeys;
    private LinkedList leftKeys;
    private LinkedList rightKeys;
    private KeyFactory keyFactory;
    /**
     * These flags record that row 1 already received comma or period keys, so row 3 does not add
     * them again. The left pair serves the full layout and the right pair serves the right half.
     */
    private boolean leftSpacersAdded;
    private boolean leftExtraAdded;
    private boolean rightSpacersAdded;
    private boolean rightExtraAdded;
    /**
     * Requests the half layouts; keyboard.isSplitMode() separately changes which extra keys are
     * added.
     */
    private final boolean split;
    private int keyboardWidth;
    /**
     * Widest right and left half rows in pixels. They right-align the right half's last row,
     * stretch the last-row space keys, and give the split width.
     */
    private float maxRightWidth;
    private float maxLeftWidth;
    private Context context;
    private TabletKeyboard keyboard;
    private SparseArray leftRows;
    private SparseArray rightRows;
    /**
     * Code and label of a sticky key seen in split mode, reused to create the sticky key appended
     * to row 3.
     */
    private int stickyCode;
    private CharSequence stickyLabel;
    private Locale locale;
    private TabletKeyboard leftKeyboard;
    private TabletKeyboard rightKeyboard;
    
    public TabletKeyboardLayout(final TabletKeyboard tabletKeyboard, final Context context, final int keyboardWidth, final KeyFactory keyFactory, final boolean split, final Locale locale) {
        this.keyboard = tabletKeyboard;
        this.context = context;
        this.keyboardWidth = keyboardWidth;
        this.keyFactory = keyFactory;
        this.locale = locale;
        this.keys = new LinkedList();
        if (this.split = split) {
            this.splitKeys = new LinkedList();
            this.leftKeys = new LinkedList();
            this.rightKeys = new LinkedList();
        }
    }
    
    public final void buildLayout(final KeyboardTheme2 keyboardTheme2) {
        final SparseArray rows = this.keyboard.getKeyRows();
        final float defaultKeyWidth = this.getDefaultKeyWidth();
        // Index 0 is overwritten with the top row. The bottom row is appended only outside split
        // mode.
        rows.put(0, this.createRow(AItypeConstants.LAYOUT_TOP_ROW, keyboardTheme2));
        if (!this.keyboard.isSplitMode()) {
            rows.put(rows.size(), this.createRow(AItypeConstants.LAYOUT_BOTTOM_ROW, keyboardTheme2));
        }
        // Only the left-side punctuation flags are reset here.
        this.leftSpacersAdded = false;
        this.leftExtraAdded = false;
        if (this.split) {
            this.leftRows = new SparseArray();
            this.rightRows = new SparseArray();
            this.maxRightWidth = 0.0f;
            this.maxLeftWidth = 0.0f;
        }
        for (int rowIndex = 0; rowIndex < rows.size(); ++rowIndex) {
            final KeyRow keyRow = (KeyRow) rows.get(rowIndex);
            // Half rows are built with the custom split key width; the full row uses the keyboard
            // default.
            final KeyRow leftRow = new KeyRow(keyRow.getRow(), defaultKeyWidth);
            final KeyRow rightRow = new KeyRow(keyRow.getRow(), defaultKeyWidth);
            final KeyRow fullRow = new KeyRow(keyRow.getRow());
            final List<AItypeKey> list = (List<AItypeKey>) keyRow.getKeys();
            final boolean lastRow = rowIndex + 1 == rows.size();
            for (final AItypeKey aItypeKey : list) {
                // If several keys are sticky, the last one seen wins.
                if (this.keyboard.isSplitMode() && aItypeKey.sticky) {
                    this.stickyCode = aItypeKey.codes[0];
                    this.stickyLabel = aItypeKey.label;
                }
                // Outside split mode, modifier keys are dropped from every row except the last,
                // unless their keyCode is 9. A key with keyCode -5 is dropped in every mode,
                // because && binds tighter than ||.
                if (!this.keyboard.isSplitMode() && aItypeKey.modifier && !lastRow && aItypeKey.keyCode != 9 || aItypeKey.keyCode == -5) {
                    continue;
                }
                AItypeKey rowKey = aItypeKey;
                // In split mode the newline key is replaced by an extra key at x equal to the
                // keyboard width, so the 47% test below always sends it to the right half.
                if (this.keyboard.isSplitMode() && aItypeKey.keyCode == '\n') {
                    rowKey = this.keyFactory.createExtraKey(keyRow.getRow());
                    rowKey.x = this.keyboardWidth;
                }
                // The full row gets its own AItypeKey built from the key, while the key object
                // itself may go to a half row.
                fullRow.addKey(new AItypeKey(keyRow.getRow(), rowKey, this.locale));
                // Space keys never enter a half row; layoutRow adds a new space key to row 4 of
                // each half.
                if (isSpaceKey(rowKey) || !this.split) {
                    continue;
                }
                // keys past 47% of the width go to the right half
                if (rowKey.x > this.keyboardWidth * 0.47) {
                    rightRow.addKey(rowKey);
                }
                else {
                    leftRow.addKey(rowKey);
                }
            }
            if (this.split) {
                this.leftRows.put(rowIndex, leftRow);
                this.rightRows.put(rowIndex, rightRow);
                // Outside split mode, the last row is left out of the max widths, because its
                // space key is later stretched to those widths rather than defining them.
                if (!lastRow || this.keyboard.isSplitMode()) {
                    if (leftRow.getRowWidth() > this.maxLeftWidth) {
                        this.maxLeftWidth = leftRow.getRowWidth();
                    }
                    if (rightRow.getRowWidth() > this.maxRightWidth) {
                        this.maxRightWidth = rightRow.getRowWidth();
                    }
                }
            }
            // Each full row is laid out at y 0 with scale 1, and the returned y is not used.
            this.layoutRow(0, fullRow, 1.0f, 1, rowIndex, lastRow);
        }
        if (this.split) {
            // Half rows are stacked from y 1, each at the y returned for the previous row. The
            // split key width is passed as the scale factor.
            int leftY = 1;
            for (int i = 0; i < this.leftRows.size(); ++i) {
                leftY = this.layoutRow(leftY, (KeyRow) this.leftRows.get(i), defaultKeyWidth, 3, i, i + 1 == this.leftRows.size());
            }
            int rightY = 1;
            for (int j = 0; j < this.rightRows.size(); ++j) {
                rightY = this.layoutRow(rightY, (KeyRow) this.rightRows.get(j), defaultKeyWidth, 4, j, j + 1 == this.rightRows.size());
            }
            // Regroups splitKeys by row before the half keyboards are built.
            this.rebuildSplitRows();
            this.leftKeyboard = new TabletKeyboard(this.context, AItypeConstants.LAYOUT_TOP_ROW, this.keyboard.getLocale(), true, keyboardTheme2);
            this.rightKeyboard = new TabletKeyboard(this.context, AItypeConstants.LAYOUT_TOP_ROW, this.keyboard.getLocale(), true, keyboardTheme2);
            this.leftKeyboard.setSplit(this.keyboard.isSplitMode());
            this.rightKeyboard.setSplit(this.keyboard.isSplitMode());
            // The half keyboards receive the key objects from leftKeys and rightKeys, not the
            // AItypeKey objects collected in splitKeys.
            this.leftKeyboard.setKeysAndLayout(this.leftKeys, 3, this.keyboard.getKeyHeight(), this.keyboard.getModeId());
            this.rightKeyboard.setKeysAndLayout(this.rightKeys, 5, this.keyboard.getKeyHeight(), this.keyboard.getModeId());
        }
        // The half row maps are needed only while building.
        this.leftRows = null;
        this.rightRows = null;
    }
    
    /**
     * Groups splitKeys by rowIndex and rewrites the list in row order. For each row, it aligns key
     * groups, raises the row height for tall keys, and sets the right-edge flag only on the row's
     * last key.
     */
    private void rebuildSplitRows() {
        final SparseArray rowsByIndex = new SparseArray();
        for (final Keyboard.Key key : (LinkedList<Keyboard.Key>) this.splitKeys) {
            final AItypeKey aItypeKey = (AItypeKey) key;
            // The first key of each row index creates that row.
            if (rowsByIndex.indexOfKey(aItypeKey.rowIndex) < 0) {
                rowsByIndex.put(aItypeKey.rowIndex, new KeyRow(new Keyboard.Row(this.keyboard)));
                ((KeyRow)rowsByIndex.get(aItypeKey.rowIndex)).addKey(aItypeKey);
            }
            else {
                ((KeyRow)rowsByIndex.get(aItypeKey.rowIndex)).addKey(aItypeKey);
            }
        }
        this.splitKeys.clear();
        // Rows are read by key 0 up to size - 1, so the rewritten list is ordered by row index.
        for (int i = 0; i < rowsByIndex.size(); ++i) {
            final KeyRow keyRow = (KeyRow)rowsByIndex.get(i);
            final List<AItypeKey> keys = keyRow.getKeys();
            if (keys == null) {
                continue;
            }
            KeyboardLayout.alignKeyGroups(keyRow);
            int count = 0;
            for (final AItypeKey aItypeKey : keys) {
                // Example: a key 60 high with height factor 1.5 gives 90, which becomes the row's
                // default height if it exceeds the row's tallest key.
                final float height = aItypeKey.keyHeight * aItypeKey.heightFactor;
                if (height > keyRow.getMaxKeyHeight()) {
                    keyRow.getRow().defaultHeight = (int)height;
                }
                this.splitKeys.add(aItypeKey);
                if (++count == keys.size()) {
                    // 0x2 is Keyboard.EDGE_RIGHT. updateLocale is called after each flag change.
                    aItypeKey.edgeFlags |= 0x2;
                    aItypeKey.updateLocale(this.locale);
                }
                else {
                    if (!aItypeKey.isRightEdge()) {
                        continue;
                    }
                    // clears the right edge flag
                    aItypeKey.edgeFlags &= aItypeKey.edgeFlags - 2;
                    aItypeKey.updateLocale(this.locale);
                }
            }
        }
    }
    
    /**
     * The split key width preference depends on the current orientation.
     */
    public final float getDefaultKeyWidth() {
        return GraphicKeyboardUtils.isLandscape(this.context) ? AppPreferences.getCustomSplitKeyLandscapeWidth() : AppPreferences.getCustomSplitKeyPortraitWidth();
    }
    
    private static boolean isSpaceKey(final AItypeKey aItypeKey) {
        // 32 is the space character's code.
        return aItypeKey.keyCode == 32;
    }
    
    /**
     * Lays out one row. Mode 1 is the full keyboard, 3 the left half and 4 the right half.
     * Returns the y position of the next row.
     */
    private int layoutRow(final int y, final KeyRow keyRow, float scale, final int mode, final int rowIndex, final boolean lastRow) {
        // keys is the row's own list, so edits to it change the KeyRow itself. list is a scratch
        // list used to put new keys in front.
        final List<AItypeKey> keys = keyRow.getKeys();
        final LinkedList<AItypeKey> list = new LinkedList<AItypeKey>();
        float addedWidth;
        switch (rowIndex) {
            case 1: {
                final AItypeKey deleteKey = this.keyFactory.createDeleteKey(keyRow.getRow(), 1.25);
                if (mode == 1) {
                    if (keys.size() < 10) {
                        // The first key's gap is removed and subtracted from addedWidth, since it
                        // no longer takes space.
                        final float keyGap = keys.get(0).keyGap;
                        keys.get(0).keyGap = 0.0f;
                        float extraWidth = 0.0f;
                        // The number of letters decides which punctuation keys are prepended: 9
                        // letters get a comma; 8 get comma and period; 7 get apostrophe, comma and
                        // period. Delete is appended after the letters. Example: 8 letters become
                        // comma, period, 8 letters, delete, 11 keys in all.
                        switch (keys.size()) {
                            case 9: {
                                final AItypeKey commaKey = this.keyFactory.createCommaKey(keyRow.getRow());
                                list.add(commaKey);
                                this.leftExtraAdded = true;
                                extraWidth = commaKey.keyWidth;
                                break;
                            }
                            case 8: {
                                final AItypeKey commaKey = this.keyFactory.createCommaKey(keyRow.getRow());
                                final AItypeKey periodKey = this.keyFactory.createPeriodKey(keyRow.getRow(), true);
                                list.add(commaKey);
                                list.add(periodKey);
                                this.leftSpacersAdded = true;
                                this.leftExtraAdded = true;
                                extraWidth = 0.0f + periodKey.keyWidth + commaKey.keyWidth;
                                break;
                            }
                            case 7: {
                                final AItypeKey apostropheKey = this.keyFactory.createApostropheKey(keyRow.getRow());
                                final AItypeKey commaKey = this.keyFactory.createCommaKey(keyRow.getRow());
                                final AItypeKey periodKey = this.keyFactory.createPeriodKey(keyRow.getRow(), true);
                                list.add(apostropheKey);
                                list.add(commaKey);
                                list.add(periodKey);
                                this.leftSpacersAdded = true;
                                this.leftExtraAdded = true;
                                extraWidth = 0.0f + periodKey.keyWidth + commaKey.keyWidth + apostropheKey.keyWidth;
                                break;
                            }
                            default:
                                break;
                        }
                        addedWidth = extraWidth + deleteKey.keyWidth - keyGap;
                        keys.add(deleteKey);
                        list.addAll(keys);
                        keys.clear();
                        keys.addAll(list);
                        break;
                    }
                    // With 10 or more keys, only the 1.25-wide delete key is appended.
                    keys.add(deleteKey);
                    addedWidth = deleteKey.keyWidth;
                    break;
                }
                if (mode == 4) {
                    // The right half of row 1 gets punctuation after its letters when it holds 4,
                    // 3 or 2 keys, then delete.
                    float extraWidth = 0.0f;
                    switch (keys.size()) {
                        case 4: {
                            final AItypeKey commaKey = this.keyFactory.createCommaKey(keyRow.getRow());
                            keys.add(commaKey);
                            this.rightExtraAdded = true;
                            extraWidth = 0.0f + commaKey.keyWidth;
                            break;
                        }
                        case 3: {
                            final AItypeKey commaKey = this.keyFactory.createCommaKey(keyRow.getRow());
                            final AItypeKey periodKey = this.keyFactory.createPeriodKey(keyRow.getRow(), true);
                            keys.add(commaKey);
                            keys.add(periodKey);
                            this.rightSpacersAdded = true;
                            this.rightExtraAdded = true;
                            extraWidth = 0.0f + periodKey.keyWidth + commaKey.keyWidth;
                            break;
                        }
                        case 2: {
                            final AItypeKey apostropheKey = this.keyFactory.createApostropheKey(keyRow.getRow());
                            final AItypeKey commaKey = this.keyFactory.createCommaKey(keyRow.getRow());
                            final AItypeKey periodKey = this.keyFactory.createPeriodKey(keyRow.getRow(), true);
                            keys.add(apostropheKey);
                            keys.add(commaKey);
                            keys.add(periodKey);
                            this.rightSpacersAdded = true;
                            this.rightExtraAdded = true;
                            extraWidth = 0.0f + periodKey.keyWidth + commaKey.keyWidth + apostropheKey.keyWidth;
                            break;
                        }
                        default:
                            break;
                    }
                    addedWidth = extraWidth + deleteKey.keyWidth;
                    keys.add(deleteKey);
                    break;
                }
                // The left half of row 1 receives no extra keys.
                addedWidth = 0.0f;
                break;
            }
            case 2: {
                final AItypeKey returnKey = this.keyFactory.createReturnKey(keyRow.getRow(), false, 1.5);
                // The full layout and the right half append the 1.5-wide return key; the left half
                // gets none.
                if (mode == 1) {
                    returnKey.x = (int)(this.keyboardWidth - returnKey.keyWidth);
                    keys.add(returnKey);
                    addedWidth = returnKey.keyWidth;
                    break;
                }
                if (mode == 4) {
                    keys.add(returnKey);
                    addedWidth = returnKey.keyWidth;
                    break;
                }
                addedWidth = 0.0f;
                break;
            }
            case 3: {
                final AItypeKey shiftKey = this.keyFactory.createShiftKey(keyRow.getRow(), this.context.getResources());
                final AItypeKey commaKey = this.keyFactory.createCommaKey(keyRow.getRow());
                final AItypeKey periodKey = this.keyFactory.createPeriodKey(keyRow.getRow(), true);
                // The left half prepends shift only outside split mode when splitting is not
                // disabled, and only if its first key's code is not -1, the value of
                // Keyboard.KEYCODE_SHIFT.
                if (mode == 3) {
                    if (!this.keyboard.isSplitMode() && !this.keyboard.isSplitDisabled()) {
                        if (keys.size() > 0 && keys.get(0).codes != null && keys.get(0).codes[0] != -1) {
                            float extraWidth = 0.0f;
                            if (keys.size() > 0) {
                                extraWidth = 0.0f - keys.get(0).keyGap;
                                keys.get(0).keyGap = 0.0f;
                            }
                            shiftKey.edgeFlags = 1;
                            list.add(shiftKey);
                            addedWidth = extraWidth + shiftKey.keyWidth;
                            list.addAll(keys);
                            keys.clear();
                            keys.addAll(list);
                            break;
                        }
                        addedWidth = 0.0f;
                        break;
                    }
                    addedWidth = 0.0f;
                    break;
                }
                if (mode == 4) {
                    float extraWidth = 0.0f;
                    // Adds whichever of comma and period row 1 did not already add, then a sticky
                    // key in split mode or shift otherwise.
                    if (!this.rightExtraAdded) {
                        keys.add(commaKey);
                        extraWidth = 0.0f + commaKey.keyWidth;
                        this.rightExtraAdded = true;
                    }
                    if (!this.rightSpacersAdded) {
                        keys.add(periodKey);
                        extraWidth += periodKey.keyWidth;
                        this.rightSpacersAdded = true;
                    }
                    if (this.keyboard.isSplitMode()) {
                        final AItypeKey stickyKey = this.keyFactory.createCodeLabelKey(keyRow.getRow(), this.stickyCode, this.stickyLabel);
                        addedWidth = extraWidth + stickyKey.keyWidth;
                        keys.add(stickyKey);
                        break;
                    }
                    keys.add(shiftKey);
                    addedWidth = extraWidth + shiftKey.keyWidth;
                    break;
                }
                if (mode == 1) {
                    float extraWidth = 0.0f;
                    // The full row 3 starts with shift outside split mode, adds any comma or
                    // period that row 1 skipped, and ends with a sticky key in split mode or a
                    // second shift built from the first.
                    if (!this.keyboard.isSplitMode()) {
                        list.add(shiftKey);
                        extraWidth = 0.0f + shiftKey.keyWidth;
                    }
                    list.addAll(keys);
                    if (!this.leftExtraAdded) {
                        list.add(commaKey);
                        extraWidth += commaKey.keyWidth;
                    }
                    if (!this.leftSpacersAdded) {
                        list.add(periodKey);
                        extraWidth += periodKey.keyWidth;
                    }
                    AItypeKey lastKey;
                    if (this.keyboard.isSplitMode()) {
                        lastKey = this.keyFactory.createCodeLabelKey(keyRow.getRow(), this.stickyCode, this.stickyLabel);
                    }
                    else {
                        final Keyboard.Row row = keyRow.getRow();
                        final Locale locale = this.locale;
                        lastKey = new AItypeKey(row, shiftKey, locale);
                    }
                    list.add(lastKey);
                    addedWidth = lastKey.keyWidth + extraWidth;
                    // keys still holds the original letters here, so it is the first letter's gap
                    // that is zeroed and subtracted.
                    if (keys.size() > 0) {
                        addedWidth -= keys.get(0).keyGap;
                        keys.get(0).keyGap = 0.0f;
                    }
                    keys.clear();
                    keys.addAll(list);
                    break;
                }
                addedWidth = 0.0f;
                break;
            }
            case 4: {
                final KeyFactory keyFactory = this.keyFactory;
                final Keyboard.Row row = keyRow.getRow();
                this.context.getResources();
                final AItypeKey spaceKey = keyFactory.createSpaceKey(row);
                // The right half puts the space key first; the left half appends it only outside
                // split mode; the full layout adds none.
                if (mode == 4) {
                    list.add(spaceKey);
                    list.addAll(keys);
                    keys.clear();
                    keys.addAll(list);
                    addedWidth = 0.0f;
                    break;
                }
                if (mode == 3 && !this.keyboard.isSplitMode()) {
                    keys.add(spaceKey);
                }
                addedWidth = 0.0f;
                break;
            }
            default: {
                addedWidth = 0.0f;
                break;
            }
        }
        final List<AItypeKey> rowKeys = keyRow.getKeys();
        if (addedWidth > 0.0f && mode == 1) {
            // shrink the keys so the full row fits the keyboard width
            final float rowWidth = keyRow.getRowWidth();
            final float keyCount = rowKeys.size();
            final float totalWidth = addedWidth + rowWidth;
            // Example: with a width of 1000, row width 950 and 150 added gives 1100 across 11
            // keys. The excess per key is 100 / 11 ≈ 9.09, plus 1 gives 10.09; with a key width of
            // 100 the scale is about 0.899.
            scale = totalWidth > this.keyboardWidth ? 1.0f - (float)(((totalWidth - this.keyboardWidth) / keyCount + 1.0) / this.keyboard.getKeyWidth()) : 1.0f;
        }
        else if (addedWidth > 0.0f) {
            // Example: 150 added at scale 1 onto a 300-wide row gives 450, which becomes the max
            // half width if it is larger.
            final int sectionWidth = (int)(addedWidth * scale + keyRow.getRowWidth());
            if (mode == 3) {
                if (sectionWidth > this.maxLeftWidth) {
                    this.maxLeftWidth = sectionWidth;
                }
            }
            else if (mode == 4 && sectionWidth > this.maxRightWidth) {
                this.maxRightWidth = sectionWidth;
            }
        }
        float sectionKeysWidth;
        int x;
        // The right half is right-aligned. Its width counts only visible keys that are neither
        // space nor upper keys, with gaps, scaled. Example: a width of 1000 with 400 of such keys
        // starts x at 600.
        if (mode == 4) {
            sectionKeysWidth = 0.0f;
            for (final AItypeKey aItypeKey : rowKeys) {
                if (!isSpaceKey(aItypeKey) && !aItypeKey.isUpperKey && aItypeKey.isVisibleInMode()) {
                    sectionKeysWidth += (aItypeKey.keyWidth + aItypeKey.keyGap) * scale;
                }
            }
            if (lastRow) {
                // The last row starts at the widest right row's left edge, so its stretched space
                // key spans that width.
                x = (int)(this.keyboardWidth - this.maxRightWidth);
            }
            else {
                x = (int)(this.keyboardWidth - sectionKeysWidth);
            }
        }
        else {
            sectionKeysWidth = 0.0f;
            x = 0;
        }
        int index = 0;
        float maxKeyHeight = 0.0f;
        for (final AItypeKey aItypeKey : rowKeys) {
            aItypeKey.rowIndex = rowIndex;
            // Width and gap are scaled in place on the key objects; each key's x includes its own
            // gap.
            aItypeKey.keyWidth *= scale;
            aItypeKey.keyGap *= scale;
            aItypeKey.x = (int)(x + aItypeKey.keyGap);
            aItypeKey.y = y;
            // Upper keys take a position but do not advance x.
            if (!aItypeKey.isUpperKey) {
                if (mode == 1) {
                    x = (int)(x + aItypeKey.keyWidth + aItypeKey.keyGap);
                }
                else {
                    // The last-row space key is stretched to fill its half. Example: with a max
                    // left width of 400 and x at 120, a left-half space key becomes 280 wide.
                    if (lastRow && isSpaceKey(aItypeKey)) {
                        if (mode == 3) {
                            aItypeKey.keyWidth = this.maxLeftWidth - x;
                        }
                        else if (mode == 4) {
                            aItypeKey.keyWidth = this.maxRightWidth - sectionKeysWidth;
                        }
                    }
                    // In the halves, keys not visible in the current mode take no width.
                    x = aItypeKey.isVisibleInMode() ? (int)(x + (aItypeKey.keyWidth + aItypeKey.keyGap)) : x;
                }
            }
            this.setKeyEdgeFlags(mode, rowIndex, lastRow, index, aItypeKey, rowKeys.size());
            if (mode == 1) {
                this.keys.add(aItypeKey);
            }
            else if (mode == 3 || mode == 4) {
                final Locale locale = this.locale;
                // Each half key also yields a new AItypeKey with its own edge flags for splitKeys.
                // It is kept only if wider than 3 px, which drops space keys stretched to zero or
                // less.
                final AItypeKey splitKey = new AItypeKey(aItypeKey, locale);
                this.setKeyEdgeFlags(mode, rowIndex, lastRow, index, splitKey, rowKeys.size());
                if (splitKey.keyWidth > 3.0f) {
                    this.splitKeys.add(splitKey);
                }
            }
            maxKeyHeight = aItypeKey.keyHeight > maxKeyHeight ? aItypeKey.keyHeight : maxKeyHeight;
            if (mode == 4) {
                this.rightKeys.add(aItypeKey);
            }
            else if (mode == 3) {
                this.leftKeys.add(aItypeKey);
            }
            ++index;
        }
        // The next row starts below this row's tallest key plus the row's vertical gap.
        return (int)(y + (keyRow.getVerticalGap() + maxKeyHeight));
    }
    
    /**
     * Sets flags with Keyboard.EDGE_* values: 4 top for row 0, 8 bottom for non-upper keys of the
     * last row, 1 left for the first key, and 2 right for the last key. The right half never gets
     * a left edge. A key that is both first and last gets only the left flag outside the right
     * half.
     */
    private void setKeyEdgeFlags(final int mode, final int rowIndex, final boolean lastRow, final int index, final AItypeKey aItypeKey, final int keyCount) {
        final boolean first = index == 0;
        final boolean last = index + 1 == keyCount;
        aItypeKey.edgeFlags = 0;
        if (rowIndex == 0) {
            aItypeKey.edgeFlags = 4;
        }
        else if (lastRow && !aItypeKey.isUpperKey) {
            aItypeKey.edgeFlags = 8;
        }
        if (first && mode != 4) {
            aItypeKey.edgeFlags |= 0x1;
        }
        else if (last) {
            aItypeKey.edgeFlags |= 0x2;
        }
        aItypeKey.updateLocale(this.locale);
    }
    
    private KeyRow createRow(final int layoutId, final KeyboardTheme2 keyboardTheme2) {
        // The row's gap, width and height default to the keyboard's own values.
        final Keyboard.Row row = new Keyboard.Row(this.keyboard);
        row.verticalGap = this.keyboard.getVerticalGap();
        row.defaultWidth = this.keyboard.getKeyWidth();
        row.defaultHeight = this.keyboard.getKeyHeight();
        final KeyRow keyRow = new KeyRow(row);
        for (final Keyboard.Key key : (List<Keyboard.Key>) new KeyboardLayout(this.context, layoutId, null, false, keyboardTheme2).getKeys()) {
            final AItypeKey aItypeKey = (AItypeKey) key;
            final float keyHeight = aItypeKey.keyHeight;
            final float heightFactor = aItypeKey.heightFactor;
            // turns the emoji popup key into an emoji key
            if (!aItypeKey.isUpperKey && aItypeKey.isVisibleInMode() && EmojiPluginManager.isEnabled() && aItypeKey.popupResId == AItypeConstants.EMOJI_POPUP_RES) {
                aItypeKey.icon = KeyIcons.getEmojiIcon(keyboardTheme2);
                aItypeKey.hintIcon = KeyIcons.getEnterIcon(keyboardTheme2, KeyboardTheme2.getHintIconStyle());
                aItypeKey.codes = new int[] { -150 };
                aItypeKey.text = null;
                aItypeKey.label = null;
                aItypeKey.iconPreview = aItypeKey.icon;
                aItypeKey.updateLocale(this.locale);
            }
            keyRow.addKey(aItypeKey);
        }
        return keyRow;
    }
    
    public final LinkedList getKeys2(final boolean split) {
        if (split) {
            // Null when the layout was built without split.
            return this.splitKeys;
        }
        return this.keys;
    }
    
    public final TabletKeyboard getLeftKeyboard() {
        return this.leftKeyboard;
    }
    
    public final TabletKeyboard getRightKeyboard() {
        return this.rightKeyboard;
    }
    
    public final float getSplitWidth() {
        // Example: a width of 1000 with half widths of 400 and 380 leaves a 220 px gap.
        return this.keyboardWidth - this.maxRightWidth - this.maxLeftWidth;
    }
}
