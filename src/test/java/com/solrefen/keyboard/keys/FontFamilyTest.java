package com.solrefen.keyboard.keys;

import static org.junit.Assert.assertNotSame;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontFamilyTest {
    @Test
    public void everyFontFamilyLoadsItsOwnTypefaceFromTheAppAssets() {
        // loadTypeface falls back to Typeface.DEFAULT only when the asset cannot be loaded
        for (FontFamily family : FontFamily.values()) {
            if (family.getIndex() >= FontFamily.HELVETICA.getIndex()) {
                assertNotSame(family.name(), Typeface.DEFAULT, family.loadTypeface(RuntimeEnvironment.getApplication()));
            }
        }
    }
}
