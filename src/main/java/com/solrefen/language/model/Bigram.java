/*
 * Holds one word pair collected from the user model: a link to the first word's Unigram, the
 * second word, the pair's count and the cleaner that created it.
 */
package com.solrefen.language.model;

final class Bigram  {
	final UserLanguageModelCleaner owner;
    public Unigram firstUnigram;
    public String word;
    public int count;

    Bigram(UserLanguageModelCleaner owner, Unigram firstUnigram, String word, int count) {
    	this.owner=owner;
        this.firstUnigram = firstUnigram;
        this.word = word;
        this.count = count;
    }
    
    @Override
	public final String toString() {
    	return "["+firstUnigram.word+","+word+":"+count+"]";
    }
}
