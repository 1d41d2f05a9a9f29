package com.welvilix.trc.marketdata.sbe.common.exceptions;

/** The client is in a state that does not allow the request, e.g. connect while connected. */
public class ClientInvalidStateException extends IllegalStateException {

    public enum Reason {
        AlreadyConnected,
    }

    public ClientInvalidStateException(Reason reason, String description) {
        super(reason + ": " + description);
    }
}
