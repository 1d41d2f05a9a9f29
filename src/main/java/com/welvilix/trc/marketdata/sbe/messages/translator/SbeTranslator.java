/*
 * Base for an object that both encodes and decodes one message type T and ties it to the int SBE
 * type passed in. getSbeType is final, so subclasses cannot report a different type from the one
 * given at construction.
 */
package com.welvilix.trc.marketdata.sbe.messages.translator;

import com.welvilix.trc.marketdata.sbe.decoders.SbeDecoder;
import com.welvilix.trc.marketdata.sbe.encoders.SbeEncoder;
import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

public abstract class SbeTranslator<T extends GenericMessage> implements SbeEncoder<T>, SbeDecoder<T> {
  private final Class<T> clazz;
  private final int sbeType;

  public SbeTranslator(Class<T> clazz, int sbeType) {
    this.clazz = clazz;
    this.sbeType = sbeType;
  }

  public Class<T> getClazz() {
    return clazz;
  }

  public final int getSbeType() {
    return sbeType;
  }
}
