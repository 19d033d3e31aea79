/*
 * Bounded map from context keys to PredictionHint objects, kept in access order, that drops the
 * least recently used entry once more than 100 are held. toString lists each key with its three
 * index lists.
 */
package com.solrefen.prediction2;

import com.solrefen.a.language.PredictionHint;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LruCache2 extends LinkedHashMap {
    private final int maxEntries = 100;
    final ContextCache owner;

    public LruCache2(ContextCache owner) {
        // The access-order flag makes get move an entry to the newest end; capacity 101 fits the
        // extra entry that triggers removal.
        super(101, 1.1f, true);
        this.owner = owner;
    }

    /**
     * LinkedHashMap calls this after each put; at size 101 the eldest entry is removed, leaving
     * 100.
     */
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        return this.size() > this.maxEntries;
    }

    public final String toString() {
        StringBuilder out = new StringBuilder();
        out.append("LRUCache");
        Set<Map.Entry> set = entrySet();
        for (Map.Entry entry : set) {
            String k = (String)entry.getKey();
            PredictionHint v = (PredictionHint)entry.getValue();
            out.append("\n  ").append(k);
            out.append("\n    contextWordIndexes: [");
            for (Integer i : (List<Integer>) v.contextWordIndexes) {
                out.append(i.intValue()).append(",");
            }
            out.append("]");
            out.append("\n    contextWordRootIndexes: [");
            for (Integer i : (List<Integer>) v.contextWordRootIndexes) {
                out.append(i.intValue()).append(",");
            }
            out.append("]");
            out.append("\n    contextParentWordIndexes: [");
            for (Integer i : (List<Integer>) v.contextParentWordIndexes) {
                out.append(i.intValue()).append(",");
            }
            out.append("]");
        }
        return out.toString();
    }
}
