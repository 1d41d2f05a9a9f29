/*
 * Netty inbound stage that turns each buffer of received bytes into a GenericMessage. decode asks
 * the dictionary for the message's template id and looks up the matching SbeDecoder. It copies
 * every readable byte into a heap array and passes that array, wrapped as a ByteBuffer, to the
 * decoder, then hands the result to the next handler. Any exception thrown while decoding,
 * including the TranslationFailure for a type with no decoder, reaches exceptionCaught, which logs
 * it and closes the channel.
 */
package com.welvilix.trc.marketdata.sbe.decoders;

import com.welvilix.trc.marketdata.sbe.common.NettyUtils;
import com.welvilix.trc.marketdata.sbe.common.exceptions.TranslationFailure;
import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.ByteBuffer;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SbeNettyDecoder extends ByteToMessageDecoder {
  private final SbeDecoderDictionary dictionary;
  private final Logger LOGGER = LoggerFactory.getLogger(SbeNettyDecoder.class);

  public SbeNettyDecoder(SbeDecoderDictionary dictionary) {
    this.dictionary = dictionary;
  }

  @Override
  public void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
    int msgType = dictionary.identifyTemplateId(msg);
    SbeDecoder<?> decoder = dictionary.getDecoder(msgType);
    if (decoder == null) {
      throw new TranslationFailure("No decoder found for message type " + msgType);
    }

    // Reading all readable bytes consumes the input, so ByteToMessageDecoder does not pass the
    // same bytes to decode again.
    byte[] msgBytes = new byte[msg.readableBytes()];
    msg.readBytes(msgBytes);
    GenericMessage data = decoder.decode(ByteBuffer.wrap(msgBytes));

    out.add(data);
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    LOGGER.warn("Failed to decode received message. Closing connection. ({}).", NettyUtils.getChannelString(ctx.channel()), cause);
    ctx.close();
  }
}
