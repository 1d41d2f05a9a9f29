/*
 * Holds one instrument's bid and ask price points at a single timestamp and exposes them through
 * the InstrumentSnapshot getters. Every field is final and is set once in the constructor, so the
 * snapshot never changes which objects it refers to, and each getter returns its stored reference
 * unchanged.
 */
package com.welvilix.trc.marketdata.client.gen;

import com.welvilix.trc.marketdata.client.model.InstrumentSnapshot;
import com.welvilix.trc.marketdata.client.model.PricePoint;

import java.time.Instant;

public class GenInstrumentSnapshot implements InstrumentSnapshot {

	private final Instant timestamp;
	private final String instrumentId;
	private final PricePoint bidPricePoint;
	private final PricePoint askPricePoint;
	
	
	/**
	 * Keeps each argument exactly as passed, with no null checks, so a null argument comes back as
	 * null from its getter.
	 */
	public GenInstrumentSnapshot(Instant timestamp, String instrumentId, PricePoint bidPricePoint,
			PricePoint askPricePoint) {
		super();
		this.timestamp = timestamp;
		this.instrumentId = instrumentId;
		this.bidPricePoint = bidPricePoint;
		this.askPricePoint = askPricePoint;
	}


	@Override
	public Instant getTimestamp() {
		return timestamp;
	}


	@Override
	public String getInstrumentId() {
		return instrumentId;
	}


	@Override
	public PricePoint getBidPricePoint() {
		return bidPricePoint;
	}


	@Override
	public PricePoint getAskPricePoint() {
		return askPricePoint;
	}


	@Override
	public String toString() {
		// The label is the interface name, not this class name, and any null field prints as
		// "null".
		return "InstrumentSnapshot{" + "timestamp=" + timestamp + ", instrumentId='" + instrumentId + '\'' + ", bidPricePoint=" + bidPricePoint + ", askPricePoint=" + askPricePoint + '}';
	}
	
	
	
}
