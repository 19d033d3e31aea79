package com.solrefen.a.language;

/**
 * Simple holder of a key and a count.
 */
public final class ResourceRef {
    /**
     * Fields are public and mutable; key starts as null, count as zero.
     */
    public String key;

    public int count;
}
