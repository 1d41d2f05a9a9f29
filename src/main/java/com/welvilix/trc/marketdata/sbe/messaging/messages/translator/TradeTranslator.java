/*
 * Converts a Trade to and from an SBE message made of a header and one fixed block. The block
 * holds timestamps, identifiers, type codes, currency, version, and two decimals for price and
 * quantity. Instants travel as epoch milliseconds, and each decimal goes through SbeUtils, which
 * splits a BigDecimal into whole part, fraction and scale. decode throws NullPointerException when
 * either decimal arrives as the SBE null decimal. encode writes a null price or quantity as that
 * null decimal, so only trades with both values survive a round trip.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages.translator;

import com.welvilix.trc.marketdata.sbe.messages.translator.SbeTranslator;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.MessageHeaderEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.TradeDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.TradeEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Trade;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.Objects;

import org.agrona.concurrent.UnsafeBuffer;

public class TradeTranslator extends SbeTranslator<Trade> {

  public TradeTranslator() {
    super(Trade.class, TradeEncoder.TEMPLATE_ID);
  }

  public Trade decode(ByteBuffer buffer) {
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    MessageHeaderDecoder messageHeader = new MessageHeaderDecoder();
    TradeDecoder objectDecoder = new TradeDecoder();
    messageHeader.wrap(directBuffer, 0);
    objectDecoder.wrap(
        directBuffer,
        MessageHeaderDecoder.ENCODED_LENGTH,
        messageHeader.blockLength(),
        messageHeader.version());

    BigDecimal price = SbeUtils.sbeDecimalToBigDecimal(objectDecoder.price());
    BigDecimal quantity = SbeUtils.sbeDecimalToBigDecimal(objectDecoder.quantity());
    return Trade.builder()
        .timestamp(Instant.ofEpochMilli(objectDecoder.timestamp()))
        .instrumentId(objectDecoder.instrumentId())
        .tradeId(objectDecoder.tradeId())
        .tradeType(objectDecoder.tradeType())
        .orderBookType(objectDecoder.orderBookType())
        .price(Objects.requireNonNull(price))
        .quantity(Objects.requireNonNull(quantity))
        .tradeTime(Instant.ofEpochMilli(objectDecoder.tradeTime()))
        .currency(objectDecoder.currency())
        .version(objectDecoder.version())
        .build();
  }

  public ByteBuffer encode(Trade trade) {
    TradeEncoder objectEncoder = new TradeEncoder();
    MessageHeaderEncoder messageHeader = new MessageHeaderEncoder();

    int capacity = MessageHeaderEncoder.ENCODED_LENGTH + objectEncoder.sbeBlockLength();
    ByteBuffer buffer = ByteBuffer.allocate(capacity);
    UnsafeBuffer directBuffer = new UnsafeBuffer(buffer);
    objectEncoder.wrapAndApplyHeader(directBuffer, 0, messageHeader);
    // Both timestamp and tradeTime lose sub-millisecond precision, and either one being null
    // throws NullPointerException.
    objectEncoder.timestamp(trade.getTimestamp().toEpochMilli());
    objectEncoder.instrumentId(trade.getInstrumentId());
    objectEncoder.tradeId(trade.getTradeId());
    objectEncoder.tradeType(trade.getTradeType());
    objectEncoder.orderBookType(trade.getOrderBookType());
    objectEncoder.tradeTime(trade.getTradeTime().toEpochMilli());
    objectEncoder.currency(trade.getCurrency());
    objectEncoder.version(trade.getVersion());

    // price() and quantity() return the encoder for each nested decimal composite inside the
    // block, so SbeUtils writes its whole, fraction and scale straight into this message. A whole
    // part outside the long range throws IllegalArgumentException here, after the other fields
    // have already been written.
    SbeUtils.bigDecimalToSbeDecimal(trade.getPrice(), objectEncoder.price());
    SbeUtils.bigDecimalToSbeDecimal(trade.getQuantity(), objectEncoder.quantity());
    return buffer.position(0);
  }
}
