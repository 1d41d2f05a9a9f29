/*
 * Unchecked exception for server failures, such as a port that cannot be bound, optionally
 * wrapping the underlying cause.
 */
package com.welvilix.trc.marketdata.sbe.common.exceptions;

/**
 * Custom exception for NettySBE server errors.
 */
public class SbeNettyServerException extends RuntimeException {
    public SbeNettyServerException(String message) {
        super(message);
    }

    public SbeNettyServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
