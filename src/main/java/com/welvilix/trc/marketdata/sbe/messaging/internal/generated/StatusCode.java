/*
 * Maps subscription outcomes to numeric codes 0 to 3, with 255 as the null marker. value() gives
 * the code to write, and get() turns a read code back into a constant.
 */
package com.welvilix.trc.marketdata.sbe.messaging.internal.generated;

@SuppressWarnings("all")
public enum StatusCode {
   SUBSCRIBED((short)0),
   UNSUBSCRIBED((short)1),
   NOT_FOUND((short)2),
   NOT_AUTHORIZED((short)3),
   /**
    * To be used to represent not present or null.
    */
   NULL_VAL((short)255);

   private final short value;

   private StatusCode(final short value) {
      this.value = value;
   }

   public short value() {
      return this.value;
   }

   /**
    * Any code other than 0, 1, 2, 3 or 255 throws IllegalArgumentException rather than becoming
    * NULL_VAL.
    */
   public static StatusCode get(final short value) {
      switch(value) {
         case 0:
            return SUBSCRIBED;
         case 1:
            return UNSUBSCRIBED;
         case 2:
           return NOT_FOUND;
         case 3:
            return NOT_AUTHORIZED;
         case 255:
            return NULL_VAL;
         default:
            throw new IllegalArgumentException("Unknown value: " + value);
      }
   }
}
