/*
 * Converts between BigDecimal and the SBE decimal composite of whole part, fractional digits and
 * scale, and adds two helpers that write a PricePoint's quantity or price through the same
 * conversion. For values whose whole part fits in a long and whose scale is at most 18, the two
 * conversions give back the same numeric value.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages.translator;

import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.DecimalDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.DecimalEncoder;
import com.welvilix.trc.marketdata.sbe.messaging.messages.PricePoint;

import java.math.BigDecimal;
import java.math.BigInteger;

class SbeUtils {

  private static final BigInteger MAX_LONG = BigInteger.valueOf(Long.MAX_VALUE);
  private static final BigInteger MIN_LONG = BigInteger.valueOf(Long.MIN_VALUE);

  /**
   * Writes a BigDecimal as an SBE decimal, a combination of two longs (whole and fractional part)
   * and one tiny int (scale). A null input is written as the SBE null values.
   */
  public static void bigDecimalToSbeDecimal(BigDecimal input, DecimalEncoder target) {
    if (input != null) {
      BigInteger wholeNumberBig = input.toBigInteger();
      // Values outside the long range are rejected rather than truncated, because toBigInteger
      // keeps every digit of the whole part.
      if (wholeNumberBig.compareTo(MAX_LONG) > 0 || wholeNumberBig.compareTo(MIN_LONG) < 0) {
        throw new IllegalArgumentException("Cannot represent " + input + " as a transportable decimal");
      }
      long wholeNumber = wholeNumberBig.longValue();
      // the scale is capped at 18 digits, so finer fractions lose precision.
      int scale = Math.min(input.scale(), 18);
      // remainder keeps the sign of the input. So 12.345 gives whole 12, fraction 345 and scale 3,
      // and -1.5 gives whole -1, fraction -5 and scale 1. At scale 18 the fraction stays below
      // 10^18 and so fits a long.
      long fractionalNumber = input.remainder(BigDecimal.ONE).scaleByPowerOfTen(scale).longValue();
      target.whole(wholeNumber);
      target.fraction(fractionalNumber);
      // A negative scale, as in 1E+3, yields fraction 0 from the line above and is written as 0,
      // which leaves the whole value in the whole part.
      target.scale(Math.max(0, scale));
    } else {
      target.whole(DecimalEncoder.wholeNullValue());
      target.fraction(DecimalEncoder.fractionNullValue());
      target.scale(DecimalEncoder.scaleNullValue());
    }
  }

  /**
   * @see #bigDecimalToSbeDecimal(BigDecimal, DecimalEncoder)
   */
  public static BigDecimal sbeDecimalToBigDecimal(DecimalDecoder decoder) {
    // Any one of the three fields holding its null value makes the result null.
    if (decoder.whole() == DecimalDecoder.wholeNullValue()
        || decoder.fraction() == DecimalDecoder.fractionNullValue()
        || decoder.scale() == DecimalDecoder.scaleNullValue()
        ) {
      return null;
    }
    // Reverses the split: fraction 345 at scale 3 becomes 0.345, and adding whole 12 gives 12.345.
    BigDecimal fraction = BigDecimal.valueOf(decoder.fraction()).movePointLeft(decoder.scale());
    BigDecimal whole = BigDecimal.valueOf(decoder.whole());
    return whole.add(fraction);
  }

  public static void makeSizeTransportable(PricePoint pricePoint, DecimalEncoder target) {
    // A missing PricePoint and a missing quantity are both written as the null decimal.
    BigDecimal size = pricePoint != null ? pricePoint.getQuantity() : null;
    bigDecimalToSbeDecimal(size, target);
  }

  public static void makePriceTransportable(PricePoint pricePoint, DecimalEncoder target) {
    BigDecimal price = pricePoint != null ? pricePoint.getPrice() : null;
    bigDecimalToSbeDecimal(price, target);

  }

}
