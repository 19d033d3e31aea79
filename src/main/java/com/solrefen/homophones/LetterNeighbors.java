package com.solrefen.homophones;

import java.util.HashMap;

public final class LetterNeighbors {

    private static HashMap neighborMap = null;

    public static char[] getNeighbors(Character c) {
        if (neighborMap == null) {
            // Neighbor table, filled on first use.
            neighborMap = new HashMap();
            neighborMap.put('a', new char[] {});
            neighborMap.put('b', new char[] {});
            neighborMap.put('c', new char[] {});
            neighborMap.put('d', new char[] {});
            neighborMap.put('e', new char[] {});
            neighborMap.put('f', new char[] {});
            neighborMap.put('g', new char[] {});
            neighborMap.put('h', new char[] {});
            neighborMap.put('i', new char[] {});
            neighborMap.put('j', new char[] {});
            neighborMap.put('k', new char[] {});
            neighborMap.put('l', new char[] {});
            neighborMap.put('m', new char[] {});
            neighborMap.put('n', new char[] {});
            neighborMap.put('o', new char[] {});
            neighborMap.put('p', new char[] {});
            neighborMap.put('q', new char[] {});
            neighborMap.put('r', new char[] {});
            neighborMap.put('s', new char[] {});
            neighborMap.put('t', new char[] {});
            neighborMap.put('u', new char[] {});
            neighborMap.put('v', new char[] {});
            neighborMap.put('w', new char[] {});
            neighborMap.put('x', new char[] {});
            neighborMap.put('y', new char[] {});
            neighborMap.put('z', new char[] {});
        }

        // Non-letters have no neighbors.
        char correctedChar = Character.toLowerCase(c);
        return Character.isLetter(correctedChar) ? (char[])neighborMap.get(Character
                .valueOf(correctedChar)) : new char[0];
    }

}
