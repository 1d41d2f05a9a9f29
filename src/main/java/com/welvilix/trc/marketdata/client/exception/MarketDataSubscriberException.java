/*
 * Unchecked exception that carries a Reason code next to its message and optional cause, so
 * callers can branch on getReason without parsing the text.
 */
package com.welvilix.trc.marketdata.client.exception;

public class MarketDataSubscriberException extends RuntimeException {

    public enum Reason {
        AlreadyConnected,
        NotConnected,
        NotLoggedIn,
        FailedToConnect,
        InvalidConfiguration,

    }

    /**
     * Fixed at construction; neither constructor checks it for null.
     */
    private final Reason reason;

    public MarketDataSubscriberException(String message, Reason reason) {
        super(message);
        this.reason = reason;
    }

    public MarketDataSubscriberException(String message, Exception e, Reason reason) {
        super(message, e);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
