/*
 * Round-trips every message type through SbeNettyDictionary. Each message is encoded with the
 * encoder registered for its class, its template id is read from the raw bytes, and the decoder
 * registered for that id decodes it. Most types are compared by their toString output. The Login
 * password and the two snapshot types are compared through getters.
 */
package com.welvilix.trc.marketdata.sbe.messaging.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welvilix.trc.marketdata.sbe.encoders.SbeEncoder;
import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.OrderBookType;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.StatusCode;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.SubscriptionAction;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.Tenor;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.TradeType;
import com.welvilix.trc.marketdata.sbe.messaging.messages.EquityInstrumentSnapshot;
import com.welvilix.trc.marketdata.sbe.messaging.messages.EquitySubscription;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxInstrumentSnapshot;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxSubscription;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Heartbeat;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Login;
import com.welvilix.trc.marketdata.sbe.messaging.messages.LoginReply;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Logout;
import com.welvilix.trc.marketdata.sbe.messaging.messages.PricePoint;
import com.welvilix.trc.marketdata.sbe.messaging.messages.SubscriptionStatus;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Trade;

import io.netty.buffer.Unpooled;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

class SbeNettyDictionaryTest {
    /**
     * A fixed instant with a non-zero millisecond part (123), so a round trip that lost
     * milliseconds would fail.
     */
    private static final Instant TIME = Instant.ofEpochMilli(1_700_000_000_123L);
    private final SbeNettyDictionary dictionary = new SbeNettyDictionary();

    @SuppressWarnings("unchecked")
    private GenericMessage roundTrip(GenericMessage message) {
        // getEncoder is looked up by the runtime class, so its result must be cast before it
        // accepts a GenericMessage.
        ByteBuffer encoded = ((SbeEncoder<GenericMessage>) dictionary.getEncoder(message.getClass())).encode(message);
        // The remaining bytes are copied into an array. The same bytes can then be wrapped once as
        // a Netty ByteBuf for the template lookup and once as a new ByteBuffer for decoding, both
        // starting at offset 0.
        byte[] bytes = new byte[encoded.remaining()];
        encoded.get(bytes);
        int templateId = dictionary.identifyTemplateId(Unpooled.wrappedBuffer(bytes));
        return dictionary.getDecoder(templateId).decode(ByteBuffer.wrap(bytes));
    }

    @Test
    void everyMessageTypeRoundTripsUnderItsTemplateId() {
        PricePoint bid = new PricePoint(new BigDecimal("1.08412"), new BigDecimal("1000000"));
        PricePoint ask = new PricePoint(new BigDecimal("1.08950"), new BigDecimal("2500000.5"));
        // Covers a negative price and a negative reason code, a price with three fraction digits,
        // a trade time 5 ms after the timestamp, and enum values such as SELL, DARK, UNSUBSCRIBE
        // and NOT_AUTHORIZED.
        List<GenericMessage> messages = List.of(
                Heartbeat.builder().timestamp(TIME).build(),
                Login.builder().username("user").password("secret").build(),
                LoginReply.builder().heartBeatInterval(30).build(),
                Logout.builder().reason("Logout requested").reasonCode(-1).version("2.0").build(),
                Trade.builder().timestamp(TIME).instrumentId("ABC").tradeId("T-1").tradeType(TradeType.SELL)
                        .orderBookType(OrderBookType.DARK).price(new BigDecimal("-12.345"))
                        .quantity(new BigDecimal("100")).tradeTime(TIME.plusMillis(5)).currency("USD").build(),
                EquitySubscription.builder().instrumentId("ABC").currency("EUR")
                        .action(SubscriptionAction.UNSUBSCRIBE).build(),
                FxSubscription.builder().instrumentId("EURUSD").action(SubscriptionAction.SUBSCRIBE).build(),
                SubscriptionStatus.builder().id("sub-1").status(StatusCode.NOT_AUTHORIZED).reason("no").build());
        for (GenericMessage message : messages) {
            // Comparing toString output compares every field the message prints, with no reliance
            // on equals.
            assertEquals(message.toString(), roundTrip(message).toString());
        }
        assertEquals("secret", ((Login) roundTrip(messages.get(1))).getPassword());

        // Snapshots are checked field by field, and price points by their toString. The ask
        // quantity 2500000.5 checks a fraction on a large value, and the bid price 1.08412 checks
        // five fraction digits.
        FxInstrumentSnapshot fx = (FxInstrumentSnapshot) roundTrip(FxInstrumentSnapshot.builder()
                .timestamp(TIME).instrumentId("EURUSD").bidPricePoint(bid).askPricePoint(ask)
                .currency("USD").orderBookType(OrderBookType.LIT).tenor(Tenor.SPOT).build());
        assertEquals(List.of(TIME, "EURUSD", bid.toString(), ask.toString(), "USD", OrderBookType.LIT, Tenor.SPOT),
                List.of(fx.getTimestamp(), fx.getInstrumentId(), fx.getBidPricePoint().toString(),
                        fx.getAskPricePoint().toString(), fx.getCurrency(), fx.getOrderBookType(), fx.getTenor()));
        // Built with no ask price point; the decoded snapshot must give null for the ask and keep
        // the bid, currency and book type.
        EquityInstrumentSnapshot equity = (EquityInstrumentSnapshot) roundTrip(EquityInstrumentSnapshot.builder()
                .timestamp(TIME).instrumentId("ABC").bidPricePoint(bid).currency("EUR").orderBookType(OrderBookType.DARK).build());
        assertEquals(bid.toString(), equity.getBidPricePoint().toString());
        assertNull(equity.getAskPricePoint());
        assertEquals(List.of("EUR", OrderBookType.DARK), List.of(equity.getCurrency(), equity.getOrderBookType()));
    }
}
