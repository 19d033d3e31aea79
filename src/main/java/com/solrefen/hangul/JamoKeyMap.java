package com.solrefen.hangul;

import android.util.SparseIntArray;

/**
 * Keys are jamo code points and values are QWERTY key characters stored as ints.
 */
final class JamoKeyMap extends SparseIntArray {

    JamoKeyMap() {
        super();
        // Double consonants and the two shifted vowels mapped to their QWERTY keys
        put(12611, 'q');
        put(12617, 'w');
        put(12600, 'e');
        put(12594, 'r');
        put(12614, 't');
        put(12626, 'o');
        put(12630, 'p');
    }

}
