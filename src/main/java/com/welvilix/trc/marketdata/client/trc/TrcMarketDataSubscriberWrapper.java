/*
 * Adapts the MarketDataSubscriber interface onto a TrcMarketDataSubscriber and forwards every call
 * to it. The only call it changes is the SslConfig overload of connect, which wraps the SSL
 * settings in a SubscriberConfig before forwarding. The RetryHandlerFactory is static, so the
 * subscribers of all wrapper instances share it, while each wrapper owns its own subscriber.
 */
package com.welvilix.trc.marketdata.client.trc;

import com.welvilix.trc.marketdata.client.ConnectionCallback;
import com.welvilix.trc.marketdata.client.MarketDataCallback;
import com.welvilix.trc.marketdata.client.MarketDataSubscriber;
import com.welvilix.trc.marketdata.client.common.RetryHandlerFactory;
import com.welvilix.trc.marketdata.client.common.config.RetryConfig;
import com.welvilix.trc.marketdata.client.common.config.SslConfig;
import com.welvilix.trc.marketdata.client.common.config.SubscriberConfig;

import javax.annotation.Nullable;

import lombok.NonNull;

public class TrcMarketDataSubscriberWrapper implements MarketDataSubscriber {
    private static final RetryHandlerFactory retryHandlerFactory = new RetryHandlerFactory();
    private final TrcMarketDataSubscriber trcMarketDataSubscriber = new TrcMarketDataSubscriber(retryHandlerFactory);

    @Override
    public void connect(@NonNull String host, int port, @NonNull String userName, @NonNull String password, @Nullable SslConfig sslConfig, @NonNull ConnectionCallback connectionCallback) {
        // Only the SSL settings come from the caller; retries are fixed to RetryConfig.DISABLED,
        // whereas the SubscriberConfig overload passes the caller's retry settings through.
        SubscriberConfig config = SubscriberConfig.builder()
                .sslConfig(sslConfig)
                .retryConfig(RetryConfig.DISABLED)
                .build();
        trcMarketDataSubscriber.connect(host, port, userName, password, config, connectionCallback);
    }

    @Override
    public void connect(@NonNull String host, int port, @NonNull String username, @NonNull String password, @Nullable SubscriberConfig config, @NonNull ConnectionCallback callback) {
        // The config may be null and is handed on unchanged, so the subscriber decides what a null
        // config means.
        trcMarketDataSubscriber.connect(host, port, username, password, config, callback);
    }

    @Override
    public void disconnect() {
        trcMarketDataSubscriber.disconnect();
    }

    @Override
    public void subscribeFx(@NonNull String instrumentId, @NonNull MarketDataCallback marketDataCallback) {
        trcMarketDataSubscriber.subscribeFx(instrumentId, marketDataCallback);

    }

    @Override
    public void unsubscribeFx(@NonNull String instrumentId) {
        trcMarketDataSubscriber.unsubscribeFx(instrumentId);
    }
}
