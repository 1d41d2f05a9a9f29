/*
 * Base of the subscription requests: each one carries a request id and whether it subscribes or
 * unsubscribes, plus the versioned message fields.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages;

import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.SubscriptionAction;

import java.util.UUID;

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
public abstract class Subscription extends VersionedGenericMessage {

    /**
     * Matches the server's SubscriptionStatus to this request; each subscription gets its own.
     */
    @NonNull
    @Builder.Default
    String id = UUID.randomUUID().toString();

    /**
     * Required; the tests see its values as SUBSCRIBE and UNSUBSCRIBE.
     */
    @NonNull
    SubscriptionAction action;
}
