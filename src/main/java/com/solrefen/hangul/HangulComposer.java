package com.solrefen.hangul;

import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LatinKeyboardBaseView;
import com.android.inputmethod.latin.KeyboardLayout;
import com.android.inputmethod.latin.EditorConnection;

/**
 * Composes Hangul syllables from 2-set keyboard input.
 * Code points: 12593 is U+3131 (first compatibility consonant), 12623 is U+314F
 * (first compatibility vowel) and 44032 is U+AC00 (first precomposed syllable).
 */
public final class HangulComposer {
    private static char ACTION_IGNORE;
    private static int[] pendingIndices;
    private static int[] pendingKeys;
    private static final SparseIntArray keyRemap;
    private static char ACTION_START = '\u0001';
    private static char ACTION_APPEND = '\u0002';
    private static char ACTION_REPLACE = '\u0003';
    private static char ACTION_EXTEND = '\u0004';
    private static char ACTION_SPLIT = '\u0005';
    private static char ACTION_MERGE = '\u0006';
    private static char ACTION_DROP = '\u0007';
    private StringBuilder composing = new StringBuilder();
    private LatinIME ime;
    private int uppercaseLatch = 0;
    // 0 empty, 1 consonant, 2 compound consonant, 3 vowel, 4 syllable, 5 syllable with tail, 6 syllable with compound tail
    private int stage = 0;
    private final char[] noChars = {};
    private final char[] firstKeyClass;
    private final char[] medialKeyClass;

    private final char[] keyRow;
    private final char[] keyColumn;
    private final char[] rowTable;

    private int previousCode;
    private char previousChar;
    private final int[] stageSlots;
    private final char[] tailCodes;
    private final char[] leadCodes;
    private final char[] keyGroup;
    static final int[] LETTER_TO_JAMO;
    static final char[] TAIL_INDEX;
    static final char[] LEAD_INDEX;
    static {
        keyRemap = new JamoKeyMap();
        pendingKeys = new int[6];
        pendingIndices = new int[3];
        LEAD_INDEX = new char[] {0, 1, 9, 2, 12, 18, 3, 4, 5, 0, 6, 7, 9, 16, 17, 18, 6, 7, 8, 9, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
        TAIL_INDEX = new char[] {0, 1, 2, 3, 4, 5, 6, 7, 0, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 0, 18, 19, 20, 21, 22, 0, 23, 24, 25, 26, 27};
        LETTER_TO_JAMO = new int[] {16, 47, 25, 22, 6, 8, 29, 38, 32, 34, 30, 50, 48, 43, 31, 35, 17, 0, 3, 20, 36, 28, 23, 27, 42, 26, 16, 47, 25, 22, 7, 8, 29, 38, 32, 34, 30, 50, 48, 43, 33, 37, 18, 1, 3, 21, 36, 28, 24, 27, 42, 26};
    }

    public HangulComposer(LatinIME ime) {
        char[] cArr = new char[72];
        cArr[0] = 23;
        cArr[1] = 1;
        cArr[2] = 21;
        cArr[3] = 7;
        cArr[4] = 2;
        cArr[5] = 11;
        cArr[6] = 9;
        cArr[7] = 1;
        cArr[8] = 15;
        cArr[9] = 4;
        cArr[10] = 5;
        cArr[15] = 6;
        cArr[16] = 3;
        cArr[21] = 8;
        cArr[27] = 10;
        cArr[33] = 14;
        cArr[36] = 13;
        cArr[43] = 12;
        cArr[48] = 19;
        cArr[49] = 20;
        cArr[51] = 18;
        cArr[60] = 17;
        cArr[61] = 16;
        cArr[63] = 22;
        cArr[64] = 16;
        cArr[70] = 3;
        this.firstKeyClass = cArr;
        char[] medial = new char[414];
        medial[0] = 1;
        medial[1] = 4;
        medial[2] = 7;
        medial[3] = 8;
        medial[4] = 16;
        medial[5] = 17;
        medial[6] = 19;
        medial[7] = 21;
        medial[8] = 22;
        medial[9] = 24;
        medial[15] = 3;
        medial[18] = 1;
        medial[33] = 31;
        medial[43] = 32;
        medial[44] = 5;
        medial[53] = 33;
        medial[65] = 25;
        medial[72] = 9;
        medial[74] = 44;
        medial[77] = 11;
        medial[78] = 12;
        medial[79] = 43;
        medial[81] = 36;
        medial[104] = 14;
        medial[114] = 39;
        medial[119] = 45;
        medial[131] = 38;
        medial[142] = 43;
        medial[158] = 26;
        medial[159] = 18;
        medial[168] = 41;
        medial[177] = 20;
        medial[186] = 19;
        medial[206] = 23;
        medial[215] = 42;
        medial[216] = 2;
        medial[227] = 28;
        medial[239] = 29;
        medial[254] = 7;
        medial[266] = 17;
        medial[285] = 3;
        medial[295] = 35;
        medial[305] = 34;
        medial[314] = 5;
        medial[322] = 32;
        medial[324] = 37;
        medial[333] = 9;
        medial[347] = 11;
        medial[357] = 12;
        medial[375] = 18;
        medial[386] = 22;
        medial[394] = 15;
        medial[398] = 13;
        medial[407] = 44;
        this.medialKeyClass = medial;
        this.keyRow = new char[] {0, 1, 0, 2, 1, 10, 0, 3, 4, 13, 4, 19, 0, 4, 0, 6, 8, 1, 8, 7, 8, 8, 8, 10, 8, 17, 8, 18, 8, 19, 0, 7, 0, 8, 17, 10, 0, 10, 0, 11, 0, 12, 0, 13, 0, 15, 0, 16, 0, 17, 0, 18, 0, 19};
        this.keyColumn = new char[] {0, 5, 0, 9, 1, 19, 1, 11, 4, 12, 4, 15, 4, 14, 4, 19, 8, 16, 8, 2, 8, 9, 8, 11, 17, 19, 17, 11, 0, 14, 8, 12, 8, 4, 8, 5};
        this.rowTable = new char[] {0, 0, 1, 1, 4, 4, 4, 8, 8, 8, 8, 17, 17, 0, 8, 8, 8};
        this.previousCode = -1;
        this.previousChar = 0;
        this.stageSlots = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 2};
        this.tailCodes = new char[] {0, 1, 3, 6, 7, 8, 16, 17, 18, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29};
        this.leadCodes = new char[] {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29};
        this.keyGroup = new char[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 11, 11, 0, 0, 16, 16, 16, 0, 0, 21, 0};
        this.ime = ime;
    }

    public final void reset() {
        clearState();
    }

    public final void onKey(int keyCode, boolean isPress, LatinKeyboardBaseView keyboard, EditorConnection editor, boolean sendRawLetters) {
        if (keyboard == null || keyboard.getKeyboard() == null || editor == null) {
            return;
        }
        KeyboardLayout koreanKbd = keyboard.getKeyboard();
        if (isPress) {
            if (koreanKbd.isKoreanAlphabetic()) {
                clearState();
                emitKey(keyCode, editor);
                this.composing.setLength(0);
                return;
            }
            return;
        }
        if (keyCode == -5) {
            if (koreanKbd.isKoreanAlphabetic()) {
                applyKey(-2, ACTION_IGNORE, editor);
                return;
            }
            return;
        }
        if (keyCode == -1) {
            setShiftLatched(keyboard.isShifted() ? false : true, keyboard);
            return;
        }
        if (!koreanKbd.isKoreanAlphabetic()) {
            int emitCode = keyCode;
            if (keyboard.isShifted()) {
                emitCode = Character.toUpperCase(keyCode);
            }
            if (!Character.isLetter(emitCode) || !sendRawLetters) {
                editor.finishComposingText();
                this.composing.setLength(0);
                this.ime.sendKeyChar((char) emitCode);
                return;
            } else {
                this.composing.append((char) emitCode);
                editor.setComposingText(this.composing);
                return;
            }
        }
        boolean fromAlt = false;
        int ch = keyCode;
        boolean isJamoLetter = false;
        if (keyRemap.indexOfKey(keyCode) >= 0) {
            fromAlt = true;
            ch = keyRemap.get(keyCode);
        }
        int slot = -1;
        if (ch >= 'a' && ch <= 'z') {
            if (!fromAlt && this.uppercaseLatch == 0) {
                slot = LETTER_TO_JAMO[ch - 'a'];
            } else {
                slot = LETTER_TO_JAMO[(ch - 'a') + 26];
            }
            isJamoLetter = true;
        } else if (ch >= 'A' && ch <= 'Z') {
            slot = LETTER_TO_JAMO[(ch - 'A') + 26];
            isJamoLetter = true;
        }
        if (isJamoLetter) {
            // jamo indices below 30 are consonants, the rest are vowels
            switch (this.stage) {
                case 0:
                    if (slot < 30) {
                        applyKey(slot + 12593, ACTION_START, editor);
                        stage = 1;
                        pendingKeys[0] = slot;
                        pendingIndices[0] = slot;
                        return;
                    }
                    applyKey((slot - 30) + 12623, ACTION_START, editor);
                    stage = 3;
                    pendingKeys[2] = slot;
                    pendingIndices[1] = slot;
                    return;
                case 1:
                    if (slot < 30) {
                        int merged = findCompound(0, slot);
                        if (merged > 0) {
                            pendingKeys[1] = slot;
                            pendingIndices[0] = merged;
                            applyKey(merged + 12593, ACTION_REPLACE, editor);
                            stage = 2;
                            return;
                        }
                        applyKey(pendingIndices[0] + 12593, ACTION_REPLACE, editor);
                        applyKey(slot + 12593, ACTION_APPEND, editor);
                        stage = 1;
                        pendingKeys[0] = slot;
                        pendingIndices[0] = slot;
                        return;
                    }
                    stage = 4;
                    pendingKeys[2] = slot;
                    pendingIndices[1] = slot;
                    applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + TAIL_INDEX[pendingIndices[2]] + 44032, ACTION_REPLACE, editor);
                    return;
                case 2:
                    if (slot < 30) {
                        applyKey(pendingIndices[0] + 12593, ACTION_REPLACE, editor);
                        stage = 1;
                        pendingKeys[0] = slot;
                        pendingIndices[0] = slot;
                        pendingIndices[1] = 0;
                        applyKey(slot + 12593, ACTION_APPEND, editor);
                        return;
                    }
                    stage = 4;
                    applyKey(pendingKeys[0] + 12593, ACTION_REPLACE, editor);
                    pendingKeys[0] = pendingKeys[1];
                    pendingIndices[0] = pendingKeys[0];
                    pendingKeys[1] = 0;
                    pendingKeys[2] = slot;
                    pendingIndices[1] = pendingKeys[2];
                    applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + 0 + 44032, ACTION_APPEND, editor);
                    return;
                case 3:
                    if (slot < 30) {
                        stage = 1;
                        applyKey((pendingIndices[1] - 30) + 12623, ACTION_REPLACE, editor);
                        applyKey(slot + 12593, ACTION_APPEND, editor);
                        pendingKeys[0] = slot;
                        pendingIndices[0] = slot;
                        pendingIndices[1] = 0;
                        return;
                    }
                    if (pendingKeys[3] == 0) {
                        int merged2 = findCompound(2, slot);
                        if (merged2 > 0) {
                            applyKey((merged2 - 30) + 12623, ACTION_REPLACE, editor);
                            pendingKeys[3] = slot;
                            pendingIndices[1] = merged2;
                        } else {
                            applyKey((pendingIndices[1] - 30) + 12623, ACTION_REPLACE, editor);
                            applyKey((slot - 30) + 12623, ACTION_APPEND, editor);
                            pendingKeys[2] = slot;
                            pendingIndices[1] = slot;
                        }
                    } else {
                        applyKey((pendingIndices[1] - 30) + 12623, ACTION_REPLACE, editor);
                        applyKey((slot - 30) + 12623, ACTION_APPEND, editor);
                        pendingKeys[2] = slot;
                        pendingIndices[1] = slot;
                        pendingKeys[3] = 0;
                    }
                    stage = 3;
                    return;
                case 4:
                    if (slot < 30) {
                        pendingKeys[4] = slot;
                        pendingIndices[2] = slot;
                        char downLead = LEAD_INDEX[pendingIndices[0]];
                        int downMedial = pendingIndices[1] - 30;
                        char downTail = TAIL_INDEX[pendingIndices[2] + 1];
                        applyKey((downLead * 21 * 28) + (downMedial * 28) + downTail + 44032, ACTION_REPLACE, editor);
                        if (downTail == 0) {
                            stage = 1;
                            pendingKeys[1] = 0;
                            pendingKeys[2] = 0;
                            pendingKeys[3] = 0;
                            pendingKeys[4] = 0;
                            pendingKeys[0] = slot;
                            pendingIndices[1] = 0;
                            pendingIndices[2] = 0;
                            pendingIndices[0] = slot;
                            applyKey(slot + 12593, ACTION_APPEND, editor);
                            return;
                        }
                        stage = 5;
                        return;
                    }
                    if (pendingKeys[3] == 0) {
                        int merged3 = findCompound(2, slot);
                        if (merged3 > 0) {
                            pendingKeys[3] = slot;
                            pendingIndices[1] = merged3;
                            applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + 0 + 44032, ACTION_REPLACE, editor);
                            stage = 4;
                            return;
                        }
                        applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + 0 + 44032, ACTION_REPLACE, editor);
                        applyKey((slot - 30) + 12623, ACTION_APPEND, editor);
                        stage = 3;
                        pendingKeys[0] = 0;
                        pendingKeys[1] = 0;
                        pendingIndices[0] = 0;
                        pendingKeys[2] = slot;
                        pendingIndices[1] = slot;
                        return;
                    }
                    applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + 0 + 44032, ACTION_REPLACE, editor);
                    stage = 3;
                    applyKey((slot - 30) + 12623, ACTION_APPEND, editor);
                    pendingKeys[0] = 0;
                    pendingKeys[1] = 0;
                    pendingIndices[0] = 0;
                    pendingKeys[2] = slot;
                    pendingIndices[1] = slot;
                    pendingKeys[3] = 0;
                    return;
                case 5:
                    if (slot < 30) {
                        int merged4 = findCompound(4, slot);
                        if (merged4 > 0) {
                            stage = 6;
                            pendingKeys[5] = slot;
                            pendingIndices[2] = merged4;
                            applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + TAIL_INDEX[pendingIndices[2] + 1] + 44032, ACTION_REPLACE, editor);
                            return;
                        }
                        stage = 1;
                        applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + TAIL_INDEX[pendingIndices[2] + 1] + 44032, ACTION_REPLACE, editor);
                        pendingKeys[1] = 0;
                        pendingKeys[2] = 0;
                        pendingKeys[3] = 0;
                        pendingKeys[4] = 0;
                        pendingKeys[0] = slot;
                        pendingIndices[1] = 0;
                        pendingIndices[2] = 0;
                        pendingIndices[0] = slot;
                        applyKey(slot + 12593, ACTION_APPEND, editor);
                        return;
                    }
                    stage = 4;
                    applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + 0 + 44032, ACTION_REPLACE, editor);
                    pendingKeys[0] = pendingKeys[4];
                    pendingKeys[1] = 0;
                    pendingKeys[2] = slot;
                    pendingKeys[3] = 0;
                    pendingKeys[4] = 0;
                    pendingIndices[0] = pendingKeys[0];
                    pendingIndices[1] = pendingKeys[2];
                    pendingIndices[2] = 0;
                    applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + 0 + 44032, ACTION_APPEND, editor);
                    return;
                case 6:
                    if (slot < 30) {
                        stage = 1;
                        applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + TAIL_INDEX[pendingIndices[2] + 1] + 44032, ACTION_REPLACE, editor);
                        pendingKeys[1] = 0;
                        pendingKeys[2] = 0;
                        pendingKeys[3] = 0;
                        pendingKeys[4] = 0;
                        pendingKeys[0] = slot;
                        pendingIndices[1] = 0;
                        pendingIndices[2] = 0;
                        pendingIndices[0] = slot;
                        applyKey(slot + 12593, ACTION_APPEND, editor);
                        return;
                    }
                    pendingIndices[2] = pendingKeys[4];
                    applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + TAIL_INDEX[pendingIndices[2] + 1] + 44032, ACTION_REPLACE, editor);
                    pendingKeys[0] = pendingKeys[5];
                    pendingKeys[1] = 0;
                    pendingKeys[2] = slot;
                    pendingKeys[3] = 0;
                    pendingKeys[4] = 0;
                    pendingKeys[5] = 0;
                    pendingIndices[0] = pendingKeys[0];
                    stage = 4;
                    pendingIndices[1] = pendingKeys[2];
                    pendingIndices[2] = 0;
                    applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + 0 + 44032, ACTION_APPEND, editor);
                    return;
                default:
                    return;
            }
        }
        clearState();
        emitKey(ch, editor);
    }

    public final void setShiftLatched(boolean latched, LatinKeyboardBaseView keyboard) {
        if (keyboard == null) {
            return;
        }
        KeyboardLayout kl = keyboard.getKeyboard();
        if (kl == null || !kl.isAlphabeticLayout()) {
            this.ime.handleShift();
            return;
        }
        if (latched && this.uppercaseLatch == 0) {
            this.uppercaseLatch = 1;
            keyboard.setShiftedState(true);
        } else if (!latched && this.uppercaseLatch == 1) {
            this.uppercaseLatch = 0;
            keyboard.setShiftedState(false);
        }
    }

    /**
     * Returns the compound jamo formed by the pending jamo at {@code slot} and the next one,
     * or 0 if they do not combine. Slot 2 holds the vowel, the others consonants.
     */
    private static int findCompound(int slot, int emittedIndex) {
        if (slot != 2) {
            switch (pendingKeys[slot]) {
                case 0:
                    if (emittedIndex == 20) {
                        return 2;
                    }
                    break;
                case 3:
                    if (emittedIndex == 23) {
                        return 4;
                    }
                    if (emittedIndex == 29) {
                        return 5;
                    }
                    break;
                case 8:
                    if (emittedIndex == 0) {
                        return 9;
                    }
                    if (emittedIndex == 16) {
                        return 10;
                    }
                    if (emittedIndex == 17) {
                        return 11;
                    }
                    if (emittedIndex == 20) {
                        return 12;
                    }
                    if (emittedIndex == 27) {
                        return 13;
                    }
                    if (emittedIndex == 28) {
                        return 14;
                    }
                    if (emittedIndex == 29) {
                        return 15;
                    }
                    break;
                case 17:
                    if (emittedIndex == 20) {
                        return 19;
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (pendingKeys[slot]) {
                case 38:
                    if (emittedIndex == 30) {
                        return 39;
                    }
                    if (emittedIndex == 31) {
                        return 40;
                    }
                    if (emittedIndex == 50) {
                        return 41;
                    }
                    break;
                case 43:
                    if (emittedIndex == 34) {
                        return 44;
                    }
                    if (emittedIndex == 35) {
                        return 45;
                    }
                    if (emittedIndex == 50) {
                        return 46;
                    }
                    break;
                case 48:
                    if (emittedIndex == 50) {
                        return 49;
                    }
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    public final void clearState() {
        this.stage = 0;
        this.composing.setLength(0);
        pendingKeys[0] = 0;
        pendingKeys[1] = 0;
        pendingKeys[2] = 0;
        pendingKeys[3] = 0;
        pendingKeys[4] = 0;
        pendingKeys[5] = 0;
        pendingIndices[0] = 0;
        pendingIndices[1] = 0;
        pendingIndices[2] = 0;
    }

    private void applyKey(int charCode, int action, EditorConnection editor) {
        if (action == ACTION_START) {
            this.composing.append((char) charCode);
            editor.setComposingText(this.composing);
            return;
        }
        if (action == ACTION_APPEND) {
            if (this.composing.length() > 0) {
                this.composing.setLength(0);
                editor.finishComposingText();
            }
            this.composing.append((char) charCode);
            editor.setComposingText(this.composing);
            return;
        }
        if (action == ACTION_REPLACE) {
            if (this.composing.length() > 0) {
                this.composing.setCharAt(0, (char) charCode);
            }
            editor.setComposingText(this.composing);
            return;
        }
        if (action == ACTION_EXTEND) {
            this.composing.append((char) charCode);
            editor.setComposingText(this.composing);
        } else if (action == ACTION_IGNORE) {
            if (charCode == -1) {
                this.ime.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                clearState();
            } else if (charCode == -3) {
                int len = this.composing.length();
                if (len > 1) {
                    this.composing.delete(len - 1, len);
                }
            } else if (charCode == -2) {
                // backspace: undo the last jamo of the composing syllable
                switch (this.stage) {
                    case 0:
                        this.ime.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                        break;
                    case 1:
                        this.composing.setLength(0);
                        editor.commitText((CharSequence) "", 0);
                        clearState();
                        this.stage = 0;
                        break;
                    case 2:
                        applyKey(pendingKeys[0] + 12593, ACTION_REPLACE, editor);
                        this.stage = 1;
                        pendingKeys[1] = 0;
                        pendingIndices[0] = pendingKeys[0];
                        break;
                    case 3:
                        if (pendingKeys[3] != 0) {
                            pendingKeys[3] = 0;
                            applyKey((pendingKeys[2] - 30) + 12623, ACTION_REPLACE, editor);
                            this.stage = 3;
                            pendingIndices[1] = pendingKeys[2];
                            break;
                        } else {
                            this.composing.setLength(0);
                            editor.commitText((CharSequence) "", 0);
                            clearState();
                            this.stage = 0;
                            break;
                        }
                    case 4:
                        if (pendingKeys[3] != 0) {
                            pendingIndices[1] = pendingKeys[2];
                            pendingKeys[3] = 0;
                            applyKey(44032 + (LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + TAIL_INDEX[pendingIndices[2]], ACTION_REPLACE, editor);
                            break;
                        } else {
                            this.stage = 1;
                            pendingKeys[2] = 0;
                            pendingIndices[1] = 0;
                            applyKey(pendingIndices[0] + 12593, ACTION_REPLACE, editor);
                            break;
                        }
                    case 5:
                        pendingIndices[2] = 0;
                        pendingKeys[4] = 0;
                        applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + TAIL_INDEX[pendingIndices[2]] + 44032, ACTION_REPLACE, editor);
                        this.stage = 4;
                        break;
                    case 6:
                        pendingKeys[5] = 0;
                        pendingIndices[2] = pendingKeys[4];
                        applyKey((LEAD_INDEX[pendingIndices[0]] * 21 * 28) + ((pendingIndices[1] - 30) * 28) + TAIL_INDEX[pendingIndices[2] + 1] + 44032, ACTION_REPLACE, editor);
                        this.stage = 5;
                        break;
                }
            }
        }
    }

    private static void emitKey(int code, EditorConnection editor) {
        switch (code) {
            case 10:
                sendKeyCode(66, editor);
                break;
            default:
                if (code >= 48 && code <= 57) {
                    sendKeyCode((code - 48) + 7, editor);
                } else {
                    editor.finishComposingText();
                    editor.commitText((CharSequence) String.valueOf((char) code), 1);
                }
                break;
        }
    }

    private static void sendKeyCode(int keyCode, EditorConnection editor) {
        editor.finishComposingText();
        editor.sendKeyEvent(new KeyEvent(0, keyCode));
        editor.sendKeyEvent(new KeyEvent(1, keyCode));
    }
}
