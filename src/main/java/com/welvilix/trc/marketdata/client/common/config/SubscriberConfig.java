package com.welvilix.trc.marketdata.client.common.config;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/** How a subscriber connects: TLS when sslConfig is set, and whether and how it reconnects. */
@Getter
@Builder
public class SubscriberConfig {
    private final SslConfig sslConfig;
    @NonNull @Builder.Default private final RetryConfig retryConfig = RetryConfig.DISABLED;
}
