/*
 * Checks an AItypeKey's position against a width and its preview resource ids against three
 * special ids.
 */
package com.android.inputmethod.latin;

import com.solrefen.android.DrawableIds;
import com.solrefen.tablet.AItypeKey;

public final class KeyPredicates
{
    public static boolean isInLeftPart(AItypeKey aitypekey, int i)
    {
        // The left part means x below 40% of the given width, for example x under 400 for a width
        // of 1000.
        return (double)aitypekey.x < (double)i / 2.5D;
    }

    public static boolean isSpecialKey(AItypeKey aitypekey)
    {
        // True when a non-zero hint or icon preview id matches any of the three special preview
        // ids in DrawableIds.
        return (aitypekey.hintPreviewResId != 0 || aitypekey.iconPreviewResId != 0) && (aitypekey.hintPreviewResId == DrawableIds.firstSpecialPreview || aitypekey.hintPreviewResId == DrawableIds.secondSpecialPreview || aitypekey.hintPreviewResId == DrawableIds.thirdSpecialPreview || aitypekey.iconPreviewResId == DrawableIds.firstSpecialPreview || aitypekey.iconPreviewResId == DrawableIds.secondSpecialPreview || aitypekey.iconPreviewResId == DrawableIds.thirdSpecialPreview);
    }
}
