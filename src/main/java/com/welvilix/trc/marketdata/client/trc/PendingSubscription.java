/*
 * Pairs a subscription message with the callback that is to receive its data; the callback can be
 * replaced later, the subscription cannot.
 */
package com.welvilix.trc.marketdata.client.trc;

import com.welvilix.trc.marketdata.client.MarketDataCallback;
import com.welvilix.trc.marketdata.sbe.messaging.messages.Subscription;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Builder
class PendingSubscription {
    @NonNull private final Subscription subscription;
    /**
     * Lombok's NonNull makes the constructor, builder and setter throw on null.
     */
    @NonNull @Setter private MarketDataCallback callback;
}
