/*
 * Concrete checked exception for requests that cannot be processed; the crypto classes wrap
 * lower-level failures in it and keep the cause.
 */
package com.solrefen.api.exception;

/**
 * Indicates that a particular API request could not be processed.
 */
public final class ApiRequestException extends ApiException {
	public ApiRequestException(String message) {
		super(message);
	}

	public ApiRequestException(Exception e) {
		super(e);
	}

	public ApiRequestException(String message, Exception e) {
		super(message, e);
	}
}
