/*
 * Holds one word collected from the user model with its count and the cleaner that created it.
 */
package com.solrefen.language.model;

 final class Unigram {
	final UserLanguageModelCleaner owner;
	public String word;
    public int count;

    Unigram(UserLanguageModelCleaner owner, String word, int count) {
    	this.owner=owner;
        this.word = word;
        this.count = count;
    }
    @Override
	public final String toString() {
    	return "["+word+":"+count+"]";
    }
}
