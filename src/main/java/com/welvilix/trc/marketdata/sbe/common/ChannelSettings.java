/*
 * Holds what a channel pipeline needs: a 30,000 ms idle timeout, SSL disabled and DEBUG logging by
 * default, plus a required SBE dictionary. The builder rejects null for every field.
 */
package com.welvilix.trc.marketdata.sbe.common;

import com.welvilix.trc.marketdata.sbe.common.enums.LogLevel;
import com.welvilix.trc.marketdata.sbe.common.security.SslSettings;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
public abstract class ChannelSettings {
    /**
     * In milliseconds; CommonChannelInitializer adds no read timeout when this is zero or
     * negative.
     */
    @NonNull @Builder.Default private Integer idleTimeout = 30_000;
    @NonNull @Builder.Default private SslSettings sslSettings = SslSettings.DISABLED;
    @NonNull @Builder.Default private LogLevel logLevel = LogLevel.DEBUG;
    @NonNull private AbstractSbeNettyDictionary sbeNettyDictionary;

}
