/*
 * Immutable holder of host, port, subscriber config and credentials, which only code in this
 * package can build, through the builder or constructor.
 */
package com.welvilix.trc.marketdata.client.trc;

import com.welvilix.trc.marketdata.client.common.config.SubscriberConfig;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Builder
class ConnectionDetails {
    private final String host;
    private final int port;
    private final SubscriberConfig config;
    private final String username;
    private final String password;
}
