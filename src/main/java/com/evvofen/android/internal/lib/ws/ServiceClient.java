/*
 * Calls remote text services over HTTP GET and turns their JSON replies into result objects. Each
 * request method first runs validateSettings, then builds a URL from base and URL-encoded
 * parameters partly taken from the LanguageSettings. The URL goes through httpGet, which checks
 * connectivity via the Context and throws on non-200 replies. rephraseText fans a text out into
 * one RephraseRequest thread per sentence and joins their corrections with offsets shifted into
 * the full text. createAnonymousUserAsync wraps the blocking user call in a CallbackTask.
 */
package com.evvofen.android.internal.lib.ws;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evvofen.android.internal.settings.LanguageSettings;
import com.evvofen.android.internal.settings.LocaleParseException;
import com.evvofen.android.internal.d.SentenceSplitter;
import com.evvofen.android.internal.lib.ws.response.RestCorrectionResult;
import com.evvofen.android.internal.lib.ws.response.RestCreateAnonymousUserResult;
import com.evvofen.android.internal.lib.ws.response.RestCreateUserResult;
import com.evvofen.android.internal.lib.ws.response.model.Correction;
import com.evvofen.android.internal.lib.ws.response.model.WsErrorException;
import com.evvofen.android.internal.lib.ws.response.model.WsFaultException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class ServiceClient
	{
		/**
		 * Log tag also used by CallbackTask and RephraseRequest.
		 */
		static final String TAG=ServiceClient.class.getSimpleName();
		private Context context=null;
		private LanguageSettings settings=null;
	
		/** The system property evvofen.ws.base (e.g. http://127.0.0.1:8089) replaces the services' host. */
		static String base(String host)
			{
				// Read on every call, so setting the property redirects requests made after it
				// without a new client.
				return System.getProperty("evvofen.ws.base", host);
			}

		/**
		 * Neither argument is checked here; a null settings fails at the first request in
		 * validateSettings, and httpGet skips its connectivity check when context is null.
		 */
		public ServiceClient(Context aContext, LanguageSettings aLocaleUtil )
			{
				super();
				this.context=aContext;
				this.settings=aLocaleUtil;
			}
		
		public final CallbackTask createAnonymousUserAsync(final String aClientVersion, ResultCallback aCallback)
			{
				// call() runs createAnonymousUser on the AsyncTask worker thread; aCallback
				// receives only a non-null returned result.
				CallbackTask task=new CallbackTask(this,aCallback,"createAnonymousUser")
					{
						@Override Object call() throws Exception
							{
								return createAnonymousUser(aClientVersion);
							}
						};
				task.execute();
				return task;			
			}
		
		/**
		 * Blocks on the network, so it must not run on the main thread; createAnonymousUserAsync
		 * is the route off it.
		 */
		public final RestCreateUserResult createAnonymousUser( String clientVersion ) throws JSONException, WsFaultException
			{
					validateSettings();
					StringBuilder resuestSb=new StringBuilder(256);
					resuestSb.append(base("https://users.api.example")).append("/UM_ApiRest/CreateAnonymousUser?");
		
					// Add your data
			     	List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
			     	nameValuePairs.add(new BasicNameValuePair("apikey", this.settings.getCode()));
			     	nameValuePairs.add(new BasicNameValuePair("clientVersion", clientVersion));
			     	String tmp= URLEncodedUtils.format(nameValuePairs, "UTF-8");
			     	resuestSb.append(tmp);
			     	String requestUrl=resuestSb.toString();
			     	// the query carries the api key, so only the base url is logged
			     	Log.i(TAG, "url is: "+requestUrl.substring(0, requestUrl.indexOf('?') + 1));
					String   responseStr=httpGet(requestUrl);
					RestCreateUserResult result=RestCreateAnonymousUserResult.parseJson(responseStr);
					return result;
			}		

		/**
		 * Blocking request that sends the text with the api key, locale name and caller ids as
		 * query parameters and returns the parsed corrections, annotated with timing, sizes and
		 * network type.
		 */
		public final RestCorrectionResult correctText(String requestText, boolean isOnTheFly, String clientVersion, String userId, String  fgApp) throws InterruptedException, JSONException, WsErrorException
		{
				validateSettings();
				StringBuilder resuestSb=new StringBuilder(256);
				resuestSb.append(base("https://correct.api.example")).append("/Service/correct/json/CorrectTheUserText?");
				List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
		     	nameValuePairs.add(new BasicNameValuePair("apiKey", this.settings.getCode()));
		     	nameValuePairs.add(new BasicNameValuePair("text", requestText));
		     	nameValuePairs.add(new BasicNameValuePair("lang", this.settings.getLocaleName()));
		     	// Always sent as false; callers cannot change it.
		     	nameValuePairs.add(new BasicNameValuePair("useForLearning", String.valueOf(false)));
		     	nameValuePairs.add(new BasicNameValuePair("isOntheFly", String.valueOf(isOnTheFly)));
		     	
		     	nameValuePairs.add(new BasicNameValuePair("userIdentifier", userId));
		     	nameValuePairs.add(new BasicNameValuePair("clientVersion", clientVersion));
		     	nameValuePairs.add(new BasicNameValuePair("fgApp",fgApp));

		     	String urlParametersEncoded= URLEncodedUtils.format(nameValuePairs, "UTF-8");
		     	resuestSb.append(urlParametersEncoded);
		     	
		     	String requestUrl=resuestSb.toString();
		     	// the query carries the api key, so only the base url is logged
				Log.i(TAG, "url is: "+requestUrl.substring(0, requestUrl.indexOf('?') + 1));
				// The measured time covers only httpGet, from before connecting until the body is
				// read, and leaves out JSON parsing.
				final long connTime_start = System.currentTimeMillis();
				String   responseStr=httpGet(requestUrl);
				final long connTime_end = System.currentTimeMillis();
				final long connTime = connTime_end - connTime_start;
				final NetworkInfo wifiInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				final boolean hasWifi = wifiInfo != null && wifiInfo.isConnected();
				// When Wi-Fi is connected the type is recorded as 0 without asking the telephony
				// service; otherwise it is the TelephonyManager network type constant.
				final int networkType =  hasWifi?0:((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
				RestCorrectionResult result=RestCorrectionResult.parseCorrections(responseStr,requestText);
				result.setConnectionTime(connTime);
				// Sizes are byte counts in the platform default charset, and the request size is
				// that of the whole URL, not only the text.
				result.setRequestSize(requestUrl.getBytes().length);
				result.setResponseSize(responseStr.getBytes().length);
				result.setNetwork(hasWifi,networkType);
				return result;
		}
	
		/**
		 * Splits the text into sentences, rephrases each on its own thread and waits up to 30
		 * seconds in total for all of them; the Thread.sleep in the wait loop is where
		 * InterruptedException can arise.
		 */
		public final RestCorrectionResult rephraseText(final String text) throws InterruptedException
			{
				validateSettings();
				
				String sentences[] = SentenceSplitter.splitSentences(text);
				if(sentences == null || sentences.length == 0){
					// With nothing to send, an empty result is returned without any network call.
					return new RestCorrectionResult();
				}
				Thread[] threads = new Thread[sentences.length]; 
				RephraseRequest[] requests = new RephraseRequest[sentences.length];
				final long start = System.currentTimeMillis();
				int dynamicOffset = 0, threadsAlive = 0;
				for (int i = 0; i < sentences.length; i++)
				{
					// Every leading character that trim removes is counted. Example: for pieces "Hi there." (9 chars)
					// and " How are you?", the second gets leadingSpaces 1 and offset 9 + 1 = 10,
					// and is sent as "How are you".
					String sentence = sentences[i].replaceFirst("^[\\x00-\\x20]+", "");
					final int leadingSpaces = sentences[i].length() - sentence.length();
					final int offset = dynamicOffset + leadingSpaces;
					sentence = sentences[i].trim();
					if(sentence.endsWith("!") || sentence.endsWith(".") || sentence.endsWith("?")){
						sentence = sentence.substring(0, sentence.length() - 1);
					}
					requests[i] = new RephraseRequest(this, sentence, offset, leadingSpaces);
					threads[i] = new Thread(requests[i], "RephraseRequest-" + i);
					threads[i].start();
					// Threads start inside the loop, so early sentences are already being fetched
					// while later ones are prepared.
					Thread.yield();
					// The untrimmed piece length is added, so dynamicOffset is the summed length
					// of all earlier pieces, including their whitespace and the stripped
					// punctuation.
					dynamicOffset += sentences[i].length();
				}
				Log.d(TAG, "All requests started....waiting for completion");
				do
				{
					// Checked before each 100 ms sleep, so the wait ends at most about one sleep
					// past 30000 ms, and threadsAlive then still holds the previous scan's count.
					if (System.currentTimeMillis() - start >= 30000)
					{
						break;
					}
					Thread.sleep(100);
					threadsAlive = 0;
					for (int i = 0; i < sentences.length; i++)
					{
						if (threads[i].isAlive()) threadsAlive++;
					}
				} while (threadsAlive > 0);
				// If any thread is still running at the deadline, every result is dropped,
				// finished ones included, and an empty result is returned after interrupting the
				// threads still running.
				if (threadsAlive > 0)
				{
					Log.e(TAG, "Not all threads have finished (" + threadsAlive + " are alive). Terminating and aborting all");
					for (int i = 0; i < sentences.length; i++)
					{
						if (threads[i].isAlive()) threads[i].interrupt();
					}
					return new RestCorrectionResult();
				}
				else
				{
					return mergeResults(requests);
				}
			}
		
		/**
		 * Concatenates the corrections of all requests that have a response, in sentence order,
		 * after shifting each by its request's offset; for example a correction spanning 0 to 3
		 * from a request with offset 10 becomes 10 to 13. The Correction objects are changed in
		 * place, so each response holds the shifted positions afterwards. If no request has a
		 * response, the fresh empty result is returned.
		 */
		private static RestCorrectionResult mergeResults(final RephraseRequest[] requests)
			{
				RestCorrectionResult prevResults = new RestCorrectionResult();
				RestCorrectionResult newResults = null;
				
				for (RephraseRequest request : requests)
				{
					if (request != null && request.response != null)
					{
						Correction[] newCorrections = request.response.corrections;
						int offset = request.offset;
						newResults = new RestCorrectionResult();
						Correction[] result = new Correction[prevResults.corrections.length + newCorrections.length];
					 
						// copy old data from prevCorrections
						System.arraycopy(prevResults.corrections, 0, result, 0, prevResults.corrections.length);
					 
						//fix offset to the new correction
						for (Correction corr : newCorrections)
						{
							corr.from += offset;
							corr.to += offset;
						}
					 
						// Add the new correction at the last free position of result
						System.arraycopy(newCorrections, 0, result, prevResults.corrections.length, newCorrections.length);
						newResults.corrections = result;
						prevResults = newResults;
					}
				}
			return newResults != null ? newResults : prevResults;
			}

		/**
		 * Performs one blocking GET with a fresh client and returns the body decoded as UTF-8, or
		 * null when the reply has no entity. An offline device, a non-200 status and I/O errors
		 * all surface as exceptions, rethrown unchanged although the method declares none.
		 */
		final String httpGet(String url)
			{
			try
				{
				if (this.context != null)
					{
						final ConnectivityManager	 connMgr		= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						final NetworkInfo			 activeInfo		= connMgr.getActiveNetworkInfo();
						boolean						 connected		= activeInfo != null && activeInfo.isConnectedOrConnecting();
						if (!connected)
							{
								throw new NetworkErrorException("The device is offline");
							}
					}
				InputStream 	instream	= null;
				DefaultHttpClient httpClient = null;
				try
					{
						String	responseStr	= null;
					    HttpParams		httpParameters	= new BasicHttpParams();
						// The connect timeout and the socket read timeout are both 15000 ms, so a
						// stalled connect or read fails with an exception after 15 seconds.
						int timeoutConnection = 15000;
					    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
						int timeoutSocket = 15000;
					    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);						
						httpClient = new DefaultHttpClient(httpParameters);

						HttpGet request = new HttpGet(url);
						request.setHeader("Accept", "application/json");
						httpClient.getConnectionManager();
						HttpResponse response = httpClient.execute(request);
						int statusCode = response.getStatusLine().getStatusCode();
						// Any status other than 200, other 2xx codes included, is an error whose
						// detail holds the reason phrase and the code, such as "Not Found (404)".
						if (statusCode != HttpStatus.SC_OK)
							throw new WsErrorException("Http error",response.getStatusLine().getReasonPhrase() + " (" + statusCode + ")");
						HttpEntity entity = response.getEntity();
						if (entity != null)
							{
								instream = entity.getContent();
								 responseStr = readStream(instream);
								 Log.d(TAG, "Recv:");
								 Log.d(TAG, responseStr);
							}
						return responseStr;
					}
				finally
					{
					// Runs on success and on failure, and closes the stream before the connection
					// manager shuts down.
					if (instream != null) instream.close();
					if ( httpClient != null )
							{
							httpClient.getConnectionManager().shutdown();
							}
					}
				}
			catch (Exception e)
				{
				// Checked exceptions such as NetworkErrorException and IOException pass through as
				// they are, not wrapped.
				throw rethrow(e);
				}
			}
		/**
		 * Reads to the end of the stream in 4096-byte chunks and decodes all bytes at once, so a
		 * multi-byte UTF-8 character split across chunks is still decoded whole.
		 */
		private static String	readStream(final InputStream stream) throws IOException
			{
				// To convert the InputStream to String we use the ByteArrayOutputStream;
				byte[]					tmpBuffer	= new byte[4096];
				ByteArrayOutputStream	bos			= new ByteArrayOutputStream();
				int						l;
				while ((l = stream.read(tmpBuffer)) != -1)
					{
						bos.write(tmpBuffer, 0, l);
					}
				byte[] arr = bos.toByteArray();
				bos.close();
				return new String(arr, "UTF-8");
			}
		
		/**
		 * Runs first in every public request method, so a missing settings object or api key fails
		 * before any URL is built or thread started.
		 */
		private void validateSettings()
			{
				if ( this.settings == null )	{	throw rethrow(new LocaleParseException("GingerSettings is null !"));	}
				String code = this.settings.getCode();
				if ( code == null )	
					{	
					throw rethrow(new LocaleParseException("GingerSettings.getApiKey() is null ! Did you forget to call GingerSettings.setApiKey() ?"));						
					}
			}

		// Throws the given throwable unchanged, even when it is a checked exception the caller does not declare
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
			{
				throw (T) thrown;
			}
	}
