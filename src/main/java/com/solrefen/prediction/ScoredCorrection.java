/*
 * A Word proposed as a correction, recording a position, the CorrectionType applied, an edit
 * distance and a fitness score. toString prints the image and type and adds distance and fitness
 * only when they are not -1; getConfidence returns fitness.
 */
package com.solrefen.prediction;

import com.solrefen.api.prediction.Word;

public final class ScoredCorrection extends Word {
    private int position;
    private CorrectionType correctionType;
    private int distance;
    private int fitness;

    

    /**
     * All values are stored as given, with no range or null checks.
     */
    public ScoredCorrection(int position, String image, CorrectionType correctionType,
            int distance, int fitness) {
        super(image);
        this.position = position;
        this.correctionType = correctionType;
        this.distance = distance;
        this.fitness = fitness;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[" + getImage());
        sb.append(",").append(correctionType);
        // -1 marks an absent value; e.g. distance 2 and fitness -1 print as
        // [word,TYPO,distance=2].
        if (distance != -1) {
            sb.append(",").append("distance=").append(
                    distance);
        }

        if (fitness != -1) {
            sb.append(",").append("fitness=")
                    .append(fitness);
        }

        sb.append("]");
        return sb.toString();
    }

    public final int getPosition() {
        return position;
    }

    public final int getFitness() {
        return fitness;
    }

    public final int getDistance() {
        return distance;
    }

    /**
     * No separate confidence is kept: fitness is the word's confidence already weighed by distance
     * (BaseResolver.computeFitness).
     */
    public final int getConfidence() {
        return fitness;
    }
}
