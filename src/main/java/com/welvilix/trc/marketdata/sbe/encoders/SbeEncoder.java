/*
 * Turns one GenericMessage of type T into its SBE bytes in a ByteBuffer.
 */
package com.welvilix.trc.marketdata.sbe.encoders;

import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

import java.nio.ByteBuffer;

public interface SbeEncoder<T extends GenericMessage> {
  ByteBuffer encode(T msg);
}
