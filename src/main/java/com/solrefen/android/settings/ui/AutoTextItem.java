/*
 * Holds one autotext entry, a shortcut and its replacement text, and moves it in and out of a
 * Bundle under the keys "key" and "value", which toBundle, writeToBundle and fromBundle must keep
 * in step. Equality and hashing compare both fields and treat null as a value of its own.
 */
package com.solrefen.android.settings.ui;

import android.os.Bundle;

public final class AutoTextItem {

    private final String shortcut;

    private String text;

    public AutoTextItem(final String key, final String value) {
        this.shortcut = key;
        this.text = value;
    }

    public final String getShortcut() {
        return shortcut;
    }

    public final String getText() {
        return text;
    }

    public final Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("key", shortcut);
        bundle.putString("value", text);
        return bundle;
    }

    public static AutoTextItem fromBundle(final Bundle bundle) {
        // Returns null unless the bundle exists and has both keys; a key present with a null value
        // still yields an item holding null.
        if (null != bundle && bundle.containsKey("key")
                && bundle.containsKey("value")) {
            final AutoTextItem prefsItem = new AutoTextItem(
                    bundle.getString("key"), bundle.getString("value"));
            return prefsItem;
        }
        return null;
    }

    /**
     * Writes into the caller's bundle, replacing any "key" or "value" entries already there;
     * outState must not be null.
     */
    public final void writeToBundle(final Bundle outState) {
        outState.putString("key", shortcut);
        outState.putString("value", text);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // The usual 31-multiplier combine with null counted as 0: result = 31 * (31 +
        // hash(shortcut)) + hash(text), over the same fields equals compares.
        result = prime * result
                + ((shortcut == null) ? 0 : shortcut.hashCode());
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final AutoTextItem other = (AutoTextItem) obj;
        if (shortcut == null) {
            if (other.shortcut != null)
                return false;
        } else if (!shortcut.equals(other.shortcut))
            return false;
        if (text == null) {
            if (other.text != null)
                return false;
        } else if (!text.equals(other.text))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        return "AutoTextItem [shortcut= " + shortcut.toLowerCase()
                + ", text= " + text.toLowerCase() + "]";
    }

}
