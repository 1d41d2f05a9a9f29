/*
 * Sits at the end of a client channel pipeline and relays connect, disconnect and decoded
 * GenericMessage events to a NettyClientCallback. Each callback runs on one private worker thread,
 * so calls reach the callback in the order Netty raised them and do not block the event loop.
 * Messages of other types pass on down the pipeline.
 */
package com.welvilix.trc.marketdata.sbe.common.client;

import com.welvilix.trc.marketdata.sbe.common.NettyClientCallback;
import com.welvilix.trc.marketdata.sbe.common.NettyUtils;
import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientCallbackHandler extends ChannelInboundHandlerAdapter {
  /**
   * A single thread for all callbacks keeps them in order; it is stopped once the channel goes
   * inactive.
   */
  private final ExecutorService executorService = Executors.newSingleThreadExecutor();
  private final NettyClientCallback callback;
  private final Logger LOGGER = LoggerFactory.getLogger(ClientCallbackHandler.class);

  public ClientCallbackHandler(NettyClientCallback callback) {
    this.callback = callback;
  }

  @Override
  public void channelActive(@NonNull ChannelHandlerContext ctx) {
    LOGGER.info("Client connected. ({})", NettyUtils.getChannelString(ctx.channel()));
    submitTask(() -> callback.onConnected(ctx));
  }

  @Override
  public void channelInactive(@NonNull ChannelHandlerContext ctx) {
    LOGGER.info("Client disconnected. ({})", NettyUtils.getChannelString(ctx.channel()));
    submitTask(() -> callback.onDisconnected(ctx));
    // The disconnect task is queued first; shutdown still runs queued tasks but refuses new ones.
    executorService.shutdown();
  }

  @Override
  public void channelRead(@NonNull ChannelHandlerContext ctx, @NonNull Object msg) throws Exception {
    if (!(msg instanceof GenericMessage)) {
      super.channelRead(ctx, msg);
      return;
    }

    submitTask(() -> callback.onMessageReceived((GenericMessage) msg));
  }

  /**
   * Wraps the task so a RuntimeException from the callback is logged, not held unseen in the
   * Future that nothing reads.
   */
  private void submitTask(Runnable task) {
    executorService.submit(
        () -> {
          try {
            task.run();
          } catch (RuntimeException ex) {

            LOGGER.warn(
                "Error while processing message. Processing exceptions should not leak "
                    + "to the callback caller.",
                ex);
          }
        });
  }
}
