/*
 * Orders swipe candidates by descending swipe proximity and then by descending score, with equal
 * pairs comparing as 0. CandidateSelector uses it to rank the "way better" candidates.
 */
package com.solrefen.d.e.swipepredictor;

import com.solrefen.decode.model.SwipeWordCandidate;

import java.util.Comparator;

final class ProximityScoreComparator implements Comparator {
    ProximityScoreComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        SwipeWordCandidate swipeWordCandidate = (SwipeWordCandidate) a;
        SwipeWordCandidate swipeWordCandidate2 = (SwipeWordCandidate) b;
        int swipeProximity = swipeWordCandidate.getSwipeProximity();
        int swipeProximity2 = swipeWordCandidate2.getSwipeProximity();
        return swipeProximity < swipeProximity2 ? 1 : swipeProximity > swipeProximity2 ? -1 : swipeWordCandidate.getScore() < swipeWordCandidate2.getScore() ? 1 : swipeWordCandidate.getScore() > swipeWordCandidate2.getScore() ? -1 : 0;
    }
}
