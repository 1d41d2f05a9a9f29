/*
 * Client-side channel settings that add a connect timeout in milliseconds, 10000 when the builder
 * leaves it unset.
 */
package com.welvilix.trc.marketdata.sbe.common.client;

import com.welvilix.trc.marketdata.sbe.common.ChannelSettings;

import lombok.Builder;
import lombok.Getter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
public class ClientSettings extends ChannelSettings {

  @Builder.Default private Integer connectTimeout = 10000;
}
