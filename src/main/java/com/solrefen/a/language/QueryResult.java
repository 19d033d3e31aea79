/*
 * Plain mutable holder whose fields stay null and 0 until a caller fills them.
 */
package com.solrefen.a.language;

/**
 * One word the model found: the word, how many context words lead to it, and its weight.
 */
public final class QueryResult {
	public String word;
	public int wordCount;
	public int weight;
}
