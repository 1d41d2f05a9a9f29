/*
 * Converts a Heartbeat to and from an SBE message made of a header and a fixed block holding a
 * timestamp and a version. The timestamp travels as epoch milliseconds. decode rebuilds an Instant
 * from that long, and encode converts the Instant back. The rest follows the same
 * header-then-block layout as the other translators in this package.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages.translator;

import com.welvilix.trc.marketdata.sbe.messages.translator.SbeTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.HeartbeatDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.HeartbeatEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Heartbeat;

import java.nio.ByteBuffer;
import java.time.Instant;

import org.agrona.concurrent.UnsafeBuffer;

public class HeartbeatTranslator extends SbeTranslator<Heartbeat> {

  public HeartbeatTranslator() {
    super(Heartbeat.class, HeartbeatEncoder.TEMPLATE_ID);
  }

  public Heartbeat decode(ByteBuffer buffer) {
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    MessageHeaderDecoder messageHeader = new MessageHeaderDecoder();
    HeartbeatDecoder objectDecoder = new HeartbeatDecoder();
    messageHeader.wrap(directBuffer, 0);
    objectDecoder.wrap(
        directBuffer,
        MessageHeaderDecoder.ENCODED_LENGTH,
        messageHeader.blockLength(),
        messageHeader.version());
    return Heartbeat.builder()
        .timestamp(Instant.ofEpochMilli(objectDecoder.timestamp()))
        .version(objectDecoder.version())
        .build();
  }

  public ByteBuffer encode(Heartbeat obj) {
    HeartbeatEncoder objectEncoder = new HeartbeatEncoder();
    MessageHeaderEncoder messageHeader = new MessageHeaderEncoder();

    int capacity = MessageHeaderEncoder.ENCODED_LENGTH + objectEncoder.sbeBlockLength();
    ByteBuffer buffer = ByteBuffer.allocate(capacity);
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    objectEncoder.wrapAndApplyHeader(directBuffer, 0, messageHeader);
    // toEpochMilli drops sub-millisecond digits, so an Instant of 1500 ms plus 700 ns decodes back
    // as exactly 1500 ms. A null timestamp fails here with NullPointerException.
    objectEncoder.timestamp(obj.getTimestamp().toEpochMilli());
    objectEncoder.version(obj.getVersion());
    return buffer.position(0);
  }
}
