/*
 * Converts EquityInstrumentSnapshot objects to and from an SBE frame made of a message header
 * followed by a fixed block. decode reads the header first and uses its block length and schema
 * version to wrap the body decoder, then copies each field into a builder. encode sizes a buffer
 * to exactly header plus block, writes the header and fields, and hands that buffer back. Every
 * call creates its own codecs and buffers, so calls share no state.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages.translator;

import com.welvilix.trc.marketdata.sbe.messages.translator.SbeTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.EquityInstrumentSnapshotDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.EquityInstrumentSnapshotEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.OrderBookType;
import com.welvilix.trc.marketdata.sbe.messaging.messages.EquityInstrumentSnapshot;
import com.welvilix.trc.marketdata.sbe.messaging.messages.PricePoint;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.Instant;

import org.agrona.concurrent.UnsafeBuffer;

/**
 * The {@link SbeTranslator} for {@link EquityInstrumentSnapshot}
 *
 */
public class EquityInstrumentSnapshotTranslator extends SbeTranslator<EquityInstrumentSnapshot> {

    /**
     * Gives the base class the message type and the template id that wrapAndApplyHeader stamps
     * into every encoded header.
     */
    public EquityInstrumentSnapshotTranslator() {
        super(EquityInstrumentSnapshot.class, EquityInstrumentSnapshotEncoder.TEMPLATE_ID);
    }

    @Override
    public EquityInstrumentSnapshot decode(ByteBuffer sbeBytes) {
        // The header is read at index 0 of the wrapped buffer, so the frame must start there
        // whatever the ByteBuffer's position is.
        final UnsafeBuffer directBuffer = new UnsafeBuffer(sbeBytes);
        final MessageHeaderDecoder messageHeaderDecoder = new MessageHeaderDecoder();
        final EquityInstrumentSnapshotDecoder objectDecoder = new EquityInstrumentSnapshotDecoder();
        // Wrapping with the header's block length and version, not the decoder's own, lets the
        // decoder read a body written under a different schema version.
        messageHeaderDecoder.wrap(directBuffer, 0);
        // the message body starts after the 8-byte header
        objectDecoder.wrap(
                directBuffer,
                MessageHeaderDecoder.ENCODED_LENGTH,
                messageHeaderDecoder.blockLength(),
                messageHeaderDecoder.version());
        final EquityInstrumentSnapshot.EquityInstrumentSnapshotBuilder<?, ? extends EquityInstrumentSnapshot.EquityInstrumentSnapshotBuilder<?, ?>> builder =
                EquityInstrumentSnapshot.builder();
        // Time travels as epoch milliseconds, so finer precision is lost: an instant 1.000123456 s
        // after the epoch encodes as 1000 and decodes as exactly 1 s.
        builder.timestamp(Instant.ofEpochMilli(objectDecoder.timestamp()));
        builder.instrumentId(objectDecoder.instrumentId());
        BigDecimal askPrice = SbeUtils.sbeDecimalToBigDecimal(objectDecoder.askPrice());
        BigDecimal askSize = SbeUtils.sbeDecimalToBigDecimal(objectDecoder.askSize());
        BigDecimal bidPrice = SbeUtils.sbeDecimalToBigDecimal(objectDecoder.bidPrice());
        BigDecimal bidSize = SbeUtils.sbeDecimalToBigDecimal(objectDecoder.bidSize());
        // A side becomes a PricePoint only when its decoded price is non-null; a size on its own
        // never creates one.
        builder.askPricePoint(getPricePoint(askPrice, askSize));
        builder.bidPricePoint(getPricePoint(bidPrice, bidSize));
        builder.currency(objectDecoder.currency());
        builder.orderBookType(objectDecoder.orderBookType());
        // This is the message's own version field, separate from the header version used above for
        // wrapping.
        builder.version(objectDecoder.version());

        return builder.build();
    }

    @Override
    public ByteBuffer encode(EquityInstrumentSnapshot object) {
        final EquityInstrumentSnapshotEncoder objectEncoder = new EquityInstrumentSnapshotEncoder();
        final MessageHeaderEncoder messageHeaderEncoder = new MessageHeaderEncoder();
        final int encodedLength =
                MessageHeaderEncoder.ENCODED_LENGTH + objectEncoder.sbeBlockLength();
        ByteBuffer byteBuffer = ByteBuffer.allocate(encodedLength);
        final UnsafeBuffer directBuffer = new UnsafeBuffer(byteBuffer);
        // Writes the header at offset 0 and places the body right after it, the same offset decode
        // wraps at.
        objectEncoder.wrapAndApplyHeader(directBuffer, 0, messageHeaderEncoder);
        objectEncoder.timestamp(object.getTimestamp().toEpochMilli());
        objectEncoder.instrumentId(object.getInstrumentId());
        // Whole PricePoints are passed rather than their fields, since a side can be null, as
        // getPricePoint produces on decode.
        SbeUtils.makeSizeTransportable(object.getAskPricePoint(), objectEncoder.askSize());
        SbeUtils.makeSizeTransportable(object.getBidPricePoint(), objectEncoder.bidSize());
        SbeUtils.makePriceTransportable(object.getAskPricePoint(), objectEncoder.askPrice());
        SbeUtils.makePriceTransportable(object.getBidPricePoint(), objectEncoder.bidPrice());
        objectEncoder.currency(object.getCurrency());
        // A snapshot without an order book type travels as the SBE null value.
        objectEncoder.orderBookType(object.getOrderBookType() == null ? OrderBookType.NULL_VAL : object.getOrderBookType());
        objectEncoder.version(object.getVersion());

        // Writing through UnsafeBuffer never moves the ByteBuffer's position, so it is still 0
        // with limit equal to encodedLength and the caller can read the frame at once.
        return byteBuffer.position(0);
    }

    private static PricePoint getPricePoint(BigDecimal price, BigDecimal size) {
        return price == null ? null : PricePoint.builder().price(price).quantity(size).build();
    }
}
