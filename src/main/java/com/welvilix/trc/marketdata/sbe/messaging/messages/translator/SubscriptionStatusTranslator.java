/*
 * Converts a SubscriptionStatus, which carries an id, a status, a reason and a version, to and
 * from an SBE message made of a header and one fixed block. The object's status maps to the wire
 * field named statusCode in both directions. decode reads the header at offset 0 and uses it to
 * locate and shape the block. encode writes the header first, then the four fields, into a buffer
 * sized to exactly one message.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages.translator;

import com.welvilix.trc.marketdata.sbe.messages.translator.SbeTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.SubscriptionStatusDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.SubscriptionStatusEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.messages.SubscriptionStatus;

import java.nio.ByteBuffer;

import org.agrona.concurrent.UnsafeBuffer;

public class SubscriptionStatusTranslator extends SbeTranslator<SubscriptionStatus> {

  public SubscriptionStatusTranslator() {
    super(SubscriptionStatus.class, SubscriptionStatusEncoder.TEMPLATE_ID);
  }

  public SubscriptionStatus decode(ByteBuffer buffer) {
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    MessageHeaderDecoder messageHeader = new MessageHeaderDecoder();
    SubscriptionStatusDecoder objectDecoder = new SubscriptionStatusDecoder();
    messageHeader.wrap(directBuffer, 0);
    objectDecoder.wrap(
        directBuffer,
        MessageHeaderDecoder.ENCODED_LENGTH,
        messageHeader.blockLength(),
        messageHeader.version());

    return SubscriptionStatus.builder()
            .id(objectDecoder.id())
        .status(objectDecoder.statusCode())
        .reason(objectDecoder.reason())
        .version(objectDecoder.version())
        .build();
  }

  public ByteBuffer encode(SubscriptionStatus status) {
    SubscriptionStatusEncoder objectEncoder = new SubscriptionStatusEncoder();
    MessageHeaderEncoder messageHeader = new MessageHeaderEncoder();

    // No space is reserved beyond the header and the block, so the returned buffer's capacity
    // equals the message length.
    int capacity = MessageHeaderEncoder.ENCODED_LENGTH + objectEncoder.sbeBlockLength();
    ByteBuffer buffer = ByteBuffer.allocate(capacity);
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    objectEncoder.wrapAndApplyHeader(directBuffer, 0, messageHeader);
    objectEncoder.id(status.getId());
    objectEncoder.reason(status.getReason());
    objectEncoder.statusCode(status.getStatus());
    objectEncoder.version(status.getVersion());
    return buffer.position(0);
  }
}
