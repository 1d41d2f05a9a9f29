/*
 * Handles messages of one type and receives the client they arrived on.
 */
package com.welvilix.trc.marketdata.sbe.common;

import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

public interface MessageCallback<T extends GenericMessage> {
    void onMessage(SbeNettyClient client, T message);
}
