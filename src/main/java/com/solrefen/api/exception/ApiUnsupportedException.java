/*
 * Unchecked ApiRuntimeException subtype for operations that are not supported, built from a
 * message only.
 */
package com.solrefen.api.exception;

/**
 * This exception is thrown when an operation is unsupported.
 */
public final class ApiUnsupportedException extends ApiRuntimeException {

	public ApiUnsupportedException(String message) {
		super(message);
	}
}
