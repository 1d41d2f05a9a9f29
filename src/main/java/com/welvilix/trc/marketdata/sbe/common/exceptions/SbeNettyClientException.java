/*
 * Unchecked exception for client failures, created with a message alone or with a message and its
 * underlying cause.
 */
package com.welvilix.trc.marketdata.sbe.common.exceptions;

/**
 * Custom exception for NettySBE client errors.
 */
public class SbeNettyClientException extends RuntimeException {

    public SbeNettyClientException(String message) {
        super(message);
    }

    public SbeNettyClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
