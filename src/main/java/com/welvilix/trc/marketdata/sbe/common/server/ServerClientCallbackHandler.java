/*
 * Passes each server channel's connect and disconnect events and decoded SBE messages to a client
 * wrapper for that channel, and runs every callback as a task on an executor that the executor
 * group returns for the channel context rather than on the event loop. Objects that are not SBE
 * messages go on down the pipeline unchanged. Wrappers are created on first use in a map keyed by
 * channel context, and each task logs a runtime exception instead of letting it reach the caller.
 */
package com.welvilix.trc.marketdata.sbe.common.server;

import com.welvilix.trc.marketdata.sbe.common.ExecutorGroup;
import com.welvilix.trc.marketdata.sbe.common.NettyUtils;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClient;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClientCallback;
import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A custom inbound channel handler on the server side of the connection that passes connection
 * events and received SBE messages to the callback methods of the connected client. Callbacks are
 * executed on the processing executor group rather than on the event loop.
 */
public class ServerClientCallbackHandler extends ChannelInboundHandlerAdapter {
    private final ExecutorGroup executorGroup;
    private final SbeNettyClientCallback callback;
    /**
     * Client wrappers keyed by channel context, filled on first use by getClient.
     */
    private final HashMap<ChannelHandlerContext, SbeNettyClient> clients = new HashMap<>();
    private final Logger LOGGER = LoggerFactory.getLogger(ServerClientCallbackHandler.class);

    public ServerClientCallbackHandler(
            ExecutorGroup executorGroup, SbeNettyClientCallback callback) {
        this.executorGroup = executorGroup;
        this.callback = callback;
    }

    @Override
    public void channelActive(@NonNull ChannelHandlerContext ctx) {
        LOGGER.info("Client connected. ({})", NettyUtils.getChannelString(ctx.channel()));
        // The wrapper is looked up or created inside the task, so even the first lookup happens
        // off the event loop.
        submitTask(executorGroup.getExecutor(ctx), () -> getClient(ctx).onConnected(ctx));
    }

    @Override
    public void channelInactive(@NonNull ChannelHandlerContext ctx) {
        LOGGER.info("Client disconnected. ({})", NettyUtils.getChannelString(ctx.channel()));
        // The executor returned by removeMember runs the disconnect callback; getClient still
        // creates a wrapper if none exists yet.
        submitTask(executorGroup.removeMember(ctx), () -> getClient(ctx).onDisconnected(ctx));
    }

    private SbeNettyClient getClient(ChannelHandlerContext ctx) {
        // compute returns the stored wrapper if there is one and otherwise stores a new one, so
        // repeated calls for one context get the same instance.
        return clients.compute(
                ctx,
                (channelHandlerContext, sbeNettyClient) -> {
                    if (sbeNettyClient != null) {
                        return sbeNettyClient;
                    }

                    return new SbeConnectedClient(channelHandlerContext, callback);
                });
    }

    @Override
    public void channelRead(@NonNull ChannelHandlerContext ctx, @NonNull Object msg)
            throws Exception {
        // Anything that is not a GenericMessage is handed to the next inbound handler through the
        // adapter's default.
        if (!(msg instanceof GenericMessage)) {
            super.channelRead(ctx, msg);
            return;
        }

        submitTask(
                executorGroup.getExecutor(ctx),
                () -> getClient(ctx).onMessageReceived((GenericMessage) msg));
    }

    private void submitTask(ExecutorService executor, Runnable task) {
        executor.submit(
                () -> {
                    try {
                        // Only RuntimeException is caught and logged here; other throwables are
                        // left to the executor.
                        task.run();
                    } catch (RuntimeException ex) {
                        LOGGER.warn(
                                "Error while processing message. Processing exceptions should not leak to the callback caller.",
                                ex);
                    }
                });
    }
}
