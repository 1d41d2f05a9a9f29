/*
 * Tests the generated subscriber, which connects here with host "ignored" and port 0 and publishes
 * prices from a CSV resource per instrument, with a small amount added. The tests cover both
 * callback overloads, failures for unknown instruments and for subscribing while disconnected,
 * unsubscribe and disconnect. They also drive FxPlayer directly to check which row it picks for a
 * second of the day.
 */
package com.welvilix.trc.marketdata.client.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvilix.trc.marketdata.client.RecordingCallback;
import com.welvilix.trc.marketdata.client.common.config.SubscriberConfig;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxInstrumentSnapshot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GeneratedMarketDataSubscriberTest {
    /**
     * A fresh subscriber and callback for each test, since JUnit makes a new instance per test
     * method.
     */
    private final GeneratedMarketDataSubscriber subscriber = new GeneratedMarketDataSubscriber();
    private final RecordingCallback callback = new RecordingCallback();

    @AfterEach
    void disconnect() {
        // Runs even when the test already disconnected; a second disconnect reports nothing.
        subscriber.disconnect();
    }

    private void connect() throws InterruptedException {
        // The cast picks the SubscriberConfig overload, because a bare null would match both
        // connect methods; a null config is accepted here.
        subscriber.connect("ignored", 0, "user", "password", (SubscriberConfig) null, callback);
        assertTrue(callback.await("connect"));
    }

    /** The bid of the last row not after the given second of the day, or of the first row. */
    private static BigDecimal csvBid(String instrumentId, int second) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                GeneratedMarketDataSubscriberTest.class.getResourceAsStream("/data/fx/" + instrumentId + ".csv")))) {
            // skip(1) drops the header; in each row, column 0 is the second of the day and column
            // 1 the bid.
            List<String[]> rows = reader.lines().skip(1).map(line -> line.split(",")).collect(Collectors.toList());
            // Starts from the first row, so a second earlier than every row still gets a price.
            String[] row = rows.get(0);
            for (String[] candidate : rows) {
                // For second 5000 with rows at 0, 3600 and 7200, rows 0 and 3600 qualify and 3600,
                // the later one, is kept.
                if (Integer.parseInt(candidate[0]) <= second) {
                    row = candidate;
                }
            }
            // Built from the text, so the bid keeps the scale written in the file.
            return new BigDecimal(row[1]);
        }
    }

    @Test
    void subscriptionPublishesCsvPricesWithThePairsNoiseOnBothOverloads() throws Exception {
        connect();
        subscriber.subscribeFx("USDJPY", callback);
        assertTrue(callback.await("fx USDJPY"));
        // Each await drops events until its match, so this one may match a later tick's snapshot
        // if the first one was dropped while waiting for fx.
        assertTrue(callback.await("snapshot USDJPY"));

        FxInstrumentSnapshot snapshot = callback.lastSnapshot;
        BigDecimal bid = snapshot.getBidPricePoint().getPrice();
        // The snapshot's UTC time of day picks the row; 01:00:05 UTC gives second 3605.
        BigDecimal csvBid = csvBid("USDJPY", LocalTime.ofInstant(snapshot.getTimestamp(), ZoneOffset.UTC).toSecondOfDay());
        // USDJPY prices carry three decimals.
        assertEquals(3, bid.scale());
        // The bid must lie between the CSV bid and that bid plus 0.007.
        assertTrue(bid.compareTo(csvBid) >= 0 && bid.compareTo(csvBid.add(new BigDecimal("0.007"))) <= 0, bid + " vs " + csvBid);
        // The ask must be strictly above the bid.
        assertTrue(snapshot.getAskPricePoint().getPrice().compareTo(bid) > 0);
    }

    @Test
    void unknownInstrumentFailsOnBothOverloads() throws InterruptedException {
        connect();
        subscriber.subscribeFx("XXXYYY", callback);
        // poll without a timeout requires the failure to be queued before subscribeFx returns,
        // with the detailed overload first.
        assertEquals("failure XXXYYY INVALID_INSTRUMENT_ID", callback.events.poll());
        assertEquals("failure INVALID_INSTRUMENT_ID", callback.events.poll());
    }

    @Test
    void subscribingBeforeConnectReportsDisconnectedAndPublishesNothing() throws InterruptedException {
        RecordingCallback early = new RecordingCallback();
        // Not yet connected, so the failure comes as DISCONNECTED on both callbacks instead of an
        // exception.
        subscriber.subscribeFx("EURUSD", early);
        assertEquals("failure EURUSD DISCONNECTED", early.events.poll());
        assertEquals("failure DISCONNECTED", early.events.poll());

        // Each tick publishes every player, so once a second tick has begun, EURUSD would be out.
        connect();
        subscriber.subscribeFx("GBPUSD", callback);
        assertTrue(callback.await("snapshot GBPUSD"));
        assertTrue(callback.await("fx GBPUSD"));
        // The rejected EURUSD subscription left nothing behind, so that callback got no snapshots.
        assertTrue(early.events.isEmpty());
    }

    @Test
    void unsubscribeStopsAnInstrumentAndDisconnectReportsNone() throws InterruptedException {
        connect();
        subscriber.subscribeFx("EURUSD", callback);
        subscriber.subscribeFx("GBPUSD", callback);
        assertTrue(callback.await("fx EURUSD"));
        subscriber.unsubscribeFx("EURUSD");
        // Gives snapshots already under way time to arrive before quietFor clears the queue.
        Thread.sleep(200);
        // 1.5 s without EURUSD while GBPUSD keeps publishing, as the next line checks.
        assertTrue(callback.quietFor("fx EURUSD", 1500));
        assertTrue(callback.events.contains("fx GBPUSD"));

        subscriber.disconnect();
        // A disconnect the caller asks for reports NONE as the error.
        assertTrue(callback.await("disconnect NONE"));
        // No instrument publishes after disconnecting.
        assertTrue(callback.quietFor("fx", 1500));

        // Once disconnected, a second disconnect reports nothing and a subscribe fails.
        subscriber.disconnect();
        subscriber.subscribeFx("USDJPY", callback);
        // Fails as it did before any connect.
        assertEquals("failure USDJPY DISCONNECTED", callback.events.poll());
    }

    @Test
    void playerUsesTheLastRowNotAfterTheSecondAndRestartsWhenTimeGoesBack() throws IOException {
        // Driven directly without connecting, so each publish call names its second of the day.
        FxPlayer player = new FxPlayer("GBPUSD", callback, subscriber, new StaticDataProvider());
        // The seconds rise and then fall; 20000 after 86000 checks that the player goes back to an
        // earlier row.
        for (int second : new int[] {100, 3600, 30000, 86000, 20000}) {
            player.publish(second);
            BigDecimal bid = callback.lastSnapshot.getBidPricePoint().getPrice();
            BigDecimal csvBid = csvBid("GBPUSD", second);
            // The GBPUSD bid may be at most 0.00009 above the CSV bid.
            assertTrue(bid.compareTo(csvBid) >= 0 && bid.compareTo(csvBid.add(new BigDecimal("0.00009"))) <= 0,
                    second + ": " + bid + " vs " + csvBid);
        }
    }
}
