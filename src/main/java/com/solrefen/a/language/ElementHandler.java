package com.solrefen.a.language;

/**
 * LanguageSpecifics resets every handler before each parse, then calls accept per element.
 */
interface ElementHandler {
    // resets the value to its default before parsing.
    void reset();

    // the handler will accept the text of its element.
    void accept(String value);
}
