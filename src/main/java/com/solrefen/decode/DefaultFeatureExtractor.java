/*
 * Adds nothing to FeatureExtractor; its inherited static extract is the same method.
 */
package com.solrefen.decode;

public final class DefaultFeatureExtractor extends FeatureExtractor {
}
