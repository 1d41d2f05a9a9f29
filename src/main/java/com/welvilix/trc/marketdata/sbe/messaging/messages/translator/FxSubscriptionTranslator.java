/*
 * Converts an FxSubscription to and from an SBE message, which is a header followed by one fixed
 * block holding id, instrument id, action and version. decode reads the header at offset 0 and
 * then the block behind it. encode allocates a buffer of exactly header plus block length, writes
 * the header, then writes the four fields. Each call creates its own encoder or decoder, so no
 * state carries over between calls.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages.translator;

import com.welvilix.trc.marketdata.sbe.messages.translator.SbeTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.FxSubscriptionDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.FxSubscriptionEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxSubscription;

import java.nio.ByteBuffer;

import org.agrona.concurrent.UnsafeBuffer;

public class FxSubscriptionTranslator extends SbeTranslator<FxSubscription> {

  public FxSubscriptionTranslator() {
    super(FxSubscription.class, FxSubscriptionEncoder.TEMPLATE_ID);
  }

  public FxSubscription decode(ByteBuffer buffer) {
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    MessageHeaderDecoder messageHeader = new MessageHeaderDecoder();
    FxSubscriptionDecoder objectDecoder = new FxSubscriptionDecoder();
    messageHeader.wrap(directBuffer, 0);
    // Passing the header's block length and version lets the decoder read a block laid out by the
    // sender's schema version instead of assuming its own.
    objectDecoder.wrap(
        directBuffer,
        MessageHeaderDecoder.ENCODED_LENGTH,
        messageHeader.blockLength(),
        messageHeader.version());
    return FxSubscription.builder()
        .id(objectDecoder.id())
        .instrumentId(objectDecoder.instrumentId())
        .action(objectDecoder.action())
        .version(objectDecoder.version())
        .build();
  }

  public ByteBuffer encode(FxSubscription obj) {
    FxSubscriptionEncoder objectEncoder = new FxSubscriptionEncoder();
    MessageHeaderEncoder messageHeader = new MessageHeaderEncoder();

    int capacity = MessageHeaderEncoder.ENCODED_LENGTH + objectEncoder.sbeBlockLength();
    ByteBuffer buffer = ByteBuffer.allocate(capacity);
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    objectEncoder.wrapAndApplyHeader(directBuffer, 0, messageHeader);
    objectEncoder.id(obj.getId());
    objectEncoder.instrumentId(obj.getInstrumentId());
    objectEncoder.action(obj.getAction());
    objectEncoder.version(obj.getVersion());
    // The UnsafeBuffer writes into the ByteBuffer's backing array without moving its position, so
    // the position is set to 0 here. The limit stays at capacity, so the whole message is
    // readable.
    return buffer.position(0);
  }
}
