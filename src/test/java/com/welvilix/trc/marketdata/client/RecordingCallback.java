/*
 * A test double for both callback interfaces. Each callback appends a short string to one blocking
 * queue. Tests wait for a given string with await, or check with quietFor that none with a prefix
 * comes. The FX overload also keeps the last snapshot so tests can check its prices.
 */
package com.welvilix.trc.marketdata.client;

import com.welvilix.trc.marketdata.client.enums.ConnectionError;
import com.welvilix.trc.marketdata.client.enums.SubscriptionError;
import com.welvilix.trc.marketdata.client.model.InstrumentSnapshot;
import com.welvilix.trc.marketdata.client.model.generic.SubscriptionDetails;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxInstrumentSnapshot;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Records every callback a subscriber makes as a line of text, in order. */
public class RecordingCallback implements ConnectionCallback, MarketDataCallback {
    /**
     * Unbounded and thread-safe, so callback threads can add while the test thread polls; public
     * so tests can poll or inspect it directly.
     */
    public final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * volatile, so the test thread sees the snapshot written by a callback thread.
     */
    public volatile FxInstrumentSnapshot lastSnapshot;

    public boolean await(String event) throws InterruptedException {
        return await(events, event);
    }

    /** Waits up to 10 s for the event, dropping the ones before it. */
    public static boolean await(BlockingQueue<String> events, String event) throws InterruptedException {
        // nanoTime gives a deadline that changes to the wall clock cannot move.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Each poll waits only for the time left, so the total stays near 10 s however many other
        // events come; the loop ends once nothing is left.
        for (long left; (left = deadline - System.nanoTime()) > 0; ) {
            // Calling equals on event keeps a null from a timed-out poll from throwing; events
            // taken before the match are used up, so a later await sees only what follows.
            if (event.equals(events.poll(left, TimeUnit.NANOSECONDS))) {
                return true;
            }
        }
        return false;
    }

    /** True when no event starting with the prefix arrives within the given time. */
    public boolean quietFor(String prefix, long millis) throws InterruptedException {
        // Clearing first means only events that come during the sleep are checked.
        events.clear();
        Thread.sleep(millis);
        // Looks without removing, so the events stay queued for later awaits.
        return events.stream().noneMatch(event -> event.startsWith(prefix));
    }

    @Override
    public void onConnect(MarketDataSubscriber subscriber) {
        events.add("connect");
    }

    @Override
    public void onReconnect(MarketDataSubscriber subscriber) {
        events.add("reconnect");
    }

    @Override
    public void onDisconnect(MarketDataSubscriber subscriber, ConnectionError error, String reason) {
        // Appends the error's string form, so tests match strings such as "disconnect
        // DISCONNECTED" or "disconnect NONE".
        events.add("disconnect " + error);
    }

    @Override
    public void onConnectionFailure(MarketDataSubscriber subscriber, ConnectionError error, String reason) {
        events.add("connection failure " + error);
    }

    @Override
    public void onInstrumentSnapshot(MarketDataSubscriber subscriber, FxInstrumentSnapshot snapshot) {
        // Stored before the event is queued, so a test that has seen "fx X" reads a snapshot at
        // least that recent.
        lastSnapshot = snapshot;
        events.add("fx " + snapshot.getInstrumentId());
    }

    @Override
    public void onInstrumentSnapshot(MarketDataSubscriber subscriber, InstrumentSnapshot snapshot) {
        events.add("snapshot " + snapshot.getInstrumentId());
    }

    @Override
    public void onSubscriptionFailure(MarketDataSubscriber subscriber, SubscriptionDetails details, SubscriptionError error, String reason) {
        // Gives strings such as "failure XXXYYY INVALID_INSTRUMENT_ID"; the plain overload below
        // gives "failure INVALID_INSTRUMENT_ID".
        events.add("failure " + details.getSubscribedInstrument() + " " + error);
    }

    @Override
    public void onSubscriptionFailure(MarketDataSubscriber subscriber, SubscriptionError error, String reason) {
        events.add("failure " + error);
    }
}
