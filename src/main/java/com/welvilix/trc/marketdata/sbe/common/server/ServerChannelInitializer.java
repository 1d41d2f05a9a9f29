package com.welvilix.trc.marketdata.sbe.common.server;

import com.welvilix.trc.marketdata.sbe.common.CommonChannelInitializer;
import com.welvilix.trc.marketdata.sbe.common.ExecutorGroup;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClientCallback;
import com.welvilix.trc.marketdata.sbe.common.security.SecurityUtils;

import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManagerFactory;

import org.agrona.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The initializer used for all pipelines from the server to clients. The sequence of channel
 * initialization is as follows:
 *
 * 1. Initialize SSL (if enabled) and add it to the pipeline 2. Call {@link CommonChannelInitializer},
 * which will add the standard handlers 3. Add {@link ServerClientCallbackHandler}, which processes
 * incoming messages and executes server callback methods
 */
public class ServerChannelInitializer extends CommonChannelInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerChannelInitializer.class);

    private final ServerSettings settings;
    private final SbeNettyClientCallback callback;
    private final SslContext sslContext;
    private final ExecutorGroup processorExecutorGroup;

    public ServerChannelInitializer(
            ServerSettings settings,
            ExecutorGroup processorExecutorGroup,
            SbeNettyClientCallback callback) {
        super(settings);
        this.settings = settings;
        this.callback = callback;
        // Built once and shared by every accepted channel, so store loading errors surface when
        // the initializer is constructed, during start.
        this.sslContext = createSslContext();
        this.processorExecutorGroup = processorExecutorGroup;
    }

    @Override
    protected void initChannelPipeline(SocketChannel channel, ChannelPipeline pipeline) {
        if (settings.getSslSettings().getIsEnabled()) {
            // Added first so TLS is decoded before any handler from the common initializer sees
            // the bytes.
            pipeline.addFirst(getSslHandler(channel));
        }

        // The common channel initializer sets up the handlers shared by clients and servers.
        super.initChannelPipeline(channel, pipeline);

        // To support SBE-specific messages and state, add a handler which triggers callbacks for
        // user-specific logic implemented by callback consumers.
        pipeline.addLast(new ServerClientCallbackHandler(processorExecutorGroup, callback));
    }

    /** Create the SSL context for a secure connection, or {@code null} if SSL is disabled. */
    private SslContext createSslContext() {
        // There is no need to create a new SSL context if it is disabled
        if (!settings.getSslSettings().getIsEnabled()) {
            return null;
        }

        LOGGER.debug("Server channel initialized with SSL. {}", settings.getSslSettings());

        try {
            KeyManagerFactory keyManager = SecurityUtils.loadKeyStore(settings.getSslSettings());
            SslContextBuilder builder = SslContextBuilder.forServer(keyManager);

            // The trust store is optional; it is loaded only when a path is set, and a null or
            // empty path skips it.
            if (!Strings.isEmpty(settings.getSslSettings().getTrustStorePath())) {
                TrustManagerFactory trustManager =
                        SecurityUtils.loadTrustStore(settings.getSslSettings());
                builder.trustManager(trustManager);
            }

            return builder.build();
        } catch (CertificateException
                | KeyStoreException
                | IOException
                | NoSuchAlgorithmException
                | UnrecoverableKeyException e) {
            LOGGER.error("Failed to initialize SSL context", e);
            // Checked store errors are rethrown unchecked, so constructing the initializer, and
            // with it server start, fails.
            throw new RuntimeException(e);
        }
    }

    /** Create the SSLHandler to add to the pipeline that handles the SSL layer of connections. */
    private SslHandler getSslHandler(SocketChannel channel) {
        if (sslContext == null) {
            // Reached only if a pipeline asks for SSL while no context was built.
            throw new RuntimeException("SSL context has not been setup");
        }

        // Each channel needs its own engine, but the context is shared.
        SSLEngine sslEngine = sslContext.newEngine(channel.alloc());
        // This engine takes the server role in the handshake.
        sslEngine.setUseClientMode(false);

        return new SslHandler(sslEngine);
    }
}
