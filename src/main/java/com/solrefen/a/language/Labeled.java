package com.solrefen.a.language;

/**
 * Something that has a label.
 */
public interface Labeled {
    /**
     * @return the label.
     */
    String getLabel();
}
