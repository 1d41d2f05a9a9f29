/*
 * Maps subscribe and unsubscribe to codes 0 and 1, with 255 as the null marker. value() gives the
 * code to write, and get() reverses it.
 */
package com.welvilix.trc.marketdata.sbe.messaging.internal.generated;

@SuppressWarnings("all")
public enum SubscriptionAction {
   SUBSCRIBE((short)0),
   UNSUBSCRIBE((short)1),
   /**
    * To be used to represent not present or null.
    */
   NULL_VAL((short)255);

   private final short value;

   private SubscriptionAction(final short value) {
      this.value = value;
   }

   public short value() {
      return this.value;
   }

   /**
    * Any code other than 0, 1 or 255 throws IllegalArgumentException rather than becoming
    * NULL_VAL.
    */
   public static SubscriptionAction get(final short value) {
      switch(value) {
         case 0:
            return SUBSCRIBE;
         case 1:
            return UNSUBSCRIBE;
         case 255:
            return NULL_VAL;
         default:
            throw new IllegalArgumentException("Unknown value: " + value);
      }
   }
}
