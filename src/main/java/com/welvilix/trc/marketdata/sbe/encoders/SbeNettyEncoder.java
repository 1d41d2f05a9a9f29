/*
 * Netty outbound stage that turns GenericMessage objects into bytes. encode looks up the
 * SbeEncoder for the message's exact runtime class and copies the ByteBuffer that encoder returns
 * into the outgoing ByteBuf. Anything that is not a GenericMessage, or has no encoder, raises
 * TranslationFailure.
 */
package com.welvilix.trc.marketdata.sbe.encoders;

import com.welvilix.trc.marketdata.sbe.common.exceptions.TranslationFailure;
import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.ByteBuffer;

public class SbeNettyEncoder extends MessageToByteEncoder<Object> {
  private final SbeEncoderDictionary dictionary;

  public SbeNettyEncoder(SbeEncoderDictionary dictionary) {
    this.dictionary = dictionary;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws TranslationFailure {
    if (!(msg instanceof GenericMessage)) {
      throw new TranslationFailure("Unknown message type " + msg.getClass().getName());
    }
    GenericMessage genericMessage = (GenericMessage) msg;
    SbeEncoder<GenericMessage> encoder = (SbeEncoder<GenericMessage>) dictionary.getEncoder(genericMessage.getClass());

    if (encoder == null) {
      throw new TranslationFailure("No decoder for " + msg.getClass().getName());
    }

    ByteBuffer data = encoder.encode(genericMessage);

    // writeBytes copies from the buffer's position to its limit, so the encoder must return a
    // buffer already flipped for reading.
    out.writeBytes(data);
  }
}
