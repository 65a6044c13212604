/*
 * Steps through protobuf fields one at a time and leaves the current field's details in public
 * fields for the caller. Each readNextField call decodes a key varint and records the field
 * number. It then stores a varint value, records the byte range of a length-delimited field, or
 * skips 4 or 8 fixed bytes. After each call, callers read varintValue or use readString, according
 * to the wire type they expect for that field number.
 */
package R;

import kotlin.text.Charsets;

/*
   Reads protobuf wire-format fields from a range of a byte array.
   Fields are skipped by their wire type, so unknown fields do not stop the read.
*/
public final class WireReader {
    public final byte[] buffer;
    public int fieldEnd;
    public int fieldNumber;
    /**
     * fieldStart and fieldEnd bound the last length-delimited field and keep their values while
     * fields of other types are read.
     */
    public int fieldStart;
    public final int limit;
    public int pos;
    /**
     * Set only by wire type 0; other fields leave the previous value.
     */
    public long varintValue;

    public WireReader(byte[] buffer, int pos, int limit) {
        this.buffer = buffer;
        this.pos = pos;
        this.limit = limit;
    }

    /* Advances to the next field and reports whether one was there. */
    public final boolean readNextField() {
        // Reaching limit, or passing it after a fixed-size skip, ends the message.
        if (this.pos >= this.limit) {
            return false;
        }
        long key = this.readVarint();
        // e.g. key 0x12 is 18: field number 2, wire type 2, which is length-delimited.
        this.fieldNumber = (int) (key >>> 3);
        int wireType = (int) (key & 7);
        if (wireType != 0) {
            if (wireType != 1) {
                if (wireType != 2) {
                    if (wireType != 5) {
                        // Wire types 3, 4, 6 and 7 are rejected, so groups are not supported.
                        throw new IllegalStateException("a wire type no tombstone has");
                    }
                    this.pos += 4;
                } else {
                    int len = (int) this.readVarint();
                    // A negative length from a varint too large for int, or a length that runs
                    // past limit, is rejected before the range is recorded.
                    if (len < 0 || this.pos + len > this.limit) {
                        throw new IllegalStateException("a field runs off the message");
                    }
                    this.fieldStart = this.pos;
                    this.fieldEnd = this.pos + len;
                    // The content is skipped, not parsed; a nested message can be read by a new
                    // WireReader over fieldStart to fieldEnd.
                    this.pos = this.fieldEnd;
                }
            } else {
                this.pos += 8;
            }
        } else {
            this.varintValue = this.readVarint();
        }
        return true;
    }

    public final String readString() {
        // Decodes the last length-delimited field as UTF-8; before any such field both bounds are
        // 0 and the result is empty.
        return new String(this.buffer, this.fieldStart, this.fieldEnd - this.fieldStart, Charsets.UTF_8);
    }

    public final long readVarint() {
        long result = 0L;
        int shift = 0;
        while (this.pos < this.limit) {
            // Java bytes are signed, but masking with 127 and 128 still picks out the seven data
            // bits and the continuation bit.
            int value = this.buffer[this.pos++];
            result |= (long) (value & 127) << shift;
            if ((value & 128) == 0) {
                // Seven bits per byte, lowest first: bytes 0xAC 0x02 give 44 | 2 << 7 = 300.
                return result;
            }
            shift += 7;
            // A tenth byte that still carries the continuation bit makes shift reach 70 and
            // throws.
            if (shift >= 64) {
                throw new IllegalStateException("a varint runs off the message");
            }
        }
        throw new IllegalStateException("a varint runs off the message");
    }
}
