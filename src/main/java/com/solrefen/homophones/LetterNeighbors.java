/*
 * Gives, for any character, the table row for its lower-case form: the letter itself followed by
 * the letters next to it on a QWERTY keyboard, or an empty array when there is no row. The table
 * is a static map built on the first call to getNeighbors and kept for the life of the class;
 * every later call only reads it.
 */
package com.solrefen.homophones;

import java.util.HashMap;

public final class LetterNeighbors {

    /**
     * Raw map from boxed lower-case Character keys to char arrays; null until the first
     * getNeighbors call fills it.
     */
    private static HashMap neighborMap = null;

    /**
     * c must not be null, since it is unboxed for toLowerCase. Example: 'Q' becomes 'q' and
     * returns {'q','w','a'}, while '1' returns an empty array. The array returned is the one
     * stored in the map, not a copy, so writing into it changes later results.
     */
    public static char[] getNeighbors(Character c) {
        if (neighborMap == null) {
            // Neighbor table, filled on first use: each letter, then the keys next to it on a
            // QWERTY keyboard.
            neighborMap = new HashMap();
            // Every row starts with its own key letter, so the original letter is always among the
            // returned candidates.
            neighborMap.put('a', new char[] {'a', 'q', 'w', 's', 'z'});
            neighborMap.put('b', new char[] {'b', 'g', 'h', 'v', 'n'});
            neighborMap.put('c', new char[] {'c', 'd', 'f', 'x', 'v'});
            neighborMap.put('d', new char[] {'d', 'e', 'r', 's', 'f', 'x', 'c'});
            neighborMap.put('e', new char[] {'e', 'w', 'r', 's', 'd'});
            neighborMap.put('f', new char[] {'f', 'r', 't', 'd', 'g', 'c', 'v'});
            neighborMap.put('g', new char[] {'g', 't', 'y', 'f', 'h', 'v', 'b'});
            neighborMap.put('h', new char[] {'h', 'y', 'u', 'g', 'j', 'b', 'n'});
            neighborMap.put('i', new char[] {'i', 'u', 'o', 'j', 'k'});
            neighborMap.put('j', new char[] {'j', 'u', 'i', 'h', 'k', 'n', 'm'});
            neighborMap.put('k', new char[] {'k', 'i', 'o', 'j', 'l', 'm'});
            neighborMap.put('l', new char[] {'l', 'o', 'p', 'k'});
            neighborMap.put('m', new char[] {'m', 'j', 'k', 'n'});
            neighborMap.put('n', new char[] {'n', 'h', 'j', 'b', 'm'});
            neighborMap.put('o', new char[] {'o', 'i', 'p', 'k', 'l'});
            neighborMap.put('p', new char[] {'p', 'o', 'l'});
            neighborMap.put('q', new char[] {'q', 'w', 'a'});
            neighborMap.put('r', new char[] {'r', 'e', 't', 'd', 'f'});
            neighborMap.put('s', new char[] {'s', 'w', 'e', 'a', 'd', 'z', 'x'});
            neighborMap.put('t', new char[] {'t', 'r', 'y', 'f', 'g'});
            neighborMap.put('u', new char[] {'u', 'y', 'i', 'h', 'j'});
            neighborMap.put('v', new char[] {'v', 'f', 'g', 'c', 'b'});
            neighborMap.put('w', new char[] {'w', 'q', 'e', 'a', 's'});
            neighborMap.put('x', new char[] {'x', 's', 'd', 'z', 'c'});
            neighborMap.put('y', new char[] {'y', 't', 'u', 'g', 'h'});
            neighborMap.put('z', new char[] {'z', 'a', 's', 'x'});
        }

        // Non-letters, and letters off the table, have no neighbors.
        char correctedChar = Character.toLowerCase(c);
        // Character.valueOf gives a key equal to the autoboxed char keys used by put, so the
        // lookup matches.
        char[] neighbors = (char[])neighborMap.get(Character.valueOf(correctedChar));
        // A new empty array is made on each miss, so callers can loop over the result without a
        // null check.
        return neighbors != null ? neighbors : new char[0];
    }

}
