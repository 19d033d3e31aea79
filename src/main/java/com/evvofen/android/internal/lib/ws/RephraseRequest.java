/*
 * Fetches rephrasings for one sentence on its own thread. run builds a GET URL with the sentence
 * as the parameter s, sends it through the shared ServiceClient.httpGet and parses the reply into
 * response. ServiceClient.rephraseText creates one per sentence and later reads response and
 * offset to merge them.
 */
package com.evvofen.android.internal.lib.ws;

import android.util.Log;

import com.evvofen.android.internal.lib.ws.response.RestCorrectionResult;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

final class RephraseRequest  implements Runnable
	{

		final ServiceClient client;
		private String query = null;
		/**
		 * Start of this sentence in the full text; mergeResults adds it to the from and to of
		 * every correction in response.
		 */
		int offset = 0;
		@SuppressWarnings("unused")
		private int length;
		RestCorrectionResult response = null;

		public RephraseRequest(ServiceClient aClient, final String parseQuery, final int offset, final int length)
			{
				this.client = aClient;
				this.query = parseQuery;
				this.offset = offset;
				this.length = length;
			}

		@Override
		public final void run()
			{
				try
					{
						StringBuilder resuestSb = new StringBuilder(256);
						resuestSb.append(ServiceClient.base("https://rephrase.api.example")).append("/rephrase/rephrase?");

						// Add your data
						List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("s", this.query));
						String tmp = URLEncodedUtils.format(nameValuePairs, "UTF-8");
						resuestSb.append(tmp);
						String s = resuestSb.toString();
						Log.i(ServiceClient.TAG, "url is: " + s);

						String responseStr = client.httpGet(s);
						this.response = RestCorrectionResult.parseSentences(responseStr,this.query);
					}
				catch (Throwable t)
					{
						// Any failure leaves response null, and mergeResults then skips this
						// request.
						Log.e(ServiceClient.TAG, "Rephrase Request - failed. " + t.getMessage(), t);
					}

			}

	}
