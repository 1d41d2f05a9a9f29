/*
 * Opens one TCP connection to a fixed host and port and acts as its own channel callback, so
 * events from ClientCallbackHandler flow back into the SbeNettyClient base. create builds an
 * unconnected instance. connect then sets up a fresh one-thread event loop, blocks until the
 * connection succeeds or fails, and tears the loop down on failure. The loop is also shut down on
 * a local disconnect and when the remote side closes the channel.
 */
package com.welvilix.trc.marketdata.sbe.common.client;

import com.welvilix.trc.marketdata.sbe.common.SbeNettyClient;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClientCallback;
import com.welvilix.trc.marketdata.sbe.common.enums.LogLevel;
import com.welvilix.trc.marketdata.sbe.common.exceptions.ClientInvalidStateException;
import com.welvilix.trc.marketdata.sbe.common.exceptions.SbeNettyClientException;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.logging.LoggingHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SbeConnectableClient extends SbeNettyClient {
  private final String host;
  private final int port;
  private final ClientSettings settings;
  private EventLoopGroup eventLoopGroup = null;
  private final Logger LOGGER = LoggerFactory.getLogger(SbeConnectableClient.class);

  private SbeConnectableClient(
      String host, int port, ClientSettings settings, SbeNettyClientCallback callback) {
    super(callback);
    this.host = host;
    this.port = port;
    this.settings = settings;
  }

  public synchronized void connect() {
    // connect and shutdown are synchronized on the instance, so they never interleave.
    if (this.isConnected()) {
      throw new ClientInvalidStateException(
          ClientInvalidStateException.Reason.AlreadyConnected, "Client is already connected");
    }

    Bootstrap bootstrap = new Bootstrap();
    // A new group is made per attempt, with a single thread, since the client serves one channel.
    eventLoopGroup = new NioEventLoopGroup(1);
    bootstrap.group(eventLoopGroup);
    bootstrap.channel(NioSocketChannel.class);
    bootstrap.remoteAddress(host, port);
    bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
    bootstrap.option(ChannelOption.TCP_NODELAY, true);
    bootstrap.option(ChannelOption.SO_REUSEADDR, true);
    // Linger 0 makes close reset the socket at once instead of waiting to flush unsent data.
    bootstrap.option(ChannelOption.SO_LINGER, 0);
    bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, settings.getConnectTimeout());
    if (settings.getLogLevel() != LogLevel.DISABLED) {
      bootstrap.handler(new LoggingHandler(settings.getLogLevel().getNettyLogLevel()));
    }

    try {
      bootstrap.handler(new ClientChannelInitializer(settings, this, host, port));
      LOGGER.info("Attempting connect to remote host {}:{}.", host, port);
      // Blocks the caller, ignoring interrupts, until the connect finishes or the connect timeout
      // elapses.
      ChannelFuture future = bootstrap.connect(host, port).syncUninterruptibly();
      if (!future.isSuccess()) {
        throw new Exception(future.cause());
      }
    } catch (SbeNettyClientException e) {
      LOGGER.error("Failed to connect to remote host {}:{}.", host, port, e);
      shutdown();
      throw e;
    } catch (Exception e) {
      LOGGER.error("Failed to connect to remote host {}:{}.", host, port, e);
      shutdown();
      throw new SbeNettyClientException("Failed to connect to " + host + ":" + port, e);
    }
  }

  @Override
  public final void onDisconnected(ChannelHandlerContext channel) {
    super.onDisconnected(channel);
    // Reached through the channel handler when the peer drops the link, so the event loop is freed
    // without an explicit disconnect.
    shutdown();
  }

  @Override
  public void disconnect() {
    super.disconnect();
    shutdown();
  }

  private synchronized void shutdown() {
    if (eventLoopGroup != null) {
      eventLoopGroup.shutdownGracefully();
    }
  }

  /**
   * Create a client; the channel is opened by {@link #connect()}.
   *
   * @param host host to connect to
   * @param port port on host
   * @param settings client settings @see ClientSettings
   * @param callback callback {@link SbeNettyClientCallback}
   * @return the new, not yet connected client
   */
  public static SbeConnectableClient create(
      String host, int port, ClientSettings settings, SbeNettyClientCallback callback) {
    return new SbeConnectableClient(host, port, settings, callback);
  }
}
