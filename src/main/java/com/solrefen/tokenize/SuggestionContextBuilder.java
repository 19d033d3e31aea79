package com.solrefen.tokenize;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.api.prediction.TextTriple;
import com.solrefen.api.prediction.Word;
import com.solrefen.api.prediction.WordSequence;
import com.solrefen.config.SuggestionLimits;
import com.solrefen.decode.model.TrieSource;
import com.solrefen.prediction.CategorizedWord;
import com.solrefen.prediction.Chronicle;
import com.solrefen.prediction.Token;
import com.solrefen.prediction.TokenType;

import java.util.LinkedList;

public final class SuggestionContextBuilder {

    ClientLogger logger;

    private static final int maxWords = SuggestionLimits.getInstance().getMaxWords();
    
    /**
     * The tokenizer.  This will tokenize strings, providing semantic values 
     * as tokens.<br>
     */
    private TokenizerFactory tokenizer;

    /*-------------------------------------------------------------------------
     * CONSTRUCTION
     */
    
    /**
     * Constructor.
     * @param logger
     *  A terminal to send messages to.
     */
    public SuggestionContextBuilder (ClientLogger logger, ClientConfig dictionary) {
        this.logger = logger;
        tokenizer = new DefaultTokenizerFactory(logger, dictionary);
    }

    /*-------------------------------------------------------------------------
     * COMMANDS
     */

    /**
     * Builds a context for the TextTriple with an empty nth value and sets
     * the TrieSource as its source.
     */
    public Chronicle buildContext (TextTriple textTriple, TrieSource trie) {
        Chronicle chronicle = this.buildTextContext(textTriple, "", true);
        chronicle.setSource(trie);
        return chronicle;
    }
    
    /**
     * Builds a context from a text triple, using the passed in value in the
     * second field.
     */
    public Chronicle buildContextForText (TextTriple textTriple, String nth) {
        return this.buildTextContext(textTriple, nth, true);
    }
    
    /**
     * Chronicle Builder.
     * @param input
     * @param useEmptyWord
     *  whether to put an empty word in front of the context words when there
     *  are fewer than the maximum number of words.
     * @return
     *  a new Chronicle, or null if there are no words and no empty word is used
     */
    public Chronicle buildTextContext (TextTriple input, 
                                       String nth, 
                                       boolean useEmptyWord) {
        
        Chronicle chronicle = null;
        String textTripleFirst = input.getFirst();
        String textTripleSecond = input.getSecond();
        
        // Preprocessing 
        if (textTripleFirst != null) {
            textTripleFirst = textTripleFirst.replaceAll("\u00a0", " ");
        }
        if (textTripleSecond != null) {
            textTripleSecond = textTripleSecond.replaceAll("\u00a0", " ");
        }
        
        // the words of the left text
        LinkedList wordList = new LinkedList();
        
        if ((textTripleFirst != null) && (textTripleFirst.length() != 0) ) {
                    
            TokenStream tokenStream = tokenizer.tokenize(textTripleFirst);
            String arc = null; 
            while (tokenStream.hasMoreTokens()) {
                Word word = null;
                Token token = tokenStream.nextToken();
                if (token != null) {
        
                    // The first word, or one after a sentence start (@@st@@), is lower-cased.
                    if ((arc != null) && !arc.equals("@@st@@")){
                        if (Word.isValid(token.getValue())) {
                            word = new Word(token.getValue());
                        }
                    } else if (Word.isValid(token.getValue().toLowerCase())) {
                        word = new Word(token.getValue().toLowerCase());
                    } 
                    if (word != null) {
                        wordList.add(word);
                        arc = word.getImage();
                    }
                }
            }
        }

        boolean narrow = false;
        StringBuilder context = new StringBuilder();
        
        String startingContext;
        if ((textTripleFirst != null) && (textTripleFirst.length() != 0)
            && !Character.isWhitespace(
                    textTripleFirst.charAt(textTripleFirst.length() - 1))) { 
            if (!wordList.isEmpty() && 
                !((Word)wordList.getLast()).getImage().equals("@@st@@")) {
                int idx = lastIndexOfAny(textTripleFirst, " \t\n\r\u200b,.?!".toCharArray());
                int lastIdx = (idx == -1)? -1 : idx+1;
                
                // the unfinished last word
                startingContext = (lastIdx == -1) 
                                    ? textTripleFirst
                                    : textTripleFirst.substring(lastIdx);
            } else {
                startingContext = "";
            }
        } else {
            // the last word is finished
            startingContext = "";
        }
    
        // A non-empty starting prefix is the local context word, so it is
        // removed from the end of the wordList.
        if (startingContext.length() != 0) {
            narrow = true;
            if (startingContext.length() == 1) {
                // in case of special chars being sliced off.  
                char firstStartingChar = startingContext.charAt(0);
                if (("".indexOf(firstStartingChar) != -1) ||
                    ("".indexOf(firstStartingChar) != -1)) {
                    startingContext = "";
                    narrow = false;
                }
            }
        } else {
            // clear it just in case.
            startingContext = "";
        }
        
        context.append(startingContext);
        if (narrow) {
            wordList.removeLast();
        }
        
        /*
         *  RIGHT CONTEXT
         */
        
        String rightContext = "";
        
        if ((textTripleSecond != null) && (textTripleSecond.length() != 0)) {
            int idx = indexOfAny(textTripleSecond, " \t\n\r\u200b,.?!".toCharArray());
            if (idx != -1) {
                // grab the part that is up to the key.  
                rightContext = textTripleSecond.substring(0, idx);
            } else if (idx == 0) {
                // invalid right context (starts with a whack char)              
            } else {
                // use the whole string
                rightContext = textTripleSecond;
            }
            
        }
        
        Word localContextWord = null;
        
        if ((context.length() + rightContext.length()) >= SuggestionLimits
                .getInstance().getMaxTotalLength()) { // max length of a string to process for a chronicle
            // String is too long: drop both contexts.
            context = new StringBuilder();
            rightContext = "";
        } else {
            /* The local context is concatenated with the right context and
             * the last word of both is the local context word.
             */
            localContextWord = lastWordToken(context.toString(), 
                                             rightContext);
        }
        
        if (localContextWord instanceof CategorizedWord) {
            // Categorized words go into the word list instead of being the
            // local context word.
            wordList.add(localContextWord);
            localContextWord = null;
        }
        
        if ((wordList.size() != 0) || useEmptyWord) {

        // restrict the wordList to maxWords, padding with a sentence start first
        // if requested.
        
        if ((wordList.size() < maxWords) && useEmptyWord) {
            wordList.addFirst(new Word("@@st@@"));
        }
        
        while (wordList.size() > maxWords) {
            wordList.removeFirst();
        }
        
        
        Character lastChar = null;
        if ((textTripleFirst != null) && (textTripleFirst.length() != 0)) {
            lastChar = Character.valueOf(textTripleFirst.charAt(textTripleFirst.length() - 1));
        }
        boolean isNewWord = ((Word)wordList.getLast()).getImage().equals("@@st@@");
        chronicle = new Chronicle(new WordSequence(wordList), 
                                  localContextWord, 
                                  context.toString(), 
                                  rightContext,
                                  nth,
                                  lastChar, 
                                  isNewWord);
        
        
        if (logger.isLoggable()) {
            logger.verbose(chronicle.toString());
        }
        }
        return chronicle;
    }
    
    /**
     * Returns the last token of the joined texts that is not of unknown type
     * as a word, or null.
     */
    private Word lastWordToken (String text, String selectedText) {
        StringBuilder accumulator = new StringBuilder();
        accumulator.append(text).append(selectedText);
        if (accumulator.length() == 0) {
            return null;
        }
        TokenStream stream = tokenizer.tokenize(accumulator.toString());
        String lastword = null;
        Word word = null;
        
        while (stream.hasMoreTokens()) {
            
            Token token = stream.nextToken();
            if ((token != null) && (token.getType() != TokenType.UNKNOWN)) {
                lastword = token.getValue();
            }
        }
        if ((lastword != null) && Word.isValid(lastword)) {
            word = new Word(lastword);
        }
        return word;
    }

    /**
     * @param s
     * @param charlist
     * @return return -1 for not happening, return 0+ for the point in the
     *         string where we hit
     */
    private static int indexOfAny (String s, char[] charlist) {
        if ((s.length() == 0) || (charlist.length == 0)) {
            return -1;
        }
        for (int idx = 0; idx < s.length(); idx++) {
            char strChar = s.charAt(idx);
            for (int i = 0; i < charlist.length; i++) {
                if (((char)charlist[i]) == strChar) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * @param s
     * @param charlist
     * @return return -1 for not happening, return 0+ for the last point in
     *         the string where we hit
     */
    private static int lastIndexOfAny (String s, char[] charlist) {
        if ((s.length() == 0) || (charlist.length == 0)) {
            return -1;
        }
        for (int idx = s.length() - 1; idx >= 0; idx--) {
            char strChar = s.charAt(idx);
            for (int i = 0; i < charlist.length; i++) {
                if ((charlist[i]) == strChar) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * For freeing up all the resources
     */
    public final void release () {
        if (tokenizer != null) {
            tokenizer.close();
        }
        
        tokenizer = null;
        logger = null;
    }
    
}
