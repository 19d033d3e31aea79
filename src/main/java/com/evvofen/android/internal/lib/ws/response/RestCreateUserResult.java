/*
 * getUserId returns the public userName field as it is, null until something sets it; because it
 * is final, subclasses cannot change that.
 */
package com.evvofen.android.internal.lib.ws.response;

/**
 * Result of a user-creation request: the user name the service assigned, which is the user id.
 */
public class RestCreateUserResult extends RestResponseStats {
	public String userName;

	public final String getUserId() {
		return userName;
	}
}
