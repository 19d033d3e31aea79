/*
 * Feeds text the user has typed into the user language model and lowers counts on request. learn
 * builds a context from a text triple, takes a bounded number of words from it, and gives up if
 * any word is only symbols or digits, holds an '@' without a '.', or if the context does not end
 * with the typed word. Otherwise it reports words unknown to both the user and the main model,
 * then records the whole sequence. Both learn and unlearn work through the UserLanguageManager
 * singleton, and learn also needs LanguageManager to hold a model.
 */
package com.solrefen.language.model;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.api.prediction.TextTriple;
import com.solrefen.api.prediction.Word;
import com.solrefen.api.prediction.WordSequence;
import com.solrefen.config.SuggestionLimits;
import com.solrefen.language.LanguageManager;
import com.solrefen.prediction.Chronicle;
import com.solrefen.tokenize.SuggestionContextBuilder;
import com.solrefen.trie.EditableTrieModel;
import com.solrefen.a.language.Labeled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class WordLearner {
	private static boolean debugLogging=false;
	private ClientLogger logger;
	private SuggestionContextBuilder wordLoader;
	
	public WordLearner(ClientLogger logger, ClientConfig languageSupport) {
		this.logger=logger;
		// release drops this builder, so learn can only run before release.
		wordLoader=new SuggestionContextBuilder(logger,languageSupport);			
	}

	// given a new context
	// continue to populate the ulm
	protected final void learn(TextTriple textContext, String typedWord) {
		if ( debugLogging )
            logger.debug("LEARNER start learning textContext="+textContext+" typedWord="+typedWord+
                         " isULMReadyForLearning="+UserLanguageManager.getInstance().isReady());
		// An empty context leaves the model unchanged, and the blacklist check at the end is
		// skipped as well.
		if ( ! textContext.isEmpty() ) {
			final TextTriple context = new TextTriple(textContext.getFirst()+" ", textContext.getSecond(), textContext.getThird());
			// A null chronicle ends learning with nothing recorded.
			final Chronicle chronicle = wordLoader.buildTextContext(context, "", false);
			if ( chronicle != null) {
				final EditableTrieModel ulm = UserLanguageManager.getInstance().getModel();

				List words = takeFirstWords(chronicle.getContextWords());
				boolean skipLearning=false;
				// skip symbol-only words and words with an '@' but no '.' (unless they start with "@@")
				for (Iterator i=words.iterator(); i.hasNext();) {
					final Word word=(Word)i.next();
					if ((isPlainWord(word)) || (!word.getImage().startsWith("@@") && word.getImage().indexOf('@')!=-1 && word.getImage().indexOf('.')==-1)) {
						skipLearning=true;
						break;
					}
				}
				// With context "see you " and typed word "you" learning continues; typed "yo" does
				// not match the trimmed end and blocks it. A null typed word skips this check.
				if ( !skipLearning && typedWord != null && ! textContext.getFirst().trim().endsWith( typedWord ) ) {
				    skipLearning = true;
				}
				if (!skipLearning && UserLanguageManager.getInstance().isReady()) {
					for (final Object word1 : words) {
						final Word word = (Word) word1;
						// A word is reported as new only when neither the user letter trie nor the
						// main model's letter trie holds it; listeners are told before the
						// sequence is recorded.
						if (word!=null && ulm.getEditableLetters().find(word.getImage())==-1 && LanguageManager.getInstance().getLanguageModel().getLetterTrie().find(word.getImage())==-1)
						{
						    if (debugLogging)
						        logger.debug("LEARNER new word learned: "+word.getImage());
							UserLanguageManager.getInstance().notifyListeners(word.getImage());
						}
					}
					// record the word chain into the ulm
					if (debugLogging)
						logger.verbose("LEARNER ulm.integrateWordChain: "+Arrays.toString(words.toArray()));
					// The words go in as one sequence in list order, so their order from
					// takeFirstWords is the order recorded.
					ulm.recordWordSequence((Labeled[])words.toArray(new Labeled[0]));
					if (debugLogging) {
						logger.debug("LEARNER learning: "+words);
						final Word lastOne = (Word) words.get(words.size()-1);
						int idNode = ulm.getEditableLetters().findWordNode(lastOne.getText());
						if (idNode!=-1)
							logger.debug("  "+lastOne.getText()+", frequency="+ulm.getEditableWords().getCount(idNode));
					}
				}
				// Runs whether or not learning was skipped, as long as at least one word was
				// taken.
				if (words.size() > 0) {
				    final String lastWord=((Word)words.get(words.size()-1)).getImage();
				    if ( PredictorSettings.isBlacklisted2( lastWord ) )
				        PredictorSettings.relearn( lastWord );
				}
				if (debugLogging)
				    logger.debug("LEARNER done learning");
			}
		} 
	}

	// decrease the frequency of this word in the user model
	protected final void unlearn(String word) {
		if (UserLanguageManager.getInstance().isReady()) {
			if (debugLogging)
				logger.debug("LEARNER unlearning: "+word);
			// Null, empty and words rejected by Word.isValid are ignored, as is a word missing
			// from the user model.
			if (word!=null && word.length()!=0 && Word.isValid(word)) {
				EditableTrieModel ulm = UserLanguageManager.getInstance().getModel();
				Word foundWord = new Word(word);
				int idNode = ulm.getEditableLetters().findWordNode(foundWord.getText());
				if (idNode!=-1) {
					int frequency = ulm.getEditableWords().getCount(idNode);
					// A count of zero is left alone; a positive count is lowered by recording a
					// usage of -1.
					if (frequency>0) {
						ulm.recordWordUsage(foundWord, -1);
						if (debugLogging) logger.debug("  "+foundWord.getText()+", new frequency="+frequency);
					}
				}
			}
		} else if (debugLogging)
			logger.debug("LEARNER unlearning is disabled");
	}

	/*
	 * return up to the configured number of words from the sequence
	 */
	private static List takeFirstWords(WordSequence list) {
		// The limit comes from getMinWordLength; a sequence of 5 words with a limit of 3 yields 3
		// words from tailIterator(3), and the loop also stops early if the iterator runs out.
		final int maxWords = SuggestionLimits.getInstance().getMinWordLength();
		final int size = Math.min(list.size(), maxWords);
		final Iterator i =list.tailIterator(size);
		final ArrayList result = new ArrayList(size);
		for (int c=0; i.hasNext() && c<size; c++) {
			result.add((Word) i.next());
		}
		return result;
	}

	
	//true if the word consists only of currency symbols, digits and the listed punctuation
	private static boolean isPlainWord(Word w) {
		// An empty image makes the loop run zero times and returns true, so learn treats it as a
		// word to skip.
		final char[] chars = w.getImage().toCharArray();
		for (final char c : chars) {
			final int type = Character.getType(c);
			if (type != Character.CURRENCY_SYMBOL) {
				if (":;<>{}[]+=-_()*&^%#@!~|0123456789".indexOf(c)!=-1)
					continue;
				return false;
			}
		}
		return true;
	}


	/**
	 * After this, learn cannot build contexts, while unlearn still works because it does not use
	 * the builder.
	 */
	public final void release() {
		wordLoader=null;
	}
}
