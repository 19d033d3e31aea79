package com.solrefen.android;

/**
 * An enumeration of supported image sizes.
 */
public enum ImageSize {
    /**
     * Supported image size: small.
     */
     SMALL,
    /**
     * Supported image size: big.
     */
     BIG
}
