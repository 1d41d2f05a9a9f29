package com.welvilix.trc.marketdata.sbe.messaging.messages;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * One side of a quote: a price and the quantity available at it.
 */
@Builder
@Getter
@ToString
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class PricePoint implements com.welvilix.trc.marketdata.client.model.PricePoint {

    BigDecimal price;

    BigDecimal quantity;
}
