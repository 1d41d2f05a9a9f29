package com.welvilix.trc.marketdata.sbe.decoders;

import com.welvilix.trc.marketdata.sbe.common.NettyUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.io.IOException;
import java.util.zip.CRC32;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the checksum of a received message.<br>
 * <br>
 * Must be placed in front of the ByteToMessageDecoder so it validates and removes the checksum before being decoded by the translator in ByteToMessageDecoder.
 */
public class ChecksumDecoder extends ChannelInboundHandlerAdapter {
  /**
   * One logger per handler instance. The handler keeps no other state.
   */
  private final Logger LOGGER = LoggerFactory.getLogger(ChecksumDecoder.class);

  /**
   * Calculates the CRC32 checksum of a byte[].
   *
   * @param data
   *          - The array to calculate the checksum of.
   * @return The calculated checksum.
   */
  public static long calculateChecksum(byte[] data) {
    // CRC32 yields an unsigned 32-bit value in a long, so its top 32 bits are always zero. The
    // received 8-byte field must have them zero as well to match.
    CRC32 crc = new CRC32();
    crc.update(data);

    return crc.getValue();
  }

  @Override
  public void channelRead(@NonNull ChannelHandlerContext ctx, @NonNull Object msg) throws Exception {
    // Anything that is not a ByteBuf is passed on unchanged.
    if (!(msg instanceof ByteBuf)) {
      super.channelRead(ctx, msg);
      return;
    }
    ByteBuf buf = (ByteBuf) msg;

    // The message starts with an 8-byte checksum of the remaining bytes.
    buf.resetReaderIndex();
    // Netty reads this long big-endian.
    long receivedChecksum = buf.readLong();
    byte[] receivedMessage = new byte[buf.readableBytes()];
    // The body is copied out, then the incoming buffer is released here, because it is not passed
    // further.
    buf.readBytes(receivedMessage).release();

    long calculatedChecksum = calculateChecksum(receivedMessage);

    // A mismatch throws. exceptionCaught then closes the connection.
    if (calculatedChecksum != receivedChecksum) {
      String errMsg = String.format("Message with invalid checksum received from channel(%s)", NettyUtils.getChannelString(ctx.channel()));
      LOGGER.warn(errMsg);
      throw new IllegalArgumentException(errMsg);
    }

    // The next handler gets a new buffer without the checksum and becomes its owner.
    ByteBuf data = ctx.alloc().buffer(receivedMessage.length);
    data.writeBytes(receivedMessage);

    super.channelRead(ctx, data);
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    if (cause instanceof IllegalArgumentException) {
      LOGGER.warn("Message failing checksum check or other unhandled error. Closing connection. ({})", NettyUtils.getChannelString(ctx.channel()), cause);
    } else if (cause instanceof IOException) {
      LOGGER.info("Closing connection on socket failure. ({})", NettyUtils.getChannelString(ctx.channel()), cause);
    } else {
      LOGGER.warn("Closing connection on unhandled error. ({})", NettyUtils.getChannelString(ctx.channel()), cause);
    }

    // Every exception ends the connection, whatever its type.
    ctx.close();
  }
}
