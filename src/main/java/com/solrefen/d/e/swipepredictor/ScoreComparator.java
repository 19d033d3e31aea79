/*
 * Orders swipe candidates by descending score, with equal scores comparing as 0; CandidateSelector
 * uses it in the bigram branch.
 */
package com.solrefen.d.e.swipepredictor;

import com.solrefen.decode.model.SwipeWordCandidate;

import java.util.Comparator;

final class ScoreComparator implements Comparator {
    ScoreComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        SwipeWordCandidate swipeWordCandidate = (SwipeWordCandidate) a;
        SwipeWordCandidate swipeWordCandidate2 = (SwipeWordCandidate) b;
        double score = swipeWordCandidate.getScore();
        double score2 = swipeWordCandidate2.getScore();
        int i = score < score2 ? 1 : score > score2 ? -1 : 0;
        return i;
    }
}
