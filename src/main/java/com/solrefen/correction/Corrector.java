/*
 * Correction stage contract: candidates for typed keys, suggestion filtering, word suggestions and
 * reset.
 */
package com.solrefen.correction;

import java.util.List;

public interface Corrector {

	String getName();

	List getCandidates(List inputWordChars, boolean businessLogicFrequency);

	List filterCandidates(List suggestions, List inputWordChars);

	List suggest(String inputWord);

    void reset();
}
