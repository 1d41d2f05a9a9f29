package com.welvilix.trc.marketdata.client.common.config;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/** Key and trust store files for a TLS connection; the key store is optional. */
@Getter
@Builder
@ToString(of = { "keyStoreFilePath", "trustStoreFilePath" }) // don't print passwords
public class SslConfig {
    private final String keyStoreFilePath;
    private final String keyStorePassword;
    private final String trustStoreFilePath;
    private final String trustStorePassword;
}
