/*
 * Concrete dictionary for this messaging layer. The constructor registers ten translators, one per
 * message type, through the inherited addTranslator. identifyTemplateId reads the SBE message
 * header to find which type a raw message holds. It decodes the header from a private copy, so the
 * ByteBuf passed in keeps its reader index and all of its bytes, and the caller can decode the
 * full message afterwards.
 */
package com.welvilix.trc.marketdata.sbe.messaging.common;

import com.welvilix.trc.marketdata.sbe.common.AbstractSbeNettyDictionary;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.messages.translator.EquityInstrumentSnapshotTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.messages.translator.EquitySubscriptionTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.messages.translator.FxInstrumentSnapshotTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.messages.translator.FxSubscriptionTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.messages.translator.HeartbeatTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.messages.translator.LoginReplyTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.messages.translator.LoginTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.messages.translator.LogoutTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.messages.translator.SubscriptionStatusTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.messages.translator.TradeTranslator;

import io.netty.buffer.ByteBuf;

import org.agrona.concurrent.UnsafeBuffer;

public class SbeNettyDictionary extends AbstractSbeNettyDictionary {
  public SbeNettyDictionary() {
    addTranslator(new TradeTranslator());
    addTranslator(new FxInstrumentSnapshotTranslator());
    addTranslator(new EquityInstrumentSnapshotTranslator());
    addTranslator(new EquitySubscriptionTranslator());
    addTranslator(new FxSubscriptionTranslator());
    addTranslator(new LoginTranslator());
    addTranslator(new SubscriptionStatusTranslator());
    addTranslator(new LoginReplyTranslator());
    addTranslator(new LogoutTranslator());
    addTranslator(new HeartbeatTranslator());
  }

  @Override
  public int identifyTemplateId(ByteBuf msgData) {
    // A fresh header decoder and array on each call keep this method free of shared state, at the
    // cost of two allocations per message.
    MessageHeaderDecoder headerDecoder = new MessageHeaderDecoder();
    byte[] bytes = new byte[MessageHeaderDecoder.ENCODED_LENGTH];
    // getBytes reads from absolute index 0 and moves neither the reader nor the writer index. The
    // buffer needs a capacity of at least ENCODED_LENGTH bytes, or Netty throws
    // IndexOutOfBoundsException.
    msgData.getBytes(0, bytes);
    UnsafeBuffer directBuffer = new UnsafeBuffer(bytes);
    headerDecoder.wrap(directBuffer, 0);
    return headerDecoder.templateId();
  }
}
