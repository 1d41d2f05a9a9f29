package com.welvilix.trc.marketdata.client;

import com.welvilix.trc.marketdata.client.enums.ConnectionError;

/**
 * Implemented by the caller to follow the connection of a {@link MarketDataSubscriber}.
 */
public interface ConnectionCallback {
    void onConnect(MarketDataSubscriber subscriber);

    void onReconnect(MarketDataSubscriber subscriber);

    void onDisconnect(MarketDataSubscriber subscriber, ConnectionError error, String reason);

    void onConnectionFailure(MarketDataSubscriber subscriber, ConnectionError error, String reason);
}
