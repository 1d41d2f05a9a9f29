/*
 * Equity subscription details that name the subscribed instrument as its ID joined with the
 * blended currency.
 */
package com.welvilix.trc.marketdata.client.model;

import com.welvilix.trc.marketdata.client.model.generic.SubscriptionDetails;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class EquitySubscriptionDetails implements SubscriptionDetails {
    private final String instrumentId;
    private final String blendedCurrency;

    @Override
    public String getSubscribedInstrument() {
        // Joins with a colon, so ID ABC and currency EUR give ABC:EUR.
        return String.format("%s:%s", instrumentId, blendedCurrency);
    }
}
