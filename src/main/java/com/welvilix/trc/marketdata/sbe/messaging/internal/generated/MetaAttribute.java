/*
 * Keys for the field metadata lookups; the Logout lookups answer only PRESENCE.
 */
package com.welvilix.trc.marketdata.sbe.messaging.internal.generated;

@SuppressWarnings("all")
public enum MetaAttribute {
   EPOCH,
   TIME_UNIT,
   SEMANTIC_TYPE,
   PRESENCE;
}
