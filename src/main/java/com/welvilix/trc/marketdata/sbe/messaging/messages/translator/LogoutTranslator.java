/*
 * Converts a Logout, which carries a reason, a reason code and a version, to and from an SBE
 * message of one header and a fixed block. decode takes its block length and version from the
 * header rather than from the generated decoder. encode calls wrapAndApplyHeader before setting
 * any field, because that call places the encoder just past the header it writes.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages.translator;

import com.welvilix.trc.marketdata.sbe.messages.translator.SbeTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.LogoutDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.LogoutEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Logout;

import java.nio.ByteBuffer;

import org.agrona.concurrent.UnsafeBuffer;

public class LogoutTranslator extends SbeTranslator<Logout> {

  public LogoutTranslator() {
    super(Logout.class, LogoutEncoder.TEMPLATE_ID);
  }

  public Logout decode(ByteBuffer buffer) {
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    MessageHeaderDecoder messageHeader = new MessageHeaderDecoder();
    LogoutDecoder objectDecoder = new LogoutDecoder();
    messageHeader.wrap(directBuffer, 0);
    objectDecoder.wrap(
        directBuffer,
        MessageHeaderDecoder.ENCODED_LENGTH,
        messageHeader.blockLength(),
        messageHeader.version());

    return Logout.builder()
        .reason(objectDecoder.reason())
        .reasonCode(objectDecoder.reasonCode())
        .version(objectDecoder.version())
        .build();
  }

  public ByteBuffer encode(Logout obj) {
    LogoutEncoder objectEncoder = new LogoutEncoder();
    MessageHeaderEncoder messageHeader = new MessageHeaderEncoder();

    // Capacity is the header length plus this encoder's block length and nothing else, so the
    // returned buffer holds exactly one message.
    int capacity = MessageHeaderEncoder.ENCODED_LENGTH + objectEncoder.sbeBlockLength();
    ByteBuffer buffer = ByteBuffer.allocate(capacity);
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    objectEncoder.wrapAndApplyHeader(directBuffer, 0, messageHeader);
    objectEncoder.reason(obj.getReason());
    objectEncoder.reasonCode(obj.getReasonCode());
    objectEncoder.version(obj.getVersion());
    return buffer.position(0);
  }
}
