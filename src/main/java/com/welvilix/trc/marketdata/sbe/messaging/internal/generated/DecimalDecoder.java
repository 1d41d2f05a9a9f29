/*
 * Read-only view over an 18-byte decimal composite in a DirectBuffer, laid out little-endian: an
 * 8-byte whole part at offset 0, an 8-byte fraction at 8 and a 2-byte unsigned scale at 16. wrap
 * only records the buffer and a start offset. Nothing is copied, so each accessor reads the bytes
 * as they are now, and one instance can be pointed at another decimal by calling wrap again. The
 * static methods give each field's position, size, first schema version and null, min and max
 * values. Accessors need wrap to have been called first; only toString and appendTo check for an
 * unwrapped view.
 */
package com.welvilix.trc.marketdata.sbe.messaging.internal.generated;

/**
 * Decimal encoding
 *
 * A 64-bit whole part, a 64-bit fraction and a 16-bit unsigned scale.
 */
@SuppressWarnings("all")
public final class DecimalDecoder
{
    public static final int SCHEMA_ID = 1;
    public static final int SCHEMA_VERSION = 0;
    public static final String SEMANTIC_VERSION = "";
    public static final int ENCODED_LENGTH = 18;
    public static final java.nio.ByteOrder BYTE_ORDER = java.nio.ByteOrder.LITTLE_ENDIAN;

    private int offset;
    private org.agrona.DirectBuffer buffer;

    public DecimalDecoder wrap(
        final org.agrona.DirectBuffer buffer,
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

    public org.agrona.DirectBuffer buffer()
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

    public static int wholeSinceVersion()
    {
        return 0;
    }

    /**
     * Long.MIN_VALUE marks an absent whole part, so the lowest real value, from wholeMinValue, is
     * one above it.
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

    public long whole()
    {
        // Reads 8 bytes from the wrapped offset; for example, wrapped at offset 20, whole covers
        // bytes 20 to 27, fraction 28 to 35 and scale 36 to 37.
        return buffer.getLong(offset + 0, java.nio.ByteOrder.LITTLE_ENDIAN);
    }


    public static int fractionEncodingOffset()
    {
        return 8;
    }

    public static int fractionEncodingLength()
    {
        return 8;
    }

    public static int fractionSinceVersion()
    {
        return 0;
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

    public long fraction()
    {
        return buffer.getLong(offset + 8, java.nio.ByteOrder.LITTLE_ENDIAN);
    }


    public static int scaleEncodingOffset()
    {
        return 16;
    }

    public static int scaleEncodingLength()
    {
        return 2;
    }

    public static int scaleSinceVersion()
    {
        return 0;
    }

    /**
     * 65535 is reserved as the null marker, so real scales run from 0 to 65534.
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

    public int scale()
    {
        // getShort returns a signed value, and the mask maps it back to 0 to 65535: the bytes FF
        // FF read as -1 and become 65535, the null value.
        return (buffer.getShort(offset + 16, java.nio.ByteOrder.LITTLE_ENDIAN) & 0xFFFF);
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
     * Appends text of the form (whole=12|fraction=5|scale=2); an unwrapped view appends nothing
     * and returns the builder unchanged.
     */
    public StringBuilder appendTo(final StringBuilder builder)
    {
        if (null == buffer)
        {
            return builder;
        }

        builder.append('(');
        builder.append("whole=");
        builder.append(whole());
        builder.append('|');
        builder.append("fraction=");
        builder.append(fraction());
        builder.append('|');
        builder.append("scale=");
        builder.append(scale());
        builder.append(')');

        return builder;
    }
}
