/*
 * Gives the R.xml keyboard and popup ids second names by role, so many names share one value:
 * kbd_numbers alone backs ALPHA_LAYOUT, SYMBOLS_LAYOUT, TABLET_ALPHA_LAYOUT and
 * CENTER_KEYBOARD_FIRST. Code that keys on these ids cannot tell such roles apart, and two of them
 * cannot sit together as case labels in one switch. Repointing one role means editing its own
 * line, while changing a base name such as kbd_numbers moves every role built on it.
 */
package com.solrefen.android;

/** Keyboard layouts (res/xml) by the role the code gives them, and the popup keyboards of keys. */
public final class AItypeConstants {
    public static final int kbd_qwerty = R.xml.kbd_qwerty, kbd_qwerty2 = R.xml.kbd_qwerty2, kbd_qwerty3 = R.xml.kbd_qwerty3;
    public static final int kbd_urlbar = R.xml.kbd_urlbar, kbd_semicolon = R.xml.kbd_semicolon, kbd_apostrophe = R.xml.kbd_apostrophe;
    public static final int kbd_numbers = R.xml.kbd_numbers, kbd_phone = R.xml.kbd_phone, kbd_phone_symbols = R.xml.kbd_phone_symbols;
    public static final int kbd_arrows1 = R.xml.kbd_arrows1, kbd_arrows2 = R.xml.kbd_arrows2, kbd_floating_top = R.xml.kbd_floating_top;
    public static final int kbd_utils = R.xml.kbd_utils;
    public static final int kbd_popup = R.xml.kbd_popup, kbd_popup1line1 = R.xml.kbd_popup1line1, kbd_popup2line2 = R.xml.kbd_popup2line2;
    public static final int keyboard_preview = R.xml.keyboard_preview, preview_keyboard = R.xml.preview_keyboard;

    public static final int popup_at = R.xml.popup_at, popup_comma = R.xml.popup_comma, popup_domains = R.xml.popup_domains;
    public static final int popup_enter = R.xml.popup_enter, popup_punctuation = R.xml.popup_punctuation;
    public static final int popup_punctuation_arabic = R.xml.popup_punctuation_arabic, popup_punctuation_extra = R.xml.popup_punctuation_extra;
    public static final int popupDefault = R.xml.popup_default, popupEmpty = R.xml.popup_empty;

    // Layouts the keyboard switcher picks by input mode (TEXT is the letters, ALPHA the symbols,
    // LOCALE the editing tools of mode 10).
    public static final int TEXT_LAYOUT = kbd_qwerty, LOCALE_LAYOUT = kbd_utils, ALPHA_LAYOUT = kbd_numbers;
    /**
     * SYMBOLS_LAYOUT equals ALPHA_LAYOUT, and COMPACT_LAYOUT equals PHONE_SYMBOLS_LAYOUT and
     * TABLET_SYMBOLS_LAYOUT.
     */
    public static final int SYMBOLS_LAYOUT = kbd_numbers, PHONE_NUMPAD_LAYOUT = kbd_phone, PHONE_SYMBOLS_LAYOUT = kbd_phone_symbols;
    public static final int COMPACT_LAYOUT = kbd_phone_symbols, EMOJI_LAYOUT = kbd_popup;
    public static final int TABLET_ALPHA_LAYOUT = kbd_numbers, TABLET_SYMBOLS_LAYOUT = kbd_phone_symbols;
    /**
     * The bottom row is the only layout in this block named straight from R.xml. recentEmojiLayout
     * and EMOJI_LAYOUT both resolve to kbd_popup, as does widePopup.
     */
    public static final int LAYOUT_TOP_ROW = kbd_floating_top, LAYOUT_BOTTOM_ROW = R.xml.kbd_bottom_row, recentEmojiLayout = EMOJI_LAYOUT;
    // Layouts the -900 key cycles through on the floating centre keyboard.
    public static final int CENTER_KEYBOARD_FIRST = kbd_numbers, CENTER_KEYBOARD_SECOND = kbd_phone, CENTER_KEYBOARD_THIRD = kbd_arrows1;
    public static final int CENTER_KEYBOARD_FOURTH = kbd_arrows2, CENTER_KEYBOARD_FIFTH = kbd_phone_symbols;
    // Top row modes.
    public static final int numbersRowIcon = kbd_floating_top, arrowsRowIcon = kbd_arrows1, symbolsRowIcon = kbd_arrows2;

    // Popup keyboards.
    public static final int commaPopup = popup_comma, commaAltPopup = popup_punctuation_arabic;
    /**
     * periodPopup, punctuationPopup, POPUP_PUNCTUATION and FIRST_FUNCTION_KEY_CODE are all
     * popup_punctuation; likewise, commaPopup equals FOURTH_FUNCTION_KEY_CODE.
     */
    public static final int periodPopup = popup_punctuation, periodAltPopup = popup_punctuation_extra;
    public static final int punctuationPopup = popup_punctuation, POPUP_PUNCTUATION = popup_punctuation;
    public static final int punctuationPopupAlt = popup_punctuation_arabic, punctuationPopupCompact = popup_punctuation_extra;
    /**
     * smileyPopup is popup_enter, while voicePopup and EMOJI_POPUP_RES share popupDefault.
     */
    public static final int smileyPopup = popup_enter, voicePopup = popupDefault, EMOJI_POPUP_RES = popupDefault;
    public static final int widePopup = kbd_popup, widePopupStart = kbd_popup1line1, widePopupEnd = kbd_popup2line2;
    // Popups whose keys depend on the keyboard's language, so they are built in its locale.
    public static final int FIRST_FUNCTION_KEY_CODE = popup_punctuation, SECOND_FUNCTION_KEY_CODE = popup_punctuation_extra;
    /**
     * Despite their names, these four hold popup layout ids, not key codes; each equals one of the
     * comma or punctuation popups above.
     */
    public static final int THIRD_FUNCTION_KEY_CODE = popup_punctuation_arabic, FOURTH_FUNCTION_KEY_CODE = popup_comma;

    /**
     * Private, so no code outside the class can create an instance.
     */
    private AItypeConstants() {
    }
}
