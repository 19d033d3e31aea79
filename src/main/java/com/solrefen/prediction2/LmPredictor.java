/*
 * Produces next-word and completion predictions from the language model. Blank input yields the
 * model's canned words, and an unsupported prediction language yields an empty prediction.
 * Otherwise options built from the chronicle go through a filter query in auto-completion mode,
 * confidence ranking and trimming to the options' length. Subclasses can override isEmptyPassage
 * and filterPredictions, and predictorType is a protected field they can reassign.
 */
package com.solrefen.prediction2;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.NullLogger;
import com.solrefen.api.prediction.Prediction;
import com.solrefen.api.prediction.ScoredPrediction;
import com.solrefen.api.prediction.WordSequence;
import com.solrefen.confidence.ConfidenceCalculator;
import com.solrefen.language.LanguageManager;
import com.solrefen.prediction.PredictionOptions;
import com.solrefen.prediction.PredictorType;
import com.solrefen.prediction.PsychicSuggestion;
import com.solrefen.prediction.RankedWord;
import com.solrefen.prediction.WordRequest;
import com.solrefen.trie.BaseTrieModel;

import java.util.LinkedList;
import java.util.List;

public class LmPredictor
extends BasePredictor {
	/**
	 * ORed with isLoggable at every log point, so setting it forces verbose logging.
	 */
	private static boolean verbose = false;
	protected PredictorType predictorType = PredictorType.PREDICTOR_LM;

	public LmPredictor(ClientLogger logger) {
		super(logger, (byte) 0);
		if (this.logger == null) {
			this.logger = new NullLogger();
		}
		this.wordQueryFilter = new WordQueryFilter(logger);
		this.confidenceSorter = new ConfidenceCalculator(logger);
	}

	@Override
	public Prediction predictInternal(WordRequest request, boolean isSynchronous, long queryId) {
		List predictionList = new LinkedList();
		if (this.isEmptyPassage(request)) {
			BaseTrieModel lm = LanguageManager.getInstance().getLanguageModel();
			// A missing model or a null canned-word list leaves the list empty.
			List<String> candidates = lm != null ? lm.getContext().getCannedWords() : null;
			if (candidates != null) {
				for (int c = 0; c < candidates.size(); ++c) {
					// Scores fall by position: index 0 gets 5, index 3 gets 2, and index 4 onward
					// all get 1.
					predictionList.add(new PsychicSuggestion(candidates.get(c), Math.max(1, 5 - c), this.predictorType));
				}
			}
			if (this.logger.isLoggable() || verbose) {
				this.logger.verbose("PREDICTOR-LM SENDING: " + predictionList + ", empty passage");
			}
			long time = 0L;
			return new ScoredPrediction(0, "", "", predictionList, Long.valueOf(time));
		}
		if (!LanguageManager.getInstance().isSupported() && LanguageManager.getInstance().isPredictionLanguage()) {
			if (this.logger.isLoggable() || verbose) {
				this.logger.verbose("PREDICTOR-LM SENDING: [], language pack for " + LanguageManager.getInstance().getCurrentLanguage() + " is available but is not installed");
			}
			long time = 0L;
			return new ScoredPrediction(0, "", "", predictionList, Long.valueOf(time));
		}
		PredictionOptions input = LmPredictor.createInput(request.getChronicle(), request.getText(), true, LanguageManager.getInstance().getLanguageModel(), false, request.getMaxSuggestions());
		if (request.isCapitalized()) {
			input.enableSwipeCompletion();
		}
		// Ranking uses the chronicle's context words as given, not the lowercased copy in the
		// options.
		for (RankedWord suggestion : (List<RankedWord>) this.filterPredictions(request.getChronicle().getContextWords(), input)) {
			predictionList.add(new PsychicSuggestion(suggestion.getWord(), suggestion.getRank(), this.predictorType));
		}
		if (this.logger.isLoggable() || verbose) {
			this.logger.verbose("PREDICTOR-LM SENDING: " + predictionList);
		}
		String hint = request.getChronicle().getHintStart();
		String hintEnd = request.getChronicle().getHintEnd();
		long time = 0L;
		return new ScoredPrediction(0, hint, hintEnd, predictionList, Long.valueOf(time));
	}

	protected boolean isEmptyPassage(WordRequest request) {
		return request.isBlankInput();
	}

	protected List filterPredictions(WordSequence request, PredictionOptions input) {
		List predictionList;
		input.enableAutoCompletion();
		predictionList = this.wordQueryFilter.query(input);
		predictionList = this.confidenceSorter.rankCandidates(predictionList, request);
		if (this.logger.isLoggable() || verbose) {
			this.logger.verbose("PREDICTOR-LM PredictionList (fitness 0-12000): " + predictionList);
		}
		// Trims in place through a subList view; with length 3 and 7 ranked words, the first 3 are
		// kept.
		if (predictionList.size() > input.getLength()) {
			predictionList.subList(input.getLength(), predictionList.size()).clear();
		}
		if (this.logger.isLoggable() || verbose) {
			this.logger.verbose("PREDICTOR-LM PredictionList: " + predictionList);
		}
		return predictionList;
	}

	public final boolean isVerbose() {
		return false;
	}
}
