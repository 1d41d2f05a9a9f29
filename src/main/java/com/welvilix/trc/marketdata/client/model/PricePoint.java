package com.welvilix.trc.marketdata.client.model;

import java.math.BigDecimal;

/**
 * Read-only view: a price and the quantity available at it.
 */
public interface PricePoint {
	public BigDecimal getPrice();
	public BigDecimal getQuantity();
}
