/*
 * Orders ScoredCorrections by ascending fitness, returning 0 only when equals holds, so unequal
 * corrections with equal fitness compare as 1 and are not merged.
 */
package com.solrefen.correction;

import com.solrefen.prediction.ScoredCorrection;

import java.util.Comparator;

final class FitnessComparator implements Comparator {
	final BaseResolver resolver;

	FitnessComparator(BaseResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		ScoredCorrection leftSC = (ScoredCorrection) lhs;
		ScoredCorrection rightSC = (ScoredCorrection) rhs;
		if (leftSC.equals(rightSC)) {
			return 0;
		} else {
			return leftSC.getFitness() < rightSC.getFitness() ? -1 : 1;
		}
	}
}
