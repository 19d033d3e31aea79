/*
 * Turns the raw word candidates that a decoder finds in a trie language model into a short,
 * ordered suggestion list. query checks the options. runTrieSearch then binds the decoder and the
 * replaceable-context map to the given model, decodes the swipe against the context word indexes
 * and drops blacklisted words. selectCandidates picks a top word and fills the rest up to the
 * frame's limit. When any candidate has a bigram (distance) cost above zero, ranking leans on
 * score; at a sentence start or without bigrams, selectByUnigrams ranks by swipe proximity and
 * edit cost within tolerance bands. isMisspelling drops near-copies of the top word that differ by
 * one edit.
 */
package com.solrefen.d.e.swipepredictor;

import com.solrefen.api.ClientLogger;
import com.solrefen.api.multiplexer.PredictorSettings;
import com.solrefen.confidence.BaseScorer;
import com.solrefen.prediction.PredictionOptions;
import com.solrefen.trie.BaseTrieModel;
import com.solrefen.decode.GestureDecoder;
import com.solrefen.decode.model.SwipeWordCandidate;
import com.solrefen.decode.model.TrieSource;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CandidateSelector {
    /**
     * Shared comparator instances; none of the three keeps state, so one static copy of each
     * serves every selector.
     */
    private static final ScoreComparator scoreComparator = new ScoreComparator();
    private static final ProximityScoreComparator proximityScoreComparator = new ProximityScoreComparator();
    private static final ProximityUnigramComparator proximityUnigramComparator = new ProximityUnigramComparator();
    /**
     * Band, in swipe-proximity units, inside which ProximityUnigramComparator treats two
     * candidates as tied. It is package-visible and not final, and it is read on each comparison,
     * so a change takes effect on the next sort.
     */
    static int swipeProximityTolerance = 3;
    /**
     * Band inside which ProximityUnigramComparator treats two edit costs as tied; it is read on
     * each comparison like the field above.
     */
    static int unigramTolerance = 1;
    /**
     * Set to the model passed to the latest successful search.
     */
    protected BaseTrieModel languageModel;
    protected ClientLogger logger;
    /**
     * Subclasses may swap this after the constructor, as TrieSwipePredictor does with a
     * SimpleDecoder; runTrieSearch rebinds whichever decoder is present to the current model.
     */
    protected GestureDecoder trieSearcher;
    /**
     * Replaceable map taken from the model's context; it is refreshed on every search whose model
     * has a context, and otherwise keeps its last value.
     */
    Map contextMap;

    /**
     * The replaceable map is read only when both the model and its context exist, so construction
     * with a null model still succeeds; each later query supplies its own model.
     */
    public CandidateSelector(BaseTrieModel baseTrieModel, BaseScorer baseScorer, ClientLogger clientLogger) {
        this.logger = clientLogger;
        this.trieSearcher = new GestureDecoder(baseTrieModel, baseScorer);
        if (!(baseTrieModel == null || baseTrieModel.getContext() == null)) {
            this.contextMap = baseTrieModel.getContext().getReplaceable();
        }
    }

    /**
     * The returned list holds SwipeWordCandidate objects, or is empty when the model is null or
     * nothing survives decoding.
     */
    public final List query(PredictionOptions predictionOptions, BaseTrieModel baseTrieModel) {
        if (predictionOptions != null) {
            return runTrieSearch(predictionOptions, baseTrieModel);
        }
        throw new IllegalArgumentException("Prediction frame cannot be null");
    }

    /**
     * Binds the selector and its decoder to the given model on every call, so one selector follows
     * whichever model the caller currently holds. A null model yields a fresh empty list without
     * decoding.
     */
    private List runTrieSearch(PredictionOptions predictionFrame, BaseTrieModel baseTrieModel) {
        if (baseTrieModel != null) {
            this.languageModel = baseTrieModel;
            this.trieSearcher.setContext(baseTrieModel);
            if (baseTrieModel.getContext() != null) {
                this.contextMap = baseTrieModel.getContext().getReplaceable();
            }
            // Start time is used only for the debug timing message below.
            long nanoTime = System.nanoTime();
            GestureDecoder gestureDecoder = this.trieSearcher;
            TrieSource source = predictionFrame.getSource();
            List nodes = predictionFrame.getDictionary().contextParentWordIndexes;
            predictionFrame.getLimit();
            // Decodes the frame's swipe source against the context parent word indexes; the
            // swipe-completion flag is passed through to the decoder.
            List decode = gestureDecoder.decode(source, nodes, predictionFrame.isSwipeCompletion());
            if (this.logger.isLoggable()) {
                this.logger.debug("Trieversing time= " + String.format("%.3f ms", new Object[]{Double.valueOf(((double) (System.nanoTime() - nanoTime)) / 1000000.0d)}));
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("context: ");
                // Debug only: writes each context word with its trie index, looked up through the
                // model's letter trie.
                for (Integer intValue : (List<Integer>) predictionFrame.getDictionary().contextWordIndexes) {
                    int intValue2 = intValue.intValue();
                    stringBuilder.append(baseTrieModel.getLetterTrie().getWordAt(intValue2)).append(" ").append(intValue2).append(" ");
                }
                this.logger.debug(stringBuilder.toString());
            }
            // Blacklisted words are removed in place through the iterator before selection, so
            // they cannot reach the suggestions.
            Iterator it = decode.iterator();
            while (it.hasNext()) {
                if (PredictorSettings.isBlacklisted2(((SwipeWordCandidate) it.next()).getWord())) {
                    it.remove();
                }
            }
            // An empty result returns a new list instead of going on to selection, because both
            // selection paths read from the candidates, starting with the first element.
            if (decode == null || decode.size() == 0) {
                if (this.logger.isLoggable()) {
                    this.logger.debug("trieversing result: -none-");
                }
                return new LinkedList();
            }
            return selectCandidates(decode, predictionFrame);
        }
        if (this.logger.isLoggable()) {
            this.logger.verbose("QUERY: languageModel is null");
        }
        return new LinkedList();
    }

    /**
     * Picks one of three strategies. At a new sentence, bigrams are ignored and unigram ranking is
     * used. When some candidate has a distance cost above zero, the top word is the best-scored
     * one, and the rest are taken by score. Otherwise unigram ranking is used. The result starts
     * with the chosen top word.
     */
    private List selectCandidates(List candidates, PredictionOptions predictionFrame) {
        int i = 0;
        double d = -1.0d;
        int limit = predictionFrame.getLimit();
        List suggestions = new LinkedList();
        if (candidates.size() == 0 && this.logger.isLoggable()) {
            this.logger.debug("empty candidates list");
        } else if (predictionFrame.isNewSentence()) {
            if (this.logger.isLoggable()) {
                this.logger.debug("at sentence start - ignoring bigrams");
            }
            selectByUnigrams(candidates, suggestions, limit);
        } else if (hasBigrams(candidates)) {
            if (this.logger.isLoggable()) {
                this.logger.debug("has bigrams: take top score or way better swipe proximity (>=18), then sort by score");
            }
            // First pass: the highest score wins; strict comparison means that on ties the
            // earliest candidate is kept.
            int score = -1;
            SwipeWordCandidate swipeWordCandidate = null;
            for (SwipeWordCandidate swipeWordCandidate2 : (List<SwipeWordCandidate>) candidates) {
                if (swipeWordCandidate2.getScore() > score) {
                    score = swipeWordCandidate2.getScore();
                    swipeWordCandidate = swipeWordCandidate2;
                }
            }
            // Second pass: the highest swipe proximity wins, with equal proximities broken by the
            // higher score.
            SwipeWordCandidate bestProximityCandidate = null;
            double d2 = -1.0d;
            for (SwipeWordCandidate swipeWordCandidate22 : (List<SwipeWordCandidate>) candidates) {
                if (swipeWordCandidate22.getSwipeProximity() > d) {
                    d = swipeWordCandidate22.getSwipeProximity();
                    d2 = swipeWordCandidate22.getScore();
                    bestProximityCandidate = swipeWordCandidate22;
                } else if (swipeWordCandidate22.getSwipeProximity() == d && swipeWordCandidate22.getScore() > d2) {
                    d2 = swipeWordCandidate22.getScore();
                    bestProximityCandidate = swipeWordCandidate22;
                }
            }
            // A best-scored word whose proximity is under 60 is not trusted; for example,
            // proximity 55 sends the whole list to unigram ranking instead.
            if (swipeWordCandidate.getSwipeProximity() < 60) {
                if (this.logger.isLoggable()) {
                    this.logger.debug("bestSwipeProximity (" + d + ") too low, min=60");
                }
                selectByUnigrams(candidates, suggestions, limit);
                return suggestions;
            }
            // The best-proximity word replaces the best-scored one only when it is far closer and
            // still strong. Example: the top word has proximity 62 and the other has 80 (at least
            // 62 + 18), score 900 (above 800) and confidence 995 (above 990), so the other becomes
            // the top.
            if (bestProximityCandidate.getSwipeProximity() >= swipeWordCandidate.getSwipeProximity() + 18 && bestProximityCandidate.getScore() > 800 && bestProximityCandidate.getConfidence() > 990.0d) {
                swipeWordCandidate = bestProximityCandidate;
            }
            suggestions.add(swipeWordCandidate);
            // Sorts the caller's list in place by descending score.
            Collections.sort(candidates, scoreComparator);
            i = 0;
            // Only the first limit sorted positions are scanned. The top word was added first and
            // is skipped here, so the list reaches limit + 1 entries only when the top word lies
            // beyond those positions.
            while (i < candidates.size() && i < limit) {
                SwipeWordCandidate swipeWordCandidate4 = (SwipeWordCandidate) candidates.get(i);
                // A candidate is kept if it is not the top word, its confidence is above 500, and
                // it is not a misspelling of the top word at sorted position i.
                if (!(swipeWordCandidate4.equals(swipeWordCandidate) || swipeWordCandidate4.getConfidence() <= 500.0d || isMisspelling(swipeWordCandidate4, swipeWordCandidate, i))) {
                    suggestions.add(swipeWordCandidate4);
                }
                i++;
            }
            if (this.logger.isLoggable()) {
                this.logger.debug("trieversing result: " + swipeWordCandidate);
                int i2 = 0;
                // Debug only: reports positions 0 through limit as kept or rejected.
                for (SwipeWordCandidate swipeWordCandidate5 : (List<SwipeWordCandidate>) candidates) {
                    i = i2 + 1;
                    if (i2 > limit) {
                        break;
                    } else if (suggestions.contains(swipeWordCandidate5)) {
                        if (!swipeWordCandidate5.equals(swipeWordCandidate)) {
                            this.logger.debug("trieversing result: " + swipeWordCandidate5);
                        }
                    } else {
                        this.logger.debug("trieversing reject> " + swipeWordCandidate5);
                    }
                    i2 = i;
                }
            }
        } else {
            if (this.logger.isLoggable()) {
                this.logger.debug("no bigrams");
            }
            selectByUnigrams(candidates, suggestions, limit);
        }
        return suggestions;
    }

    /**
     * Ranks the candidates by swipe proximity, then edit cost, then score, and appends the results
     * to suggestions. A candidate whose edit cost beats the leader's by at least 17 can take the
     * top slot.
     */
    private void selectByUnigrams(List candidates, List suggestions, int limit) {
        int i = 0;
        int i2 = 1;
        if (this.logger.isLoggable()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("sort by swipeProximity(+/-").append(swipeProximityTolerance).append("),unigrams(+/-" + unigramTolerance + "),score").append(" / take way better unigrams (>=17) if there are any, filter out low unigrams (<=25)");
            this.logger.debug(stringBuilder.toString());
        }
        // Drops candidates with edit cost of 25 or less. It stops once a single candidate remains,
        // so a non-empty list keeps at least one entry.
        Iterator it = candidates.iterator();
        while (it.hasNext() && candidates.size() > 1) {
            if (((SwipeWordCandidate) it.next()).getEditCost() <= 25) {
                it.remove();
            }
        }
        SwipeWordCandidate topCandidate;
        // The comparator ties values inside tolerance bands, which is not transitive, so Java's
        // sort can throw IllegalArgumentException for a broken comparison contract. The exception
        // is logged, and selection goes on with the list in whatever order it then has.
        try {
            Collections.sort(candidates, proximityUnigramComparator);
        } catch (IllegalArgumentException e) {
            this.logger.info("proximityAndUnigramComparator sort failed: " + e);
        }
        // After the sort, the first entry is the proximity leader: highest proximity within 3,
        // then highest edit cost within 1, then highest score.
        topCandidate = (SwipeWordCandidate) candidates.get(0);
        if (this.logger.isLoggable()) {
            this.logger.debug("topCandidate (best swipeProximity)=" + topCandidate);
        }
        List linkedList = new LinkedList();
        boolean z = false;
        // Finds the "way better" candidates. Example: the leader has edit cost 40 and proximity
        // 70. A candidate with edit cost 57 (at least 40 + 17) qualifies if its proximity is at
        // least 52 (70 − 18), or if its proximity is above 78 whatever the gap.
        for (int i3 = 1; i3 < candidates.size(); i3++) {
            if (((SwipeWordCandidate) candidates.get(i3)).getEditCost() >= topCandidate.getEditCost() + 17 && (((SwipeWordCandidate) candidates.get(i3)).getSwipeProximity() >= topCandidate.getSwipeProximity() - 18 || ((SwipeWordCandidate) candidates.get(i3)).getSwipeProximity() > 78)) {
                linkedList.add((SwipeWordCandidate) candidates.get(i3));
                if (this.logger.isLoggable()) {
                    this.logger.debug("way better candidate=" + candidates.get(i3));
                }
            }
        }
        // When any such candidate exists, the one with the best proximity, then the best score,
        // replaces the leader as top. z records this only for the log.
        if (linkedList.size() > 0) {
            Collections.sort(linkedList, proximityScoreComparator);
            SwipeWordCandidate swipeWordCandidate = (SwipeWordCandidate) linkedList.get(0);
            if (this.logger.isLoggable()) {
                this.logger.debug("topCandidate (way better)=" + swipeWordCandidate);
            }
            z = true;
            topCandidate = swipeWordCandidate;
        }
        suggestions.add(topCandidate);
        if (this.logger.isLoggable()) {
            this.logger.debug("suggestions topCandidate=" + topCandidate);
        }
        // Starts at index 1 because index 0 of the way-better list is now the top word.
        while (i2 < linkedList.size() && i2 < limit) {
            SwipeWordCandidate swipeWordCandidate2 = (SwipeWordCandidate) linkedList.get(i2);
            if (!isMisspelling(swipeWordCandidate2, topCandidate, i2)) {
                suggestions.add(swipeWordCandidate2);
                if (this.logger.isLoggable()) {
                    this.logger.debug("suggestions adding wayBetterCandidate" + swipeWordCandidate2);
                }
            }
            i2++;
        }
        // Adds ordinary candidates from the first limit positions, skipping the top word and every
        // way-better one. Misspellings are judged against the proximity leader candidates.get(0),
        // not against the way-better top. Each of the two loops is bounded by limit on its own, so
        // the list can exceed limit.
        i2 = 0;
        while (i2 < candidates.size() && i2 < limit) {
            SwipeWordCandidate swipeWordCandidate3 = (SwipeWordCandidate) candidates.get(i2);
            if (!(swipeWordCandidate3.equals(topCandidate) || linkedList.contains(swipeWordCandidate3) || isMisspelling(swipeWordCandidate3, (SwipeWordCandidate) candidates.get(0), i2))) {
                suggestions.add(swipeWordCandidate3);
                if (this.logger.isLoggable()) {
                    this.logger.debug("suggestions adding candidate" + swipeWordCandidate3);
                }
            }
            i2++;
        }
        if (this.logger.isLoggable()) {
            StringBuilder append = new StringBuilder().append("trieversing result: ").append(topCandidate);
            String str = "";
            if (z) {
                str = " (way better unigram)";
            }
            this.logger.debug(append.append(str).toString());
            for (SwipeWordCandidate swipeWordCandidate32 : (List<SwipeWordCandidate>) candidates) {
                i2 = i + 1;
                if (i > limit) {
                    break;
                } else if (!swipeWordCandidate32.equals(topCandidate)) {
                    if (suggestions.contains(swipeWordCandidate32)) {
                        this.logger.debug("trieversing result: " + swipeWordCandidate32);
                    } else {
                        this.logger.debug("trieversing reject> " + swipeWordCandidate32);
                    }
                }
                i = i2;
            }
        }
    }

    /**
     * Returns true at the first candidate with a distance cost above zero; an empty list gives
     * false.
     */
    private static boolean hasBigrams(List candidates) {
        for (SwipeWordCandidate distanceCost : (List<SwipeWordCandidate>) candidates) {
            if (distanceCost.getDistanceCost() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats only candidates at sorted positions 0 to 3 as possible misspellings, and only words
     * longer than three characters whose length is within one of the top word's.
     */
    private boolean isMisspelling(SwipeWordCandidate swipeWordCandidate, SwipeWordCandidate topCandidate, int pos) {
        if (pos > 3) {
            return false;
        }
        if (swipeWordCandidate.getWord().length() <= 3) {
            return false;
        }
        if (Math.abs(swipeWordCandidate.getWord().length() - topCandidate.getWord().length()) <= 1) {
            String lowerCase;
            String str = swipeWordCandidate.getWord();
            String str2 = topCandidate.getWord();
            // Both strings are compared in lower case, so a difference only in case costs nothing.
            if (str.length() > 0 || str2.length() > 0) {
                lowerCase = str.toLowerCase();
                str2 = str2.toLowerCase();
            } else {
                lowerCase = "";
                str2 = "";
            }
            // Edit distance with adjacent transpositions between the lowercased words
            int[][] iArr = new int[(lowerCase.length() + 1)][(str2.length() + 1)];
            // The first column and first row hold the cost of deleting or inserting every
            // character up to that point.
            for (int i = 0; i <= lowerCase.length(); i++) {
                iArr[i][0] = i;
            }
            for (int i2 = 0; i2 <= str2.length(); i2++) {
                iArr[0][i2] = i2;
            }
            for (int i3 = 1; i3 <= lowerCase.length(); i3++) {
                for (int i22 = 1; i22 <= str2.length(); i22++) {
                    int i4;
                    if (lowerCase.charAt(i3 - 1) == str2.charAt(i22 - 1)) {
                        i4 = 0;
                    } else {
                        i4 = 1;
                    }
                    // Each cell takes the cheapest of deletion, insertion and substitution;
                    // substitution costs 0 when the characters match.
                    iArr[i3][i22] = Math.min(Math.min((iArr[i3 - 1][i22] + 1) < Integer.MAX_VALUE ? iArr[i3 - 1][i22] + 1 : Integer.MAX_VALUE, (iArr[i3][i22 - 1] + 1) < Integer.MAX_VALUE ? iArr[i3][i22 - 1] + 1 : Integer.MAX_VALUE), (iArr[i3 - 1][i22 - 1] + i4) < Integer.MAX_VALUE ? iArr[i3 - 1][i22 - 1] + i4 : Integer.MAX_VALUE);
                    // Swapping two adjacent characters counts as one edit, so "form" against
                    // "from" gives distance 1.
                    if (i3 > 1 && i22 > 1 && lowerCase.charAt(i3 - 1) == str2.charAt(i22 - 2) && lowerCase.charAt(i3 - 2) == str2.charAt(i22 - 1)) {
                        iArr[i3][i22] = Math.min(iArr[i3][i22], (iArr[i3 - 2][i22 - 2] + i4) < Integer.MAX_VALUE ? iArr[i3 - 2][i22 - 2] + i4 : Integer.MAX_VALUE);
                    }
                }
            }
            // A candidate counts as a misspelling when its distance is exactly 1, its edit cost is
            // below max(top edit cost − 25, 16) and it has no bigram cost. Example: the top word
            // has edit cost 60, so the threshold is 35 and a candidate at 30 is dropped; with a
            // top cost of 30 the threshold is 16.
            if (iArr[lowerCase.length()][str2.length()] == 1 && swipeWordCandidate.getEditCost() < Math.max(topCandidate.getEditCost() - 25, 16) && swipeWordCandidate.getDistanceCost() == 0) {
                if (this.logger.isLoggable()) {
                    this.logger.debug("trieversing " + swipeWordCandidate.getWord() + " probably misspelled");
                }
                return true;
            }
        }
        return false;
    }
}
