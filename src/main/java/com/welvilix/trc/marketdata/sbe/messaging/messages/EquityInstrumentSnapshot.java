/*
 * An equity quote message: an instrument's ask and bid at a timestamp, with currency and order
 * book type.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages;

import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.OrderBookType;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
@ToString(callSuper = true)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class EquityInstrumentSnapshot extends VersionedGenericMessage {

    @NonNull
    Instant timestamp;

    @NonNull
    String instrumentId;

    /**
     * Either side may be null, unlike timestamp and instrumentId.
     */
    PricePoint askPricePoint;

    PricePoint bidPricePoint;

    String currency;

    OrderBookType orderBookType;
}
