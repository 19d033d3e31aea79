package com.evvofen.android.internal.lib.ws.response.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an error returned by the REST service. It is thrown instead of the related result.
 * 
 */
public final class WsErrorException extends Exception
{

	private String errorType = "";
	private String errorMessage = "";

	/**
	 * Public, unlike WsFaultException, so callers may build one directly.
	 */
	public WsErrorException(String errorType, String errorMessage)
	{
		super("Type: " + errorType + "\n" + "Message: " + errorMessage);
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	/**
	 * Checks the json data for an error structure and throws if one is present.
	 * 
	 * @param serverResponse
	 * @throws WsErrorException if json contains wsError
	 * @throws JSONException if the error fields cannot be read
	 */
	public static void throwIfError(JSONObject serverResponse) throws WsErrorException, JSONException
	{
		// A null object, or one without ExceptionType, counts as success and returns normally.
		if (serverResponse == null || !serverResponse.has("ExceptionType")) return;
		String errTYpe = serverResponse.getString("ExceptionType");
		// Message is optional; "none" stands in when it is absent.
		String errMessage = serverResponse.has("Message") ? serverResponse.getString("Message") : "none";

		throw new WsErrorException(errTYpe, errMessage);
	}
}
