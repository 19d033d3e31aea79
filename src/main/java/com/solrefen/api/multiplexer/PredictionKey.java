/*
 * Identifies one outstanding answer as a predictor plus the id its submit returned. Equality and
 * hashing read only those two fields, so a key rebuilt from a callback's arguments finds the entry
 * stored at submit time; mux plays no part in either.
 */
package com.solrefen.api.multiplexer;

public final class PredictionKey {
    final PredictionMultiplexer mux;
    protected Predictor predictor;
    protected Long predictionId;

    public PredictionKey(PredictionMultiplexer mux, Predictor predictor, Long predictionId) {
        this.mux = mux;
        this.predictor = predictor;
        this.predictionId = predictionId;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null fields hash as 0 and equal only another null, which keeps hashCode consistent with
        // equals below.
        result = prime * result + ((predictor == null) ? 0 : predictor.hashCode());
        result = prime * result + ((predictionId == null) ? 0 : predictionId.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PredictionKey other = (PredictionKey) obj;
        if (predictor == null) {
            if (other.predictor != null)
                return false;
        } else if (!predictor.equals(other.predictor))
            return false;
        if (predictionId == null) {
            if (other.predictionId != null)
                return false;
        } else if (!predictionId.equals(other.predictionId))
            return false;
        return true;
    }
}
