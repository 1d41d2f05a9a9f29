/*
 * Tests the TRC subscriber against a stub server on a free local port. The cases are login,
 * subscribing and unsubscribing, snapshots on both overloads, logout on disconnect, denied logins,
 * reconnecting with the subscription sent again, running out of retries, TLS with a certificate
 * made for the test, heartbeats, and the exceptions thrown on misuse. RecordingStub writes what
 * the server receives into its own queue. It can also be told how to answer a login or to force a
 * subscription status, so each test can check both sides of the exchange. A stub is started before
 * each test, and both stub and subscriber are stopped after it.
 */
package com.welvilix.trc.marketdata.client.trc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvilix.trc.marketdata.client.RecordingCallback;
import com.welvilix.trc.marketdata.client.common.config.RetryConfig;
import com.welvilix.trc.marketdata.client.common.config.SslConfig;
import com.welvilix.trc.marketdata.client.common.config.SubscriberConfig;
import com.welvilix.trc.marketdata.client.exception.MarketDataSubscriberException;
import com.welvilix.trc.marketdata.client.exception.MarketDataSubscriberException.Reason;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClient;
import com.welvilix.trc.marketdata.sbe.common.security.SslSettings;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.StatusCode;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxSubscription;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Heartbeat;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Login;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Logout;
import com.welvilix.trc.marketdata.sbe.messaging.messages.SubscriptionStatus;
import com.welvilix.trc.marketdata.stubs.StubTrcServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrcMarketDataSubscriberTest {
    /**
     * One subscriber per test; stop() disconnects it whether or not the test did.
     */
    private final TrcMarketDataSubscriberWrapper subscriber = new TrcMarketDataSubscriberWrapper();
    private final RecordingCallback callback = new RecordingCallback();
    private int port;
    /**
     * Set in startStub; tests that restart the server replace the stub but keep the port, so the
     * subscriber can reach it again.
     */
    private RecordingStub stub;

    /** The stub, recording what it receives; it can also stay silent, misbehave or refuse. */
    private static class RecordingStub extends StubTrcServer {
        /**
         * Server-side events as text: "login", "heartbeat", "logout", or the action and instrument
         * of each subscription request.
         */
        final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        /**
         * "reply" answers logins normally, "heartbeat" sends a heartbeat in place of the login
         * reply, and any other value, such as "silent", sends nothing.
         */
        volatile String loginMode = "reply";
        /**
         * When set, every subscription request gets this status with an empty reason instead of
         * the stub's own answer.
         */
        volatile StatusCode forcedStatus;

        RecordingStub(int port, SslSettings sslSettings) {
            // The stub accepts the user "user" with password "password"; the login test with
            // "wrong" depends on that.
            super(port, "user", "password", 1, sslSettings);
        }

        @Override
        protected void onLogin(SbeNettyClient client, Login login) {
            received.add("login");
            if (loginMode.equals("heartbeat")) {
                // A heartbeat where the login reply belongs; the client reports
                // INVALID_CONNECTION.
                client.send(Heartbeat.builder().build());
            } else if (loginMode.equals("reply")) {
                super.onLogin(client, login);
                // Heartbeats are recorded only after a normal login reply.
                client.attachMessageCallback(Heartbeat.class, (sender, heartbeat) -> received.add("heartbeat"));
            }
        }

        @Override
        protected void onFxSubscription(SbeNettyClient client, FxSubscription subscription) {
            // Recorded before answering, so requests show even when a status is forced; actions
            // appear as SUBSCRIBE or UNSUBSCRIBE.
            received.add(subscription.getAction() + " " + subscription.getInstrumentId());
            if (forcedStatus != null) {
                // Sends back the request's id so the client can match the status to its
                // subscription.
                client.send(SubscriptionStatus.builder().id(subscription.getId()).status(forcedStatus).reason("").build());
            } else {
                super.onFxSubscription(client, subscription);
            }
        }

        @Override
        protected void onLogout(SbeNettyClient client, Logout logout) {
            received.add("logout");
            // Still passed on, so the stub's normal logout handling runs.
            super.onLogout(client, logout);
        }

        boolean await(String event) throws InterruptedException {
            // The same wait, dropping events until the match, over the server-side events.
            return RecordingCallback.await(received, event);
        }
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port; the socket closes on return, so the number can be
        // used again.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeEach
    void startStub() throws IOException {
        port = freePort();
        // Plain TCP; the TLS test swaps in its own stub.
        stub = new RecordingStub(port, SslSettings.DISABLED);
        stub.start();
    }

    @AfterEach
    void stop() throws InterruptedException {
        // Disconnects before the stub stops, so a client that is still connected can log out
        // first.
        subscriber.disconnect();
        stub.stop();
    }

    private void connect(RetryConfig retryConfig) throws InterruptedException {
        subscriber.connect("localhost", port, "user", "password",
                SubscriberConfig.builder().retryConfig(retryConfig).build(), callback);
        assertTrue(callback.await("connect"));
    }

    @Test
    void subscriptionBringsSnapshotsOnBothOverloadsAndUnknownInstrumentFails() throws Exception {
        // DISABLED: no reconnect attempts when the connection is lost.
        connect(RetryConfig.DISABLED);
        subscriber.subscribeFx("EURUSD", callback);
        assertTrue(callback.await("fx EURUSD"));
        assertTrue(callback.await("snapshot EURUSD"));
        // The FX overload carried the requested id.
        assertEquals("EURUSD", callback.lastSnapshot.getInstrumentId());

        subscriber.subscribeFx("XXXYYY", callback);
        // The failure reaches both overloads, as the next line also checks.
        assertTrue(callback.await("failure XXXYYY INVALID_INSTRUMENT_ID"));
        assertTrue(callback.await("failure INVALID_INSTRUMENT_ID"));

        // A second subscribe only swaps the callback: nothing more is sent.
        RecordingCallback swapped = new RecordingCallback();
        subscriber.subscribeFx("EURUSD", swapped);
        assertTrue(swapped.await("fx EURUSD"));
        // The first callback gets no more EURUSD; it all goes to swapped now.
        assertTrue(callback.quietFor("fx EURUSD", 1500));
        // Waiting for the XXXYYY request drains the stub's queue past the first EURUSD request, so
        // the next line checks only later ones.
        assertTrue(stub.await("SUBSCRIBE XXXYYY"));
        assertFalse(stub.received.contains("SUBSCRIBE EURUSD"));
    }

    @Test
    void unsubscribeStopsTheSnapshots() throws Exception {
        connect(RetryConfig.DISABLED);
        subscriber.subscribeFx("GBPUSD", callback);
        assertTrue(callback.await("fx GBPUSD"));
        subscriber.unsubscribeFx("GBPUSD");
        // The request reaches the server as UNSUBSCRIBE.
        assertTrue(stub.await("UNSUBSCRIBE GBPUSD"));
        // The queue is cleared first, so snapshots sent before the server acted on the request do
        // not count.
        assertTrue(callback.quietFor("fx GBPUSD", 2000));
    }

    @Test
    void disconnectLogsOutAndReportsOnDisconnect() throws Exception {
        connect(RetryConfig.DISABLED);
        subscriber.disconnect();
        // Disconnect sends a Logout to the server.
        assertTrue(stub.await("logout"));
        // Reported as DISCONNECTED here, while the generated subscriber reports NONE.
        assertTrue(callback.await("disconnect DISCONNECTED"));
    }

    @Test
    void wrongPasswordIsDeniedWithoutRetry() throws Exception {
        // Retry is on with 100 ms between attempts, so a retried login would show within the
        // second the test waits.
        subscriber.connect("localhost", port, "user", "wrong", SubscriberConfig.builder()
                .retryConfig(RetryConfig.builder().isEnabled(true).retryIntervalMs(100).build()).build(), callback);
        // A refused login ends the attempt as PERMISSION_DENIED.
        assertTrue(callback.await("connection failure PERMISSION_DENIED"));
        // Takes the one login from the queue, so the check below sees only later ones.
        assertTrue(stub.await("login"));
        Thread.sleep(1000);
        // No second login within 1 s, though retries 100 ms apart would fit several.
        assertFalse(stub.received.contains("login"));
    }

    @Test
    void serverRestartReconnectsAndReplaysTheSubscription() throws Exception {
        // 50 attempts 200 ms apart give the client about 10 s to find the restarted server.
        connect(RetryConfig.builder().isEnabled(true).maxAttempts(50).retryIntervalMs(200).build());
        subscriber.subscribeFx("EURUSD", callback);
        assertTrue(callback.await("fx EURUSD"));

        // The session ends from the server side.
        stub.stop();
        assertTrue(callback.await("disconnect DISCONNECTED"));
        // A new stub on the same port, with an empty received queue.
        stub = new RecordingStub(port, SslSettings.DISABLED);
        stub.start();
        // A restored session is reported through onReconnect.
        assertTrue(callback.await("reconnect"));
        assertTrue(callback.await("fx EURUSD"));
        // The client sent the EURUSD subscription again by itself, and the new stub recorded it.
        assertTrue(stub.await("SUBSCRIBE EURUSD"));
    }

    @Test
    void serverGoneForGoodReachesMaxAttempts() throws Exception {
        // Two attempts 100 ms apart, to a server that never comes back.
        connect(RetryConfig.builder().isEnabled(true).maxAttempts(2).retryIntervalMs(100).build());
        stub.stop();
        assertTrue(callback.await("disconnect DISCONNECTED"));
        // Once the attempts run out, the failure comes as MAX_ATTEMPTS_REACHED.
        assertTrue(callback.await("connection failure MAX_ATTEMPTS_REACHED"));
    }

    @Test
    void sslConfigConnectsOverTls(@TempDir Path dir) throws Exception {
        String keyStore = dir.resolve("server.jks").toString();
        String certificate = dir.resolve("server.cer").toString();
        String trustStore = dir.resolve("trust.jks").toString();
        // A self-signed RSA key pair for CN=localhost, valid for two days, in a JKS key store for
        // the stub.
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "JKS", "-keystore", keyStore, "-storepass", "changeit", "-keypass", "changeit");
        // Exports the certificate so the client can trust it.
        keytool("-exportcert", "-alias", "stub", "-keystore", keyStore, "-storepass", "changeit", "-file", certificate);
        // A trust store holding only that certificate; -noprompt skips keytool's confirmation.
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", certificate,
                "-storetype", "JKS", "-keystore", trustStore, "-storepass", "changeit");
        // The plain stub from startStub gives way to one that serves TLS on the same port.
        stub.stop();
        stub = new RecordingStub(port, SslSettings.builder().isEnabled(true)
                .keyStorePath(keyStore).keyStorePassword("changeit").build());
        stub.start();

        // The client needs only a trust store; no key store is given.
        SslConfig trusted = SslConfig.builder().trustStoreFilePath(trustStore).trustStorePassword("changeit").build();
        subscriber.connect("localhost", port, "user", "password", trusted, callback);
        assertTrue(callback.await("connect"));
        subscriber.subscribeFx("USDJPY", callback);
        assertTrue(callback.await("fx USDJPY"));
        subscriber.disconnect();

        // The certificate names localhost, not the address, so the handshake fails.
        RecordingCallback refused = new RecordingCallback();
        subscriber.connect("127.0.0.1", port, "user", "password", trusted, refused);
        // Only the first event's prefix is checked, within 10 s; a null from a timed-out poll
        // fails the test as well.
        assertTrue(refused.events.poll(10, TimeUnit.SECONDS).startsWith("connection failure"));
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        // Runs the keytool of the running JVM, found through java.home.
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all the merged output keeps the process from blocking on a full pipe before it
        // exits.
        process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        // Exit code 0 means keytool succeeded.
        assertEquals(0, process.waitFor());
    }

    @Test
    void quietClientSendsHeartbeats() throws Exception {
        connect(RetryConfig.DISABLED);
        // With nothing else to send, the client must send a heartbeat after a normal login.
        assertTrue(stub.await("heartbeat"));
    }

    @Test
    void errorPaths() throws Exception {
        // Subscribing before any connect throws NotConnected, where the generated subscriber
        // reports DISCONNECTED on the callbacks.
        assertEquals(Reason.NotConnected, assertThrows(MarketDataSubscriberException.class,
                () -> subscriber.subscribeFx("EURUSD", callback)).getReason());
        // A port just released with nothing listening on it, so connect fails.
        int deadPort = freePort();
        // connect throws, with host and port in the message, for example "Failed to connect to
        // localhost:54321".
        assertEquals("Failed to connect to localhost:" + deadPort, assertThrows(MarketDataSubscriberException.class,
                () -> subscriber.connect("localhost", deadPort, "user", "password", (SslConfig) null, callback)).getMessage());
        // A trust store path that does not exist is rejected as InvalidConfiguration.
        SslConfig missingStore = SslConfig.builder().trustStoreFilePath("/no/such/trust.jks").trustStorePassword("x").build();
        assertEquals(Reason.InvalidConfiguration, assertThrows(MarketDataSubscriberException.class,
                () -> subscriber.connect("localhost", port, "user", "password", missingStore, callback)).getReason());

        // The stub ignores the login, so the client is connected but not logged in.
        stub.loginMode = "silent";
        subscriber.connect("localhost", port, "user", "password", (SslConfig) null, callback);
        // Makes sure the login has arrived before the calls below run.
        assertTrue(stub.await("login"));
        // Subscribing and unsubscribing both throw NotLoggedIn in this state.
        assertEquals(Reason.NotLoggedIn, assertThrows(MarketDataSubscriberException.class,
                () -> subscriber.subscribeFx("EURUSD", callback)).getReason());
        assertEquals(Reason.NotLoggedIn, assertThrows(MarketDataSubscriberException.class,
                () -> subscriber.unsubscribeFx("EURUSD")).getReason());
        // A second connect while connected throws AlreadyConnected, even without a login.
        assertEquals(Reason.AlreadyConnected, assertThrows(MarketDataSubscriberException.class,
                () -> subscriber.connect("localhost", port, "user", "password", (SslConfig) null, callback)).getReason());
        // Disconnecting lets the next connect be accepted.
        subscriber.disconnect();

        // A heartbeat in place of the login reply gives INVALID_CONNECTION on the callback.
        stub.loginMode = "heartbeat";
        subscriber.connect("localhost", port, "user", "password", (SslConfig) null, callback);
        assertTrue(callback.await("connection failure INVALID_CONNECTION"));
    }

    @Test
    void notAuthorizedStatusGivesPermissionDenied() throws Exception {
        connect(RetryConfig.DISABLED);
        // Set after connecting, so the login is answered normally and only the subscription gets
        // NOT_AUTHORIZED.
        stub.forcedStatus = StatusCode.NOT_AUTHORIZED;
        subscriber.subscribeFx("EURUSD", callback);
        // NOT_AUTHORIZED reaches both failure overloads as PERMISSION_DENIED.
        assertTrue(callback.await("failure EURUSD PERMISSION_DENIED"));
        assertTrue(callback.await("failure PERMISSION_DENIED"));
    }
}
