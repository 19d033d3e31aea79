package com.evvofen.android.internal.lib.ws.response.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an error returned by the REST service. It is thrown instead of the related result.
 * 
 */
@SuppressWarnings("unused")
public final class WsFaultException extends Exception
{

	private String errorType = "";
	private String errorMessage = "";

	/**
	 * Private, so instances come only from throwIfError.
	 */
	private WsFaultException(String errorType, String errorMessage)
	{
		// Example message: "Type: X\nMessage: none".
		super("Type: " + errorType + "\n" + "Message: " + errorMessage);
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	/**
	 * Checks the json data for an error structure and throws if one is present.
	 * 
	 * @param serverResponse
	 * @throws WsFaultException if json contains wsError
	 * @throws JSONException if the error fields cannot be read
	 */
	public static void throwIfError(JSONObject serverResponse) throws WsFaultException, JSONException
	{
		// A null object, or one without ExceptionType, counts as success and returns normally.
		if (serverResponse == null || !serverResponse.has("ExceptionType")) return;
		String errTYpe = serverResponse.getString("ExceptionType");
		// Message is optional; "none" stands in when it is absent.
		String errMessage = serverResponse.has("Message") ? serverResponse.getString("Message") : "none";

		throw new WsFaultException(errTYpe, errMessage);
	}
}
