// Stand-in for the TRC market data server, which cannot be had here (see the class comment).
package com.welvilix.trc.marketdata.stubs;

import com.welvilix.trc.marketdata.client.MarketDataCallback;
import com.welvilix.trc.marketdata.client.MarketDataSubscriber;
import com.welvilix.trc.marketdata.client.common.config.SslConfig;
import com.welvilix.trc.marketdata.client.enums.SubscriptionError;
import com.welvilix.trc.marketdata.client.gen.GeneratedMarketDataSubscriber;
import com.welvilix.trc.marketdata.client.model.InstrumentSnapshot;
import com.welvilix.trc.marketdata.client.model.generic.SubscriptionDetails;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClient;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClientCallback;
import com.welvilix.trc.marketdata.sbe.common.enums.LogLevel;
import com.welvilix.trc.marketdata.sbe.common.security.SslSettings;
import com.welvilix.trc.marketdata.sbe.common.server.SbeNettyServer;
import com.welvilix.trc.marketdata.sbe.common.server.ServerSettings;
import com.welvilix.trc.marketdata.sbe.messaging.common.SbeNettyDictionary;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.StatusCode;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.SubscriptionAction;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxInstrumentSnapshot;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxSubscription;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Login;
import com.welvilix.trc.marketdata.sbe.messaging.messages.LoginReply;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Logout;
import com.welvilix.trc.marketdata.sbe.messaging.messages.SubscriptionStatus;
import com.welvilix.trc.marketdata.sbe.messaging.service.HeartbeatService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the TRC market data server, which can't be had here. Built on the project's own
 * SbeNettyServer, it answers only what TrcMarketDataSubscriber sends: a Login checked against the
 * configured credentials (LoginReply and heartbeats, or Logout and close), FxSubscription
 * SUBSCRIBE/UNSUBSCRIBE, and Logout. Prices come from the project's simulated feed, one
 * GeneratedMarketDataSubscriber per connection, forwarded as they are published.
 *
 * <p>Arguments: port username password heartbeatSeconds [keyStorePath keyStorePassword]; with a
 * key store it serves TLS.
 */
public class StubTrcServer implements SbeNettyClientCallback {
    private static final Logger LOGGER = LoggerFactory.getLogger(StubTrcServer.class);

    private final SbeNettyServer server;
    private final String username;
    private final String password;
    private final int heartBeatIntervalSeconds;
    private final SslSettings sslSettings;
    private final Map<SbeNettyClient, GeneratedMarketDataSubscriber> feeds = new ConcurrentHashMap<>();

    public StubTrcServer(int port, String username, String password, int heartBeatIntervalSeconds, SslSettings sslSettings) {
        this.server = new SbeNettyServer(port, this);
        this.username = username;
        this.password = password;
        this.heartBeatIntervalSeconds = heartBeatIntervalSeconds;
        this.sslSettings = sslSettings;
    }

    /** Each start takes fresh settings, since stop shuts down the event loop group. */
    public void start() {
        server.start(ServerSettings.builder()
                .sbeNettyDictionary(new SbeNettyDictionary())
                .sslSettings(sslSettings)
                .logLevel(LogLevel.DISABLED)
                .build());
    }

    public void stop() throws InterruptedException {
        server.stop();
    }

    @Override
    public void onConnected(SbeNettyClient client) {
        client.attachMessageCallback(Login.class, this::onLogin);
        client.attachMessageCallback(FxSubscription.class, this::onFxSubscription);
        client.attachMessageCallback(Logout.class, this::onLogout);
    }

    @Override
    public void onDisconnected(SbeNettyClient client) {
        HeartbeatService.getInstance().unregisterClient(client);
        GeneratedMarketDataSubscriber feed = feeds.remove(client);
        if (feed != null) {
            feed.disconnect();
        }
    }

    protected void onLogin(SbeNettyClient client, Login login) {
        if (!username.equals(login.getUsername()) || !password.equals(login.getPassword())) {
            LOGGER.info("Refusing login of '{}'.", login.getUsername());
            client.send(Logout.builder().reason("Invalid username or password").reasonCode(1).build());
            client.disconnect();
            return;
        }
        GeneratedMarketDataSubscriber feed = new GeneratedMarketDataSubscriber();
        feed.connect("localhost", 0, username, password, (SslConfig) null, null);
        feeds.put(client, feed);
        client.send(LoginReply.builder().heartBeatInterval(heartBeatIntervalSeconds).build());
        HeartbeatService.getInstance().registerClient(client, heartBeatIntervalSeconds);
    }

    protected void onFxSubscription(SbeNettyClient client, FxSubscription subscription) {
        GeneratedMarketDataSubscriber feed = feeds.get(client);
        if (feed == null) {
            return;
        }
        if (subscription.getAction() == SubscriptionAction.UNSUBSCRIBE) {
            feed.unsubscribeFx(subscription.getInstrumentId());
            return;
        }
        Forwarder forwarder = new Forwarder(client);
        // An unknown instrument is reported to the forwarder before subscribeFx returns.
        feed.subscribeFx(subscription.getInstrumentId(), forwarder);
        if (!forwarder.found) {
            feed.unsubscribeFx(subscription.getInstrumentId());
        }
        client.send(SubscriptionStatus.builder()
                .id(subscription.getId())
                .status(forwarder.found ? StatusCode.SUBSCRIBED : StatusCode.NOT_FOUND)
                .reason(forwarder.found ? "" : "Unknown instrument")
                .build());
    }

    protected void onLogout(SbeNettyClient client, Logout logout) {
        LOGGER.info("Client logged out. (Reason='{}')", logout.getReason());
        client.disconnect();
    }

    /** Sends one connection's simulated snapshots to it. */
    private static class Forwarder implements MarketDataCallback {
        private final SbeNettyClient client;
        private volatile boolean found = true;

        Forwarder(SbeNettyClient client) {
            this.client = client;
        }

        @Override
        public void onInstrumentSnapshot(MarketDataSubscriber subscriber, FxInstrumentSnapshot snapshot) {
            try {
                client.send(snapshot);
                HeartbeatService.getInstance().updateLastActivityTime(client);
            } catch (RuntimeException ex) {
                LOGGER.debug("Snapshot not sent. (Reason='{}')", ex.getMessage());
            }
        }

        @Override
        public void onInstrumentSnapshot(MarketDataSubscriber subscriber, InstrumentSnapshot snapshot) {
            // The FX overload above forwards the same snapshot.
        }

        @Override
        public void onSubscriptionFailure(MarketDataSubscriber subscriber, SubscriptionDetails details, SubscriptionError error, String reason) {
            found = false;
        }

        @Override
        public void onSubscriptionFailure(MarketDataSubscriber subscriber, SubscriptionError error, String reason) {
            found = false;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        SslSettings sslSettings = args.length >= 6
                ? SslSettings.builder().isEnabled(true).keyStorePath(args[4]).keyStorePassword(args[5]).build()
                : SslSettings.DISABLED;
        int port = Integer.parseInt(args[0]);
        new StubTrcServer(port, args[1], args[2], Integer.parseInt(args[3]), sslSettings).start();
        System.out.printf("Stub TRC server listening on port %d (%s)%n", port, sslSettings.getIsEnabled() ? "TLS" : "plain TCP");
        Thread.currentThread().join();
    }
}
