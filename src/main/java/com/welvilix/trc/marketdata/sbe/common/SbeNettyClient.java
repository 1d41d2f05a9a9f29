/*
 * Wraps one Netty channel context as a client that sends SBE messages and dispatches received ones
 * to callbacks keyed by message class. A channel handler drives it through the NettyClientCallback
 * methods. onConnected stores the context and raises the connected flag, onMessageReceived routes
 * each message, and onDisconnected clears the context, the flag and every callback. The connect
 * and disconnect events are passed on to an SbeNettyClientCallback as the client itself. send and
 * disconnect are for callers and act only while connected, and toString returns a description
 * cached at construction and refreshed on each connect.
 */
package com.welvilix.trc.marketdata.sbe.common;

import com.welvilix.trc.marketdata.sbe.common.exceptions.ClientNotConnectedException;
import com.welvilix.trc.marketdata.sbe.common.exceptions.SbeNettyClientException;
import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SbeNettyClient implements NettyClientCallback {
    private final AtomicBoolean isConnected;
    private final SbeNettyClientCallback passThroughCallback;
    private final ConcurrentHashMap<Class<? extends GenericMessage>, MessageCallback<? extends GenericMessage>> messageCallbacks;
    private final AtomicReference<String> clientString;
    private final Logger LOGGER = LoggerFactory.getLogger(SbeNettyClient.class);

    /**
     * Null until onConnected unless given to the constructor, and set back to null by
     * onDisconnected.
     */
    private ChannelHandlerContext channel;

    protected SbeNettyClient(ChannelHandlerContext channel, SbeNettyClientCallback callback) {
        this.channel = channel;
        passThroughCallback = callback;
        isConnected = new AtomicBoolean(false);
        messageCallbacks = new ConcurrentHashMap<>();
        // Even with a channel given, the flag is false here, so the string reads disconnected and
        // send throws until onConnected runs.
        clientString = new AtomicReference<>(determineClientString());
    }

    protected SbeNettyClient(SbeNettyClientCallback callback) {
        this.channel = null;
        passThroughCallback = callback;
        isConnected = new AtomicBoolean(false);
        messageCallbacks = new ConcurrentHashMap<>();
        clientString = new AtomicReference<>(determineClientString());
    }

    /**
     * The method is synchronized, so concurrent senders go one at a time, and each waits
     * uninterruptibly for its write to finish. A failed write is wrapped twice, as
     * SbeNettyClientException around an Exception around the channel's cause. The not-connected
     * check sits outside the try, so it surfaces as a bare ClientNotConnectedException.
     */
    public synchronized <T extends GenericMessage> void send(T message) {
        if (!isConnected.get()) {
            throw new ClientNotConnectedException("Client not connected");
        }
        try {
            ChannelFuture future = channel.writeAndFlush(message).syncUninterruptibly();
            if (!future.isSuccess()) {
                throw new Exception(future.cause());
            }
        } catch (Exception e) {
            throw new SbeNettyClientException("Failed to send message", e);
        }
    }

    /**
     * Calls onDisconnected directly, so listeners are told without waiting for the channel's own
     * event. The isConnected check there makes a repeat call a no-op. A close from either side runs
     * the channel's own onDisconnected on another thread, which clears the field before the flag,
     * so this works on the channel it found when it began.
     */
    public void disconnect() {
        ChannelHandlerContext channel = this.channel;
        if (isConnected.get() && channel != null) {
            LOGGER.info("Disconnecting client on request. ({})", this);
            channel.disconnect();
            channel.close();
            onDisconnected(channel);
        }
    }

    /**
     * Each exact class has one callback, and a later attach replaces it. A callback under
     * GenericMessage.class acts as the fallback. onDisconnected clears all callbacks, so they must
     * be attached again after a reconnect.
     */
    public <T extends GenericMessage> void attachMessageCallback(Class<T> type, MessageCallback<T> callback) {
        messageCallbacks.put(type, callback);
    }

    public <T extends GenericMessage> void detachMessageCallback(Class<T> type) {
        messageCallbacks.remove(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends GenericMessage> void onMessageReceived(T message) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Received message on client ({}): {}", this, message);
        }

        Class<? extends GenericMessage> type = message.getClass();
        // The lookup tries the message's exact runtime class and then only GenericMessage.class;
        // intermediate superclasses are not searched. The raw type lets the unchecked onMessage
        // call compile.
        MessageCallback callback = messageCallbacks.get(type);
        if (callback == null) {
            callback = messageCallbacks.get(GenericMessage.class);
        }
        if (callback == null) {
            LOGGER.warn("No callback registered for message type: {} ({})", type.getName(), this);
            return;
        }
        callback.onMessage(this, message);
    }

    @Override
    public final void onConnected(ChannelHandlerContext channel) {
        // The context is stored before the atomic flag is set, so a thread that reads the flag as
        // true also sees the context.
        this.channel = channel;
        isConnected.set(true);

        // Refreshed now that the client is connected, so toString shows the addresses. The string
        // is not reset on disconnect and keeps the last connected addresses.
        clientString.set(determineClientString());

        LOGGER.debug("Client connected. ({})", this);
        passThroughCallback.onConnected(this);
    }

    @Override
    public void onDisconnected(ChannelHandlerContext channel) {
        // The client callback runs before the message callbacks are cleared, so any callback it
        // attaches is removed too.
        if (isConnected.get()) {
            LOGGER.debug("Client disconnected. ({})", this);
            this.channel = null;
            isConnected.set(false);

            passThroughCallback.onDisconnected(this);
            messageCallbacks.clear();
        }
    }

    public boolean isConnected() {
        return isConnected.get();
    }

    private String determineClientString() {
        // The full description needs both the flag and a context; otherwise the fixed disconnected
        // text is returned.
        if (isConnected.get() && channel != null) {
            return String.format("SbeNettyClient [ local='%s', remote='%s', instance='%x', channel='%x' ]",
                    channel.channel().localAddress(), channel.channel().remoteAddress(), System.identityHashCode(this),
                    System.identityHashCode(channel.channel()));
        } else {
            return "SbeNettyClient [ disconnected ]";
        }
    }

    @Override
    public String toString() {
        return clientString.get();
    }
}
