/*
 * Abstract checked base for the API's declared exceptions, with constructors that mirror
 * Exception's so subclasses can pass a message, a cause, or both. Since it is abstract, only
 * concrete subtypes are thrown, and callers can catch all of them through this type.
 */
package com.solrefen.api.exception;

/**
 * Parent of all declared API-thrown exceptions.
 */
public abstract class ApiException extends Exception {
    public ApiException() {
        super();
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Exception e) {
        super(e);
    }

    public ApiException(String message, Exception e) {
        super(message, e);
    }
}
