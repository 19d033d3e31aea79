/*
 * Reranks a keyboard suggestion list in place. filter first boosts LM suggestions that also come
 * from the ULM source. pickBest then takes the autotext, ULM and LM corrections out of the list
 * and picks one word for first place, using autoCorrect to confirm a correction against the typed
 * hint and autoComplete to let a strong prediction take its place. splitByType files what is left
 * into the two shared capped queues, and mergeSorted rebuilds the list from them behind the chosen
 * word. Scores are read as Integers throughout.
 */
package com.solrefen.api.multiplexer;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.NullLogger;
import com.solrefen.api.prediction.ScoredWord;
import com.solrefen.util.CappedPriorityQueue;
import com.solrefen.prediction.PredictorType;
import com.solrefen.prediction.PsychicSuggestion;
import com.solrefen.prediction2.AutoTextPredictor;
import com.solrefen.api.multiplexer.PredictionMultiplexer;
import com.solrefen.prediction2.UlmCorrector;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Holds two reused queues that each blend call clears, so one instance must not blend on two
 * threads at once.
 */
public final class PredictorStats {
	
	/**
	 * Never null while in use: the constructor swaps in a NullLogger, and only release sets it to
	 * null.
	 */
	private ClientLogger logger;
	
	/**
	 * Compares two ScoredWords by compareScores, so every queued item must be a ScoredWord or the
	 * cast fails.
	 */
	private final Comparator comparator;

	/**
	 * Holds the ULM predictions of the latest filter call; it is cleared at the start of each
	 * splitByType.
	 */
	private PriorityQueue predictions;

	/**
	 * Holds every other remaining non-null suggestion of the latest filter call.
	 */
	private PriorityQueue corrections;

	/**
	 * A null logger is replaced by NullLogger, so the blending code can call the logger without
	 * null checks.
	 */
	public PredictorStats(final ClientLogger logger) {
		this.logger = logger != null ? logger : new NullLogger();
		comparator = new Comparator() {

			public final int compare(final Object o1, final Object o2) {
				return ((ScoredWord) o1).compareScores((ScoredWord) o2);
			}

		};
		// Both queues take capacity 200 and order words by compareScores.
		predictions = new CappedPriorityQueue(200, comparator, (byte) 0);
		corrections = new CappedPriorityQueue(200, comparator, (byte) 0);
	}

	/**
	 * True only for the multiplexer, the ULM corrector and the autotext predictor.
	 */
	public static boolean isOptional(final Predictor predictor) {
		return predictor instanceof PredictionMultiplexer 
			|| predictor instanceof UlmCorrector
			|| predictor instanceof AutoTextPredictor;
	}

	/**
	 * Reorders the suggestions in place: the best word for autotext, autocorrection or
	 * autocompletion comes first, followed by the remaining words merged in descending
	 * order of their scores.
	 */
	public final void filter(final List suggestions, final ScoredWord hint, final boolean autocompleting) {

		logger.isLoggable();
		// The set answers membership and the list fetches the matching ULM suggestion by equals;
		// both hold the same items.
		List localUlmCorrections = new LinkedList();
		Set ulmCandidates = new HashSet();
		// The first pass only collects; no score is touched until the ULM set is complete.
		Iterator i = suggestions.iterator();
		while (i.hasNext()) {
			Object next = i.next();
			if (next instanceof PsychicSuggestion) {
				PsychicSuggestion suggestion = (PsychicSuggestion) next;
				if (suggestion.getKind() == PredictorType.CORRECTOR_ULM || suggestion.getKind() == PredictorType.PREDICTOR_ULM) {
					ulmCandidates.add(suggestion);
					localUlmCorrections.add(suggestion);
				}
			}
		}

		// With no ULM suggestions no LM score can be boosted, so the second pass is skipped.
		if (ulmCandidates.size() != 0) {
			i = suggestions.iterator();
			while (i.hasNext()) {
				Object next = i.next();
				if (next instanceof PsychicSuggestion) {
					PsychicSuggestion suggestion = (PsychicSuggestion) next;
					if (suggestion.getKind() == PredictorType.CORRECTOR_LM || suggestion.getKind() == PredictorType.PREDICTOR_LM) {
						// An LM suggestion equal to a ULM one is boosted only when the ULM score
						// is lower. The boost is a share of the ULM score that shrinks as the LM
						// score grows, capped at 12000. For example, LM 1500 with ULM 1000 gives
						// 1500 + 350 = 1850. LM scores of 5000 or more are unchanged.
						if (ulmCandidates.contains(suggestion)) {
							// The score casts require getScore to return an Integer.
							int score = ((Integer) suggestion.getScore()).intValue();
							// indexOf finds the first ULM suggestion equal to this LM one, the
							// same item that the set lookup matched.
							int index = localUlmCorrections.indexOf(suggestion);
							PsychicSuggestion ulmCandidate = (PsychicSuggestion) localUlmCorrections.get(index);
							int ulmCandidateScore = ((Integer) ulmCandidate.getScore()).intValue();
							if (ulmCandidateScore < score) {
								int newScore = score;
								// The tier is picked by the LM score. For example, LM 3500 with
								// ULM 3000 falls in the under-4000 tier: 3500 + 750 = 4250.
								if (score < 2000) {
									int delta = (int) Math.round(((double) ulmCandidateScore) * 0.35);
									newScore = Math.min(score + delta, 12000);
								}  else if (score < 3000) {
									int delta = (int) Math.round(((double) ulmCandidateScore) * 0.30);
									newScore = Math.min(score + delta, 12000);
								} else if (score < 4000) {
									int delta = (int) Math.round(((double) ulmCandidateScore) * 0.25);
									newScore = Math.min(score + delta, 12000);
								} else if (score < 5000) {
									int delta = (int) Math.round(((double) ulmCandidateScore) * 0.20);
									newScore = Math.min(score + delta, 12000);
								}
								if (logger.isLoggable()) {
									logger.verbose("BLENDER " + "localCandidate score (" + suggestion.getWord() + ") boosted from " + score + " to " + newScore);
								}
								// The score is changed on the suggestion object itself, so the
								// later ranking and the caller see the boosted value.
								suggestion.setScore(newScore);
							}
						}
					}
				}
			}
		}

		// pickBest must run before splitByType, because it takes the autotext, ULM-correction and
		// LM-correction candidates out of the list so they are not ranked again.
		PsychicSuggestion bestWord = pickBest(suggestions, hint, autocompleting);
		// Runs after pickBest has removed its candidates and may have put a displaced correction
		// or the ULM correction back.
		splitByType(suggestions);
		// The list is rebuilt with the chosen best word first, then the rest merged by score.
		suggestions.clear();

		if (!(bestWord == null)) {
			suggestions.add(bestWord);
		}

		// Appends after the best word, so the list ends as best word then the merged rest; with no
		// best word the merge alone fills it.
		mergeSorted(suggestions);
		logger.isLoggable();
	}

	/**
	 * Returns the word to place first: an autotext suggestion wins outright and is locked.
	 * Otherwise the best LM or ULM correction is returned, possibly replaced by a prediction when
	 * autocompleting. With several autotext or ULM corrections, the last one seen is used.
	 */
	private PsychicSuggestion pickBest(final List suggestions, final ScoredWord hint, final boolean autocompleting) {

		List localCandidates = new LinkedList();
		List localPredictions = new LinkedList();
		PsychicSuggestion ulmCandidate = null;
		PsychicSuggestion autotextCandidate = null;
		int bestCorrectionScore = 0;

		Iterator i = suggestions.iterator();
		while (i.hasNext()) {
			Object next = i.next();
			if (next instanceof PsychicSuggestion) {
				PsychicSuggestion suggestion = (PsychicSuggestion) next;
				// LM corrections are gathered in a list, while predictions stay in the suggestions
				// list and are only collected for autoComplete.
				if (suggestion.getKind() == PredictorType.PREDICTOR_AUTOTEXT) {
					autotextCandidate = suggestion;
				} else if (suggestion.getKind() == PredictorType.CORRECTOR_ULM) {
					ulmCandidate = suggestion;
				} else if (suggestion.getKind() == PredictorType.CORRECTOR_LM) {
					localCandidates.add(suggestion);
				} else if (suggestion.getKind() == PredictorType.PREDICTOR_LM || suggestion.getKind() == PredictorType.PREDICTOR_ULM) {
					localPredictions.add(suggestion);
				}
			}
		}

		// Autotext is removed here because it comes back as the returned first word.
		if (!(autotextCandidate == null)) {
			suggestions.remove(autotextCandidate);
		}

		if (!(ulmCandidate == null)) {
			suggestions.remove(ulmCandidate);
		}
		
		// Every LM correction leaves the list here, and only the chosen best one can come back as
		// the returned word, so the others drop out of the result.
		i = localCandidates.iterator();
		while (i.hasNext()) {
			ScoredWord corrCandidate = (ScoredWord) i.next();
			suggestions.remove(corrCandidate);
		}
		PsychicSuggestion bestLocalCandidate = null;

		// When autotext is present, the removed ULM and LM corrections are not added back, so the
		// result holds none of them.
		if (autotextCandidate == null) {
			i = localCandidates.iterator();
			while (i.hasNext()) {
				PsychicSuggestion next = (PsychicSuggestion) i.next();
				int score = next.getScore().intValue();
				// Strict comparison keeps the first of equal scores, and a score of 0 or less is
				// never chosen.
				if (score > bestCorrectionScore) {
					bestLocalCandidate = next;
					bestCorrectionScore = score;
				}
			}

			if (logger.isLoggable()) {
				logger.verbose("BLENDER bestLocalCandidate=" + bestLocalCandidate);
			}
			// A ULM correction counts only above 900. If it names the same word as the best LM
			// correction, the higher score wins. If they differ, the LM one is kept when
			// autoCorrect confirms it, and the ULM one goes back into the list.
			if (!(ulmCandidate == null) && ulmCandidate.getScore().intValue() > 900) {
				// From here autotextCandidate is reused to hold whichever word will go first, not
				// only autotext.
				if (!(bestLocalCandidate == null) && (ulmCandidate.getWord().equals(bestLocalCandidate.getWord()))) {
					if (ulmCandidate.getScore().intValue() > bestLocalCandidate.getScore().intValue()) {
						autotextCandidate = autoCorrect(hint, ulmCandidate);
					} else {
						autotextCandidate = autoCorrect(hint, bestLocalCandidate);
					}
				} else if (bestLocalCandidate == null) {
					autotextCandidate = autoCorrect(hint, ulmCandidate);
				} else {
					autotextCandidate = autoCorrect(hint, bestLocalCandidate);
					// autoCorrect returns its argument unchanged, so this reads whether the LM
					// correction was just confirmed.
					if (autotextCandidate.isConfirmed()) {
						suggestions.add(ulmCandidate);
					} else {
						autotextCandidate = autoCorrect(hint, ulmCandidate);
					}
				}
			} else if (!(bestLocalCandidate == null)) {
				// Reached with no ULM correction or one scoring 900 or below; that ULM correction
				// stays out of the list.
				autotextCandidate = autoCorrect(hint, bestLocalCandidate);
			} else {
				autotextCandidate = null;
			}

			// Autocompletion is tried last, so a prediction can displace even a confirmed
			// correction.
			if (autocompleting) {
				autotextCandidate = autoComplete(suggestions, hint, autotextCandidate, localPredictions);
			}

		} else {
			// Autotext is locked and skips both autocorrection and autocompletion.
			autotextCandidate.lock();
		}
		return autotextCandidate;
	}

	/**
	 * Marks bestCorrection confirmed when its lead over the hint's score clears the threshold for
	 * the hint's band, and always returns bestCorrection itself.
	 */
	private PsychicSuggestion autoCorrect(ScoredWord hint, PsychicSuggestion bestCorrection) {
		boolean autoCorrecting = false;
		// The margin the correction must have over the hint grows with the hint's score.
		PsychicSuggestion newBestCorrection = null;
		if (bestCorrection != null) {
			// hint must be non-null whenever bestCorrection is. With hint score 0 the correction
			// needs over 2400; a hint of 1500 needs a correction above 5300.
			if (hint.getScore().intValue() == 0) {
				if (bestCorrection.getScore().intValue() > 2400) {
					bestCorrection.confirm();
					autoCorrecting = true;
				}
			} else if (hint.getScore().intValue() <= 500) {
				// For example, hint 300 with correction 3100 leads by 2800, above 2700, so it is
				// confirmed; a correction of 3000 leads by exactly 2700 and is not.
				if (bestCorrection.getScore().intValue() - hint.getScore().intValue() > 2700) {
					bestCorrection.confirm();
					autoCorrecting = true;
				}
			} else if (hint.getScore().intValue() <= 2000) {
				if (bestCorrection.getScore().intValue() - hint.getScore().intValue() > 3800) {
					bestCorrection.confirm();
					autoCorrecting = true;
				}
			} else if (hint.getScore().intValue() <= 3000) {
				if (bestCorrection.getScore().intValue() - hint.getScore().intValue() > 4200) {
					bestCorrection.confirm();
					autoCorrecting = true;
				}
			} else if (hint.getScore().intValue() <= 4100) {
				// A hint of 4100 needs a correction above 8800; from 4101 up the margin is 5500.
				if (bestCorrection.getScore().intValue() - hint.getScore().intValue() > 4700) {
					bestCorrection.confirm();
					autoCorrecting = true;
				}
			} else {
				if (bestCorrection.getScore().intValue() - hint.getScore().intValue() > 5500) {
					bestCorrection.confirm();
					autoCorrecting = true;
				}
			}
		}

		// The log line records the decision without changing the returned word.
		if (logger.isLoggable()) {
			StringBuilder sb = new StringBuilder();
			sb.append("BLENDER hint=").append(hint).append(" bestCorrection=").append(bestCorrection)
					.append(autoCorrecting ? " AUTOCORRECTING" : " NOT AUTOCORRECTING");
			logger.verbose(sb.toString());
		}

		if (autoCorrecting) {
			newBestCorrection = bestCorrection;
		} else {
			newBestCorrection = bestCorrection;
		}

		return newBestCorrection;
	}


	/**
	 * Returns the best prediction in place of bestCorrection when its lead is large enough;
	 * otherwise it returns bestCorrection unchanged, which may be null.
	 */
	private PsychicSuggestion autoComplete(List suggestions, ScoredWord hint, PsychicSuggestion bestCorrection, List localPredictions) {
		boolean autoCompleting = false;
		Iterator i;
		PsychicSuggestion newBestCorrection = null;
		// Autocompletion needs a hint of at least two characters scoring at most 4100.
		if (hint != null && hint.getWord().length() >= 2 && hint.getScore().intValue() <= 4100) {
			PsychicSuggestion bestPrediction = null;
			int bestPredictionScore = 0;
			if (!localPredictions.isEmpty()) {
				i = localPredictions.iterator();
				while (i.hasNext()) {
					PsychicSuggestion next = (PsychicSuggestion) i.next();
					int score = next.getScore().intValue();
					// Strict comparison keeps the first of equal scores and never picks a
					// prediction scoring 0 or less.
					if (score > bestPredictionScore) {
						bestPrediction = next;
						bestPredictionScore = score;
					}
				}
			}

			// A missing correction counts as 0, so the prediction then only has to reach the tier
			// margin itself; for example, 1200 with no correction wins.
			int bestCorrectionScore = 0;
			if (!(bestCorrection == null)) {
				bestCorrectionScore = bestCorrection.getScore().intValue();
			}

			// The prediction must lead the correction by 1000, 2200 or 3400 as its own score
			// rises. For example, prediction 3000 against correction 700 leads by 2300 and wins.
			if (!(bestPrediction == null)) {
				if (bestPredictionScore < 2000) {
					if (bestPredictionScore - bestCorrectionScore >= 1000) {
						autoCompleting = true;
					}
				} else if (bestPredictionScore < 4000) {
					if (bestPredictionScore - bestCorrectionScore >= 2200) {
						autoCompleting = true;
					}
				} else {
					if (bestPredictionScore - bestCorrectionScore >= 3400) {
						autoCompleting = true;
					}
				}
			}

			if (autoCompleting) {
				newBestCorrection = bestPrediction;
				if (logger.isLoggable()) {
					logger.verbose("BLENDER " +
							"hint=" + hint +
							" bestCorrection=" + bestCorrection +
							" bestPrediction=" + bestPrediction +
							" AUTOCOMPLETING"
					);
				}
				// The winning prediction leaves the list marked rejected, and the displaced
				// correction goes back in to be ranked. A null correction is added as null, which
				// splitByType skips.
				suggestions.remove(bestPrediction);
				bestPrediction.reject();
				suggestions.add(bestCorrection);
			} else {
				newBestCorrection = bestCorrection;
				if (logger.isLoggable()) {
					logger.verbose("BLENDER " +
							"hint=" + hint +
							" bestCorrection=" + bestCorrection +
							" bestPrediction=" + bestPrediction +
							" NOT AUTOCOMPLETING"
					);
				}
			}
		} else {
			newBestCorrection = bestCorrection;
			if (logger.isLoggable()) {
				logger.verbose("BLENDER " +
						"hint=" + hint +
						" NOT AUTOCOMPLETING");
			}
		}

		return newBestCorrection;
	}

	/**
	 * Rebuilds both queues from scratch, so items from an earlier filter call never carry over.
	 */
	private void splitByType(final List suggestions) {
		predictions.clear();
		corrections.clear();
		Iterator i = suggestions.iterator();
		while (i.hasNext()) {
			Object s = i.next();
			// Only ULM predictions go to predictions; every other non-null item goes to
			// corrections, so each item must be a ScoredWord.
			if (!(s instanceof PsychicSuggestion) || ((PsychicSuggestion) s).getKind() != PredictorType.PREDICTOR_ULM) {
				if (!(s == null)) {
					corrections.add((ScoredWord) s);
				}
			} else {
				predictions.add((ScoredWord) s);
			}
		}
	}

	/**
	 * Two-way merge of the queues by score; on a tie the prediction is added first.
	 */
	private void mergeSorted(final List suggestions) {
		// Each step appends the higher-scoring of the two current heads and advances only that
		// iterator; once one side runs out, the other is drained.
		Iterator iPredictions = predictions.iterator();
		Iterator iCorrections = corrections.iterator();
		ScoredWord prediction = null;
		ScoredWord correction = null;
		if (iPredictions.hasNext()) {
			prediction = (ScoredWord) iPredictions.next();
		}

		if (iCorrections.hasNext()) {
			correction = (ScoredWord) iCorrections.next();
		}

		// Every pass adds exactly one item, so the loop ends after as many passes as there are
		// queued items.
		while (!(prediction == null) || !(correction == null)) {
			if (prediction != null && (correction == null || prediction.getScore().intValue() >= correction.getScore().intValue())) {
				suggestions.add(prediction);
				if (iPredictions.hasNext()) {
					prediction = (ScoredWord) iPredictions.next();
				} else {
					prediction = null;
				}
				continue;
			} else if (correction != null && (prediction == null || correction.getScore().intValue() >= prediction.getScore().intValue())) {
				suggestions.add(correction);

				if (iCorrections.hasNext()) {
					correction = (ScoredWord) iCorrections.next();
				} else {
					correction = null;
				}
				continue;
			}
		}
	}

	
	/**
	 * After this, filter throws NullPointerException, since it and its helpers use logger
	 * unchecked.
	 */
	public final void release() {
		logger = null;
	}

}
