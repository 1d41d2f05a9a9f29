/*
 * Declares the data callbacks a subscriber makes for instruments given to subscribeFx: snapshots
 * and subscription failures, each in a detailed and a plain form.
 */
package com.welvilix.trc.marketdata.client;

import com.welvilix.trc.marketdata.client.enums.SubscriptionError;
import com.welvilix.trc.marketdata.client.model.InstrumentSnapshot;
import com.welvilix.trc.marketdata.client.model.generic.SubscriptionDetails;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxInstrumentSnapshot;

/**
 * Implemented by the caller to receive a subscription's snapshots; each event comes on both
 * overloads.
 */
public interface MarketDataCallback {
    /**
     * Gets the FX message itself, with fields such as tenor and order book type.
     */
    void onInstrumentSnapshot(MarketDataSubscriber subscriber, FxInstrumentSnapshot snapshot);

    /**
     * Gets the instrument-neutral view; the example reads its id and both prices.
     */
    void onInstrumentSnapshot(MarketDataSubscriber subscriber, InstrumentSnapshot snapshot);

    /**
     * The details name the subscribed instrument the failure concerns.
     */
    void onSubscriptionFailure(MarketDataSubscriber subscriber, SubscriptionDetails details, SubscriptionError error, String reason);

    /**
     * The same failure without the details.
     */
    void onSubscriptionFailure(MarketDataSubscriber subscriber, SubscriptionError error, String reason);
}
