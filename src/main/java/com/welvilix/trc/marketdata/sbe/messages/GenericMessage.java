package com.welvilix.trc.marketdata.sbe.messages;

// Marker interface for the messages passed between the server and the client
public interface GenericMessage {
}
