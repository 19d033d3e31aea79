/*
 * Captures the label, icon, size, code and text fields of an AItypeKey and can write them back
 * onto the same key or another one. The constructor reads the key once. applyTo restores every
 * captured field and then calls updateLocale.
 */
package com.solrefen.tablet;

import android.graphics.drawable.Drawable;

import java.util.Locale;

public final class KeySnapshot {
    private final CharSequence label;
    private final Drawable icon;
    private final int functionCode;
    private final int popupResId;
    private final int iconWidth;
    private final int iconHeight;
    private final int keyIndex;
    private final String outputText;
    private final int[] codes;
    private final String name;
    private final int flags;
    private final CharSequence text;
    private final CharSequence popupCharacters;
    private final Drawable iconPreview;
    private final Drawable backgroundDrawable;

    /**
     * Only references are captured. The codes array and the drawables stay shared with the source
     * key, so changing them in place after the snapshot also changes what applyTo later restores.
     */
    public KeySnapshot(AItypeKey key) {
        this.functionCode = key.functionCode;
        this.popupResId = key.popupResId;
        this.backgroundDrawable = key.backgroundDrawable;
        this.iconHeight = key.iconHeight;
        this.label = key.label;
        this.flags = key.flags;
        this.codes = key.codes;
        this.name = key.name;
        this.icon = key.icon;
        this.iconPreview = key.iconPreview;
        this.iconWidth = key.iconWidth;
        this.keyIndex = key.keyIndex;
        this.outputText = key.outputText;
        this.text = key.text;
        this.popupCharacters = key.popupCharacters;
    }

    public final void applyTo(AItypeKey key, Locale locale) {
        key.functionCode = this.functionCode;
        key.popupResId = this.popupResId;
        key.backgroundDrawable = this.backgroundDrawable;
        key.iconHeight = this.iconHeight;
        key.label = this.label;
        key.flags = this.flags;
        key.codes = this.codes;
        key.name = this.name;
        key.icon = this.icon;
        key.iconPreview = this.iconPreview;
        key.iconWidth = this.iconWidth;
        key.keyIndex = this.keyIndex;
        key.outputText = this.outputText;
        key.text = this.text;
        key.popupCharacters = this.popupCharacters;
        // Runs after every field has been assigned, so it operates on the restored state rather
        // than on the key's previous values.
        key.updateLocale(locale);
    }
}
