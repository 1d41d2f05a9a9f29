/*
 * Replays an instrument's CSV price history as live FX snapshots. The constructor looks up the
 * pair's scale and random offset, then init opens data/fx/<id>.csv and fills last and next from
 * its first two rows. Each publish call moves last forward to the latest row at or before the
 * given second of the day, jitters its bid, derives an ask above it, and sends the quote to the
 * callback. A missing instrument or data file on the first open is reported to the callback
 * instead of thrown and leaves last null, so publish sends nothing.
 */
package com.welvilix.trc.marketdata.client.gen;

import com.welvilix.trc.marketdata.client.MarketDataCallback;
import com.welvilix.trc.marketdata.client.MarketDataSubscriber;
import com.welvilix.trc.marketdata.client.enums.SubscriptionError;
import com.welvilix.trc.marketdata.client.model.FxSubscriptionDetails;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.Tenor;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxInstrumentSnapshot;
import com.welvilix.trc.marketdata.sbe.messaging.messages.InstrumentSnapshot;
import com.welvilix.trc.marketdata.sbe.messaging.messages.PricePoint;
import com.opencsv.CSVReader;
import com.opencsv.bean.CsvToBean;
import com.opencsv.bean.CsvToBeanBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Iterator;

public class FxPlayer {
    private final String instrumentId;
    private final MarketDataCallback marketDataCallback;
    private final MarketDataSubscriber marketDataSubscriber;
    private final CurrencyPair currencyPair;
    private FxData last;
    /**
     * Row after last, or null once the file is exhausted; only it decides whether last may
     * advance.
     */
    private FxData next;
    /**
     * Previous trigger; a smaller new trigger means the day wrapped and the replay must restart.
     */
    private int lastTriggerSeconds = 0;
    private InputStreamReader reader;
    private InputStream inputStream;
    private Iterator<FxData> iterator;

    public FxPlayer(String instrumentId,
                    MarketDataCallback marketDataCallback,
                    MarketDataSubscriber marketDataSubscriber,
                    StaticDataProvider staticDataProvider) {
        this.instrumentId = instrumentId;
        this.marketDataCallback = marketDataCallback;
        this.marketDataSubscriber = marketDataSubscriber;
        // Null for ids absent from the static CSV; the check below stops before any data file is
        // opened.
        this.currencyPair = staticDataProvider.getCurrencyPair(instrumentId);

        if (this.currencyPair == null) {
            // Failures go to both onSubscriptionFailure overloads, with and without subscription
            // details, here and in init.
            marketDataCallback.onSubscriptionFailure(marketDataSubscriber,
                    new FxSubscriptionDetails(instrumentId),
                    SubscriptionError.INVALID_INSTRUMENT_ID,
                    "Invalid instrument id");
            marketDataCallback.onSubscriptionFailure(marketDataSubscriber,
                    SubscriptionError.INVALID_INSTRUMENT_ID,
                    "Invalid instrument id");
            return;
        }
        init();
    }

    private void init() {
        try {
            // Close the previous stream first, because publish calls init again to restart the
            // replay.
            if (reader != null) {
                reader.close();
                reader = null;
            }

            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            ClassLoader classloader = Thread.currentThread().getContextClassLoader();
            inputStream = classloader.getResourceAsStream(String.format("data/fx/%s.csv", instrumentId));

            if (inputStream == null) {
                marketDataCallback.onSubscriptionFailure(marketDataSubscriber,
                        new FxSubscriptionDetails(instrumentId),
                        SubscriptionError.INVALID_INSTRUMENT_ID,
                        "Invalid instrument id");
                marketDataCallback.onSubscriptionFailure(marketDataSubscriber,
                        SubscriptionError.INVALID_INSTRUMENT_ID,
                        "Invalid instrument id");
                return;
            }

            reader = new InputStreamReader(inputStream);
            CsvToBean<FxData> csvToBean = new CsvToBeanBuilder<FxData>(new CSVReader(reader))
                    .withType(FxData.class)
                    .build();

            // Rows are parsed lazily as the iterator advances; with a one-row file next stays null
            // and last never moves.
            iterator = csvToBean.iterator();

            if (iterator.hasNext()) {
                last = iterator.next();
            }

            if (iterator.hasNext()) {
                next = iterator.next();
            }
        } catch (IOException e) {
            marketDataCallback.onSubscriptionFailure(marketDataSubscriber,
                    new FxSubscriptionDetails(instrumentId),
                    SubscriptionError.UNSPECIFIED,
                    e.getMessage());
            marketDataCallback.onSubscriptionFailure(marketDataSubscriber,
                    SubscriptionError.UNSPECIFIED,
                    e.getMessage());
        }
    }

    public void publish(int triggerSeconds) {
        if (last == null) return;

        // Seconds of the day restart at 0 after 86399, so a smaller trigger re-reads the file from
        // its first row.
        if(lastTriggerSeconds > triggerSeconds) {
            init();
        }

        lastTriggerSeconds = triggerSeconds;

        // Advance to the latest row not after the trigger: with rows at 0, 10 and 20 and trigger
        // 15, last becomes the 10 row and next the 20 row; a row exactly at the trigger is taken.
        if (last.seconds < triggerSeconds) {
            while (next != null && next.seconds <= triggerSeconds) {
                last = next;
                if (iterator.hasNext()) {
                    next = iterator.next();
                } else {
                    next = null;
                }
            }
        }

        // Both sides quote a fixed quantity of 1000000, and the ask is derived from the jittered
        // bid rather than from the row.
        PricePoint bidPricePoint = new PricePoint(getBid(last), BigDecimal.valueOf(1000000L));
        PricePoint askPricePoint = new PricePoint(getAsk(bidPricePoint.getPrice()), BigDecimal.valueOf(1000000L));
        FxInstrumentSnapshot instrumentSnapshot = FxInstrumentSnapshot.builder()
                .instrumentId(instrumentId)
                .timestamp(Instant.now())
                .askPricePoint(askPricePoint)
                .bidPricePoint(bidPricePoint)
                .tenor(Tenor.SPOT)
                .build();
        // The same quote goes to both onInstrumentSnapshot overloads, the second time wrapped as a
        // plain InstrumentSnapshot.
        marketDataCallback.onInstrumentSnapshot(marketDataSubscriber, instrumentSnapshot);
        marketDataCallback.onInstrumentSnapshot(marketDataSubscriber, new InstrumentSnapshot(instrumentSnapshot));
    }

    public BigDecimal getBid(FxData fxData) {
        // Adds a random amount in [0, randomOffset) and truncates to the pair's scale: bid
        // 1.08500, scale 5 and a draw of 0.000347 give 1.08534.
        double offset = Math.random() * currencyPair.randomOffset;
        return fxData.bid.add(new BigDecimal(offset)).setScale(currencyPair.scale, RoundingMode.DOWN);
    }

    public BigDecimal getAsk(BigDecimal bid) {
        // Spread is random in [0.005, 0.02) and rounded up to scale: bid 1.08534 plus 0.007312 is
        // 1.092652, giving ask 1.09266.
        double offset = Math.random() * 0.015 + 0.005;
        return bid.add(new BigDecimal(offset)).setScale(currencyPair.scale, RoundingMode.UP);
    }

    public void publish() {
        ZonedDateTime time = Instant.now().atZone(ZoneOffset.UTC);
        // Current UTC second of the day, 0 to 86399; 13:05:07 gives 46800 + 300 + 7 = 47107.
        publish(time.getHour() * 3600 + time.getMinute() * 60 + time.getSecond());
    }

    public void stop() {
        // do nothing
    }
}
