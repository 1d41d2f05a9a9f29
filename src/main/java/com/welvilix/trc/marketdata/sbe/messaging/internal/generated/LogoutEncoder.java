/*
 * Writes a fixed 120-byte Logout message body into a mutable Agrona buffer. wrapAndApplyHeader
 * first writes the 8-byte header with block length 120, template 3, schema 1 and version 0, then
 * wrap fixes the body offset. The setters write a 100-byte ASCII reason at 0, a little-endian int
 * reasonCode at 100 and a 16-byte ASCII version at 104. They can be called in any order and return
 * this for chaining. Fields never set keep whatever bytes the buffer already held. appendTo and
 * toString read the bytes back through a LogoutDecoder.
 */
package com.welvilix.trc.marketdata.sbe.messaging.internal.generated;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.agrona.MutableDirectBuffer;

@SuppressWarnings("all")
public final class LogoutEncoder {
   public static final int BLOCK_LENGTH = 120;
   public static final int TEMPLATE_ID = 3;
   public static final int SCHEMA_ID = 1;
   public static final int SCHEMA_VERSION = 0;
   public static final String SEMANTIC_VERSION = "";
   public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
   private final LogoutEncoder parentMessage = this;
   private MutableDirectBuffer buffer;
   private int initialOffset;
   private int offset;
   private int limit;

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

   public MutableDirectBuffer buffer() {
      return this.buffer;
   }

   public int initialOffset() {
      return this.initialOffset;
   }

   public int offset() {
      return this.offset;
   }

   /**
    * Sets offset and initialOffset to the body start and limit to offset plus 120. Nothing is
    * written here; the setters later write anywhere up to offset plus 120.
    */
   public LogoutEncoder wrap(final MutableDirectBuffer buffer, final int offset) {
      if (buffer != this.buffer) {
         this.buffer = buffer;
      }

      this.initialOffset = offset;
      this.offset = offset;
      this.limit(offset + 120);
      return this;
   }

   /**
    * Header and body sit next to each other, so a header at offset 0 puts the body at 8 and the
    * limit at 128. The header always carries the fixed schema values.
    */
   public LogoutEncoder wrapAndApplyHeader(final MutableDirectBuffer buffer, final int offset, final MessageHeaderEncoder headerEncoder) {
      headerEncoder.wrap(buffer, offset).blockLength(120).templateId(3).schemaId(1).version(0);
      return this.wrap(buffer, offset + 8);
   }

   /**
    * Stays at 120 after wrap unless limit is moved explicitly.
    */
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
    * Writes one raw byte without checking it against the 32 to 126 range. Any index outside 0 to
    * 99 throws.
    */
   public LogoutEncoder reason(final int index, final byte value) {
      if (index >= 0 && index < 100) {
         int pos = this.offset + 0 + index * 1;
         this.buffer.putByte(pos, value);
         return this;
      } else {
         throw new IndexOutOfBoundsException("index out of range: index=" + index);
      }
   }

   public static String reasonCharacterEncoding() {
      return StandardCharsets.US_ASCII.name();
   }

   /**
    * Copies exactly 100 bytes from src starting at srcOffset, so src needs 100 bytes from there.
    * No padding is added because the whole field is overwritten.
    */
   public LogoutEncoder putReason(final byte[] src, final int srcOffset) {
      int length = 100;
      if (srcOffset >= 0 && srcOffset <= src.length - length) {
         this.buffer.putBytes(this.offset + 0, src, srcOffset, length);
         return this;
      } else {
         throw new IndexOutOfBoundsException("Copy will go out of range: offset=" + srcOffset);
      }
   }

   /**
    * Checks the length in chars against 100, writes the characters as ASCII, then zero-fills the
    * rest so a decoder can find the end; "bye" writes 3 bytes and 97 zeros. A null src is measured
    * as length 0, so the loop zero-fills all 100 bytes.
    */
   public LogoutEncoder reason(final String src) {
      int length = 100;
      int srcLength = null == src ? 0 : src.length();
      // Throws before anything is written, so the previous field contents stay intact.
      if (srcLength > 100) {
         throw new IndexOutOfBoundsException("String too large for copy: byte length=" + srcLength);
      } else {
         this.buffer.putStringWithoutLengthAscii(this.offset + 0, src);

         for(int start = srcLength; start < 100; ++start) {
            this.buffer.putByte(this.offset + 0 + start, (byte)0);
         }

         return this;
      }
   }

   /**
    * Behaves like the String overload but accepts any CharSequence, such as a reused
    * StringBuilder.
    */
   public LogoutEncoder reason(final CharSequence src) {
      int length = 100;
      int srcLength = null == src ? 0 : src.length();
      if (srcLength > 100) {
         throw new IndexOutOfBoundsException("CharSequence too large for copy: byte length=" + srcLength);
      } else {
         this.buffer.putStringWithoutLengthAscii(this.offset + 0, src);

         for(int start = srcLength; start < 100; ++start) {
            this.buffer.putByte(this.offset + 0 + start, (byte)0);
         }

         return this;
      }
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
    * Writes four little-endian bytes at offset 100 with no range check. Passing Integer.MIN_VALUE
    * stores the null marker.
    */
   public LogoutEncoder reasonCode(final int value) {
      this.buffer.putInt(this.offset + 100, value, ByteOrder.LITTLE_ENDIAN);
      return this;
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
    * Writes one raw byte into the 16-byte version field at offset 104. The index must be 0 to 15.
    */
   public LogoutEncoder version(final int index, final byte value) {
      if (index >= 0 && index < 16) {
         int pos = this.offset + 104 + index * 1;
         this.buffer.putByte(pos, value);
         return this;
      } else {
         throw new IndexOutOfBoundsException("index out of range: index=" + index);
      }
   }

   public static String versionCharacterEncoding() {
      return StandardCharsets.US_ASCII.name();
   }

   /**
    * Copies exactly 16 bytes from src at srcOffset, overwriting the whole field.
    */
   public LogoutEncoder putVersion(final byte[] src, final int srcOffset) {
      int length = 16;
      if (srcOffset >= 0 && srcOffset <= src.length - length) {
         this.buffer.putBytes(this.offset + 104, src, srcOffset, length);
         return this;
      } else {
         throw new IndexOutOfBoundsException("Copy will go out of range: offset=" + srcOffset);
      }
   }

   /**
    * Accepts up to 16 characters and zero-fills the field to 16 bytes, so "1.0" leaves 13 zero
    * bytes. A longer string throws before any write.
    */
   public LogoutEncoder version(final String src) {
      int length = 16;
      int srcLength = null == src ? 0 : src.length();
      if (srcLength > 16) {
         throw new IndexOutOfBoundsException("String too large for copy: byte length=" + srcLength);
      } else {
         this.buffer.putStringWithoutLengthAscii(this.offset + 104, src);

         for(int start = srcLength; start < 16; ++start) {
            this.buffer.putByte(this.offset + 104 + start, (byte)0);
         }

         return this;
      }
   }

   public LogoutEncoder version(final CharSequence src) {
      int length = 16;
      int srcLength = null == src ? 0 : src.length();
      if (srcLength > 16) {
         throw new IndexOutOfBoundsException("CharSequence too large for copy: byte length=" + srcLength);
      } else {
         this.buffer.putStringWithoutLengthAscii(this.offset + 104, src);

         for(int start = srcLength; start < 16; ++start) {
            this.buffer.putByte(this.offset + 104 + start, (byte)0);
         }

         return this;
      }
   }

   /**
    * Stays empty until wrap supplies a buffer.
    */
   public String toString() {
      if (null == this.buffer) {
         return "";
      } else {
         return this.appendTo(new StringBuilder()).toString();
      }
   }

   /**
    * Reads back through a new decoder wrapped at initialOffset with block length 120 and version
    * 0, the values this encoder puts in the header. The output therefore shows the current buffer
    * bytes, including fields not yet set.
    */
   public StringBuilder appendTo(final StringBuilder builder) {
      if (null == this.buffer) {
         return builder;
      } else {
         LogoutDecoder decoder = new LogoutDecoder();
         decoder.wrap(this.buffer, this.initialOffset, 120, 0);
         return decoder.appendTo(builder);
      }
   }
}
