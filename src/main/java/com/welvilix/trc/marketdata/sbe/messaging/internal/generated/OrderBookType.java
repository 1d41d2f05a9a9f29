/*
 * Maps order book kinds to numeric codes 0 to 3, with 255 as the null marker. value() gives the
 * code to write, and get() turns a read code back into a constant.
 */
package com.welvilix.trc.marketdata.sbe.messaging.internal.generated;

@SuppressWarnings("all")
public enum OrderBookType {
   NORMAL((short)0),
   LIT((short)1),
   DARK((short)2),
   NOT_APPLICABLE((short)3),
   /**
    * To be used to represent not present or null.
    */
   NULL_VAL((short)255);

   private final short value;

   private OrderBookType(final short value) {
      this.value = value;
   }

   public short value() {
      return this.value;
   }

   /**
    * Any code other than 0, 1, 2, 3 or 255 throws IllegalArgumentException rather than becoming
    * NULL_VAL.
    */
   public static OrderBookType get(final short value) {
      switch(value) {
         case 0:
            return NORMAL;
         case 1:
            return LIT;
         case 2:
            return DARK;
         case 3:
            return NOT_APPLICABLE;
         case 255:
            return NULL_VAL;
         default:
            throw new IllegalArgumentException("Unknown value: " + value);
      }
   }
}
