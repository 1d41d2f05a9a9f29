package com.welvilix.trc.marketdata.client.common.callbacks;

import com.welvilix.trc.marketdata.client.common.config.RetryConfig;

/** Told by a RetryHandler when an attempt is due, and when the attempts are used up. */
public interface RetryEventListener {
    void onRetryAttempt(int attempt, RetryConfig settings);

    void onRetryFailed(int attempt, RetryConfig settings);
}
