package com.android.inputmethod.latin;

import com.solrefen.tablet.AItypeKey;
import com.solrefen.android.touch.KeyboardData;

import java.util.List;

/**
 * Finds the key under a touch point after shifting the point by the offsets given to setKeyboard.
 */
public class KeyDetector
{
    private final int squaredRadius;
    private final int squaredRadiusAlt;
    protected KeyboardLayout keyboard;
    protected AItypeKey keys[];
    private int offsetX;
    private int offsetY;

    public KeyDetector()
    {
        this(0.0F, 0.0F);
    }

    public KeyDetector(float radius, float radiusAlt)
    {
        // Radii are stored squared and truncated, e.g. 2.5 becomes 6.
        squaredRadius = (int)(radius * radius);
        squaredRadiusAlt = (int)(radiusAlt * radiusAlt);
    }

    public final void setKeyboard(KeyboardLayout keyboardlayout, float f, float f1)
    {
        if(keyboardlayout == null)
        {
            // A null layout fails at once; the keys array is a snapshot of getKeys taken at this
            // call.
            throw new NullPointerException();
        } else
        {
            offsetX = (int)f;
            offsetY = (int)f1;
            keyboard = keyboardlayout;
            List list = keyboard.getKeys();
            keys = (AItypeKey[])list.toArray(new AItypeKey[list.size()]);
            return;
        }
    }

    public final KeyboardLayout getKeyboard()
    {
        return keyboard;
    }

    protected final int adjustX(int i)
    {
        return offsetX + i;
    }

    protected final int adjustY(int i)
    {
        return offsetY + i;
    }

    /**
     * Returns null when the layout has no KeyboardData or no nearest keys come back.
     */
    public AItypeKey getKeyAt(int i, int j)
    {
        Object obj = null;
        KeyboardData keyboarddata = keyboard.getKeyboardData();
        if(null != keyboarddata)
        {
            i += offsetX;
            j += offsetY;
            int k = 0x7fffffff;
            // First pass: only keys that contain the point
            AItypeKey aaitypekey[] = keyboarddata.getNearestKeys(i, j);
            int l = aaitypekey.length;
            for(int i1 = 0; i1 < l; i1++)
            {
                AItypeKey aitypekey1 = aaitypekey[i1];
                int k1;
                // The smallest squared distance wins; at equal distance the higher keyCode wins,
                // so ties depend on array order only when keyCodes also match.
                if(aitypekey1 != null && aitypekey1.containsPoint(i, j) && (k1 = aitypekey1.squaredDistanceFrom(i, j)) <= k && (obj == null || k1 < k || aitypekey1.keyCode > ((AItypeKey) (obj)).keyCode))
                {
                    obj = aitypekey1;
                    k = k1;
                }
            }

            // Second pass: the closest key regardless of containment
            if(obj == null)
            {
                // Reached only when no candidate contains the point; falls back to the nearest
                // candidate with the same tie rule.
                AItypeKey aaitypekey1[] = keyboarddata.getNearestKeys(i, j);
                int j1 = aaitypekey1.length;
                for(int l1 = 0; l1 < j1; l1++)
                {
                    AItypeKey aitypekey = aaitypekey1[l1];
                    if(aitypekey == null)
                        continue;
                    int i2 = aitypekey.squaredDistanceFrom(i, j);
                    if(i2 <= k && (obj == null || i2 < k || aitypekey.keyCode > ((AItypeKey) (obj)).keyCode))
                    {
                        obj = aitypekey;
                        k = i2;
                    }
                }

            }
        }
        return ((AItypeKey) (obj));
    }

    public boolean isRepeatable()
    {
        return false;
    }

    /**
     * Returns the squared radius, not the radius; flag selects the alternate one.
     */
    public final int getRadius(boolean flag)
    {
        int i;
        if(flag)
            i = squaredRadiusAlt;
        else
            i = squaredRadius;
        return i;
    }
}
