/*
 * Holds one word triple collected from the user model: a link to its Bigram, which links the first
 * Unigram, plus the third word and its count.
 */
package com.solrefen.language.model;

final class Trigram  {
	final UserLanguageModelCleaner owner;
    public Bigram firstBigram;
    public String word;
    public int count;

    Trigram(UserLanguageModelCleaner owner, Bigram firstBigram, String word, int count) {
    	this.owner=owner;
        this.firstBigram = firstBigram;
        this.word = word;
        this.count = count;
    }
    
    @Override
	public final String toString() {
    	return "["+firstBigram.firstUnigram.word+","+firstBigram.word+","+word+":"+count+"]";
    }
}
