package com.welvilix.trc.marketdata.sbe.encoders;

import com.welvilix.trc.marketdata.sbe.decoders.ChecksumDecoder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Puts the 8-byte CRC32 checksum of an encoded message in front of it; the outbound twin of
 * {@link ChecksumDecoder}.
 */
public class ChecksumEncoder extends MessageToByteEncoder<ByteBuf> {

  @Override
  protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) {
    byte[] message = new byte[msg.readableBytes()];
    msg.readBytes(message);
    out.writeLong(ChecksumDecoder.calculateChecksum(message));
    out.writeBytes(message);
  }
}
