package com.welvilix.trc.marketdata.sbe.messaging.messages;

import com.welvilix.trc.marketdata.sbe.messages.GenericMessage;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.experimental.SuperBuilder;

/**
 * Some {@link GenericMessage} may be different version. All version are specified by this class.
 *
 */

@SuperBuilder
@Getter
@ToString
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public abstract class VersionedGenericMessage implements GenericMessage {

    @NonNull
    @Builder.Default
    String version = "1.0.0.1";
}
