/*
 * Creates WordTokenStream instances over text blocks, logging each block when the logger allows
 * it. It also carries the logger, the dictionary and the token length limit that those streams
 * read.
 */
package com.solrefen.tokenize;

import com.solrefen.api.ClientConfig;
import com.solrefen.api.ClientLogger;
import com.solrefen.config.SuggestionLimits;

public final class DefaultTokenizerFactory implements TokenizerFactory {

    ClientLogger logger;
    ClientConfig dictionary;
    
    
    /**
     * Fixed once at class initialization from the SuggestionLimits singleton (30 by default);
     * WordTokenStream drops words and addresses longer than this.
     */
    static final int maxTokenLength = 
        SuggestionLimits.getInstance().getMaxTotalLength();
  
    /**
     * Creates a tokenizer factory.
     * @param logger
     */
    public DefaultTokenizerFactory (ClientLogger logger, ClientConfig dictionary) {
        this.logger = logger;
        this.dictionary = dictionary;
    }


    /* (non-Javadoc)
     * @see com.solrefen.tokenize.TokenizerFactory#tokenize(java.lang.String)
     */
    @Override
    public TokenStream tokenize (String text) {
        if (logger.isLoggable()) {
            logger.verbose("TEXTBLOCK to tokenize: '" + text + "'");
        }
      
        return new WordTokenStream(this, text);
    }

    /**
     * Closes the tokenizer factory.
     */
    @Override
    public void close () {
        // After close, tokenize fails on the null logger, so the factory must not be used again.
        this.logger = null;
    }

}
