package com.welvilix.trc.marketdata.sbe.messaging.messages;

import com.welvilix.trc.marketdata.client.gen.GenInstrumentSnapshot;

/**
 * The instrument-neutral view of a snapshot, handed to the callers' second onInstrumentSnapshot
 * overload.
 */
public class InstrumentSnapshot extends GenInstrumentSnapshot {

    public InstrumentSnapshot(FxInstrumentSnapshot snapshot) {
        super(snapshot.getTimestamp(), snapshot.getInstrumentId(), snapshot.getBidPricePoint(),
                snapshot.getAskPricePoint());
    }
}
