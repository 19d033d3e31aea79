/*
 * Immutable holder for three non-null strings that describe a user's input context. The
 * constructor rejects nulls, so every getter returns a non-null string, and EMPTY is one shared
 * instance whose parts are all empty. isEmpty looks only at the first two parts, and
 * hasLetterOrDigit relies on it before scanning first and then second for a letter or digit.
 * toString, hashCode and equals use all three parts.
 */
package com.solrefen.api.prediction;

/**
 * A convenience object used to store information about a particular user input
 * context, in the form of three text components.
 */
public final class TextTriple {

    /**
     * Use this instance when an empty user context is required.
     */
    public static final TextTriple EMPTY = new TextTriple("", "", "");

    /**
     * The second component in the input sequence.
     */
    private final String second;

    /**
     * The first component of the input sequence.
     */
    private final String first;

    /**
     * The third and final component in the input sequence.
     */
    private final String third;

    /**
     * Constructs a new text triple object with a sequence of three non-null
     * text components.
     * 
     * @param first
     *            the first component. Cannot be null.
     * @param second
     *            the second component. Cannot be null.
     * @param terminal
     *            the third component. Cannot be null.
     */
    public TextTriple(String first, String second, String terminal) {
        // Any null throws here, and the fields are final, so every instance has three non-null
        // strings.
        if (first == null || second == null || terminal == null) {
            throw new IllegalArgumentException(
                    "Text arguments cannot me null");
        }
        this.first = first;
        this.second = second;
        this.third = terminal;
    }

    /**
     * Returns a flag indicating whether the current text content
     * represents an "empty" user input context.
     * 
     * @return true if the first and second components are empty, false
     *         otherwise.
     */
    public final boolean isEmpty() {
        // The third part is ignored: ("", "", "x") counts as empty, while ("a", "", "") does not.
        return (((first == null || first.length() <= 0) && (second == null || second
                .length() <= 0)));
    }

    /**
     * Convenience method for determining whether the first or second component
     * of this instance contains a letter or digit.
     */
    public final boolean hasLetterOrDigit() {
        // An empty triple returns false without scanning either string.
        if (!isEmpty()) {
            if (containsLetterOrDigit(first)) {
                return true;
            } else if (containsLetterOrDigit(second)) {
                return true;
            }
        }

        // Default to no text containing a letter or digit
        return false;
    }

    /**
     * Helper method for the {@link #hasLetterOrDigit()} method, it scans the
     * input string for at least one letter or digit character.
     */
    private static boolean containsLetterOrDigit(String text) {
        // Stops at the first match; Character.isLetter and isDigit accept Unicode letters and
        // digits, so "..." gives false and "a." gives true.
        boolean letterOrDigit = false;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isLetter(c) || Character.isDigit(c)) {
                    letterOrDigit = true;
                    break;
                }
            }
        }

        return letterOrDigit;
    }

    /**
     * Returns the current value of the leftmost component of this object's text
     * content.
     * 
     * @return a non-null string.
     */
    public final String getFirst() {
        return first;
    }

    /**
     * Returns the current value of the second component of this object's text
     * content.
     * 
     * @return a non-null string.
     */
    public final String getSecond() {
        return second;
    }

    /**
     * Returns the current value of the third and final component of this
     * object's text content.
     * 
     * @return a non-null string.
     */
    public final String getThird() {
        return third;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation prints a readable representation of the three text
     * components, arranged by sequence and punctuation.
     */
    @Override
    public final String toString() {
        // Capacity is the three lengths plus 5 for two bracket pairs and the dot; ("a", "b", "c")
        // prints as "[a][b].c", exactly 8 characters.
        StringBuilder sb =
                new StringBuilder((first.length() + second.length()
                        + third.length() + 5));
        sb.append("[").append(first).append("]");
        sb.append("[").append(second).append("]").append(".").append(third);
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation combines the hash codes of the three text
     * components.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines first, second and third in that order with multiplier 31, the same parts equals
        // compares.
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        result = prime * result + ((second == null) ? 0 : second.hashCode());
        result = prime * result + ((third == null) ? 0 : third.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation is careful to compare each of the three component
     * text strings with respect to null safety.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact-class check matches instanceof here, since the class is final and null was
        // already rejected.
        if (getClass() != obj.getClass())
            return false;
        final TextTriple other = (TextTriple) obj;
        if (first == null) {
            if (other.first != null)
                return false;
        } else if (!first.equals(other.first))
            return false;
        if (second == null) {
            if (other.second != null)
                return false;
        } else if (!second.equals(other.second))
            return false;
        if (third == null) {
            if (other.third != null)
                return false;
        } else if (!third.equals(other.third))
            return false;
        return true;
    }
}
