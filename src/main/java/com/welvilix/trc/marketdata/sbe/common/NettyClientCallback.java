/*
 * Events a channel handler reports to its client: the connection being made, each decoded message,
 * and the connection being lost.
 */
package com.welvilix.trc.marketdata.sbe.common;

import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

import io.netty.channel.ChannelHandlerContext;

public interface NettyClientCallback {
    void onConnected(ChannelHandlerContext channel);
    <T extends GenericMessage> void onMessageReceived(T message);
    void onDisconnected(ChannelHandlerContext channel);
}
