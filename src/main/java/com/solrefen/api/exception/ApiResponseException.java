/*
 * Concrete checked exception for responses that cannot be processed, built from a message, a
 * cause, or both and passed unchanged to ApiException.
 */
package com.solrefen.api.exception;

/**
 * Indicates that a particular API response could not be processed correctly.
 */
public final class ApiResponseException extends ApiException {
	public ApiResponseException(String message) {
		super(message);
	}

	public ApiResponseException(Exception e) {
		super(e);
	}

	public ApiResponseException(String message, Exception e) {
		super(message, e);
	}
}
