/*
 * Immutable trade message built through the Lombok super-builder it shares with its versioned
 * base. Each field declared here is required, so build() throws NullPointerException when one is
 * left unset, while version falls back to the base default.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages;

import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.OrderBookType;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.TradeType;

import java.math.BigDecimal;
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
public class Trade extends VersionedGenericMessage {

    /**
     * Kept apart from tradeTime; nothing here links the two instants.
     */
    @NonNull
    Instant timestamp;

    @NonNull
    String instrumentId;

    @NonNull
    String tradeId;

    @NonNull
    TradeType tradeType;

    @NonNull
    OrderBookType orderBookType;

    /**
     * BigDecimal keeps price and quantity exactly as supplied, scale included.
     */
    @NonNull
    BigDecimal price;

    @NonNull
    BigDecimal quantity;

    /**
     * The time when this trade occurred.
     */
    @NonNull
    Instant tradeTime;

    /**
     * The currency of this trade.
     */
    @NonNull
    String currency;
}
