/*
 * Runs a TRC subscriber end to end from the command line. main connects with the example as the
 * connection callback, blocks on a latch that onConnect opens, then subscribes each instrument
 * with the example as the data callback. After a fixed wait it unsubscribes every instrument,
 * disconnects and exits. The callbacks only print, apart from onConnect, which also opens the
 * latch.
 */
package com.welvilix.trc.marketdata.example;

import com.welvilix.trc.marketdata.client.ConnectionCallback;
import com.welvilix.trc.marketdata.client.MarketDataCallback;
import com.welvilix.trc.marketdata.client.MarketDataSubscriber;
import com.welvilix.trc.marketdata.client.common.config.SslConfig;
import com.welvilix.trc.marketdata.client.enums.ConnectionError;
import com.welvilix.trc.marketdata.client.enums.SubscriptionError;
import com.welvilix.trc.marketdata.client.model.InstrumentSnapshot;
import com.welvilix.trc.marketdata.client.model.generic.SubscriptionDetails;
import com.welvilix.trc.marketdata.client.trc.TrcMarketDataSubscriberWrapper;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxInstrumentSnapshot;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Connects to a TRC market data server, subscribes to the given FX instruments and prints what
 * both callback overloads receive for a few seconds, then unsubscribes and disconnects.
 *
 * <p>Arguments: host port username password instruments (comma separated) [trustStorePath
 * trustStorePassword]; with a trust store the connection is TLS.
 */
public class MarketDataExample implements ConnectionCallback, MarketDataCallback {
    /**
     * Opened once by onConnect; main waits on it because subscribing before the connection is up
     * fails.
     */
    private final CountDownLatch connected = new CountDownLatch(1);

    public static void main(String[] args) throws InterruptedException {
        // TLS needs both trust store arguments; with six arguments or fewer sslConfig is null and
        // the connection is plain.
        SslConfig sslConfig = args.length >= 7
                ? SslConfig.builder().trustStoreFilePath(args[5]).trustStorePassword(args[6]).build()
                : null;
        // Split on commas as given, with no trimming, so "EURUSD, GBPUSD" yields " GBPUSD" with a
        // leading space.
        String[] instruments = args[4].split(",");
        MarketDataExample example = new MarketDataExample();
        MarketDataSubscriber subscriber = new TrcMarketDataSubscriberWrapper();
        // A port that is not a number makes Integer.parseInt throw before any connection is tried.
        subscriber.connect(args[0], Integer.parseInt(args[1]), args[2], args[3], sslConfig, example);
        // await returns false if onConnect has not come within 10 seconds, and exit code 1 then
        // ends the JVM.
        if (!example.connected.await(10, TimeUnit.SECONDS)) {
            System.out.println("Not connected");
            System.exit(1);
        }
        for (String instrument : instruments) {
            // The same object serves as data callback for every instrument, so all snapshots reach
            // the two onInstrumentSnapshot methods below.
            subscriber.subscribeFx(instrument, example);
        }
        // main is asleep here, so any snapshots during these five seconds arrive on other threads.
        Thread.sleep(5_000);
        for (String instrument : instruments) {
            subscriber.unsubscribeFx(instrument);
        }
        // Unsubscribing first tells the server to stop each instrument before the session ends.
        subscriber.disconnect();
        // The heartbeat service keeps a thread of its own, so the example ends the JVM itself.
        System.exit(0);
    }

    @Override
    public void onConnect(MarketDataSubscriber subscriber) {
        System.out.println("Connected");
        // Counted down after printing, so "Connected" is printed before main goes on to subscribe.
        connected.countDown();
    }

    @Override
    public void onReconnect(MarketDataSubscriber subscriber) {
        // Prints only and leaves the latch alone.
        System.out.println("Reconnected");
    }

    @Override
    public void onDisconnect(MarketDataSubscriber subscriber, ConnectionError error, String reason) {
        System.out.printf("Disconnected: %s (%s)%n", error, reason);
    }

    @Override
    public void onConnectionFailure(MarketDataSubscriber subscriber, ConnectionError error, String reason) {
        // If this comes before onConnect, the latch stays closed and main exits with 1 after its
        // 10-second wait.
        System.out.printf("Connection failure: %s (%s)%n", error, reason);
    }

    @Override
    public void onInstrumentSnapshot(MarketDataSubscriber subscriber, FxInstrumentSnapshot snapshot) {
        // Prints the message's Lombok toString, which includes its superclass fields through
        // callSuper.
        System.out.println("FX snapshot: " + snapshot);
    }

    @Override
    public void onInstrumentSnapshot(MarketDataSubscriber subscriber, InstrumentSnapshot snapshot) {
        // Prints only the prices; the quantities at each price point are left out.
        System.out.printf("Snapshot: %s bid %s ask %s%n", snapshot.getInstrumentId(),
                snapshot.getBidPricePoint().getPrice(), snapshot.getAskPricePoint().getPrice());
    }

    @Override
    public void onSubscriptionFailure(MarketDataSubscriber subscriber, SubscriptionDetails details, SubscriptionError error, String reason) {
        // The details tell which instrument failed when several are subscribed.
        System.out.printf("Subscription failure: %s %s (%s)%n", details.getSubscribedInstrument(), error, reason);
    }

    @Override
    public void onSubscriptionFailure(MarketDataSubscriber subscriber, SubscriptionError error, String reason) {
        // The detail-free overload of the same event, so each failure prints twice.
        System.out.printf("Subscription failure: %s (%s)%n", error, reason);
    }
}
