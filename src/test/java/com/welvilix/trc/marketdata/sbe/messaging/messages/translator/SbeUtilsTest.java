/*
 * Writes BigDecimal values through SbeUtils into one shared SBE decimal buffer and reads them
 * back, checking sign, scale, the cutting of long fractions, null and overflow.
 */
package com.welvilix.trc.marketdata.sbe.messaging.messages.translator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.DecimalDecoder;
import com.welvilix.trc.marketdata.sbe.messaging.internal.generated.DecimalEncoder;

import java.math.BigDecimal;

import org.agrona.concurrent.UnsafeBuffer;
import org.junit.jupiter.api.Test;

class SbeUtilsTest {
    private final UnsafeBuffer buffer = new UnsafeBuffer(new byte[DecimalEncoder.ENCODED_LENGTH]);

    /**
     * Both encoder and decoder wrap offset 0 of the same buffer, so each call overwrites the value
     * left by the previous one.
     */
    private BigDecimal roundTrip(BigDecimal value) {
        SbeUtils.bigDecimalToSbeDecimal(value, new DecimalEncoder().wrap(buffer, 0));
        return SbeUtils.sbeDecimalToBigDecimal(new DecimalDecoder().wrap(buffer, 0));
    }

    @Test
    void decimalsKeepScaleAndSignAndNullAndRejectOverflow() {
        assertEquals("1.50", roundTrip(new BigDecimal("1.50")).toString());
        assertEquals("-1.25", roundTrip(new BigDecimal("-1.25")).toString());
        // Re-reading the buffer shows how the last value, -1.25, is stored. The whole part and the
        // fraction both carry the sign, and scale 2 makes the fraction hundredths: -1 + (-25 /
        // 100) = -1.25.
        DecimalDecoder decoder = new DecimalDecoder().wrap(buffer, 0);
        assertEquals(-1, decoder.whole());
        assertEquals(-25, decoder.fraction());
        assertEquals(2, decoder.scale());
        // Finer fractions are cut to 18 digits; a negative scale is stored as 0.
        assertEquals(new BigDecimal("0.123456789012345678"), roundTrip(new BigDecimal("0.1234567890123456789")));
        // 1E+3 has scale -3 and comes back as plain 1000 with scale 0, so toString shows no
        // exponent.
        assertEquals("1000", roundTrip(new BigDecimal("1E+3")).toString());
        assertNull(roundTrip(null));
        // 1E+19 is too big for the whole part, so the conversion throws.
        assertThrows(IllegalArgumentException.class, () -> roundTrip(new BigDecimal("1E+19")));
    }
}
