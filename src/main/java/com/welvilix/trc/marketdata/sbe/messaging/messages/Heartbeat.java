/*
 * A keep-alive message that carries only a timestamp.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
@ToString(callSuper = true)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class Heartbeat extends VersionedGenericMessage {

    /**
     * The time the heartbeat was built, unless given.
     */
    @NonNull
    @Builder.Default
    Instant timestamp = Instant.now();
}
