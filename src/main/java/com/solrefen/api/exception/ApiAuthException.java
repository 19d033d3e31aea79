/*
 * Checked ApiException subtype for authentication failures; each constructor passes its message
 * and cause unchanged to the parent.
 */
package com.solrefen.api.exception;

/**
 * Indicates that a particular API request could not be processed due to
 * authentication reasons.
 */
public final class ApiAuthException extends ApiException {

	public ApiAuthException() {
		super();
	}

	public ApiAuthException(String message) {
		super(message);
	}

	public ApiAuthException(String message, Exception e) {
		super(message, e);
	}
}
