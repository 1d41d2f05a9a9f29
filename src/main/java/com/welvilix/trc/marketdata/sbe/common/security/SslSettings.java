package com.welvilix.trc.marketdata.sbe.common.security;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/** Contains details for key store, trust store and enabling/disabling SSL. */
@Getter
@Builder
@ToString(of = { "isEnabled", "keyStorePath", "trustStorePath" }) // don't print paswords, but print path
public class SslSettings {
    // Shared instance for plaintext connections; only isEnabled is set, so all paths and passwords
    // are null.
    public static final SslSettings DISABLED = SslSettings.builder().isEnabled(false).build();

    // Required: building without isEnabled throws NullPointerException.
    @NonNull private final Boolean isEnabled;
    private final String keyStorePath;
    private final String keyStorePassword;
    private final String trustStorePath;
    private final String trustStorePassword;
}
