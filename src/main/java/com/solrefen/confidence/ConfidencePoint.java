/*
 * One point of a segment, a frequency and its confidence, that bucketToConfidence interpolates
 * between.
 */
package com.solrefen.confidence;

final class ConfidencePoint {


    public int bucket;


    public int confidence;

    ConfidencePoint(int buck, int confi) {
        bucket = buck;
        confidence = confi;
    }
}
