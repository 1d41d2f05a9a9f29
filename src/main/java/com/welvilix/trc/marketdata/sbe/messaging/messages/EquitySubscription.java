/*
 * A request to subscribe to or unsubscribe from an equity, named by instrument id and currency;
 * the request id and action come from Subscription.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
@ToString(callSuper = true)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class EquitySubscription extends Subscription {

    /**
     * Both fields are required, or build() throws.
     */
    @NonNull
    String instrumentId;

    @NonNull
    String currency;
}
