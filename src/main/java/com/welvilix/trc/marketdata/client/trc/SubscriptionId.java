/*
 * Builds keys for subscriptions, so that an FX snapshot and an FX subscription with the same
 * instrument ID yield equal SubscriptionId values and a snapshot can be matched to its
 * subscription. Equality and hashing use only the derived instrument string.
 */
package com.welvilix.trc.marketdata.client.trc;

import java.util.Objects;

import com.welvilix.trc.marketdata.sbe.messaging.messages.FxInstrumentSnapshot;
import com.welvilix.trc.marketdata.sbe.messaging.messages.FxSubscription;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Subscription;

class SubscriptionId {
    private final String subscribedInstrument;

    private SubscriptionId(String instrumentId) {
        this.subscribedInstrument = instrumentId;
    }

    private SubscriptionId(String instrumentId, String currency) {
        // Joins ID and currency with a pipe, so ABC and USD give ABC|USD.
        this.subscribedInstrument = String.format("%s|%s", instrumentId, currency);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SubscriptionId
                && Objects.equals(subscribedInstrument, ((SubscriptionId) obj).subscribedInstrument);
    }

    @Override
    public int hashCode() {
        return subscribedInstrument.hashCode();
    }

    @Override
    public String toString() {
        return subscribedInstrument;
    }

    public static SubscriptionId identifySubscription(FxInstrumentSnapshot snapshot) {
        return new SubscriptionId(snapshot.getInstrumentId());
    }

    public static SubscriptionId identifySubscription(FxSubscription subscription) {
        return new SubscriptionId(subscription.getInstrumentId());
    }

    /**
     * Checks the runtime type because the declared type is the base Subscription; only
     * FxSubscription is recognised, and any other type throws.
     */
    public static SubscriptionId identifySubscription(Subscription subscription) {
        if (subscription instanceof FxSubscription) {
            return identifySubscription((FxSubscription) subscription);
        }
        throw new IllegalArgumentException("Unknown subscription type");
    }
}
