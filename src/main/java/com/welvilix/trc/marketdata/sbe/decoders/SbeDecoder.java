/*
 * Turns one SBE-encoded message held in a ByteBuffer into a GenericMessage of type T.
 */
package com.welvilix.trc.marketdata.sbe.decoders;

import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

import java.nio.ByteBuffer;

public interface SbeDecoder<T extends GenericMessage> {
  T decode(ByteBuffer msg);
}
