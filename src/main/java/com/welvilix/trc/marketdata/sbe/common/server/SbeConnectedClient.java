package com.welvilix.trc.marketdata.sbe.common.server;

import com.welvilix.trc.marketdata.sbe.common.SbeNettyClient;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClientCallback;

import io.netty.channel.ChannelHandlerContext;

/**
 * A client instance that stores details about a client connected to the server, including the
 * channel through which the server communicates with it.
 */
public class SbeConnectedClient extends SbeNettyClient {

    /**
     * Creates a new connected client instance.
     *
     * @param channel the channel to which the client is connected
     * @param callback the callback methods triggered by the server
     */
    SbeConnectedClient(ChannelHandlerContext channel, SbeNettyClientCallback callback) {
        // Package-private, so only classes in this package can create one, such as
        // ServerClientCallbackHandler for each channel.
        super(channel, callback);
    }
}
