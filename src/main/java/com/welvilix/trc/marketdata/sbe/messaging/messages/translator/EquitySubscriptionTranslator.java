/*
 * Translates EquitySubscription objects to and from a single SBE frame. decode reads the header to
 * learn block length and schema version, wraps the body decoder after it and copies five fields
 * into the builder. encode allocates exactly header plus block length, lets wrapAndApplyHeader
 * write the header, fills the same five fields and returns that buffer. Nothing is kept between
 * calls.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages.translator;

import com.welvilix.trc.marketdata.sbe.messages.translator.SbeTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.EquitySubscriptionDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.EquitySubscriptionEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.messages.EquitySubscription;

import java.nio.ByteBuffer;

import org.agrona.concurrent.UnsafeBuffer;

/**
 * The translator for instrument subscription.
 *
 */
public class EquitySubscriptionTranslator extends SbeTranslator<EquitySubscription> {

    /**
     * Passes the template id the encoder stamps into each header, tying this translator to
     * subscription frames.
     */
    public EquitySubscriptionTranslator() {
        super(EquitySubscription.class, EquitySubscriptionEncoder.TEMPLATE_ID);
    }

    @Override
    public EquitySubscription decode(ByteBuffer sbeBytes) {
        final UnsafeBuffer directBuffer = new UnsafeBuffer(sbeBytes);
        final MessageHeaderDecoder messageHeaderDecoder = new MessageHeaderDecoder();
        final EquitySubscriptionDecoder objectDecoder = new EquitySubscriptionDecoder();
        // The header is read at index 0 of the wrapped buffer, regardless of the ByteBuffer's
        // position.
        messageHeaderDecoder.wrap(directBuffer, 0);
        // the message body starts after the 8-byte header
        objectDecoder.wrap(directBuffer, MessageHeaderDecoder.ENCODED_LENGTH, messageHeaderDecoder.blockLength(), messageHeaderDecoder.version());
        return EquitySubscription.builder().id(objectDecoder.id())
                .instrumentId(objectDecoder.instrumentId()).currency(objectDecoder.currency())
                .action(objectDecoder.action()).version(objectDecoder.version()).build();
    }

    @Override
    public ByteBuffer encode(EquitySubscription object) {
        final EquitySubscriptionEncoder objectEncoder = new EquitySubscriptionEncoder();
        final MessageHeaderEncoder messageHeaderEncoder = new MessageHeaderEncoder();
        // The frame size is fixed: header length plus this encoder's block length, whatever the
        // field values.
        final int encodedLength = MessageHeaderEncoder.ENCODED_LENGTH + objectEncoder.sbeBlockLength();
        ByteBuffer byteBuffer = ByteBuffer.allocate(encodedLength);
        final UnsafeBuffer directBuffer = new UnsafeBuffer(byteBuffer);
        objectEncoder.wrapAndApplyHeader(directBuffer, 0, messageHeaderEncoder);
        objectEncoder.id(object.getId());
        objectEncoder.instrumentId(object.getInstrumentId());
        objectEncoder.currency(object.getCurrency());
        objectEncoder.action(object.getAction());
        objectEncoder.version(object.getVersion());
        // The UnsafeBuffer writes never moved the ByteBuffer's position, so position(0) just
        // returns it ready to read from the start.
        return byteBuffer.position(0);
    }
}
