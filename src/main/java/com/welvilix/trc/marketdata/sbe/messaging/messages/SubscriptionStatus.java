/*
 * The server's answer to a subscription request, tied to it by id, with a status code and an
 * optional reason.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages;

import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.StatusCode;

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
public class SubscriptionStatus extends VersionedGenericMessage {

    /**
     * The id of the subscription this status answers.
     */
    @NonNull
    String id;

    /**
     * Decides the outcome; for example, NOT_AUTHORIZED reaches the callbacks as PERMISSION_DENIED.
     */
    @NonNull
    StatusCode status;

    /**
     * Optional and may be empty, as the test stub sends it.
     */
    String reason;
}
