/*
 * Connects to a market-data server through an SBE Netty client, logs in, and manages FX
 * subscriptions whose snapshots are routed to caller-supplied callbacks. connect stores the
 * connection details and builds a client with login, logout and fallback handlers. onConnected
 * then sends a Login, and onLoginReply registers heartbeats, attaches the snapshot and status
 * handlers, reports connect or reconnect and replays known subscriptions. Subscribe requests wait
 * in two pending maps until a SubscriptionStatus moves them into the confirmed maps that snapshot
 * delivery reads. Atomic flags record connection, login and reconnect state; onDisconnected reads
 * them to choose a callback and whether to ask the RetryHandler for another attempt, which returns
 * through onRetryAttempt.
 */
package com.welvilix.trc.marketdata.client.trc;

import com.welvilix.trc.marketdata.client.ConnectionCallback;
import com.welvilix.trc.marketdata.client.MarketDataCallback;
import com.welvilix.trc.marketdata.client.MarketDataSubscriber;
import com.welvilix.trc.marketdata.client.common.RetryHandler;
import com.welvilix.trc.marketdata.client.common.RetryHandlerFactory;
import com.welvilix.trc.marketdata.client.common.callbacks.RetryEventListener;
import com.welvilix.trc.marketdata.client.common.config.RetryConfig;
import com.welvilix.trc.marketdata.client.common.config.SslConfig;
import com.welvilix.trc.marketdata.client.common.config.SubscriberConfig;
import com.welvilix.trc.marketdata.client.enums.ConnectionError;
import com.welvilix.trc.marketdata.client.enums.SubscriptionError;
import com.welvilix.trc.marketdata.client.exception.MarketDataSubscriberException;
import com.welvilix.trc.marketdata.client.model.EquitySubscriptionDetails;
import com.welvilix.trc.marketdata.client.model.FxSubscriptionDetails;
import com.welvilix.trc.marketdata.client.model.generic.SubscriptionDetails;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClient;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClientCallback;
import com.welvilix.trc.marketdata.sbe.common.client.ClientSettings;
import com.welvilix.trc.marketdata.sbe.common.client.SbeConnectableClient;
import com.welvilix.trc.marketdata.sbe.common.exceptions.ClientInvalidStateException;
import com.welvilix.trc.marketdata.sbe.common.exceptions.SbeNettyClientException;
import com.welvilix.trc.marketdata.sbe.common.exceptions.SbeNettyClientInvalidConfigException;
import com.welvilix.trc.marketdata.sbe.common.security.SslSettings;
import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;
import com.welvilix.trc.marketdata.sbe.messaging.common.SbeNettyDictionary;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.StatusCode;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.SubscriptionAction;
import com.welvilix.trc.marketdata.sbe.messaging.messages.EquitySubscription;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxInstrumentSnapshot;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxSubscription;
import com.welvilix.trc.marketdata.sbe.messaging.messages.InstrumentSnapshot;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Login;
import com.welvilix.trc.marketdata.sbe.messaging.messages.LoginReply;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Logout;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Subscription;
import com.welvilix.trc.marketdata.sbe.messaging.messages.SubscriptionStatus;
import com.welvilix.trc.marketdata.sbe.messaging.service.HeartbeatService;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays three roles at once: it receives transport events from the Netty client, serves the public
 * subscriber API, and listens for retry events that drive reconnects.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused", "PointlessBooleanExpression"})
class TrcMarketDataSubscriber implements SbeNettyClientCallback, MarketDataSubscriber, RetryEventListener {
    // Current client, or null after a disconnect; _connect swaps in a new one atomically, and both
    // onDisconnected and disconnectWithoutReconnecting clear it.
    private final AtomicReference<SbeConnectableClient> clientRef = new AtomicReference<>();
    // Set on LoginReply and cleared on logout or disconnect; it gates subscribe calls and tells
    // onDisconnected to report a disconnect rather than a connection failure.
    private final AtomicBoolean hasLoggedIn = new AtomicBoolean(false);
    // True from transport connect until a failure is reported; getAndSet on it makes sure a
    // pre-login failure is reported to the callback at most once.
    private final AtomicBoolean isConnected = new AtomicBoolean(false);
    // Chooses between onReconnect and onConnect after login; only the public connect resets it, so
    // retry logins count as reconnects.
    private final AtomicBoolean hadConnectedPreviously = new AtomicBoolean(false);
    // Read and cleared by onDisconnected, so a single disconnect schedules at most one retry
    // attempt.
    private final AtomicBoolean shouldReconnectOnDisconnect = new AtomicBoolean(false);
    private ConnectionCallback connectionCallback;
    // Pending requests keyed by the id carried in the subscription message, which
    // SubscriptionStatus echoes back; entries are shared objects with pendingSubscriptionsById and
    // both maps must change together.
    private final ConcurrentHashMap<String, PendingSubscription> pendingSubscriptions = new ConcurrentHashMap<>();
    // The same pending entries keyed by SubscriptionId, so that a repeat subscribe for the same
    // instrument finds the outstanding request.
    private final ConcurrentHashMap<SubscriptionId, PendingSubscription> pendingSubscriptionsById = new ConcurrentHashMap<>();
    // Confirmed subscriptions; together with marketDataCallbacks these are what
    // replayExistingSubscriptions re-sends after a login.
    private final ConcurrentHashMap<SubscriptionId, Subscription> subscriptions = new ConcurrentHashMap<>();
    // Callbacks for confirmed subscriptions only, looked up by SubscriptionId for every incoming
    // snapshot.
    private final ConcurrentHashMap<SubscriptionId, MarketDataCallback> marketDataCallbacks = new ConcurrentHashMap<>();
    private final Logger LOGGER = LoggerFactory.getLogger(TrcMarketDataSubscriber.class);
    private final RetryHandlerFactory reconnectHandlerFactory;
    // Created lazily by setupReconnectHandler and then kept across reconnects; it stays null when
    // no SubscriberConfig was given, which turns off every retry path.
    private RetryHandler reconnectHandler = null;

    // Arguments of the most recent _connect call, reused by onRetryAttempt; null until the first
    // connect.
    private ConnectionDetails connDetails = null;

    TrcMarketDataSubscriber(RetryHandlerFactory retryHandlerFactory) {
        reconnectHandlerFactory = retryHandlerFactory;
    }

    // Marks the transport up, arms reconnect and sends the login. If the send fails, the failure
    // is reported once and the connection is dropped with reconnect armed; because isConnected is
    // already false, onDisconnected then fires no second failure.
    @Override
    public void onConnected(SbeNettyClient client) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Connected to server. Sending login details.");
        }
        isConnected.set(true);
        shouldReconnectOnDisconnect.set(true);
        try {
            Login login = Login.builder()
                    .username(connDetails.getUsername())
                    .password(connDetails.getPassword())
                    .version("1.0.0.1")
                    .build();
            send(login);
        } catch (SbeNettyClientException ex) {
            LOGGER.error("Failed to send login details. Disconnecting.", ex);
            if (isConnected.getAndSet(false)) {
                String reason = String.format("Failed to send login details. (Reason='%s')", ex.getMessage());
                connectionCallback.onConnectionFailure(this, ConnectionError.INVALID_CONNECTION, reason);
            }
            disconnectAndReconnect();
        }
    }

    // Fires onDisconnect for a logged-in session, onConnectionFailure for a connection that never
    // completed login, and nothing if neither flag is set. Subscription records are kept, so a
    // later successful login can replay them.
    @Override
    public void onDisconnected(SbeNettyClient client) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Disconnected from server.");
        }
        HeartbeatService.getInstance().unregisterClient(client);
        clientRef.set(null);
        if (hasLoggedIn.getAndSet(false)) {
            connectionCallback.onDisconnect(this, ConnectionError.DISCONNECTED, "Disconnected from server");
        } else if (isConnected.getAndSet(false)) {
            connectionCallback.onConnectionFailure(this, ConnectionError.DISCONNECTED, "Disconnected from server");
        }
        // Clearing the flag before scheduling prevents a second disconnect event from queuing
        // another attempt.
        if (shouldReconnectOnDisconnect.get()) {
            shouldReconnectOnDisconnect.set(false);
            scheduleNextReconnectAttempt();
        }
    }

    // RetryEventListener Methods --------------------------------------------------------------------------------------

    @Override
    public void onRetryAttempt(int attempt, RetryConfig settings) {
        // Goes through _connect rather than connect, so subscription records and
        // hadConnectedPreviously survive and the next login is reported as a reconnect and replays
        // subscriptions.
        if (connDetails == null) {
            LOGGER.warn("No connection details provided. Cannot reconnect.");
            return;
        }
        _connect(connDetails.getHost(), connDetails.getPort(), connDetails.getUsername(), connDetails.getPassword(),
                connDetails.getConfig(), connectionCallback);
    }

    // Called once the retry handler stops retrying; the attempt count is passed on in the failure
    // message.
    @Override
    public void onRetryFailed(int attempt, RetryConfig settings) {
        String msg = String.format("Failed to connect to server after '%d' attempts. Giving up.", attempt);
        LOGGER.warn(msg);
        connectionCallback.onConnectionFailure(this, ConnectionError.MAX_ATTEMPTS_REACHED, msg);
    }

    // End: RetryEventListener Methods ---------------------------------------------------------------------------------

    // SBE MESSAGE CALLBACKS

    private void onLoginReply(SbeNettyClient client, LoginReply loginReply) {
        // The heartbeat interval comes from the server's reply. Snapshot and status handlers are
        // attached only here, after login. The retry handler is reset so that a later drop starts
        // a fresh retry sequence, and subscriptions are replayed last, once the handlers and
        // hasLoggedIn are in place.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Login accepted by server.");
        }
        HeartbeatService.getInstance().registerClient(client, loginReply.getHeartBeatInterval());
        client.attachMessageCallback(FxInstrumentSnapshot.class, this::onInstrumentSnapshot);
        client.attachMessageCallback(SubscriptionStatus.class, this::onSubscriptionStatus);
        hasLoggedIn.set(true);
        if (hadConnectedPreviously.getAndSet(true)) {
            connectionCallback.onReconnect(this);
        } else {
            connectionCallback.onConnect(this);
        }
        if (reconnectHandler != null) {
            reconnectHandler.reset();
        }
        replayExistingSubscriptions();
    }

    // Treats a server logout as a permission failure. Both flags are cleared before the teardown,
    // so the resulting onDisconnected fires no further callback. The teardown also disarms
    // reconnect and discards every subscription record.
    private void onLogout(SbeNettyClient sbeNettyClient, Logout logout) {
        LOGGER.info("Server requested logout. (Reason='{}')", logout.getReason());
        connectionCallback.onConnectionFailure(this, ConnectionError.PERMISSION_DENIED, logout.getReason());
        isConnected.set(false);
        hasLoggedIn.set(false);
        disconnectWithoutReconnecting();
    }

    // The SubscriptionId is derived from the snapshot itself. Snapshots for requests still pending
    // confirmation, or for instruments that were unsubscribed, find no callback and are dropped.
    private void onInstrumentSnapshot(SbeNettyClient client, FxInstrumentSnapshot snapshot) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Received instrument snapshot. (Details={})", snapshot);
        }
        SubscriptionId subscriptionId = SubscriptionId.identifySubscription(snapshot);
        MarketDataCallback callback = marketDataCallbacks.get(subscriptionId);
        if (callback != null) {
            // Both callback overloads are notified
            callback.onInstrumentSnapshot(this, snapshot);
            // The second overload receives an InstrumentSnapshot built from the FX snapshot.
            callback.onInstrumentSnapshot(this, new InstrumentSnapshot(snapshot));
        }
    }

    // The pending entry is removed up front, so a duplicate status for the same id takes the
    // unknown-subscription branch. SUBSCRIBED moves the entry into the confirmed maps,
    // UNSUBSCRIBED discards it silently, NOT_FOUND reports INVALID_INSTRUMENT_ID, and every other
    // code reports PERMISSION_DENIED.
    private void onSubscriptionStatus(SbeNettyClient client, SubscriptionStatus status) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Subscription status received. (Status='{}', Reason='{}')", status.getStatus(), status.getReason());
        }
        PendingSubscription pendingDetails = pendingSubscriptions.remove(status.getId());
        if (pendingDetails == null) {
            LOGGER.warn("Subscription status received for unknown subscription. (SubscriptionId='{}')", status.getId());
            return;
        }
        Subscription subscription = pendingDetails.getSubscription();
        SubscriptionId subscriptionId = SubscriptionId.identifySubscription(subscription);
        pendingSubscriptionsById.remove(subscriptionId);
        if (status.getStatus() == StatusCode.SUBSCRIBED) {
            subscriptions.put(subscriptionId, subscription);
            marketDataCallbacks.put(subscriptionId, pendingDetails.getCallback());
        } else if (status.getStatus() != StatusCode.UNSUBSCRIBED) {
            SubscriptionError code = status.getStatus() == StatusCode.NOT_FOUND
                    ? SubscriptionError.INVALID_INSTRUMENT_ID
                    : SubscriptionError.PERMISSION_DENIED;
            onSubscriptionFailure(pendingDetails, code, status.getReason());
        }
    }

    // Only FxSubscription entries produce a callback; for any other subscription type this method
    // does nothing.
    private void onSubscriptionFailure(PendingSubscription pendingDetails, SubscriptionError error, String reason) {
        Subscription subscription = pendingDetails.getSubscription();
        if (subscription instanceof FxSubscription) {
            FxSubscription fxSubscription = (FxSubscription) subscription;
            String instrumentId = fxSubscription.getInstrumentId();
            MarketDataCallback callback = pendingDetails.getCallback();
            String msg = String.format("Failed to subscribe for instrument '%s' (Reason='%s')", instrumentId, reason);
            // Both callback overloads are notified
            callback.onSubscriptionFailure(this, getSubscriptionDetails(subscription), error, msg);
            callback.onSubscriptionFailure(this, error, msg);
        }
    }

    // After login an unrecognised message is only logged. Before login it ends the connection: the
    // failure is reported, isConnected is cleared so onDisconnected stays silent, and reconnect is
    // armed.
    private void onUnhandledMessageReceived(SbeNettyClient sbeNettyClient, GenericMessage message) {
        if (hasLoggedIn.get()) {
            LOGGER.warn("Unexpected message received. (Message='{}')", message);
        } else {
            LOGGER.warn("Message received before login in. Disconnecting. (Message={})", message);
            connectionCallback.onConnectionFailure(this, ConnectionError.INVALID_CONNECTION, "Unexpected message received before login");
            isConnected.set(false);
            disconnectAndReconnect();
        }
    }

    // SBE MESSAGE CALLBACKS END

    // PUBLIC INTERFACE IMPLEMENTATION

    @Override
    public void subscribeFx(String symbol, @NonNull MarketDataCallback callback) {
        // Throws unless the client is both connected and logged in. Example: subscribing to the
        // same symbol twice before any status arrives sends one message; the second call only
        // swaps the callback on the shared pending entry, which the later SUBSCRIBED status then
        // registers.
        checkAndThrowIfNotConnected();
        checkAndThrowIfNotLoggedIn();
        FxSubscription subscription = FxSubscription.builder()
                .instrumentId(symbol)
                .action(SubscriptionAction.SUBSCRIBE)
                .build();
        SubscriptionId subscriptionId = SubscriptionId.identifySubscription(subscription);
        // The lambda returns the new callback, which is marked @NonNull, so a non-null result
        // means the subscription was already confirmed; in that case no message is sent.
        if (marketDataCallbacks.computeIfPresent(subscriptionId, (k, v) -> callback) != null) {
            // Subscription already confirmed, updating market data callback for future snapshots
            return;
        }
        if (pendingSubscriptionsById.computeIfPresent(subscriptionId, (k, v) -> {
            v.setCallback(callback);
            return v;
        }) != null) {
            // Subscription already pending, updating market data callback for future snapshots
            return;
        }
        PendingSubscription pendingDetails = pendingSubscriptionsById.get(subscriptionId);
        if (pendingDetails != null) {  // This shouldn't really happen, but just in case
            pendingDetails.setCallback(callback);
            return;
        }
        PendingSubscription pendingSubscription = PendingSubscription.builder()
                .subscription(subscription)
                .callback(callback)
                .build();
        // Both maps are filled before sending, so a status reply that arrives quickly still finds
        // its entry.
        pendingSubscriptions.put(subscription.getId(), pendingSubscription);
        pendingSubscriptionsById.put(subscriptionId, pendingSubscription);
        send(subscription);
    }

    @Override
    public void unsubscribeFx(String symbol) {
        // Nothing checks that the symbol was subscribed; an unsubscribe message is sent
        // regardless.
        checkAndThrowIfNotConnected();
        checkAndThrowIfNotLoggedIn();
        FxSubscription subscription = FxSubscription.builder()
                .instrumentId(symbol)
                .action(SubscriptionAction.UNSUBSCRIBE)
                .build();
        SubscriptionId subscriptionId = SubscriptionId.identifySubscription(subscription);
        // Local records go first, a pending subscribe's too, so its later status re-registers
        // nothing. Snapshots that arrive before the server acts on the unsubscribe find no
        // callback and are dropped.
        marketDataCallbacks.remove(subscriptionId);
        subscriptions.remove(subscriptionId);
        PendingSubscription pending = pendingSubscriptionsById.remove(subscriptionId);
        if (pending != null) {
            // With the id-keyed entry gone as well, a later status for the cancelled subscribe
            // takes the unknown-subscription warning branch.
            pendingSubscriptions.remove(pending.getSubscription().getId());
        }
        send(subscription);
    }

    /**
     * @deprecated please use {@link #connect(String, int, String, String, SubscriberConfig, ConnectionCallback)} instead.
     */
    @Override
    @Deprecated(since = "1.2.0", forRemoval = true)
    public synchronized void connect(@NonNull String host, int port, @NonNull String username,
                                     @NonNull String password, @Nullable SslConfig sslConfig,
                                     @NonNull ConnectionCallback callback) {
        // Every call throws, whatever the arguments.
        throw new UnsupportedOperationException("This method is deprecated. Please use the new connect method.");
    }

    // Public entry for a fresh session. It refuses while the current client is connected, wipes
    // all subscription records, resets hadConnectedPreviously so the next login reports onConnect,
    // and resets the retry handler. The retry path skips all of these steps.
    @Override
    public synchronized void connect(@NonNull String host, int port, @NonNull String username,
                                     @NonNull String password, @Nullable SubscriberConfig config,
                                     @NonNull ConnectionCallback callback) {
        if (clientRef.get() != null && clientRef.get().isConnected()) {
            throw new MarketDataSubscriberException("Client is already connected",
                    MarketDataSubscriberException.Reason.AlreadyConnected);
        }
        clearExistingSubscriptionRecords();
        hadConnectedPreviously.set(false);
        if (reconnectHandler != null) {
            reconnectHandler.reset();
        }
        _connect(host, port, username, password, config, callback);
    }

    // Synchronized like connect, so a retry attempt and a caller's connect cannot interleave. A
    // new client is built only when no connected client exists, and it receives the pre-login
    // handlers before it replaces the old client. Failures are then mapped: invalid config or
    // IllegalArgumentException becomes InvalidConfiguration, invalid state becomes
    // AlreadyConnected, and any other client error schedules a retry and becomes FailedToConnect.
    private synchronized void _connect(@NonNull String host, int port, @NonNull String username, @NonNull String password, @Nullable SubscriberConfig config, @NonNull ConnectionCallback callback) {
        if (clientRef.get() != null && clientRef.get().isConnected()) {
            if (clientRef.get().isConnected()) {
                throw new MarketDataSubscriberException("Client is already connected",
                        MarketDataSubscriberException.Reason.AlreadyConnected);
            }
        } else {
            // Stored before the client is built, so both setupReconnectHandler and later retries
            // see the latest arguments.
            connDetails = ConnectionDetails.builder()
                    .host(host)
                    .port(port)
                    .username(username)
                    .password(password)
                    .config(config)
                    .build();
            // A null config means SSL is disabled and no retry handler is created.
            SslConfig sslConfig = (config != null) ? config.getSslConfig() : null;
            SslSettings sslSettings = sslConfigToSslSettings(sslConfig);
            ClientSettings clientSettings = ClientSettings.builder()
                    .sbeNettyDictionary(new SbeNettyDictionary())
                    .sslSettings(sslSettings)
                    .build();
            SbeConnectableClient client = SbeConnectableClient.create(host, port, clientSettings, this);
            client.attachMessageCallback(LoginReply.class, this::onLoginReply);
            client.attachMessageCallback(Logout.class, this::onLogout);
            client.attachMessageCallback(GenericMessage.class, this::onUnhandledMessageReceived);
            // A previous client that is not connected is disconnected as it is replaced.
            clientRef.getAndUpdate(sbeConnectableClient -> {
                if (sbeConnectableClient != null) {
                    sbeConnectableClient.disconnect();
                }
                return client;
            });
        }
        connectionCallback = callback;
        // Arms reconnect so that a drop during this attempt also schedules a retry.
        shouldReconnectOnDisconnect.set(true);
        try {
            setupReconnectHandler();
            clientRef.get().connect();
        } catch (SbeNettyClientInvalidConfigException | IllegalArgumentException ex) {
            throw new MarketDataSubscriberException("Invalid configuration",
                    MarketDataSubscriberException.Reason.InvalidConfiguration);
        } catch (ClientInvalidStateException ex) {
            throw new MarketDataSubscriberException("Client is already connected",
                    MarketDataSubscriberException.Reason.AlreadyConnected);
        } catch (SbeNettyClientException ex) {
            // The retry is scheduled before the exception is thrown, so the caller sees the
            // failure while retries, if enabled, continue in the background.
            scheduleNextReconnectAttempt();
            throw new MarketDataSubscriberException(ex.getMessage(), ex,
                    MarketDataSubscriberException.Reason.FailedToConnect);
        }
    }

    // The Logout, with reason code -1, is sent only by a logged-in session and goes straight to
    // the client instead of through send. The teardown then disarms reconnect and discards every
    // subscription record.
    @Override
    public void disconnect() {
        if (clientRef.get() != null && hasLoggedIn.get()) {
            clientRef.get().send(Logout.builder()
                    .reasonCode(-1)
                    .reason("Logout requested")
                    .build());
        }
        disconnectWithoutReconnecting();
    }

    // End: PUBLIC INTERFACE IMPLEMENTATION

    // PRIVATE/INTERNAL METHODS

    private void clearExistingSubscriptionRecords() {
        // Clears all four maps together, so pending and confirmed records never go out of step.
        pendingSubscriptions.clear();
        pendingSubscriptionsById.clear();
        subscriptions.clear();
        marketDataCallbacks.clear();
    }

    // Throws NotConnected when there is no client or its transport is down.
    private void checkAndThrowIfNotConnected() {
        if (clientRef.get() == null || !clientRef.get().isConnected()) {
            throw new MarketDataSubscriberException("Client not connected",
                    MarketDataSubscriberException.Reason.NotConnected);
        }
    }

    // Throws NotLoggedIn until a LoginReply has been handled.
    private void checkAndThrowIfNotLoggedIn() {
        if (!hasLoggedIn.get()) {
            throw new MarketDataSubscriberException("Client not logged in",
                    MarketDataSubscriberException.Reason.NotLoggedIn);
        }
    }

    // Assumes a current client. Each outbound message is reported to the heartbeat service as
    // activity.
    private void send(GenericMessage msg) {
        clientRef.get().send(msg);
        HeartbeatService.getInstance().updateLastActivityTime(clientRef.get());
    }

    // Collects the confirmed subscriptions with their callbacks plus the still-pending entries,
    // clears every map, and re-subscribes each one. The clearing is required: otherwise
    // subscribeFx would find the old callback and return without sending. Example: two confirmed
    // and one pending entry log Count=3, send three subscribe messages, and leave all three
    // pending until new statuses arrive.
    private void replayExistingSubscriptions() {
        ArrayList<PendingSubscription> existingSubscriptions = new ArrayList<>();
        for (Subscription subscription : subscriptions.values()) {
            SubscriptionId subscriptionId = SubscriptionId.identifySubscription(subscription);
            MarketDataCallback callback = marketDataCallbacks.get(subscriptionId);
            if (callback == null) {
                LOGGER.warn("No callback found for subscription, while attempting to replay subscriptions. " +
                        "(SubscriptionId='{}')", subscriptionId);
                continue;
            }
            PendingSubscription pendingDetails = PendingSubscription.builder()
                    .subscription(subscription)
                    .callback(callback)
                    .build();
            existingSubscriptions.add(pendingDetails);
        }
        existingSubscriptions.addAll(pendingSubscriptions.values());
        if (!existingSubscriptions.isEmpty()) {
            LOGGER.info("Replaying existing subscriptions (Count={}).", existingSubscriptions.size());
        }
        clearExistingSubscriptionRecords();
        // A send failure on one entry is logged, and the remaining entries are still replayed.
        for (PendingSubscription subscription : existingSubscriptions) {
            try {
                replayExistingSubscription(subscription);
            } catch (SbeNettyClientException ex) {
                LOGGER.error("Failed to replay subscription. (Reason='{}')", ex.getMessage());
            }
        }
    }

    // Re-subscribes an FX entry through subscribeFx, keeping the callback the caller last
    // supplied.
    private void replayExistingSubscription(PendingSubscription pendingDetails) {
        Subscription subscription = pendingDetails.getSubscription();
        if (subscription instanceof FxSubscription) {
            FxSubscription fxSubscription = (FxSubscription) subscription;
            MarketDataCallback callback = pendingDetails.getCallback();
            subscribeFx(fxSubscription.getInstrumentId(), callback);
        } else if (subscription instanceof EquitySubscription) {
            // TODO: implement
        }
    }

    // Creates the retry handler at most once, and only when a config exists; it requires
    // connDetails to be set, which _connect does first.
    private void setupReconnectHandler() {
        if (reconnectHandler != null) return;
        if (connDetails.getConfig() == null) return;

        reconnectHandler = reconnectHandlerFactory.createNew(
                connDetails.getConfig().getRetryConfig(), this
        );
    }

    // Only requests an attempt when a handler exists and the retry config is enabled; the attempt
    // itself arrives later through onRetryAttempt.
    private void scheduleNextReconnectAttempt() {
        if (reconnectHandler == null) return;
        // Shouldn't occur, but just in case
        if (connDetails.getConfig() == null) return;
        RetryConfig retryConfig = connDetails.getConfig().getRetryConfig();
        if (!retryConfig.getIsEnabled()) return;
        reconnectHandler.scheduleRetry();
    }

    // Arming the flag before disconnecting makes onDisconnected schedule a retry. Subscription
    // records are kept, so the next login replays them.
    private void disconnectAndReconnect() {
        shouldReconnectOnDisconnect.set(true);
        clientRef.get().disconnect();
    }

    // Disarms reconnect before disconnecting, so the resulting onDisconnected schedules nothing.
    // The client reference is swapped to null at the same moment the old client is disconnected.
    private void disconnectWithoutReconnecting() {
        shouldReconnectOnDisconnect.set(false);
        clearExistingSubscriptionRecords();
        if (reconnectHandler != null) {
            reconnectHandler.reset();
        }
        clientRef.getAndUpdate(client -> {
            if (client != null) {
                client.disconnect();
            }
            return null;
        });
    }

    // A non-null config enables SSL with its key store and trust store paths and passwords; null
    // yields SslSettings.DISABLED.
    private static SslSettings sslConfigToSslSettings(SslConfig sslConfig) {
        if (sslConfig != null) {
            return SslSettings.builder()
                    .isEnabled(true)
                    .keyStorePassword(sslConfig.getKeyStorePassword())
                    .keyStorePath(sslConfig.getKeyStoreFilePath())
                    .trustStorePassword(sslConfig.getTrustStorePassword())
                    .trustStorePath(sslConfig.getTrustStoreFilePath())
                    .build();
        }
        return SslSettings.DISABLED;
    }

    // Converts a subscription message into public details: the instrument id for FX, the
    // instrument id and currency for equity, and an IllegalArgumentException for any other type.
    private static SubscriptionDetails getSubscriptionDetails(Subscription subscription) {
        if (subscription instanceof FxSubscription) {
            FxSubscription fxSubscription = (FxSubscription) subscription;
            return new FxSubscriptionDetails(fxSubscription.getInstrumentId());
        } else if (subscription instanceof EquitySubscription) {
            EquitySubscription equitySubscription = (EquitySubscription) subscription;
            return new EquitySubscriptionDetails(equitySubscription.getInstrumentId(), equitySubscription.getCurrency());
        }
        throw new IllegalArgumentException(String.format("Unknown subscription type provided (%s)", subscription));
    }

    // End: PRIVATE/INTERNAL METHODS
}
