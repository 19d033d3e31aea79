/*
 * Turns a text block into typed tokens. Delimiters come back as single pieces and are mapped to
 * comma or sentence-end markers, or to null for whitespace. Pieces with four or more digits become
 * numbers, and pieces for which the dictionary's removeEntry returns true are skipped as null. A
 * piece holding '@' is joined with the dot-separated parts after it into an email address, and
 * anything else is a word unless it is too long. A one-token look-ahead holds a token read while
 * building an address but not used in it, so callers must check hasMoreTokens before each
 * nextToken.
 */
package com.solrefen.tokenize;

import com.solrefen.prediction.Token;
import com.solrefen.prediction.TokenType;

import java.util.StringTokenizer;

final class WordTokenStream implements TokenStream {
    
    StringTokenizer tokenizer;
    
    /**
     * Used to reach the dictionary and the shared maximum token length.
     */
    final DefaultTokenizerFactory factory;

    /** A token read ahead after an address and not taken into it; nextToken gives it next. */
    private Token pending;
    
    /**
     * @param tokenizerFactory
     * @param text
     */
    WordTokenStream(DefaultTokenizerFactory tokenizerFactory, 
                    String text) {
        this.factory = tokenizerFactory;
        // returnDelims is true, so each delimiter comes back as a one-character piece; this is
        // what lets ',' and '.' be turned into marker tokens below.
        this.tokenizer = new StringTokenizer(text, " \t\n\r\u200b,.?!", true);
    }
    
    

    /* (non-Javadoc)
     * @see com.solrefen.tokenize.TokenStream#nextToken()
     */
    @Override
    public Token nextToken () {
        // The look-ahead token is handed out first, so tokens keep their order in the text.
        if (pending != null) {
            Token looked = pending;
            pending = null;
            return looked;
        }
        // StringTokenizer throws when no pieces remain, so this relies on hasMoreTokens having
        // been checked.
        String next = tokenizer.nextToken();
        Token token;
        if (next.length() > 0) { 
            if (next.length() == 1) {
              
              if (next.equals(",")) {
                  
                  //"comma"
                  token = new Token("@@cm@@", TokenType.COMMA);
                  return token;
                  
              } else if (next.equals(".") 
                      || next.equals("?")
                      || next.equals("!")) {

                  // "end of sentence"
                  token = new Token("@@st@@", TokenType.ABBREVIATION_OR_ENDOFSENTENCE); 
                  // '.', '?' and '!' all give the same "@@st@@" marker, which the address logic
                  // below turns back into a dot.
                  return token;
                  
              } else if (next.equals(" ")
                  ||(next.equals("\t"))
                  ||(next.equals("\n"))
                  ||(next.equals("\r"))
                  || next.equals("")
                  || next.equals("")
                  || (next.charAt(0) == (char)0x200B)) {
                  
                  // whitespace and other separators
                  return null;


              } else { 
                  if (hasFourDigits(next)) {
                      token =  new Token(next, 
                                         TokenType.NUMBER);
                      return token;
                  }
                  else if(isInDictionary(next)){
                      // A single character the dictionary claims is dropped; any other single
                      // character falls through to the word rule at the end.
                      return null;
                  }
              }
            } else {
                
                // Digits need not be adjacent: "12345" and "12a34" both become NUMBER, while "123"
                // stays a word.
                if (hasFourDigits(next)) {                
                    token =  new Token(next, 
                                       TokenType.NUMBER);
                    return token;
                }else if(isInDictionary(next)){
                    return null;
                }
                else if ("".equals(next.charAt(0))) {
                    // joins the token with the following one into a word
                    StringBuilder sb = new StringBuilder();
                    
                    if (tokenizer.hasMoreTokens()) {
                        Token t = nextToken();
                        sb.append(next).append(t);
                        token = new Token(sb.toString(), TokenType.WORD);
                        return token;
                    }
                } else if (next.indexOf("@") != -1) {
                    // email address detection
                    StringBuilder sb = new StringBuilder();
                    sb.append(next);
                    if (tokenizer.hasMoreTokens()) {
                        Token tc;
                        tc = nextToken();
                        if (tc!=null && tc.getValue().equals("@@st@@")) { 
                            sb.append(".");
                            if (tokenizer.hasMoreTokens()) {
                                tc = nextToken();
                                if (tc!=null){
                                sb.append(tc.getValue());
                                }
                                if (tokenizer.hasMoreTokens()) {
                                    tc = nextToken();
                                    if(tc!=null && tc.getValue().equals("@@st@@")){
                                        sb.append(".");
                                        if (tokenizer.hasMoreTokens()) {
                                            tc = nextToken();
                                            if (tc!=null){
                                            sb.append(tc.getValue());
                                            }
                                        }
                                    } else {
                                        // A following token that is not a dot is saved for the
                                        // next call so it is not lost.
                                        pending = tc;
                                    }
                                }
                            }
                        } else {
                            pending = tc;
                        }
                    }
                    
                    // The length limit applies to the whole joined address, not to its parts.
                    token = (isTooLong(sb.toString()))? null: new Token(sb.toString(), TokenType.EMAIL_ADDRESS);
                    return token;
                } 
            }

            // Anything else is a word unless it is too long.
            token = (isTooLong(next))? null: new Token(next, TokenType.WORD);
            
        } else {
            token = null;
        }
        return token;
    }

    /**
     * Whether the word contains at least four digits.
     * 
     * @param word
     * @return
     */
    private static boolean hasFourDigits (String word) {
        // Counting stops at the fourth digit, since four is enough to decide.
        int digits = 0;
        int i = 0;
        while ((i < word.length()) ) {
            char chr = word.charAt(i); 
            if (Character.isDigit(chr)) {
                digits++;
                if (digits == 4) {
                    break;
                }
            }
            i++;
        }
        return (digits >= 4);
    }
    /* (non-Javadoc)
     * @see com.solrefen.tokenize.TokenStream#hasMoreTokens()
     */
    @Override
    public boolean hasMoreTokens () {
        // A pending look-ahead counts as remaining, so a token read ahead at the end of the text
        // is still returned.
        return pending != null || tokenizer.hasMoreTokens();
    }
    
    private static boolean isTooLong(String next) {
        // Strictly greater: with the default limit of 30, a 30-character piece is kept and a
        // 31-character one is dropped.
        if (next.length() > DefaultTokenizerFactory.maxTokenLength) {
            return true;
        }
        return false; 
    } 

    private boolean isInDictionary(String next) {
        // With no dictionary nothing is skipped; with one, the piece is dropped whenever
        // removeEntry returns true.
        return ((this.factory.dictionary != null)?
                this.factory.dictionary.removeEntry(next) : false);
    }
}
