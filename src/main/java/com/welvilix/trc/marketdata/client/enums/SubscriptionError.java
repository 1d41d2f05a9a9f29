/*
 * Subscription failure codes passed to the onSubscriptionFailure callbacks.
 */
package com.welvilix.trc.marketdata.client.enums;

public enum SubscriptionError {
    NONE,
    UNSPECIFIED,
    DISCONNECTED,
    INVALID_INSTRUMENT_ID,
    PERMISSION_DENIED,
}
