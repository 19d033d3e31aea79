/*
 * Answers a word request with at most one suggestion: the autotext expansion stored for the
 * lowercased current hint word. The lookup map arrives through the autotext listener callback. If
 * no map has arrived before the first prediction, the map is pulled lazily from the autotext
 * store. An empty result carries empty hint strings, while a hit carries the chronicle's hint
 * start and end next to the expansion.
 */
package com.solrefen.prediction2;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.NullLogger;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.ScoredPrediction;
import com.solrefen.api.prediction.Word;
import com.solrefen.autotext.AutotextListener;
import com.solrefen.autotext.AutotextStore;
import com.solrefen.prediction.PredictorType;
import com.solrefen.prediction.PsychicSuggestion;
import com.solrefen.prediction.WordRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AutoTextPredictor extends BasePredictor implements AutotextListener {
    private static PredictorType predictorType = PredictorType.PREDICTOR_AUTOTEXT;
    /**
     * Each autotext hit is reported with this fixed confidence rather than a computed score,
     * whatever the context.
     */
    private static int autotextConfidence = 99999;

    private HashMap autotextMap;

    public AutoTextPredictor(ClientLogger logger) {
        super(logger, (byte) 0);
        if (this.logger == null) {
            this.logger = new NullLogger();
        }
    }

    /**
     * Swaps in the map reference as given, so later predictions read whichever map was set last.
     */
    public final void onMapUpdated(HashMap map) {
        this.autotextMap = map;
    }

    protected final Prediction predictInternal(WordRequest req, boolean batch, long queryId) {
        List predictionList = new ArrayList(0);
        if (req == null) {
            throw new IllegalArgumentException("passage cannot be null");
        }

        // Lazy fallback, so a prediction made before any onMapUpdated call still has a map to
        // search.
        if (this.autotextMap == null) {
            this.autotextMap = AutotextStore.getAutotextMap();
        }
        Word word = req.getChronicle().getHint();
        if (word == null || word.getImage().length() == 0) {
            long time = 0L;
            return new ScoredPrediction(0, "", "", (List)predictionList, Long.valueOf(time));
        }

        // Keys are matched in lowercase, so typing "BTW" or "btw" finds the same entry; a missing
        // key gives the empty prediction below.
        String autotextMapValue = (String)this.autotextMap.get(word.getImage().toLowerCase());
        if (autotextMapValue == null) {
            long time = 0L;
            return new ScoredPrediction(0, "", "", (List)predictionList, Long.valueOf(time));
        }
        predictionList = new ArrayList(1);
        predictionList.add(new PsychicSuggestion(autotextMapValue, autotextConfidence, predictorType));
        if (this.logger.isLoggable()) {
            this.logger.verbose("AUTOTEXT SENDING: " + predictionList);
        }
        String hint = req.getChronicle().getHintStart();
        String hintEnd = req.getChronicle().getHintEnd();
        long time = 0L;
        return new ScoredPrediction(0, hint, hintEnd, (List)predictionList, Long.valueOf(time));
    }

    public final boolean isVerbose() {
        return false;
    }

    public final void shutdown() {
        super.shutdown();
        this.logger = null;
    }
}
