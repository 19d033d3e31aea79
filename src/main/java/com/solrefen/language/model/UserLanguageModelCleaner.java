package com.solrefen.language.model;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.prediction.Word;
import com.solrefen.trie.EditableTrieModel;
import com.solrefen.trie.lookup.WordLookup;
import com.solrefen.trie.sorted.WeightedLetterTrie;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Rebuilds a user model without rare n-grams: it collects what to keep, empties the model, then
 * records the kept entries again. The collect methods fill the lists and clean empties them.
 */
public final class UserLanguageModelCleaner {
	private static boolean debugLogging=false;

    private WordLookup userModel;
    private WeightedLetterTrie trieNodes;
    // List of unigrams that are needed
    private List unigrams=new LinkedList();
    // List of unigrams that need to be pruned
    private List prunedUnigrams=new LinkedList();
    // List of bigrams that are needed
    private List bigrams=new LinkedList();
    // List of trigrams that are needed
    private List trigrams=new LinkedList();
    // Logger
    ClientLogger logger;
    

    UserLanguageModelCleaner(ClientLogger logger)
    { 
    	this.logger=logger; 
    }

    /**
     * Clear the user model, and put back only the n-grams that are not pruned
     * @param ulm User model to modify
     */
    public final boolean clean(EditableTrieModel ulm, UserLanguageArchiver archiver) {
    	if (ulm==null) {
    		if (logger!=null && debugLogging)
    			logger.verbose("USER_LANGUAGE_MODEL_CLEANER ULM is null");
    		return false;
    	}
    	if (archiver==null) {
    		if (logger!=null && debugLogging)
    			logger.verbose("USER_LANGUAGE_MODEL_CLEANER archiver is null");
    		return false;
    	}
		userModel = ulm.getEditableLetters();
		trieNodes = ulm.getEditableWords();
    	if (logger!=null && debugLogging)
    		logNodeCounts("ULM node counts before cleaning");
        // collect unigrams, bigrams, trigrams from the trie
        prunedUnigrams.clear();
        collectUnigrams(0, true);
        // A pruned unigram is restored when it ends a kept bigram or trigram, so that n-gram's
        // last word still exists as a unigram. Each is added at most once, because the loops stop
        // at the first match.
        for (int i=0; i<prunedUnigrams.size(); i++) {
        	boolean found=false;
            Unigram unigram = (Unigram) prunedUnigrams.get(i);
            // we should keep unigrams that are the last item in a bigram
            for (int b=0; b<bigrams.size() && !found; b++)
            	if (((Bigram)bigrams.get(b)).word.equals(unigram.word)) {
            		unigrams.add(unigram);
            		found=true;
            	}
            // we should keep unigrams that are the last item in a trigram
            for (int t=0; t<trigrams.size() && !found; t++)
            	if (((Trigram)trigrams.get(t)).word.equals(unigram.word)) {
            		unigrams.add(unigram);
            		found=true;
            	}
        }
        if (logger!=null && debugLogging)
        	logger.verbose( 
        			String.format(
        					"USER_LANGUAGE_MODEL_CLEANER %d unigrams, %d bigrams, %d trigrams ", 
        					unigrams.size(), bigrams.size(), trigrams.size() ));
        
        try {
            // Everything not collected above is gone after this call.
            ulm.delete(archiver, "");
        } catch (Exception e) {
        	if (logger!=null)
        		logger.info("USER_LANGUAGE_ARCHIVER Failed to clear user language model",e);
            return false;
        }
        // put back the unigrams
        for (Iterator i = unigrams.iterator(); i.hasNext();) {
            Unigram unigram = (Unigram) i.next();
            ulm.recordWordUsage(new Word(unigram.word), unigram.count);
        	if (logger!=null && debugLogging)
        		logger.verbose("USER_LANGUAGE_MODEL_CLEANER relearnUnigram "+unigram.toString());
        }
        unigrams.clear();
        // put back the bigrams
        for (Iterator i = bigrams.iterator(); i.hasNext();) {
            Bigram bigram = (Bigram) i.next();
            ulm.findPairNode(new Word(bigram.firstUnigram.word), new Word(bigram.word), bigram.count);
        	if (logger!=null && debugLogging)
        		logger.verbose("USER_LANGUAGE_MODEL_CLEANER relearnBigram "+bigram.toString());
        }
        bigrams.clear();
        // put back the trigrams
        for (Iterator i = trigrams.iterator(); i.hasNext();) {
            Trigram trigram = (Trigram) i.next();
            ulm.findTripleNode(new Word(trigram.firstBigram.firstUnigram.word), new Word(trigram.firstBigram.word), new Word(trigram.word), trigram.count);
        	if (logger!=null && debugLogging)
        		logger.verbose("USER_LANGUAGE_MODEL_CLEANER relearnTrigram "+trigram.toString());
        }
        trigrams.clear();
        // Requires UserLanguageManager to be initialized.
        UserLanguageManager.getInstance().saveUserModel();
    	if (logger!=null && debugLogging)
    		logNodeCounts("ULM node counts after cleaning");
        return true;
    }

    
    /*
     * Collect the unigrams below a letter node, and their bigrams and trigrams
     * @param startIndex  Trie index to start looking at
     */
    private void collectUnigrams(int startIndex, boolean match) {
        int i=userModel.getFirstChild(startIndex); // pointer to letters
        while (i!=-1) {
            if (userModel.isWordEnd(i)) {
            	int unigramNode=userModel.getWordNode(i);
            	int unigramCount=trieNodes.getCount(unigramNode);
            	String word=userModel.getWord(i);
                Unigram unigram= new Unigram(this, word, unigramCount);
            	// prune words that have no children and a count of 1
                if (hasNoChildren(unigramNode) && unigramCount==1 && match) {
                	if (logger!=null && debugLogging)
                		logger.verbose("==> prune unigram "+unigram);
                	prunedUnigrams.add(unigram);
                } else {
                	if (logger!=null && debugLogging)
                		logger.verbose("unigram "+unigram);
                	unigrams.add(unigram);
                	// now collect the bigrams
                    collectBigrams(i, unigram, match);
                }
            }
            // Also recurses below word ends, because longer words continue there.
            collectUnigrams(i, match);
            i = userModel.getNextSibling(i);
        }
    }

    
    /**
     * The children of a unigram's word node are its bigrams. getLetterNode gives the letter node
     * of the following word, and the text is read from there.
     */
    private void collectBigrams(int unigramId, Unigram unigram, boolean match) {
        int letterTrieNode=userModel.getWordNode(unigramId); //get trie node from letter node
        int i=trieNodes.getFirstChild(letterTrieNode); //get first child of trie node
        while (i!=-1) {
            int l=trieNodes.getLetterNode(i);
            if (l!=-1) {
                int bigramNode=i;
                int bigramCount=trieNodes.getCount(bigramNode);
                String word=userModel.getWord(l);
                Bigram bigram = new Bigram(this, unigram, word, bigramCount);
            	// prune bigrams that have no children and a count of 1
                if (hasNoChildren(bigramNode) && bigramCount==1 && match) {
                	if (logger!=null && debugLogging)
                		logger.verbose("==> prune bigram "+bigram);
                } else {
                	if (logger!=null && debugLogging)
                		logger.verbose("bigram "+bigram);
                	bigrams.add(bigram);
                	// now collect the trigrams
                    collectTrigrams(i, bigram, match);
                }
            }
            i = trieNodes.getNextSibling(i);
        }
    }

    
    /**
     * Only the count decides here; with match true, a count of 1 is dropped.
     */
    private void collectTrigrams(int bigramNode, Bigram bigram, boolean match) {
        int i=trieNodes.getFirstChild(bigramNode); //get first child of trie node
        while (i!=-1) {
            int l=trieNodes.getLetterNode(i);
            if (l!=-1) {
            	int count=trieNodes.getCount(i);
            	String word=userModel.getWord(l);
                Trigram trigram = new Trigram(this, bigram, word, count);
            	// prune trigrams with a count of 1
                if (count==1 && match) {
                	if (logger!=null && debugLogging)
                		logger.verbose("==> prune trigram "+trigram);
                } else {
                	if (logger!=null && debugLogging)
                		logger.verbose("trigram "+trigram);
                	trigrams.add(trigram);
                }
            }
            i = trieNodes.getNextSibling(i);
        }
    }
   
    private boolean hasNoChildren(int trieNode) {
    	return trieNodes.getFirstChild(trieNode)==-1;
    }
   
    /**
     * Needs a non-null logger. Level labels exist only for the first three levels.
     */
    private void logNodeCounts(String title) {
    	logger.debug(title);
		logger.debug(String.format("ULM %d letter nodes", userModel.getNodeCount()));
		int[]levelCounts=trieNodes.getLevelCounts();
    	for (int i=0; i<levelCounts.length; i++) {
    		String level="", type="";
    		if (i==0) { level="root"; type="unigrams"; }
    		else if (i==1) { level="mid"; type="bigrams"; }
    		else if (i==2) { level="leaf"; type="trigrams"; }
    		logger.debug(String.format("ULM %d word %s level nodes (%s)", levelCounts[i], level,type));
    	}
    }
    
    /**
     * clean cannot run after this.
     */
    public final void clear() {
    	userModel=null;
    	trieNodes=null;
    	unigrams=null;
    	prunedUnigrams=null;
    	bigrams=null;
    	trigrams=null;
    }
}
