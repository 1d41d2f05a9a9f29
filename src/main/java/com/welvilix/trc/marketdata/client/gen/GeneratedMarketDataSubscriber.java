/*
 * Simulated MarketDataSubscriber that serves generated FX prices without a network: host, port,
 * credentials and SSL settings are accepted but not used. connect starts a single-thread scheduler
 * that asks every registered FxPlayer to publish once a second, and disconnect shuts that
 * scheduler down. subscribeFx creates one FxPlayer per instrument id.
 */
package com.welvilix.trc.marketdata.client.gen;

import com.welvilix.trc.marketdata.client.ConnectionCallback;
import com.welvilix.trc.marketdata.client.MarketDataCallback;
import com.welvilix.trc.marketdata.client.MarketDataSubscriber;
import com.welvilix.trc.marketdata.client.common.config.SslConfig;
import com.welvilix.trc.marketdata.client.common.config.SubscriberConfig;
import com.welvilix.trc.marketdata.client.enums.ConnectionError;
import com.welvilix.trc.marketdata.client.enums.SubscriptionError;
import com.welvilix.trc.marketdata.client.model.FxSubscriptionDetails;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import lombok.NonNull;

public class GeneratedMarketDataSubscriber implements MarketDataSubscriber {
    /**
     * Keyed by instrument id; a concurrent map lets the scheduler thread iterate while callers
     * subscribe and unsubscribe.
     */
    private final Map<String, FxPlayer> fxPlayers = new ConcurrentHashMap<>();
    /**
     * Loaded once and shared by every player for its scale and offset lookup.
     */
    private final StaticDataProvider staticDataProvider = new StaticDataProvider();
    private final AtomicBoolean connected = new AtomicBoolean(false);
    private ConnectionCallback connectionCallback;
    private ScheduledExecutorService executorService;

    @Override
    public void connect(String host, int port, String userName, String password, SslConfig sslConfig, ConnectionCallback connectionCallback) {
        // A repeated connect replaces the previous scheduler rather than running two.
        if (this.executorService != null) {
            this.executorService.shutdown();
        }
        this.executorService = Executors.newSingleThreadScheduledExecutor();
        this.connectionCallback = connectionCallback;
        // The first tick runs at once, then every second, publishing all players in turn on the
        // one thread, so a slow callback delays the rest.
        this.executorService.scheduleAtFixedRate(() -> {
            for (FxPlayer fxPlayer : fxPlayers.values()) {
                fxPlayer.publish();
            }
        }, 0, 1, TimeUnit.SECONDS);
        connected.set(true);

        if (connectionCallback != null) {
            connectionCallback.onConnect(this);
        }
    }

    @Override
    public void connect(@NonNull String host, int port, @NonNull String username, @NonNull String password, @Nullable SubscriberConfig config, @NonNull ConnectionCallback callback) {
        // The SubscriberConfig is dropped; the cast picks the SslConfig overload, since a bare
        // null would match both.
        this.connect(host, port, username, password, (SslConfig) null, callback);
    }

    @Override
    public void disconnect() {
        // onDisconnect is reported only if connected, once per connect.
        if (connected.compareAndSet(true, false)) {
            // Players stay registered, so a later connect resumes publishing for them.
            executorService.shutdown();

            if (connectionCallback != null) {
                connectionCallback.onDisconnect(this, ConnectionError.NONE, "disconnect request");
            }
        }
    }

    @Override
    public void subscribeFx(String instrumentId, MarketDataCallback marketDataCallback) {
        if (!connected.get()) {
            marketDataCallback.onSubscriptionFailure(this, new FxSubscriptionDetails(instrumentId), SubscriptionError.DISCONNECTED, "Not connected");
            marketDataCallback.onSubscriptionFailure(this, SubscriptionError.DISCONNECTED, "Not connected");
            return;
        }
        // A repeat subscription for an id is ignored and keeps the first callback; a player whose
        // setup failed is still stored but never publishes.
        if (!fxPlayers.containsKey(instrumentId)) {
            FxPlayer fxPlayer = new FxPlayer(instrumentId, marketDataCallback, this, staticDataProvider);
            fxPlayers.put(instrumentId, fxPlayer);
        }
    }

    @Override
    public void unsubscribeFx(String instrumentId) {
        FxPlayer fxPlayer = fxPlayers.get(instrumentId);
        if (fxPlayer != null) {
            // stop does nothing, so removal is what ends publishing; a tick already iterating may
            // still publish this id once.
            fxPlayer.stop();
            fxPlayers.remove(instrumentId);
        }
    }
}
