/*
 * Starts a real SbeNettyServer on a free local port before each test and stops it after each. It
 * then drives the server in two ways. First, the project's SbeConnectableClient logs in, gets a
 * LoginReply and disconnects. Second, a raw socket sends hand-built frames that the server must
 * answer by closing the connection. Server callbacks run on server threads and push strings into a
 * shared blocking queue, so the test thread can wait for them with a timeout.
 */
package com.welvilix.trc.marketdata.sbe.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvilix.trc.marketdata.sbe.common.SbeNettyClient;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClientCallback;
import com.welvilix.trc.marketdata.sbe.common.client.ClientSettings;
import com.welvilix.trc.marketdata.sbe.common.client.SbeConnectableClient;
import com.welvilix.trc.marketdata.sbe.common.enums.LogLevel;
import com.welvilix.trc.marketdata.sbe.decoders.ChecksumDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.common.SbeNettyDictionary;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Login;
import com.welvilix.trc.marketdata.sbe.messaging.messages.LoginReply;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.agrona.concurrent.UnsafeBuffer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SbeNettyServerTest {
    /**
     * Written by server threads and read by the test thread; poll with a timeout waits up to five
     * seconds instead of sleeping.
     */
    private final LinkedBlockingQueue<Object> serverEvents = new LinkedBlockingQueue<>();
    private SbeNettyServer server;
    private int port;

    @BeforeEach
    void startServer() throws IOException {
        // Binding port 0 lets the operating system pick a free port; the socket is closed again so
        // the server can bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new SbeNettyServer(port, new SbeNettyClientCallback() {
            @Override
            public void onConnected(SbeNettyClient client) {
                // Each accepted connection gets its own Login handler. It records the user name
                // together with the name of the thread that handled it, and answers with heartbeat
                // interval 7.
                client.attachMessageCallback(Login.class, (sender, login) -> {
                    serverEvents.add(login.getUsername() + " on " + Thread.currentThread().getName());
                    sender.send(LoginReply.builder().heartBeatInterval(7).build());
                });
            }

            @Override
            public void onDisconnected(SbeNettyClient client) {
                serverEvents.add("disconnected");
            }
        });
        // The first test expects the Login handler to run on a thread whose name starts with
        // "pool-". That is the prefix the JDK's default executor thread factory gives.
        server.start(ServerSettings.builder().sbeNettyDictionary(new SbeNettyDictionary())
                .logLevel(LogLevel.DISABLED).processingThreadCount(1).build());
    }

    @AfterEach
    void stopServer() throws InterruptedException {
        server.stop();
    }

    @Test
    void clientAndServerExchangeMessagesBothWays() throws InterruptedException {
        LinkedBlockingQueue<LoginReply> replies = new LinkedBlockingQueue<>();
        SbeConnectableClient client = SbeConnectableClient.create("localhost", port,
                ClientSettings.builder().sbeNettyDictionary(new SbeNettyDictionary()).build(),
                new SbeNettyClientCallback() {
                    @Override
                    public void onConnected(SbeNettyClient connected) {
                        // The client sends Login as soon as it is connected, so the exchange
                        // starts without any send from the test thread.
                        connected.send(Login.builder().username("user").password("pw").build());
                    }

                    @Override
                    public void onDisconnected(SbeNettyClient disconnected) {
                    }
                });
        // Attached before connect, so the callback is in place before any LoginReply can arrive.
        client.attachMessageCallback(LoginReply.class, (sender, reply) -> replies.add(reply));
        client.connect();

        Object login = serverEvents.poll(5, TimeUnit.SECONDS);
        // Passing the polled value as the failure message shows what did arrive; a timeout gives
        // null, which prints as "null".
        assertTrue(String.valueOf(login).startsWith("user on pool-"), String.valueOf(login));
        assertEquals(7, replies.poll(5, TimeUnit.SECONDS).getHeartBeatInterval());
        client.disconnect();
        // A disconnect made on the client side must reach the server's onDisconnected callback.
        assertEquals("disconnected", serverEvents.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void badChecksumOrUnknownTemplateClosesTheConnection() throws IOException {
        // A header-only frame, all zeros except template id 99, which the dictionary has no
        // decoder for. Its checksum is correct, so only the unknown template can cause the close.
        byte[] unknownTemplate = new byte[MessageHeaderEncoder.ENCODED_LENGTH];
        new MessageHeaderEncoder().wrap(new UnsafeBuffer(unknownTemplate), 0).templateId(99);
        assertClosedAfter(unknownTemplate, ChecksumDecoder.calculateChecksum(unknownTemplate));

        // An all-zero frame of header plus 24 bytes, sent with a checksum that is off by one, so
        // here the checksum alone is at fault.
        byte[] heartbeat = new byte[MessageHeaderEncoder.ENCODED_LENGTH + 24];
        assertClosedAfter(heartbeat, ChecksumDecoder.calculateChecksum(heartbeat) + 1);
    }

    /**
     * Frames the payload the way these tests send it. DataOutputStream writes a big-endian 4-byte
     * length that counts the 8-byte checksum plus the payload, then the checksum as a long, then
     * the payload. For example, a 32-byte payload gets the length field 40.
     */
    private void assertClosedAfter(byte[] payload, long checksum) throws IOException {
        try (Socket socket = new Socket("localhost", port)) {
            // A SocketTimeoutException is not a SocketException, so if the server keeps the
            // connection open, the read fails after 5 s and the test fails with it.
            socket.setSoTimeout(5000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(8 + payload.length);
            out.writeLong(checksum);
            out.write(payload);
            out.flush();
            InputStream in = socket.getInputStream();
            int read;
            // A close can show up as end of stream (-1) or, if the peer reset the connection, as a
            // SocketException; both count as closed.
            try {
                read = in.read();
            } catch (java.net.SocketException reset) {
                read = -1;
            }
            assertEquals(-1, read);
        }
    }
}
