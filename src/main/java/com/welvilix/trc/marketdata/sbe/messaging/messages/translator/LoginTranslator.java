/*
 * Converts a Login, with username, password and version, to and from an SBE message laid out as a
 * header plus one fixed block. decode wraps the incoming buffer, reads the header at offset 0,
 * then reads the three fields from the block that follows it. encode does the reverse into a
 * buffer it allocates itself, and neither method keeps state between calls.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages.translator;

import com.welvilix.trc.marketdata.sbe.messages.translator.SbeTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.LoginDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.LoginEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Login;

import java.nio.ByteBuffer;

import org.agrona.concurrent.UnsafeBuffer;

public class LoginTranslator extends SbeTranslator<Login> {

  public LoginTranslator() {
    super(Login.class, LoginEncoder.TEMPLATE_ID);
  }

  public Login decode(ByteBuffer buffer) {
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    MessageHeaderDecoder messageHeader = new MessageHeaderDecoder();
    LoginDecoder objectDecoder = new LoginDecoder();
    messageHeader.wrap(directBuffer, 0);
    objectDecoder.wrap(
        directBuffer,
        MessageHeaderDecoder.ENCODED_LENGTH,
        messageHeader.blockLength(),
        messageHeader.version());

    return Login.builder()
        .username(objectDecoder.username())
        .password(objectDecoder.password())
        .version(objectDecoder.version())
        .build();
  }

  public ByteBuffer encode(Login obj) {
    LoginEncoder objectEncoder = new LoginEncoder();
    MessageHeaderEncoder messageHeader = new MessageHeaderEncoder();

    int capacity = MessageHeaderEncoder.ENCODED_LENGTH + objectEncoder.sbeBlockLength();
    ByteBuffer buffer = ByteBuffer.allocate(capacity);
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    objectEncoder.wrapAndApplyHeader(directBuffer, 0, messageHeader);
    objectEncoder.username(obj.getUsername());
    objectEncoder.password(obj.getPassword());
    objectEncoder.version(obj.getVersion());
    // Position goes back to 0 because writes through the UnsafeBuffer never advance it. The caller
    // receives a buffer spanning exactly the header plus the block.
    return buffer.position(0);
  }
}
