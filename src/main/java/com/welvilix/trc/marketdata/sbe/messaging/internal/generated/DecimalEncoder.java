/*
 * Write side of the same 18-byte little-endian decimal composite: whole part at offset 0, fraction
 * at 8, unsigned scale at 16. After wrap records a MutableDirectBuffer and a start offset, each
 * setter writes its field straight into that buffer and returns this. Calls therefore chain as
 * whole(...).fraction(...).scale(...). The caller must make sure 18 bytes are available from the
 * offset. The static methods give each field's position, size and null, min and max values,
 * matching DecimalDecoder.
 */
package com.welvilix.trc.marketdata.sbe.messaging.internal.generated;

/**
 * Decimal encoding
 *
 * A 64-bit whole part, a 64-bit fraction and a 16-bit unsigned scale.
 */
@SuppressWarnings("all")
public final class DecimalEncoder
{
    public static final int SCHEMA_ID = 1;
    public static final int SCHEMA_VERSION = 0;
    public static final String SEMANTIC_VERSION = "";
    public static final int ENCODED_LENGTH = 18;
    public static final java.nio.ByteOrder BYTE_ORDER = java.nio.ByteOrder.LITTLE_ENDIAN;

    private int offset;
    private org.agrona.MutableDirectBuffer buffer;

    public DecimalEncoder wrap(
        final org.agrona.MutableDirectBuffer buffer,
        final int offset)
    {
        if (buffer != this.buffer)
        {
            this.buffer = buffer;
        }
        this.offset = offset;

        return this;
    }

    /**
     * The encoded length of the composite.
     *
     * @return the encoded length of the composite.
     */
    public int encodedLength()
    {
        return ENCODED_LENGTH;
    }

    public org.agrona.MutableDirectBuffer buffer()
    {
        return buffer;
    }

    public int offset()
    {
        return offset;
    }

    public int sbeSchemaId()
    {
        return SCHEMA_ID;
    }

    public int sbeSchemaVersion()
    {
        return SCHEMA_VERSION;
    }

    public static int wholeEncodingOffset()
    {
        return 0;
    }

    public static int wholeEncodingLength()
    {
        return 8;
    }

    /**
     * Writing Long.MIN_VALUE marks the whole part as absent to readers.
     */
    public static long wholeNullValue()
    {
        return 0x8000000000000000L;
    }

    public static long wholeMinValue()
    {
        return 0x8000000000000001L;
    }

    public static long wholeMaxValue()
    {
        return 0x7fffffffffffffffL;
    }

    /**
     * Writes bytes offset to offset+7 without any range check of the value.
     */
    public DecimalEncoder whole(final long value)
    {
        buffer.putLong(offset + 0, value, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }


    public static int fractionEncodingOffset()
    {
        return 8;
    }

    public static int fractionEncodingLength()
    {
        return 8;
    }

    public static long fractionNullValue()
    {
        return 0x8000000000000000L;
    }

    public static long fractionMinValue()
    {
        return 0x8000000000000001L;
    }

    public static long fractionMaxValue()
    {
        return 0x7fffffffffffffffL;
    }

    public DecimalEncoder fraction(final long value)
    {
        buffer.putLong(offset + 8, value, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }


    public static int scaleEncodingOffset()
    {
        return 16;
    }

    public static int scaleEncodingLength()
    {
        return 2;
    }

    /**
     * Writing 65535 marks the scale as absent to readers.
     */
    public static int scaleNullValue()
    {
        return 65535;
    }

    public static int scaleMinValue()
    {
        return 0;
    }

    public static int scaleMaxValue()
    {
        return 65534;
    }

    public DecimalEncoder scale(final int value)
    {
        // The int is cast to short, keeping only the low 16 bits: 65534 is stored as FE FF, while
        // 65536 would be stored as 0.
        buffer.putShort(offset + 16, (short)value, java.nio.ByteOrder.LITTLE_ENDIAN);
        return this;
    }


    public String toString()
    {
        if (null == buffer)
        {
            return "";
        }

        return appendTo(new StringBuilder()).toString();
    }

    /**
     * Formats by wrapping a DecimalDecoder on the same buffer and offset, so the text shows the
     * bytes as stored; an unwrapped encoder appends nothing.
     */
    public StringBuilder appendTo(final StringBuilder builder)
    {
        if (null == buffer)
        {
            return builder;
        }

        final DecimalDecoder decoder = new DecimalDecoder();
        decoder.wrap(buffer, offset);

        return decoder.appendTo(builder);
    }
}
