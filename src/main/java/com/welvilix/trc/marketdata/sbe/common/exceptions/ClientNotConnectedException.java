package com.welvilix.trc.marketdata.sbe.common.exceptions;

/** Client is not fully connected, cannot process the request. */
public class ClientNotConnectedException extends IllegalStateException {
    /**
     * Unchecked, being an IllegalStateException, so callers need not declare it.
     */
    public ClientNotConnectedException(String description) {
        super(description);
    }
}
