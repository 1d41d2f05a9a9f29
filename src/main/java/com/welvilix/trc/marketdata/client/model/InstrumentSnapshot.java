/*
 * Read-only view of one instrument's bid and ask prices at a timestamp.
 */
package com.welvilix.trc.marketdata.client.model;

import java.time.Instant;

public interface InstrumentSnapshot {
	public Instant getTimestamp();
	public String getInstrumentId();
	public PricePoint getBidPricePoint();
	public PricePoint getAskPricePoint();
}
