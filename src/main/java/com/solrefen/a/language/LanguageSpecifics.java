package com.solrefen.a.language;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * LanguageSpecifics: this class is responsible for parsing the XML that
 * describes a language.
 *
 */
public final class LanguageSpecifics {

    /**
     * The XML of the language as last parsed.
     */
    private String xml;

    /**
     * Alphabet: the characters that can be present in the language.
     */
    String alphabet = "";

    /**
     * The 'locale', which may be something like "en_gb" or "en_us".
     */
    String locale = "en_us";

    /**
     * The punctuation for a language is stored here as a string rather than a
     * list.
     */
    String punctuation = "";

    /**
     * List of canned words.
     */
    List cannedWords = null;

    /**
     * List of canned words for the middle of a sentence.
     */
    List cannedWordsMid = null;

    /**
     * Map of characters to the lists of characters that may replace them.
     */
    Map replaceable = null;

    /**
     * The smaller map of characters to the lists of characters that may
     * replace them.
     */
    Map miniReplaceable = null;

    /**
     * The size of the language model, for instance "mid" or "small".
     *
     * <language-model-size>small</language-model-size>
     */
    String languageModelSize = "small";

    /**
     * Does the language have capital letters?
     *
     * <has-capitalization>false</has-capitalization>
     */
    String hasCapitalization = Boolean.FALSE.toString();

    /**
     * Does the language have apostrophe as a character in words? Defaults to true.
     *
     * <has-apostrophe>true</has-apostrophe>
     */
    String hasApostrophe = Boolean.TRUE.toString();

    /**
     * Does the language have double apostrophe as a character in words? Defaults to false.
     *
     * <has-double-apostrophe>false</has-double-apostrophe>
     */
    String hasDoubleApostrophe = Boolean.FALSE.toString();

    /**
     * These counts are set by the loader from the node counts of the n-gram tries.
     */
    private int unigramCount = 0;
    private int bigramCount = 0;
    private int trigramCount = 0;

    /**
     * the map of handlers...each one is keyed by the element name (ie replaceable,
     * locale) that it handles.
     *
     */
    Map handlers;

    /**
     * Constructor.
     * Sets up the handlers map with all the handlers.
     */
    public LanguageSpecifics() {
        // Each handler writes one field of this instance; the map is filled once here and shared
        // by every later parse.
        handlers = new HashMap();

        handlers.put("alphabet", new ElementHandler() {
            @Override
            public void reset() {
                alphabet = "";
            }

            @Override
            public void accept(String value) {
                alphabet = value.trim();
            }
        });

        handlers.put("locale", new ElementHandler() {
            @Override
            public void reset() {
                locale = "en_us";
            }

            @Override
            public void accept(String value) {
                locale = value.trim();
            }
        });

        handlers.put("punctuation", new ElementHandler() {
            @Override
            public void reset() {
                punctuation = "";
            }

            @Override
            public void accept(String value) {
                punctuation = value.trim();
            }
        });

        handlers.put("canned-word", new ElementHandler() {
            @Override
            public void reset() {
                // A fresh list on every parse keeps out earlier canned words, including a
                // fixed-size list set by parseCannedWords.
                cannedWords = new LinkedList();
            }

            @Override
            public void accept(String value) {
                cannedWords.add(value.trim());
            }
        });

        handlers.put("canned-word-mid", new ElementHandler() {
            @Override
            public void reset() {
                cannedWordsMid = new LinkedList();
            }

            @Override
            public void accept(String value) {
                cannedWordsMid.add(value.trim());
            }
        });

        handlers.put("replaceable", new ElementHandler() {
            @Override
            public void reset() {
                replaceable = new HashMap();
            }

            @Override
            public void accept(String value) {
                String trimmedValue = value.trim();
                // the first character is the key, the characters from index 2 on are its replacements
                List chars = new LinkedList();
                // Index 1 is skipped, so "e:xy" maps 'e' to ['x', 'y']. The trimmed text must hold
                // at least one character, and a single character maps to an empty list.
                for (int j = 2; j < trimmedValue.length(); j++) {
                    chars.add(trimmedValue.charAt(j));
                }
                // A repeated key replaces the earlier list.
                replaceable.put(trimmedValue.charAt(0), chars);
            }
        });

        handlers.put("mini-replaceable", new ElementHandler() {
            @Override
            public void reset() {
                miniReplaceable = new HashMap();
            }

            @Override
            public void accept(String value) {
                String trimmedValue = value.trim();
                // the first character is the key, the characters from index 2 on are its replacements
                List chars = new LinkedList();
                // Same layout as replaceable: the key, one skipped character, then the
                // replacements.
                for (int j = 2; j < trimmedValue.length(); j++) {
                    chars.add(trimmedValue.charAt(j));
                }
                miniReplaceable.put(trimmedValue.charAt(0), chars);
            }
        });

        // <language-model-size>small</language-model-size>
        handlers.put("language-model-size", new ElementHandler() {

            @Override
            public void reset() {
                // Resets to an empty string, not the field default, so a parse without this
                // element leaves the size empty.
                languageModelSize = "";
            }

            @Override
            public void accept(String value) {
                languageModelSize = value.trim();
            }
        });

        // <has-capitalization>false</has-capitalization>
        handlers.put("has-capitalization", new ElementHandler() {

            @Override
            public void reset() {
                hasCapitalization = Boolean.FALSE.toString();
            }

            @Override
            public void accept(String value) {
                hasCapitalization = value.trim();
            }
        });

        // <has-apostrophe>true</has-apostrophe>
        handlers.put("has-apostrophe", new ElementHandler() {

            @Override
            public void reset() {
                hasApostrophe = Boolean.TRUE.toString();
            }

            @Override
            public void accept(String value) {
                hasApostrophe = value.trim();
            }
        });

        // <has-double-apostrophe>false</has-double-apostrophe>
        handlers.put("has-double-apostrophe", new ElementHandler() {

            @Override
            public void reset() {
                hasDoubleApostrophe = Boolean.FALSE.toString();
            }

            @Override
            public void accept(String value) {
                hasDoubleApostrophe = value.trim();
            }
        });

    }

    /**
     * Parses the XML description of a language.
     *
     * @param input the XML input for the language.
     * @throws java.io.IOException if the XML could not be parsed.
     */
    public void parse(String input) throws IOException {
        // Null or empty input returns before any reset, so values from an earlier parse remain.
        if (input == null || input.length() == 0) {
            return;
        }

        // Handlers are reset below so elements absent from this XML fall back to defaults instead
        // of keeping earlier values; the reset also creates the lists and maps that accept adds
        // to.
        xml = input;

        // first, reset all the handlers
        for (Iterator i = handlers.values().iterator(); i.hasNext(); ) {
            ((ElementHandler) i.next()).reset();
        }

        // byte array input stream for parsing
        InputStream bais = new ByteArrayInputStream(input.getBytes("UTF-8"));
        InputStreamReader xmlReader = new InputStreamReader(bais, "UTF-8");

        try {
            InputSource is = new InputSource(xmlReader);
            is.setEncoding("UTF-8");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // If the first feature fails, the second is not attempted, and parsing goes on with
            // the parser's defaults.
            try {
                // external entities are not needed for language specifics
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // the parser does not support these features
            }
            SAXParser sp = spf.newSAXParser();

            sp.parse(is, new DefaultHandler() {

                private boolean inElement = false;
                private String currentText;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // The text from all characters callbacks inside an element is collected and
                    // handed over when the element ends.
                    inElement = true;
                    currentText = "";
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    inElement = false;
                    String elementName;
                    // localName is empty when the factory is not namespace-aware, as here, so the
                    // qualified name is used instead.
                    if (localName.length() != 0) {
                        elementName = localName;
                    } else {
                        elementName = qName;
                    }
                    ElementHandler handler = (ElementHandler) handlers.get(elementName);
                    if (handler != null) {
                        // Elements without a registered handler are skipped silently.
                        handler.accept(currentText);
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (inElement) {
                        currentText = currentText + new String(ch, start, length);
                    }
                }
            });
        } catch (Exception ex) {
            // Any parser or handler failure, including a runtime exception thrown by a handler,
            // surfaces as an IOException carrying its message.
            throw new IOException("Failed to parse language specifics XML " + ex.getMessage());
        } finally {
            try {
                // Done in finally so it runs whether parsing succeeded or failed; a close error is
                // ignored.
                bais.close();
            } catch (IOException ignored) {
                // close quietly, nothing to do.
            }
        }

    }

    /**
     * Parses canned words given as a comma separated list.
     *
     * @param input the comma separated canned words.
     * @return true if the input contained canned words, false if not.
     */
    public boolean parseCannedWords(String input) {
        // Text starting with '<' is left to the XML parser. Anything else is split on commas
        // without trimming, so "hi, the" gives "hi" and " the".
        if (input != null && input.length() > 0 && input.charAt(0) != '<') {
            cannedWords = Arrays.asList(input.split(","));
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the punctuation for this language
     */
    public String getPunctuation() {
        return punctuation;
    }

    /**
     * @return the canned words.
     */
    public List getCannedWords() {
        return cannedWords;
    }

    public void setCannedWords(List canned) {
        // The list is stored as given and is what getCannedWords returns.
        cannedWords = canned;
    }

    /**
     * Returns the replaceable, a map of characters to another list of characters.
     *
     * @return the map of replaceable characters.
     */
    public Map getReplaceable() {
        return replaceable;
    }

    /**
     * Returns the smaller set of replaceable characters.
     *
     * @return the mini replaceable map, a map of lists of characters.
     */
    public Map getMiniReplaceable() {
        return miniReplaceable;
    }

    /**
     * Returns the size of the language model.
     *
     * @return a string, for instance "mid" or "small"
     */
    public String getLanguageModelSize() {
        return languageModelSize;
    }
    
    /**
     * Method to check if the language has apostrophe in words.
     */
    public boolean isHasApostrophe() {
		  // A missing value counts as true; otherwise only the exact, case-sensitive "true" does,
		  // so "True" gives false.
		  return hasApostrophe==null?true:hasApostrophe.equals(Boolean.TRUE.toString());
	  }

	  /**
	   * Method to check if the language has double apostrophe in words.
	   */
	  public boolean isHasDoubleApostrophe() {
		// A missing value counts as false; only the exact string "true" gives true.
		return hasDoubleApostrophe == null ? false
				: hasDoubleApostrophe.equals(Boolean.TRUE.toString());
	}

	/**
	 * @param unigramCount
	 *            the unigramCount to set
	 */
	public void setUnigramCount(int unigramCount) {
		this.unigramCount = unigramCount;
	}

	/**
	 * @param bigramCount
	 *            the bigramCount to set
	 */
	public void setBigramCount(int bigramCount) {
		this.bigramCount = bigramCount;
	}

	/**
	 * @param trigramCount
	 *            the trigramCount to set
	 */
	public void setTrigramCount(int trigramCount) {
		this.trigramCount = trigramCount;
	}
}
