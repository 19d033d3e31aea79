/*
 * Unchecked base exception that carries only an error message, so callers need not declare it.
 */
package com.solrefen.api.exception;

public class ApiRuntimeException extends RuntimeException {

	public ApiRuntimeException(String error) {
		super(error);
	}
}
