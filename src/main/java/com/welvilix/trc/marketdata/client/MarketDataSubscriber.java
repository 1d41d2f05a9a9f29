package com.welvilix.trc.marketdata.client;

import com.welvilix.trc.marketdata.client.common.config.SslConfig;
import com.welvilix.trc.marketdata.client.common.config.SubscriberConfig;

/**
 * A market data source: connect, subscribe to instruments, and receive their snapshots on the
 * given callbacks.
 */
public interface MarketDataSubscriber {
    void connect(String host, int port, String username, String password, SslConfig sslConfig, ConnectionCallback callback);

    void connect(String host, int port, String username, String password, SubscriberConfig config, ConnectionCallback callback);

    void disconnect();

    void subscribeFx(String instrumentId, MarketDataCallback marketDataCallback);

    void unsubscribeFx(String instrumentId);
}
