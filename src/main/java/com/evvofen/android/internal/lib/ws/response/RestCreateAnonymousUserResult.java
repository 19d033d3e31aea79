package com.evvofen.android.internal.lib.ws.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvofen.android.internal.lib.ws.response.model.WsFaultException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the result from the REST service.
 * <p/>
 * This class wraps the parse-operations of the json that comes from the REST service.
 *
 */

public class RestCreateAnonymousUserResult extends RestCreateUserResult implements Parcelable {

	/**
	 * Parse the json that comes from the REST service (Creation of anonymous user)
	 * @param aJasonResponse the json returned from the REST service.
	 * @return RestCreateUserResult
	 * @throws JSONException if there was some json parsing issue, for example change in the schema, or the given string is not json.
	 * @throws WsFaultException if the json describes a service error.
	 */
	public static RestCreateUserResult parseJson(String aJasonResponse) throws JSONException, WsFaultException
	{
		// The fault check runs first because a fault response has no CreateAnonymousUserResult
		// object, and reading it would throw a JSONException that hides the service error.
		RestCreateUserResult result = null;
		JSONObject json;
		json = new JSONObject(aJasonResponse);
		WsFaultException.throwIfError(json);
		JSONObject createAnonymousUserResult = json.getJSONObject("CreateAnonymousUserResult");
		result = new RestCreateAnonymousUserResult();
		// UserName is required. getString throws a JSONException if it is missing.
		result.userName = createAnonymousUserResult.getString("UserName");

		// The declared type is the base class, but the instance is always a
		// RestCreateAnonymousUserResult.
		return result;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
	}
}
