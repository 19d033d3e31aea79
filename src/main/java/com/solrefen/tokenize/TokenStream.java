package com.solrefen.tokenize;

import com.solrefen.prediction.Token;

public interface TokenStream {

    /**
     * Gets the next Token of the text.
     * @return the next Token or null if it is skipped
     */
    public abstract Token nextToken ();

    /**
     * State call, informs whether the tokenizer has more tokens to parse
     * @return
     */
    public abstract boolean hasMoreTokens ();

}
