package com.solrefen.trie;

import com.solrefen.trie.lookup.WordLookup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class caches the letter trie index of the most recently added words.
 * Once the capacity is exceeded, the entry that was inserted first is dropped.
 */
public final class CharNodeCache {
	private WordLookup letterTrie;
	private LinkedHashMap cache;

	int capacity = 0;

	public CharNodeCache(WordLookup letterTrie) {
		this.letterTrie = letterTrie;
		// Holds at most 10 entries. LinkedHashMap keeps insertion order, so putting an existing
		// word again updates its letter index without making it newer.
		this.capacity = 10;

		this.cache = new LinkedHashMap() {
			@Override
			public final boolean removeEldestEntry(Map.Entry eldest) {
				return size() > capacity;
			}
		};
	}

	public final Integer get(String text) {
		return (Integer) cache.get(text);
	}

	public final void put(String text, int index) {
		cache.put(text, index);
	}
}
