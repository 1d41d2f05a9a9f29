/*
 * FX subscription details whose subscribed instrument is the instrument ID alone, with no currency
 * part added.
 */
package com.welvilix.trc.marketdata.client.model;

import com.welvilix.trc.marketdata.client.model.generic.SubscriptionDetails;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class FxSubscriptionDetails implements SubscriptionDetails {
    private final String instrumentId;

    @Override
    public String getSubscribedInstrument() {
        return instrumentId;
    }
}
