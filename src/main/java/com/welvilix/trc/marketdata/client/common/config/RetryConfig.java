/*
 * Immutable settings built with Lombok's builder; fields left unset on the builder take the
 * defaults declared below.
 */
package com.welvilix.trc.marketdata.client.common.config;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/** Reconnect policy: up to maxAttempts attempts, retryIntervalMs apart. */
@Getter
@Builder
@ToString
public class RetryConfig {
    /**
     * A shared off switch that keeps the default attempts and interval.
     */
    public static final RetryConfig DISABLED = RetryConfig.builder().isEnabled(false).build();

    @NonNull private final Boolean isEnabled;
    @Builder.Default private final int maxAttempts = 5;
    @Builder.Default private final long retryIntervalMs = 5_000;
}
