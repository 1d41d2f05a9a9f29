/*
 * Common contract: each details type yields one string naming its instrument.
 */
package com.welvilix.trc.marketdata.client.model.generic;

public interface SubscriptionDetails {
    String getSubscribedInstrument();
}
