package com.solrefen.prediction;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Types of tokens that can be detected.
 */
public enum TokenType
{
    /** The token type is unknown. */
    UNKNOWN(0),
    
    /** The token appears to be a number. */
    NUMBER(1 * 100),
	/** The token appears to be a currency. */
	CURRENCY(1 * 100 + 1),
    
    /** The token appears to be a word. */
    WORD(2 * 100),
    /** The token could be an abbreviation or an end-of-sentence. */
    ABBREVIATION_OR_ENDOFSENTENCE(5 * 100), 
    /** The token could be a salutation or an end-of-sentence. */
    SALUTATION_OR_ENDOFSENTENCE(5 * 100 + 10), 
    /** The token appears to be a hyphenation. */
    HYPHENATION(5 * 100 + 20), 
    /** The token contains one or multiple underscore characters. */
    UNDERSCORED(5 * 100 + 30), 
    /** The token contains apostrophes. */
    APOSTROPHE(5 * 100 + 40), 
    /** The token appears to be an email address. */
    EMAIL_ADDRESS(5 * 100 + 50),
    /** The token appears to be an Internet address. */ 
    INTERNET_ADDRESS(5 * 100 + 60),
    /** The token appears to be markup of some form. */
    MARKUP(5 * 100 + 70),
    /** The token appears to be an emoticon. */
    EMOTICON(5 * 100 + 80),
    /** The token appears to be a menu separator. */
    MENU_SEPARATOR(5 * 100 + 90),
    
    /** The token is a date or is part of a date. */
    DATE(6 * 100),
	/** The token is a comma. */
	COMMA(6 * 100 + 10),
    
    /** The token is a sentence */
    SENTENCE(7 * 100);
    

    /**
     * Codes are grouped by hundreds with variants offset from the group base, e.g. CURRENCY is 101
     * beside NUMBER at 100, and SALUTATION_OR_ENDOFSENTENCE is 510.
     */
    private int code;
    
    private static final Map typesByCode = new HashMap();
    static {
        // Codes must stay distinct: a duplicate would overwrite the earlier constant in the map,
        // since allOf iterates in declaration order.
        for (Iterator i = EnumSet.allOf(TokenType.class).iterator(); i.hasNext(); ) {
            TokenType type = (TokenType) i.next();
            // The int code is autoboxed to an Integer key.
            typesByCode.put(type.code, type);
        }
    }

    private TokenType(int code) {
        this.code = code;
    }

}
