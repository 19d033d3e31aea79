package com.solrefen.tokenize;

public interface TokenizerFactory {
    
    /**
     * Tokenize/Parse a block of unicode text
     * 
     * @param text
     * @return
     */
    public abstract TokenStream tokenize (String text);

    /**
     * Releases the factory's resources.
     */
    public abstract void close ();
}
