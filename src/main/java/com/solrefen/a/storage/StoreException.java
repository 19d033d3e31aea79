package com.solrefen.a.storage;

/**
 * StoreException, just a basic exception to wrap the exceptions that occur
 * while doing storage.
 */
public final class StoreException extends Exception {

    /**
     * Default empty constructor.
     */
    public StoreException() {
        // ...empty constructor, no work required.
    }

    /**
     * Constructs an instance of exception with the specified description and underlying cause.
     *
     * @param description description to include, just plain debugging information.
     * @param cause the underlying cause of the thrown exception.
     */
    public StoreException(String description, Throwable cause) {
        // The cause is kept so the underlying IO failure can be read back through getCause.
        super(description, cause);
    }
}
