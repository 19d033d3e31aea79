/*
 * Lists keyboard fonts, each with an index and a label. Five wrap built-in Android typefaces, and
 * the rest name an asset font file that loadTypeface loads on first use and keeps in the constant.
 */
package com.solrefen.keyboard.keys;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public enum FontFamily {
    DEFAULT(0, "Default", Typeface.DEFAULT),

    BOLD(1, "Bold", Typeface.DEFAULT_BOLD),

    MONOSPACE(2, "Monospace", Typeface.MONOSPACE),

    SANS(3, "Sans", Typeface.SANS_SERIF),

    SERIF(4, "Serif", Typeface.SERIF),

    HELVETICA(5, "Acme", "fonts/Helvetica.ttf"),

    COMIC(6, "Acme", "fonts/Comic.ttf"),

    MONOTYPE(7, "Acme", "fonts/Monotype.ttf"),

    BECCARIA(8, "Acme", "fonts/2Dumb.ttf"),

    COWBOY(9, "Acme", "fonts/Cowboy.ttf"),

    JUNGLE(10, "Acme", "fonts/Kingthings.ttf"),

    DISNEY(11, "Acme", "fonts/madscrwl.ttf"),

    RULER(12, "Acme", "fonts/Ruler.ttf"),

    PLASD(13, "Acme", "fonts/plasdrip.ttf"),

    ANOTHER(14, "Acme", "fonts/Another.ttf"),

    SCRAWL(15, "Acme", "fonts/aescrawl.ttf"),
    ;

    private int index;

    private String label;

    private String assetPath;

    private Typeface typeface;

    /**
     * Asset fonts start with no typeface, so loadTypeface reads assetPath on the first call.
     */
    private FontFamily(int fontIndex, String fontLabel, String fontAssetPath) {
        label = fontLabel;
        index = fontIndex;
        assetPath = fontAssetPath;
    }

    /**
     * Built-in fonts have their typeface set now and no asset path, so loadTypeface returns it
     * without loading.
     */
    private FontFamily(int fontIndex, String fontLabel, Typeface typeface) {
        label = fontLabel;
        index = fontIndex;
        this.typeface = typeface;
    }

    public final String getLabel() {
        return label;
    }

    public final int getIndex() {
        return index;
    }

    public final Typeface loadTypeface(Context context) {
        if (typeface == null) {
            try {
                // Loaded through the given context's assets; the cached typeface is shared by
                // every later caller of this constant.
                typeface = Typeface
                        .createFromAsset(context.getAssets(), assetPath);
            } catch (Exception e) {
                Log.e("TypefaceProvider", "could not load typeface id=" + index
                        + " " + label, e);
                // A failed load logs and falls back to Typeface.DEFAULT without caching it, so the
                // next call tries the asset again.
                return Typeface.DEFAULT;
            }
        }

        return typeface;
    }
}
