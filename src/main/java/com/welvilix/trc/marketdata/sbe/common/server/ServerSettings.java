package com.welvilix.trc.marketdata.sbe.common.server;

import com.welvilix.trc.marketdata.sbe.common.ChannelSettings;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.SuperBuilder;

/**
 * Contains server specific settings in addition to the common channel settings: the number of
 * processing threads and the event loop group used by the server.
 */
@SuperBuilder
@Getter
public class ServerSettings extends ChannelSettings {

    /** How many threads are reserved for processing messages; values below 1 are treated as 1. */
    @Builder.Default private int processingThreadCount = 4;

    /**
     * An instance of {@link EventLoopGroup} that will be used for receiving/sending messages with
     * the server instance. Registered as a {@link io.netty.channel.socket.nio.NioServerSocketChannel}.
     * The group is shut down when the server is stopped.
     *
     * <p>By default, {@link NioEventLoopGroup} will be created with {@link
     * Runtime#availableProcessors()} threads.
     */
    @Builder.Default @NonNull
    private EventLoopGroup eventLoopGroup = new NioEventLoopGroup(Runtime.getRuntime().availableProcessors());
}
