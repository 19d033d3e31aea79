/*
 * Orders swipe candidates in descending order by three keys, each compared within a tolerance
 * band. Proximities within CandidateSelector.swipeProximityTolerance tie, then edit costs within
 * unigramTolerance tie, then the exact score decides.
 */
package com.solrefen.d.e.swipepredictor;

import com.solrefen.decode.model.SwipeWordCandidate;
import com.solrefen.decode.model.WordCandidate;

import java.util.Comparator;

final class ProximityUnigramComparator implements Comparator {
    ProximityUnigramComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        WordCandidate swipeWordCandidate = (WordCandidate) a;
        WordCandidate swipeWordCandidate2 = (WordCandidate) b;
        int swipeProximity = ((SwipeWordCandidate) swipeWordCandidate).getSwipeProximity();
        int swipeProximity2 = ((SwipeWordCandidate) swipeWordCandidate2).getSwipeProximity();
        int score = ((SwipeWordCandidate) swipeWordCandidate).getScore();
        int score2 = ((SwipeWordCandidate) swipeWordCandidate2).getScore();
        int editCost = swipeWordCandidate.getEditCost();
        int editCost2 = swipeWordCandidate2.getEditCost();
        // Example with tolerances 3 and 1: proximities 80 and 78 tie, so edit costs 40 and 42
        // decide, and the 42 sorts first. Banding makes 80 tie 78 and 78 tie 76 while 80 still
        // beats 76.
        return swipeProximity < swipeProximity2 - CandidateSelector.swipeProximityTolerance ? 1 : swipeProximity > CandidateSelector.swipeProximityTolerance + swipeProximity2 ? -1 : editCost < editCost2 - CandidateSelector.unigramTolerance ? 1 : editCost > CandidateSelector.unigramTolerance + editCost2 ? -1 : score < score2 ? 1 : score > score2 ? -1 : 0;
    }
}
