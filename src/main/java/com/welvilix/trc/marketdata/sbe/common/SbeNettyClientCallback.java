/*
 * Receives a client's connect and disconnect events and is passed the client itself rather than
 * the Netty context.
 */
package com.welvilix.trc.marketdata.sbe.common;

public interface SbeNettyClientCallback {
    void onConnected(SbeNettyClient client);
    void onDisconnected(SbeNettyClient client);
}
