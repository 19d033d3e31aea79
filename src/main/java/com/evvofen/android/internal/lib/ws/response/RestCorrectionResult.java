package com.evvofen.android.internal.lib.ws.response;

import com.evvofen.android.internal.lib.ws.response.model.Correction;
import com.evvofen.android.internal.lib.ws.response.model.MistakeInfo;
import com.evvofen.android.internal.lib.ws.response.model.Suggestion;
import com.evvofen.android.internal.lib.ws.response.model.WsErrorException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the result from the REST service.
 * 
 * This class wraps the parse-operations of the json that comes from the REST service corrections.
 * 
 */

public final class RestCorrectionResult extends RestResponseStats {
	/* Public props */

	/**
	 * The corrections list.
	 */
	public Correction[] corrections = new Correction[0];;

	/**
	 * Parse the json that comes from the REST service (Corrections)
	 * 
	 * @param aJasonResponse the json returned from the REST service.
	 * @param text the text that was sent for correction
	 * @return RestCorrectionResult
	 * @throws JSONException if there was some json parsing issue, for example change in the schema, or the given string is not json.
	 * @throws WsErrorException if the json describes a service error.
	 */

	@SuppressWarnings("unused")
	public static RestCorrectionResult parseCorrections(String aJasonResponse, String text) throws JSONException, WsErrorException {
		// corrections starts as an empty array, so a caller never sees null, even when the service
		// returns no items.
		RestCorrectionResult result = new RestCorrectionResult();
		JSONObject json = null, correction;
		Correction resultCorrection;
		JSONArray corrections, mistakes, sugs;
		int i, j;
		json = new JSONObject(aJasonResponse);
		// This must run before reading the result array, so an error response surfaces as
		// WsErrorException rather than a JSONException.
		WsErrorException.throwIfError(json);
		corrections = json.getJSONArray("LightGingerTheUserTextResult");
		result.corrections = new Correction[corrections.length()];
		for (i = 0; i < corrections.length(); i++) {
			correction = (JSONObject) corrections.get(i);
			resultCorrection = new Correction();
			result.corrections[i] = resultCorrection;
			// Confidence and Type are required; ShouldReplace, From and To are optional and keep
			// their defaults (false, 0) when absent.
			resultCorrection.confidence = correction.getInt("Confidence");
			if (correction.has("ShouldReplace"))
				resultCorrection.shouldReplace = correction.getBoolean("ShouldReplace");
			resultCorrection.type = correction.getInt("Type");
			if (correction.has("From")) resultCorrection.from = correction.getInt("From");
			if (correction.has("To")) resultCorrection.to = correction.getInt("To");
			// From and To are inclusive offsets into the text that was sent. From=2, To=4 gives
			// substring(2, 5), three characters. Offsets outside the text throw
			// StringIndexOutOfBoundsException.
			resultCorrection.text = text.substring(resultCorrection.from, resultCorrection.to + 1);

			// get mistake
			if (correction.has("Mistakes")) {
				// Mistake offsets default to 0 when From or To is absent.
				mistakes = correction.getJSONArray("Mistakes");
				resultCorrection.mistakes = new MistakeInfo[mistakes.length()];
				for (j = 0; j < mistakes.length(); j++) {
					JSONObject errCorrection = (JSONObject) mistakes.get(j);
					resultCorrection.mistakes[j] = new MistakeInfo();
					if (errCorrection.has("CanAddToDict")) resultCorrection.mistakes[j].canAddToDict = errCorrection.getBoolean("CanAddToDict");
					if (errCorrection.has("From")) resultCorrection.mistakes[j].from = errCorrection.getInt("From");
					if (errCorrection.has("To")) resultCorrection.mistakes[j].to = errCorrection.getInt("To");
				}
			}

			// get suggestions
			if (correction.has("Suggestions")) {
				sugs = correction.getJSONArray("Suggestions");
				resultCorrection.suggestions = new Suggestion[sugs.length()];
				for (j = 0; j < sugs.length(); j++) {
					JSONObject errCorrection = (JSONObject) sugs.get(j);
					resultCorrection.suggestions[j] = new Suggestion();
					resultCorrection.suggestions[j].text = errCorrection.getString("Text");
				}
			}
		}

		return result;
	}

	/**
	 * Whole-text variant: a single correction spans the entire input, and each suggestion is a
	 * full sentence rewrite.
	 */
	@SuppressWarnings("unused")
	public static RestCorrectionResult parseSentences(String aJasonResponse, String text) throws JSONException, WsErrorException {
		RestCorrectionResult result = new RestCorrectionResult();
		JSONObject json = null, sentence;
		Correction resultCorrection;
		JSONArray sentences;
		int j;
		json = new JSONObject(aJasonResponse);
		WsErrorException.throwIfError(json);
		result.corrections = new Correction[1];
		resultCorrection = new Correction();
		result.corrections[0] = resultCorrection;
		resultCorrection.shouldReplace = false;
		resultCorrection.from = 0;
		// For empty text, to is -1, and the substring below is substring(0, 0), an empty string.
		resultCorrection.to = text.length() - 1;
		resultCorrection.text = text.substring(resultCorrection.from, resultCorrection.to + 1);
		// get suggestions
		if (json.has("Sentences")) {
			sentences = json.getJSONArray("Sentences");
			resultCorrection.suggestions = new Suggestion[sentences.length()];
			for (j = 0; j < sentences.length(); j++) {
				sentence = (JSONObject) sentences.get(j);
				resultCorrection.suggestions[j] = new Suggestion();
				resultCorrection.suggestions[j].text = sentence.getString("Sentence");
			}
		}

		return result;
	}
}
