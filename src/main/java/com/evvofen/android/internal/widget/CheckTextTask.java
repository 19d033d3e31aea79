/*
 * Runs one text-correction request off the UI thread for a GingerEditText and reports the outcome
 * back to it. onPreExecute marks the editor as busy. doInBackground calls the editor's service,
 * caches the result under cacheKey(text, onTheFly) and logs the timing. onPostExecute clears the
 * busy state, passing any captured error, and hands a non-null result to applyResponse with the
 * original position and text. Cancellation clears the busy state without an error.
 */
package com.evvofen.android.internal.widget;

import android.os.AsyncTask;
import android.util.Log;

import com.evvofen.android.internal.app.Pref;
import com.evvofen.android.internal.lib.EventLogger;
import com.evvofen.android.internal.lib.ws.response.RestCorrectionResult;

final class CheckTextTask extends AsyncTask {

	private Throwable error;

	@Override
	protected final Object doInBackground(Object... params) {
		return this.fetchSuggestions();
	}

    @Override
	protected final void onPostExecute(Object res) {
		RestCorrectionResult result = (RestCorrectionResult) res;
		super.onPostExecute(result);

		// The busy state is cleared before the null check, so a failed or interrupted request
		// still ends it; error is null after success and holds the caught Throwable after a
		// failure.
		editText.onRequestStateChanged(false, error);
		if (result == null) {
			return;
		}
		// position and text are the values captured at construction, so the editor receives the
		// text this response was requested for.
		editText.applyResponse(result, position, text);
	}

	private String text;

	private int position;

	private boolean onTheFly;

	final GingerEditText editText;

	public CheckTextTask(
			GingerEditText editText, String text, int position,
			boolean onTheFly, EventLogger timingListener) {
		super();
		this.editText = editText;
		this.text = text;
		this.position = position;
		this.onTheFly = onTheFly;
		this.timingListener = timingListener;
	}

    @Override
	protected final void onPreExecute() {
		super.onPreExecute();
		editText.onRequestStateChanged(true, null);
	}

	private EventLogger timingListener;
	private long startTime;

	private RestCorrectionResult fetchSuggestions() {
		RestCorrectionResult result = null;

		try {
			// If the task is already cancelled, it returns before any network call, and AsyncTask
			// then runs onCancelled instead of onPostExecute.
			if (isCancelled()) {
				return null;
			}

			this.startTime = System.currentTimeMillis();

			result = editText.gingerService.correctText(
					text, onTheFly,
					"android_" + Pref.getInstance().getVersionName() ,
					Pref.getInstance().getUserId(),
					Pref.getInstance().getBuildTag());

			// The key includes the mode, so on-the-fly and full-sentence results for the same text
			// are cached separately.
			editText.responseCache.put(GingerEditText.cacheKey(text, onTheFly), result);

			long runTime = System.currentTimeMillis() - startTime;

			Log.i(editText.TAG, "Request took " + runTime + " ms for \"" + text
					+ "\" (OTF-" + onTheFly + ")");

			if (timingListener != null) {
				timingListener.logEvent(runTime, "GingerTheText", onTheFly ? "OnTheFly" : "FullSentence");
			}

			error = null;
		} catch (InterruptedException e) {
			Log.d(editText.TAG, "Ginger the text API canceled during IO\n"
					+ e.toString());
		} catch (Throwable t) {
			Log.d(editText.TAG, "Ginger the text API failure\n" + t.toString());
			error = t;
		}

		return result;
	}

    @Override
	protected final void onCancelled() {
		super.onCancelled();
		editText.onRequestStateChanged(false, null);
	}

}
