/*
 * Provides one final class that declares no fields or methods.
 */
package com.solrefen.api.prediction;

/**
 * Final blocks subclassing, but the implicit public constructor still allows instances.
 */
public final class PredictionConstants {

}
