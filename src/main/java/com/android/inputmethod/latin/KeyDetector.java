/*
 * Maps a touch point to a key of a KeyboardLayout. setKeyboard must run before getKeyAt: it stores
 * the layout, the integer offsets added to every query point and an array of the layout's keys.
 * getKeyAt asks the layout's KeyboardData for nearby candidates and prefers keys that contain the
 * point, falling back to the nearest candidate. The two radii are stored squared and are only read
 * back through getRadius.
 */
package com.android.inputmethod.latin;

import com.solrefen.tablet.AItypeKey;
import com.solrefen.android.touch.KeyboardData;

import java.util.List;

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
        // The radius is squared and then truncated to int, so a radius of 2.5 gives 6, not 6.25.
        squaredRadius = (int)(radius * radius);
        squaredRadiusAlt = (int)(radiusAlt * radiusAlt);
    }

    public final void setKeyboard(KeyboardLayout keyboardLayout, float xOffset, float yOffset)
    {
        if(keyboardLayout == null)
        {
            // A null layout is rejected before any field changes, so a failed call keeps the
            // previous keyboard and offsets.
            throw new NullPointerException();
        } else
        {
            offsetX = (int)xOffset;
            offsetY = (int)yOffset;
            keyboard = keyboardLayout;
            List list = keyboard.getKeys();
            // The array is filled at this call, so keys added to the layout's list later are not
            // seen until setKeyboard runs again.
            keys = (AItypeKey[])list.toArray(new AItypeKey[list.size()]);
            return;
        }
    }

    public final KeyboardLayout getKeyboard()
    {
        return keyboard;
    }

    protected final int adjustX(int x)
    {
        return offsetX + x;
    }

    protected final int adjustY(int y)
    {
        return offsetY + y;
    }

    public AItypeKey getKeyAt(int x, int y)
    {
        AItypeKey bestKey = null;
        KeyboardData keyboardData = keyboard.getKeyboardData();
        // Without KeyboardData no search happens and null is returned.
        if(null != keyboardData)
        {
            x += offsetX;
            y += offsetY;
            int bestDistance = Integer.MAX_VALUE;
            // First pass: only keys that contain the point
            AItypeKey nearestKeys[] = keyboardData.getNearestKeys(x, y);
            int count = nearestKeys.length;
            for(int index = 0; index < count; index++)
            {
                AItypeKey key = nearestKeys[index];
                int distance;
                // A key replaces the best so far if it contains the point and is strictly closer,
                // or is equally close with a larger keyCode. For example, two containing keys both
                // at squared distance 100 with codes 97 and 98 yield 98 in either order.
                if(key != null && key.containsPoint(x, y) && (distance = key.squaredDistanceFrom(x, y)) <= bestDistance && (bestKey == null || distance < bestDistance || key.keyCode > bestKey.keyCode))
                {
                    bestKey = key;
                    bestDistance = distance;
                }
            }

            // Second pass: the closest key regardless of containment
            if(bestKey == null)
            {
                // This pass runs only when no candidate contains the point. bestDistance is still
                // Integer.MAX_VALUE here, so the nearest non-null candidate wins with the same
                // keyCode tie-break. An empty candidate list gives null.
                AItypeKey candidates[] = keyboardData.getNearestKeys(x, y);
                int candidateCount = candidates.length;
                for(int index = 0; index < candidateCount; index++)
                {
                    AItypeKey key = candidates[index];
                    if(key == null)
                        continue;
                    int distance = key.squaredDistanceFrom(x, y);
                    if(distance <= bestDistance && (bestKey == null || distance < bestDistance || key.keyCode > bestKey.keyCode))
                    {
                        bestKey = key;
                        bestDistance = distance;
                    }
                }

            }
        }
        return bestKey;
    }

    public boolean isRepeatable()
    {
        // The base detector reports no key repeat; subclasses can override this because the method
        // is not final.
        return false;
    }

    /**
     * Returns the squared radius, not the radius; useAlt selects the alternate one.
     */
    public final int getRadius(boolean useAlt)
    {
        int squared;
        if(useAlt)
            squared = squaredRadiusAlt;
        else
            squared = squaredRadius;
        return squared;
    }
}
