/*
 * Builds the Netty pipeline for each new socket channel: an optional read timeout, the outbound
 * length prefix, checksum and SBE encoder, then the inbound frame splitter, checksum check and SBE
 * decoder. The encoder and decoder share the dictionary from the settings. Subclasses may override
 * initChannelPipeline to add their own handlers around these.
 */
package com.welvilix.trc.marketdata.sbe.common;

import com.welvilix.trc.marketdata.sbe.decoders.ChecksumDecoder;
import com.welvilix.trc.marketdata.sbe.decoders.SbeNettyDecoder;
import com.welvilix.trc.marketdata.sbe.encoders.ChecksumEncoder;
import com.welvilix.trc.marketdata.sbe.encoders.SbeNettyEncoder;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.util.concurrent.TimeUnit;

import lombok.NonNull;

public abstract class CommonChannelInitializer extends ChannelInitializer<SocketChannel> {
    private final ChannelSettings settings;

    public CommonChannelInitializer(ChannelSettings settings) {
        this.settings = settings;
    }

    @Override
    protected void initChannel(@NonNull SocketChannel ch) {
        initChannelPipeline(ch, ch.pipeline());
    }

    protected void initChannelPipeline(SocketChannel channel, ChannelPipeline pipeline) {
        // With the default of 30,000, a channel that reads nothing for 30 seconds gets a
        // ReadTimeoutException and is closed.
        if (settings.getIdleTimeout() > 0) {
            pipeline.addLast(new ReadTimeoutHandler(settings.getIdleTimeout(), TimeUnit.MILLISECONDS));
        }
        // Outbound writes pass handlers from last to first, so a message is SBE-encoded, then
        // checksummed, then given a 4-byte length prefix; reordering these lines changes the wire
        // layout.
        pipeline.addLast(new LengthFieldPrepender(4));
        pipeline.addLast(new ChecksumEncoder());
        pipeline.addLast(new SbeNettyEncoder(settings.getSbeNettyDictionary()));
        // Reads a 4-byte length at offset 0 and strips it, so the checksum decoder sees only the
        // body. Example: a length of 100 yields a 104-byte frame that goes on as 100 bytes. Frames
        // over 1024 bytes, header included, fail with TooLongFrameException.
        pipeline.addLast(new LengthFieldBasedFrameDecoder(1024, 0, 4, 0, 4));
        pipeline.addLast(new ChecksumDecoder());
        pipeline.addLast(new SbeNettyDecoder(settings.getSbeNettyDictionary()));
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        ctx.close();
    }

}
