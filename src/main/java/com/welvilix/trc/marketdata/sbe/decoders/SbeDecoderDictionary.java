/*
 * Finds which SBE template id a raw message buffer holds, then maps that id to the decoder for
 * that message type.
 */
package com.welvilix.trc.marketdata.sbe.decoders;

import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

import io.netty.buffer.ByteBuf;

public interface SbeDecoderDictionary {
  SbeDecoder<? extends GenericMessage> getDecoder(int sbeType);

  int identifyTemplateId(ByteBuf msgData);
}
