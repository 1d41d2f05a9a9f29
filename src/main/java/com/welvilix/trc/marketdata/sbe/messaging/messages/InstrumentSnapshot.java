package com.welvilix.trc.marketdata.sbe.messaging.messages;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * The instrument-neutral view of a snapshot, handed to the callers' second onInstrumentSnapshot
 * overload.
 */
@Getter
@ToString
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class InstrumentSnapshot implements com.welvilix.trc.marketdata.client.model.InstrumentSnapshot {

    Instant timestamp;

    String instrumentId;

    PricePoint bidPricePoint;

    PricePoint askPricePoint;

    public InstrumentSnapshot(FxInstrumentSnapshot snapshot) {
        this.timestamp = snapshot.getTimestamp();
        this.instrumentId = snapshot.getInstrumentId();
        this.bidPricePoint = snapshot.getBidPricePoint();
        this.askPricePoint = snapshot.getAskPricePoint();
    }
}
