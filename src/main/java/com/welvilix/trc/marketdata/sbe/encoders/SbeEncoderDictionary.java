/*
 * Looks up the SbeEncoder for a message by the message's runtime class.
 */
package com.welvilix.trc.marketdata.sbe.encoders;

import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

public interface SbeEncoderDictionary {
  SbeEncoder<? extends GenericMessage> getEncoder(Class<? extends GenericMessage> clazz);
}
