/*
 * Converts a LoginReply, which carries a heartbeat interval and a version, to and from an SBE
 * message made of a header followed by one fixed block. decode reads the header at the start of
 * the supplied buffer to learn where and how to read the block. encode writes the header into a
 * newly sized buffer before it sets the two fields, because the header is what tells a reader
 * which template and layout follow.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages.translator;

import com.welvilix.trc.marketdata.sbe.messages.translator.SbeTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.LoginReplyDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.LoginReplyEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.messages.LoginReply;

import java.nio.ByteBuffer;

import org.agrona.concurrent.UnsafeBuffer;

public class LoginReplyTranslator extends SbeTranslator<LoginReply> {

  public LoginReplyTranslator() {
    // The template id passed here is the same constant that wrapAndApplyHeader stamps into every
    // encoded header, which ties this translator to that message type.
    super(LoginReply.class, LoginReplyEncoder.TEMPLATE_ID);
  }

  public LoginReply decode(ByteBuffer buffer) {
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    MessageHeaderDecoder messageHeader = new MessageHeaderDecoder();
    LoginReplyDecoder objectDecoder = new LoginReplyDecoder();
    messageHeader.wrap(directBuffer, 0);
    objectDecoder.wrap(
        directBuffer,
        MessageHeaderDecoder.ENCODED_LENGTH,
        messageHeader.blockLength(),
        messageHeader.version());

    return LoginReply.builder()
        .heartBeatInterval(objectDecoder.heartBeatInterval())
        .version(objectDecoder.version())
        .build();
  }

  public ByteBuffer encode(LoginReply obj) {
    LoginReplyEncoder objectEncoder = new LoginReplyEncoder();
    MessageHeaderEncoder messageHeader = new MessageHeaderEncoder();

    int capacity = MessageHeaderEncoder.ENCODED_LENGTH + objectEncoder.sbeBlockLength();
    ByteBuffer buffer = ByteBuffer.allocate(capacity);
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    objectEncoder.wrapAndApplyHeader(directBuffer, 0, messageHeader);
    objectEncoder.heartBeatInterval(obj.getHeartBeatInterval());
    objectEncoder.version(obj.getVersion());
    return buffer.position(0);
  }
}
