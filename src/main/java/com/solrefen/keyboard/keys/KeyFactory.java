/*
 * Builds the special keys of a soft keyboard (comma, period, return, delete, shift, mode switch,
 * voice, emoji, space, punctuation and generic code keys) as AItypeKey objects. Each factory
 * method makes a fresh key for the given row with the layout's current locale, takes its height
 * from the layout, and sets its width either to getKeyWidth() or to getKeyWidthPx() times a
 * per-key factor. It then fills in codes, label or icons, popup and flags, and calls updateLocale
 * last so the key sees its final settings. The KeyboardLayout supplies sizes, locale and layout
 * type, and the KeyboardTheme2 supplies the themed icons.
 */
package com.solrefen.keyboard.keys;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;

import com.solrefen.android.AItypeConstants;
import com.solrefen.android.DrawableIds;
import com.solrefen.android.GraphicKeyboardUtils;
import com.solrefen.android.StringIds;
import com.solrefen.android.emoji.EmojiPluginManager;
import com.solrefen.android.keyboardtheme.KeyboardTheme2;
import com.solrefen.api.feature.Feature;
import com.solrefen.api.feature.FeatureManager;
import com.solrefen.tablet.AItypeKey;
import com.android.inputmethod.latin.KeyboardLayout;

public final class KeyFactory {
    /**
     * Source of the locale, the key sizes and the layout type (phone or compact) that every
     * factory method reads.
     */
    private final KeyboardLayout service;
    /**
     * Theme passed to every KeyIcons lookup and read for the voice hint preview id.
     */
    private final KeyboardTheme2 themeHolder;

    public KeyFactory(KeyboardLayout keyboardLayout, KeyboardTheme2 keyboardTheme2) {
        this.service = keyboardLayout;
        this.themeHolder = keyboardTheme2;
    }

    public final AItypeKey createCommaKey(Keyboard.Row row) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.keyHeight = this.service.getKeyHeight();
        // Width is getKeyWidthPx() times 1.0 times 1.0, so a 100 px base width gives a 100.0f key;
        // other keys use the same pattern with a different last factor.
        aItypeKey.keyWidth = (float) ((((double) this.service.getKeyWidthPx()) * 1.0d) * 1.0d);
        aItypeKey.modifier = false;
        aItypeKey.popupResId = AItypeConstants.commaPopup;
        aItypeKey.alternateChar = "!";
        aItypeKey.functionCode = -12;
        aItypeKey.label = ",";
        aItypeKey.isSwitcher = true;
        aItypeKey.resizeIcon = true;
        // The key code is taken from the label's first char, so it always matches the comma shown.
        aItypeKey.codes = new int[]{aItypeKey.label.charAt(0)};
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    /**
     * The flag z adds the smiley popup and an emoji hint on the left side; d scales the width, so
     * a 100 px base with d = 1.5 gives a 150.0f key.
     */
    public final AItypeKey createReturnKey(Keyboard.Row row, boolean z, double d) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.resizeIcon = true;
        aItypeKey.codes = new int[]{10};
        // edgeFlags 2 is the value of Keyboard.EDGE_RIGHT.
        aItypeKey.edgeFlags = 2;
        aItypeKey.functionCode = -12;
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = (float) ((((double) this.service.getKeyWidthPx()) * 1.0d) * d);
        aItypeKey.modifier = true;
        if (z) {
            aItypeKey.popupResId = AItypeConstants.smileyPopup;
            aItypeKey.hintIcon = KeyIcons.getEmojiIcon(this.themeHolder);
            aItypeKey.isHintOnTheLeftSide = true;
        }
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createPeriodKey(Keyboard.Row row, boolean z) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = (float) ((((double) this.service.getKeyWidthPx()) * 1.0d) * 1.0d);
        aItypeKey.modifier = false;
        // Tablets get a different popup resource for the period key than other devices.
        if (GraphicKeyboardUtils.isTablet()) {
            aItypeKey.popupResId = AItypeConstants.periodAltPopup;
        } else {
            aItypeKey.popupResId = AItypeConstants.periodPopup;
        }
        aItypeKey.resizeIcon = true;
        aItypeKey.functionCode = -12;
        aItypeKey.label = ".";
        aItypeKey.codes = new int[]{aItypeKey.label.charAt(0)};
        // With z the key carries a '?' alternate and acts as a switcher; otherwise the layout
        // refreshes the label, which runs after label and codes are set so it sees the "." values
        // before updateLocale.
        if (z) {
            aItypeKey.alternateChar = "?";
            aItypeKey.isSwitcher = true;
        } else {
            this.service.refreshKeyLabel(aItypeKey);
        }
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createDeleteKey(Keyboard.Row row, double d) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        // -5 is the value of Keyboard.KEYCODE_DELETE.
        aItypeKey.codes = new int[]{-5};
        aItypeKey.edgeFlags = 2;
        // Icon and preview come from two separate lookups with the theme's default style.
        aItypeKey.icon = KeyIcons.getDeleteIcon(this.themeHolder, KeyboardTheme2.getDefaultStyle());
        aItypeKey.iconPreview = KeyIcons.getDeleteIcon(this.themeHolder, KeyboardTheme2.getDefaultStyle());
        aItypeKey.functionCode = -12;
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = (float) ((((double) this.service.getKeyWidthPx()) * 1.0d) * d);
        aItypeKey.modifier = true;
        // Repeatable, so holding the key repeats its code.
        aItypeKey.repeatable = true;
        aItypeKey.resizeIcon = true;
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createLanguageKey(Keyboard.Row row) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.codes = new int[]{-104};
        aItypeKey.edgeFlags = 0;
        aItypeKey.keyHeight = this.service.getKeyHeight();
        // Uses getKeyWidth() as is, not the pixel width times a factor as the comma and delete
        // keys do.
        aItypeKey.keyWidth = this.service.getKeyWidth();
        aItypeKey.heightFactor = 1.0f;
        aItypeKey.isSwitcher = false;
        aItypeKey.functionCode = -12;
        aItypeKey.modifier = true;
        // The label is fixed text here; updateLocale below still runs with the layout's locale.
        aItypeKey.label = "Eng";
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createShiftKey(Keyboard.Row row, Resources resources) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        // Three ways to dress the key: phone layouts show the mode switch string, compact layouts
        // show the shift string, and all others get the shift icon; only the icon branch sets
        // preview bounds.
        if (this.service.isPhoneLayout()) {
            aItypeKey.label = resources.getString(StringIds.modeSwitchLabel);
        } else if (this.service.isCompactLayout()) {
            aItypeKey.label = resources.getString(StringIds.shiftLabel);
        } else {
            aItypeKey.icon = KeyIcons.getShiftIcon(this.themeHolder, KeyboardTheme2.getDefaultStyle());
            aItypeKey.iconPreview = KeyIcons.getShiftIcon(this.themeHolder, KeyboardTheme2.getDefaultStyle());
            // Bounds set to the drawable's intrinsic size so the preview draws at its natural
            // size.
            aItypeKey.iconPreview.setBounds(0, 0, aItypeKey.iconPreview.getIntrinsicWidth(), aItypeKey.iconPreview.getIntrinsicHeight());
        }
        // -1 is the value of Keyboard.KEYCODE_SHIFT.
        aItypeKey.codes = new int[]{-1};
        aItypeKey.functionCode = -12;
        aItypeKey.edgeFlags = 2;
        aItypeKey.keyHeight = this.service.getKeyHeight();
        // Shift is 1.15 times the base pixel width, so 100 px gives 115.0f.
        aItypeKey.keyWidth = (float) (((double) this.service.getKeyWidthPx()) * 1.0d * 1.15d);
        aItypeKey.modifier = true;
        aItypeKey.resizeIcon = true;
        // Sticky, so the key stays in its toggled state after release.
        aItypeKey.sticky = true;
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createModeSwitchKey(Keyboard.Row row, Resources resources) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = this.service.getKeyWidth();
        aItypeKey.modifier = true;
        aItypeKey.resizeIcon = true;
        aItypeKey.functionCode = -12;
        aItypeKey.label = resources.getString(StringIds.modeSwitchLabel);
        // -2 is the value of Keyboard.KEYCODE_MODE_CHANGE.
        aItypeKey.codes = new int[]{-2};
        aItypeKey.resizeIcon = true;
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createCommaAltKey(Keyboard.Row row) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = this.service.getKeyWidth();
        // Same comma label and code as createCommaKey, but with the alternate popup, the plain
        // getKeyWidth() width and no alternate char or switcher flag.
        aItypeKey.popupResId = AItypeConstants.commaAltPopup;
        aItypeKey.label = ",";
        aItypeKey.resizeIcon = true;
        aItypeKey.functionCode = -12;
        aItypeKey.codes = new int[]{aItypeKey.label.charAt(0)};
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createVoiceInputKey(Keyboard.Row row) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = this.service.getKeyWidth();
        aItypeKey.modifier = true;
        aItypeKey.resizeIcon = true;
        // The only key here whose functionCode is -100; the others built here use -12.
        aItypeKey.functionCode = -100;
        // The hint shows the mic icon while the main icon and the preview use the voice icon.
        aItypeKey.hintIcon = KeyIcons.getMicIcon(this.themeHolder, KeyboardTheme2.getDefaultStyle());
        aItypeKey.icon = KeyIcons.getVoiceIcon(this.themeHolder, KeyboardTheme2.getDefaultStyle());
        aItypeKey.iconPreview = KeyIcons.getVoiceIcon(this.themeHolder, KeyboardTheme2.getDefaultStyle());
        aItypeKey.iconPreview.setBounds(0, 0, aItypeKey.iconPreview.getIntrinsicWidth(), aItypeKey.iconPreview.getIntrinsicHeight());
        // Fall back to the default drawable when the theme defines none
        aItypeKey.hintPreviewResId = this.themeHolder.getVoiceHintPreviewResId() == 0 ? DrawableIds.voiceHintPreview : this.themeHolder.getVoiceHintPreviewResId();
        // No label, so the key draws only its icon.
        aItypeKey.label = null;
        aItypeKey.codes = new int[]{-102};
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createMiscIconKey(Keyboard.Row row) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.resizeIcon = true;
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = this.service.getKeyWidth();
        aItypeKey.icon = KeyIcons.getMiscKeyIcon(this.themeHolder, KeyboardTheme2.getDefaultStyle());
        // Icon and preview are one and the same Drawable object, so bounds set on one apply to the
        // other.
        aItypeKey.iconPreview = aItypeKey.icon;
        aItypeKey.functionCode = -12;
        aItypeKey.modifier = true;
        aItypeKey.codes = new int[]{-462};
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createGlobeKey(Keyboard.Row row) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = this.service.getKeyWidth();
        // The preview shares the icon instance, as in the misc key.
        aItypeKey.icon = KeyIcons.getLanguageIcon(this.themeHolder, KeyboardTheme2.getDefaultStyle());
        aItypeKey.functionCode = -12;
        aItypeKey.iconPreview = aItypeKey.icon;
        // Marked non-interactive, as the emoji key is when the emoji plugin is enabled.
        aItypeKey.isInteractive = false;
        aItypeKey.modifier = true;
        aItypeKey.resizeIcon = true;
        // Sends code -100 while its functionCode stays -12.
        aItypeKey.codes = new int[]{-100};
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createEmoticonKey(Context context, Keyboard.Row row) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = this.service.getKeyWidth();
        aItypeKey.functionCode = -12;
        // All emoji-specific setup is delegated to the static helper so keys made elsewhere can be
        // set up the same way.
        configureEmojiKey(context, this.themeHolder, aItypeKey);
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    /**
     * Static and does not touch the factory's fields; it works on a key made by the caller, which
     * keeps its own size, locale and functionCode.
     */
    public static void configureEmojiKey(Context context, KeyboardTheme2 keyboardTheme2, AItypeKey aItypeKey) {
        aItypeKey.hasColorMask = false;
        aItypeKey.icon = KeyIcons.getEmojiKeyIcon(keyboardTheme2, KeyboardTheme2.getDefaultStyle());
        // The plugin state picks between an emoji key that sends -150 and a key that types a text
        // smiley.
        if (EmojiPluginManager.isEnabled()) {
            // With no theme the hint drawable comes straight from the context's resources;
            // otherwise the theme's emoji icon is used.
            aItypeKey.hintIcon = keyboardTheme2 == null ? context.getResources().getDrawable(DrawableIds.emojiHint) : KeyIcons.getEmojiIcon(keyboardTheme2);
            aItypeKey.codes = new int[]{-150};
            Feature feature = Feature.EMOJI;
            FeatureManager.isInitialized();
            aItypeKey.hasColorMask = false;
            // ARGB string: white with alpha 0x50, so a mostly transparent white.
            aItypeKey.colorMask = Color.parseColor("#50ffffff");
            aItypeKey.isInteractive = false;
        } else {
            // Without emoji support the key types a text smiley
            aItypeKey.text = ":-)";
            // The code is the smiley's first char, ':', while text holds the whole ":-)".
            aItypeKey.codes = new int[]{aItypeKey.text.charAt(0)};
        }
        // Runs after both branches, so the preview is always the same instance as the icon chosen
        // above.
        aItypeKey.iconPreview = aItypeKey.icon;
        aItypeKey.modifier = true;
        aItypeKey.resizeIcon = true;
        // Both branches end with the smiley popup.
        aItypeKey.popupResId = AItypeConstants.smileyPopup;
    }

    public final AItypeKey createSpaceKey(Keyboard.Row row) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = this.service.getKeyWidth();
        aItypeKey.icon = KeyIcons.getSpaceIcon(this.themeHolder, KeyboardTheme2.getDefaultStyle());
        aItypeKey.functionCode = -12;
        aItypeKey.iconPreview = KeyIcons.getSpaceIcon(this.themeHolder, KeyboardTheme2.getDefaultStyle());
        // Preview bounds are set to the intrinsic size here, while the icon keeps whatever bounds
        // it was returned with.
        aItypeKey.iconPreview.setBounds(0, 0, aItypeKey.iconPreview.getIntrinsicWidth(), aItypeKey.iconPreview.getIntrinsicHeight());
        aItypeKey.codes = new int[]{32};
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createApostropheKey(Keyboard.Row row) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = (float) ((((double) this.service.getKeyWidthPx()) * 1.0d) * 1.0d);
        aItypeKey.isSwitcher = true;
        aItypeKey.label = "'";
        aItypeKey.functionCode = -12;
        // Long-press choices are these four chars, shown in the punctuation popup.
        aItypeKey.popupCharacters = "-;:`";
        aItypeKey.popupResId = AItypeConstants.punctuationPopup;
        aItypeKey.codes = new int[]{aItypeKey.label.charAt(0)};
        // Alternate char is "-", the first of the popup characters.
        aItypeKey.alternateChar = "-";
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createExtraKey(Keyboard.Row row) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.codes = new int[]{-463};
        aItypeKey.edgeFlags = 2;
        aItypeKey.keyHeight = this.service.getKeyHeight();
        // Extra key is 1.5 times the base pixel width, so 100 px gives 150.0f; it has no label and
        // sends -463.
        aItypeKey.keyWidth = (float) ((((double) this.service.getKeyWidthPx()) * 1.0d) * 1.5d);
        aItypeKey.modifier = true;
        aItypeKey.label = null;
        aItypeKey.functionCode = -12;
        aItypeKey.resizeIcon = true;
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    /**
     * Generic sticky modifier: i is the single key code and charSequence the label, placed with
     * edgeFlags 1, which is Keyboard.EDGE_LEFT.
     */
    public final AItypeKey createCodeLabelKey(Keyboard.Row row, int i, CharSequence charSequence) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.codes = new int[]{i};
        aItypeKey.edgeFlags = 1;
        aItypeKey.keyHeight = this.service.getKeyHeight();
        // Same 1.15 factor as the shift key, so both get the same width.
        aItypeKey.keyWidth = (float) ((((double) this.service.getKeyWidthPx()) * 1.0d) * 1.15d);
        aItypeKey.modifier = true;
        aItypeKey.sticky = true;
        aItypeKey.functionCode = -12;
        aItypeKey.label = charSequence;
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    /**
     * Non-sticky modifier with code i and a label; i2 is a drawable resource id, and 0 means no
     * icon.
     */
    public final AItypeKey createIconLabelKey(Keyboard.Row row, Resources resources, int i, int i2, CharSequence charSequence) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.codes = new int[]{i};
        aItypeKey.keyHeight = this.service.getKeyHeight();
        aItypeKey.keyWidth = (float) ((((double) this.service.getKeyWidthPx()) * 1.0d) * 1.0d);
        aItypeKey.modifier = true;
        aItypeKey.sticky = false;
        aItypeKey.functionCode = -12;
        aItypeKey.label = charSequence;
        aItypeKey.resizeIcon = true;
        if (i2 != 0) {
            aItypeKey.icon = resources.getDrawable(i2);
            // Icon and preview are each given bounds at the drawable's intrinsic size after they
            // are loaded.
            aItypeKey.icon.setBounds(0, 0, aItypeKey.icon.getIntrinsicWidth(), aItypeKey.icon.getIntrinsicHeight());
            aItypeKey.iconPreview = resources.getDrawable(i2);
            aItypeKey.iconPreview.setBounds(0, 0, aItypeKey.iconPreview.getIntrinsicWidth(), aItypeKey.iconPreview.getIntrinsicHeight());
        }
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }

    public final AItypeKey createQuestionKey(Keyboard.Row row) {
        AItypeKey aItypeKey = new AItypeKey(row, this.service.getLocale());
        aItypeKey.keyHeight = this.service.getKeyHeight();
        // Base pixel width with no factor, so it matches the comma and apostrophe keys.
        aItypeKey.keyWidth = (float) ((((double) this.service.getKeyWidthPx()) * 1.0d));
        aItypeKey.functionCode = -12;
        aItypeKey.isSwitcher = false;
        aItypeKey.label = "?";
        // Popup offers "!-;:`" in the punctuation popup, one more char than the apostrophe key.
        aItypeKey.popupCharacters = "!-;:`";
        aItypeKey.popupResId = AItypeConstants.punctuationPopup;
        aItypeKey.codes = new int[]{aItypeKey.label.charAt(0)};
        aItypeKey.functionCode = -12;
        aItypeKey.alternateChar = "!";
        // "!" is both the alternate char and the visible hint.
        aItypeKey.keyHint = "!";
        aItypeKey.updateLocale(this.service.getLocale());
        return aItypeKey;
    }
}
