/*
 * Maps node indexes to built words, keeping at most 5000 entries.
 */
package com.solrefen.trie2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache2 {

    int maxSize = 0;
    private LinkedHashMap map;

    public LruCache2() {
        this.maxSize = 5000;
        // Drops the eldest entry once more than maxSize words are cached.
        this.map = new LinkedHashMap(){

            @Override
            public final boolean removeEldestEntry(Map.Entry eldest) {
                return size() > maxSize;
            }
        };
    }

    /**
     * The map keeps insertion order, so a get does not refresh an entry and eviction removes the
     * earliest inserted word.
     */
    public final String get(final int key) {
        return (String) map.get(key);
    }

    public final String put(final int key, final String value) {
        map.put(key, value);
        return value;
    }

}
