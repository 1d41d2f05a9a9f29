/*
 * Builds each client channel's pipeline: an optional TLS handler first, then the handlers added by
 * CommonChannelInitializer, then a ClientCallbackHandler that hands events to the callback. The
 * SslContext is made once, in the constructor, from the SSL settings. Bad store paths or passwords
 * therefore fail when the initializer is created, not per connection. Each channel then gets its
 * own engine aimed at the configured host and port.
 */
package com.welvilix.trc.marketdata.sbe.common.client;

import com.welvilix.trc.marketdata.sbe.common.CommonChannelInitializer;
import com.welvilix.trc.marketdata.sbe.common.NettyClientCallback;
import com.welvilix.trc.marketdata.sbe.common.exceptions.SbeNettyClientInvalidConfigException;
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

public class ClientChannelInitializer extends CommonChannelInitializer {
  private final ClientSettings settings;
  private final NettyClientCallback callback;
  private final String host;
  private final int port;
  private final SslContext sslContext;
  private final Logger LOGGER = LoggerFactory.getLogger(ClientChannelInitializer.class);

  public ClientChannelInitializer(
      ClientSettings settings, NettyClientCallback callback, String host, int port) {
    super(settings);
    this.settings = settings;
    this.callback = callback;
    this.host = host;
    this.port = port;
    // Null when SSL is disabled; initChannelPipeline checks the same flag, so the null context is
    // not used there.
    this.sslContext = createSslContext();
  }

  @Override
  protected void initChannelPipeline(SocketChannel channel, ChannelPipeline pipeline) {

    if (settings.getSslSettings().getIsEnabled()) {
      // addFirst puts TLS ahead of every other handler, so later handlers see only decrypted
      // bytes.
      pipeline.addFirst(getSslHandler(channel));
    }
    super.initChannelPipeline(channel, pipeline);

    // Added last so it receives messages after the common handlers have processed them.
    pipeline.addLast(new ClientCallbackHandler(callback));
  }

  private SslContext createSslContext() {
    if (!settings.getSslSettings().getIsEnabled()) {
      return null;
    }
    LOGGER.debug("Client channel initialized with SSL. {}", settings.getSslSettings());
    try {
      TrustManagerFactory trustManager = SecurityUtils.loadTrustStore(settings.getSslSettings());
      // HTTPS identification makes the handshake check that the server certificate names the host.
      SslContextBuilder builder = SslContextBuilder.forClient().trustManager(trustManager)
          .endpointIdentificationAlgorithm("HTTPS");
      // A key store is loaded only when a path is given, and only then does the client present its
      // own certificate; with no path, only the server is verified.
      if (!Strings.isEmpty(settings.getSslSettings().getKeyStorePath())) {
        KeyManagerFactory keyManager = SecurityUtils.loadKeyStore(settings.getSslSettings());
        builder.keyManager(keyManager);
      }
      return builder.build();
    } catch (CertificateException
             | KeyStoreException
             | IOException
             | NoSuchAlgorithmException
             | UnrecoverableKeyException e) {
      // Every store loading failure surfaces as one configuration exception, with the cause kept.
      throw new SbeNettyClientInvalidConfigException("Invalid SSL Configs", e);
    }
  }

  private SslHandler getSslHandler(SocketChannel channel) {
    if (sslContext == null) {
      throw new SbeNettyClientInvalidConfigException("SSL context has not been setup");
    }
    // The engine is given the host connected to, so the certificate can be checked against it.
    SSLEngine sslEngine = sslContext.newEngine(channel.alloc(), host, port);
    // Client mode makes this side start the TLS handshake.
    sslEngine.setUseClientMode(true);
    return new SslHandler(sslEngine);
  }
}
