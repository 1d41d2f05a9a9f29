/*
 * Reads a fixed 120-byte Logout message body from an Agrona buffer without copying it. wrap or
 * wrapAndApplyHeader points the decoder at a body offset. The accessors then read three fields at
 * fixed positions: a 100-byte ASCII reason at 0, a little-endian int reasonCode at 100 and a
 * 16-byte ASCII version at 104. The static methods report each field's id, offset, length and
 * range. The instance keeps offset, initialOffset, actingBlockLength, actingVersion and limit as
 * mutable state, so it serves one message at a time and must be wrapped again before the next one
 * is read.
 */
package com.welvilix.trc.marketdata.sbe.messaging.internal.generated;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.agrona.DirectBuffer;

@SuppressWarnings("all")
public final class LogoutDecoder {
   public static final int BLOCK_LENGTH = 120;
   public static final int TEMPLATE_ID = 3;
   public static final int SCHEMA_ID = 1;
   public static final int SCHEMA_VERSION = 0;
   public static final String SEMANTIC_VERSION = "";
   public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
   private final LogoutDecoder parentMessage = this;
   private DirectBuffer buffer;
   private int initialOffset;
   private int offset;
   private int limit;
   /**
    * Block length and schema version taken from the received header. They can differ from
    * BLOCK_LENGTH and SCHEMA_VERSION, and appendTo prints both when they do. The field readers use
    * the fixed offsets whatever these hold.
    */
   int actingBlockLength;
   int actingVersion;

   public int sbeBlockLength() {
      return 120;
   }

   public int sbeTemplateId() {
      return 3;
   }

   public int sbeSchemaId() {
      return 1;
   }

   public int sbeSchemaVersion() {
      return 0;
   }

   public String sbeSemanticType() {
      return "";
   }

   public DirectBuffer buffer() {
      return this.buffer;
   }

   public int initialOffset() {
      return this.initialOffset;
   }

   public int offset() {
      return this.offset;
   }

   /**
    * Points the decoder at a body starting at offset and sets limit to offset plus
    * actingBlockLength. For example, offset 8 with block length 120 gives limit 128 and
    * encodedLength 120. Nothing is read or validated here, and later reads go straight to the
    * buffer.
    */
   public LogoutDecoder wrap(final DirectBuffer buffer, final int offset, final int actingBlockLength, final int actingVersion) {
      if (buffer != this.buffer) {
         this.buffer = buffer;
      }

      this.initialOffset = offset;
      this.offset = offset;
      this.actingBlockLength = actingBlockLength;
      this.actingVersion = actingVersion;
      this.limit(offset + actingBlockLength);
      return this;
   }

   /**
    * Reads the 8-byte header at offset and rejects any template id other than 3 with
    * IllegalStateException. It then wraps the body right after the header, using the header's
    * block length and version rather than the constants. The schema id is not checked.
    */
   public LogoutDecoder wrapAndApplyHeader(final DirectBuffer buffer, final int offset, final MessageHeaderDecoder headerDecoder) {
      headerDecoder.wrap(buffer, offset);
      int templateId = headerDecoder.templateId();
      if (3 != templateId) {
         throw new IllegalStateException("Invalid TEMPLATE_ID: " + templateId);
      } else {
         return this.wrap(buffer, offset + 8, headerDecoder.blockLength(), headerDecoder.version());
      }
   }

   /**
    * Rewraps with the values stored by the last wrap, so offset returns to initialOffset and limit
    * to initialOffset plus actingBlockLength.
    */
   public LogoutDecoder sbeRewind() {
      return this.wrap(this.buffer, this.initialOffset, this.actingBlockLength, this.actingVersion);
   }

   /**
    * Skips to the end of the message, reads encodedLength, then puts back the saved limit so the
    * caller's position is unchanged. With only fixed fields the result equals actingBlockLength,
    * for example 120.
    */
   public int sbeDecodedLength() {
      int currentLimit = this.limit();
      this.sbeSkip();
      int decodedLength = this.encodedLength();
      this.limit(currentLimit);
      return decodedLength;
   }

   public int encodedLength() {
      return this.limit - this.offset;
   }

   public int limit() {
      return this.limit;
   }

   public void limit(final int limit) {
      this.limit = limit;
   }

   public static int reasonId() {
      return 1;
   }

   public static int reasonSinceVersion() {
      return 0;
   }

   public static int reasonEncodingOffset() {
      return 0;
   }

   public static int reasonEncodingLength() {
      return 100;
   }

   /**
    * Only PRESENCE has a value for this field; EPOCH, TIME_UNIT and SEMANTIC_TYPE all give an
    * empty string.
    */
   public static String reasonMetaAttribute(final MetaAttribute metaAttribute) {
      if (MetaAttribute.PRESENCE == metaAttribute) {
         return "required";
      } else {
         return "";
      }
   }

   public static byte reasonNullValue() {
      return 0;
   }

   /**
    * Printable ASCII range 32 to 126, with 0 as the null and padding byte. The readers below do
    * not enforce the range.
    */
   public static byte reasonMinValue() {
      return 32;
   }

   public static byte reasonMaxValue() {
      return 126;
   }

   public static int reasonLength() {
      return 100;
   }

   /**
    * Reads one raw byte of the reason. Any index outside 0 to 99 throws before the buffer is
    * touched.
    */
   public byte reason(final int index) {
      if (index >= 0 && index < 100) {
         int pos = this.offset + 0 + index * 1;
         return this.buffer.getByte(pos);
      } else {
         throw new IndexOutOfBoundsException("index out of range: index=" + index);
      }
   }

   public static String reasonCharacterEncoding() {
      return StandardCharsets.US_ASCII.name();
   }

   /**
    * Copies all 100 bytes, padding included, into dst at dstOffset and returns 100. dst needs 100
    * free bytes from dstOffset, so a 120-byte array accepts offsets 0 to 20.
    */
   public int getReason(final byte[] dst, final int dstOffset) {
      int length = 100;
      if (dstOffset >= 0 && dstOffset <= dst.length - length) {
         this.buffer.getBytes(this.offset + 0, dst, dstOffset, length);
         return length;
      } else {
         throw new IndexOutOfBoundsException("Copy will go out of range: offset=" + dstOffset);
      }
   }

   /**
    * Cuts the text at the first zero byte. A reason of "bye" followed by 97 zeros becomes a
    * 3-character string, and a field with no zero yields all 100 characters.
    */
   public String reason() {
      byte[] dst = new byte[100];
      this.buffer.getBytes(this.offset + 0, dst, 0, 100);

      int end;
      for(end = 0; end < 100 && dst[end] != 0; ++end) {
      }

      return new String(dst, 0, end, StandardCharsets.US_ASCII);
   }

   /**
    * Appends characters up to the first zero byte and returns how many it appended, or 100 if no
    * zero is found. Bytes above 127 are appended as '?'. An IOException is rethrown unchecked, and
    * characters already appended stay in value.
    */
   public int getReason(final Appendable value) {
      for(int i = 0; i < 100; ++i) {
         int c = this.buffer.getByte(this.offset + 0 + i) & 255;
         if (c == 0) {
            return i;
         }

         try {
            value.append((char)(c > 127 ? 63 : c));
         } catch (IOException ex) {
            throw new UncheckedIOException(ex);
         }
      }

      return 100;
   }

   public static int reasonCodeId() {
      return 2;
   }

   public static int reasonCodeSinceVersion() {
      return 0;
   }

   public static int reasonCodeEncodingOffset() {
      return 100;
   }

   public static int reasonCodeEncodingLength() {
      return 4;
   }

   public static String reasonCodeMetaAttribute(final MetaAttribute metaAttribute) {
      if (MetaAttribute.PRESENCE == metaAttribute) {
         return "required";
      } else {
         return "";
      }
   }

   /**
    * Integer.MIN_VALUE is reserved as the null marker, which is why the minimum valid value is one
    * above it.
    */
   public static int reasonCodeNullValue() {
      return Integer.MIN_VALUE;
   }

   public static int reasonCodeMinValue() {
      return -2147483647;
   }

   public static int reasonCodeMaxValue() {
      return Integer.MAX_VALUE;
   }

   /**
    * Reads four little-endian bytes at body offset 100, right after the reason. No null check is
    * made, so a stored null comes back as Integer.MIN_VALUE.
    */
   public int reasonCode() {
      return this.buffer.getInt(this.offset + 100, ByteOrder.LITTLE_ENDIAN);
   }

   public static int versionId() {
      return 3;
   }

   public static int versionSinceVersion() {
      return 0;
   }

   public static int versionEncodingOffset() {
      return 104;
   }

   public static int versionEncodingLength() {
      return 16;
   }

   public static String versionMetaAttribute(final MetaAttribute metaAttribute) {
      if (MetaAttribute.PRESENCE == metaAttribute) {
         return "required";
      } else {
         return "";
      }
   }

   public static byte versionNullValue() {
      return 0;
   }

   public static byte versionMinValue() {
      return 32;
   }

   public static byte versionMaxValue() {
      return 126;
   }

   public static int versionLength() {
      return 16;
   }

   /**
    * Works like reason(index) but on the 16-byte field at offset 104, with index limited to 0 to
    * 15.
    */
   public byte version(final int index) {
      if (index >= 0 && index < 16) {
         int pos = this.offset + 104 + index * 1;
         return this.buffer.getByte(pos);
      } else {
         throw new IndexOutOfBoundsException("index out of range: index=" + index);
      }
   }

   public static String versionCharacterEncoding() {
      return StandardCharsets.US_ASCII.name();
   }

   public int getVersion(final byte[] dst, final int dstOffset) {
      int length = 16;
      if (dstOffset >= 0 && dstOffset <= dst.length - length) {
         this.buffer.getBytes(this.offset + 104, dst, dstOffset, length);
         return length;
      } else {
         throw new IndexOutOfBoundsException("Copy will go out of range: offset=" + dstOffset);
      }
   }

   /**
    * Trims at the first zero byte like reason(). A version that fills all 16 bytes has no
    * terminator and is returned whole.
    */
   public String version() {
      byte[] dst = new byte[16];
      this.buffer.getBytes(this.offset + 104, dst, 0, 16);

      int end;
      for(end = 0; end < 16 && dst[end] != 0; ++end) {
      }

      return new String(dst, 0, end, StandardCharsets.US_ASCII);
   }

   /**
    * Follows the same streaming rules as getReason(Appendable) over 16 bytes, returning at most
    * 16.
    */
   public int getVersion(final Appendable value) {
      for(int i = 0; i < 16; ++i) {
         int c = this.buffer.getByte(this.offset + 104 + i) & 255;
         if (c == 0) {
            return i;
         }

         try {
            value.append((char)(c > 127 ? 63 : c));
         } catch (IOException ex) {
            throw new UncheckedIOException(ex);
         }
      }

      return 16;
   }

   /**
    * Formats through a fresh decoder wrapped at the same position, so this decoder's limit is left
    * alone. An unwrapped decoder prints an empty string.
    */
   public String toString() {
      if (null == this.buffer) {
         return "";
      } else {
         LogoutDecoder decoder = new LogoutDecoder();
         decoder.wrap(this.buffer, this.initialOffset, this.actingBlockLength, this.actingVersion);
         return decoder.appendTo(new StringBuilder()).toString();
      }
   }

   public StringBuilder appendTo(final StringBuilder builder) {
      if (null == this.buffer) {
         return builder;
      } else {
         // Sets limit to the end of the block for the duration of formatting and restores the
         // caller's limit before returning.
         int originalLimit = this.limit();
         this.limit(this.initialOffset + this.actingBlockLength);
         builder.append("[Logout](sbeTemplateId=");
         builder.append(3);
         builder.append("|sbeSchemaId=");
         builder.append(1);
         builder.append("|sbeSchemaVersion=");
         // The acting value is printed before the schema value only when the two differ, as in
         // sbeBlockLength=128/120.
         if (this.parentMessage.actingVersion != 0) {
            builder.append(this.parentMessage.actingVersion);
            builder.append('/');
         }

         builder.append(0);
         builder.append("|sbeBlockLength=");
         if (this.actingBlockLength != 120) {
            builder.append(this.actingBlockLength);
            builder.append('/');
         }

         builder.append(120);
         builder.append("):");
         builder.append("reason=");

         // Stops at the first byte that is zero or negative. A byte above 127 therefore ends the
         // printed reason early, whereas getReason(Appendable) prints it as '?'.
         for(int i = 0; i < reasonLength() && this.reason(i) > 0; ++i) {
            builder.append((char)this.reason(i));
         }

         builder.append('|');
         builder.append("reasonCode=");
         builder.append(this.reasonCode());
         builder.append('|');
         builder.append("version=");

         for(int i = 0; i < versionLength() && this.version(i) > 0; ++i) {
            builder.append((char)this.version(i));
         }

         this.limit(originalLimit);
         return builder;
      }
   }

   /**
    * With no groups or variable-length fields to step over, skipping is a rewind that leaves limit
    * at the end of the fixed block.
    */
   public LogoutDecoder sbeSkip() {
      this.sbeRewind();
      return this;
   }
}
