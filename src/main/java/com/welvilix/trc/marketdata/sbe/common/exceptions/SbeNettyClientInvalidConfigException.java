/*
 * Unchecked exception for invalid client configuration; it extends the client exception, so code
 * catching that base type also catches this one.
 */
package com.welvilix.trc.marketdata.sbe.common.exceptions;

/**
 * Custom exception for invalid NettySBE client configuration.
 */
public class SbeNettyClientInvalidConfigException extends SbeNettyClientException {

    public SbeNettyClientInvalidConfigException(String message) {
        super(message);
    }

    public SbeNettyClientInvalidConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
