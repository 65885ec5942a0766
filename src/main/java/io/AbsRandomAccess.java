/*
 * Builds the typed, DataInput-style reads of RandomAccess from a subclass's readByte, readFully
 * and seek, so a subclass only supplies raw byte access and positioning. Multi-byte values are
 * read big-endian, one byte at a time, except readLong, which reads eight bytes into the shared
 * readWriteBuffer. readLine and readUTF follow the line and modified UTF-8 rules of
 * java.io.DataInputStream, and readLine keeps its char buffer in lineBuffer between calls.
 */
package io;

import java.io.IOException;
import java.io.UTFDataFormatException;

/**
 * Implements the typed read operations on top of readByte, readFully and seek of the underlying mechanism.
 */
public abstract class AbsRandomAccess implements RandomAccess {


    /**
     * internal buffer to aid Strings
     */
    protected char[] lineBuffer;
    /**
     * Scratch space for readLong; it holds the last eight bytes that readLong read.
     */
    protected final byte[] readWriteBuffer = new byte[8];

    @Override
    public void setPosition( long position ) throws IOException {
        seek( position, Origin.SEEK_SET );
    }

    @Override
    public void readFully( byte[] buffer ) throws IOException {
        readFully( buffer, 0, buffer.length );
    }

    @Override
    public boolean readBoolean() throws IOException {
        // Only a byte equal to 1 gives true; 0, 2 or any other value gives false.
        return readByte() == 1;
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return readByte() & 0xff;
    }

    @Override
    public short readShort() throws IOException {
        // Big-endian: bytes 0xFF 0xFE give 0xFFFE, which the cast turns into -2, while
        // readUnsignedShort returns 65534 for the same bytes.
        return (short)((readUnsignedByte() << 8) +
            (readUnsignedByte() << 0));
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return (readUnsignedByte() << 8) +
            (readUnsignedByte() << 0);
    }

    @Override
    public char readChar() throws IOException {
        return (char)((readUnsignedByte() << 8) +
            (readUnsignedByte() << 0));
    }

    @Override
    public int readInt() throws IOException {
        return (readUnsignedByte() << 24) +
            (readUnsignedByte() << 16) +
            (readUnsignedByte() << 8) +
            (readUnsignedByte() << 0);
    }

    @Override
    public long readLong() throws IOException {
        readFully( readWriteBuffer, 0, 8 );
        // The top byte needs no mask because shifting it by 56 discards its sign-extension bits;
        // the other bytes are masked to 0..255 before shifting.
        return (((long)readWriteBuffer[0] << 56) +
            ((long)(readWriteBuffer[1] & 255) << 48) +
            ((long)(readWriteBuffer[2] & 255) << 40) +
            ((long)(readWriteBuffer[3] & 255) << 32) +
            ((long)(readWriteBuffer[4] & 255) << 24) +
            ((readWriteBuffer[5] & 255) << 16) +
            ((readWriteBuffer[6] & 255) << 8) +
            ((readWriteBuffer[7] & 255) << 0));
    }

    @Override
    public float readFloat() throws IOException {
        return Float.intBitsToFloat( readInt() );
    }

    @Override
    public double readDouble() throws IOException {
        return Double.longBitsToDouble( readLong() );
    }

    /**
     * Unlike readByte, maps any IOException, end of data included, to -1 and otherwise returns
     * 0..255; readLine relies on this to detect the end.
     */
    public int read() {

        byte b;
        try {
            b = readByte();
        } catch( IOException e ) {
            return -1;
        }
        return b & 0xff;


    }

    @Override
    public String readLine() throws IOException {
        // Reuses the char buffer from earlier calls and starts it at 128 chars.
        char[] buf = lineBuffer;

        if( buf == null ) {
            buf = lineBuffer = new char[128];
        }

        int room = buf.length;
        int offset = 0;
        int c;

        loop:
        while( true ) {
            switch( c = this.read() ) {
                case -1:
                case '\n':
                    break loop;

                // A carriage return ends the line; if the next char is not a line feed, the
                // position steps back one so that char starts the next line. For the bytes a b CR
                // c d this returns "ab" and leaves the position on c, while CR LF is consumed as
                // one terminator.
                case '\r':
                    int c2 = this.read();
                    if( (c2 != '\n') && (c2 != -1) ) {
                        seek( -1, Origin.SEEK_CUR );
                    }
                    break loop;

                default:
                    // When full, the buffer grows to offset + 128 chars; room is set one short
                    // because the char written below takes a slot.
                    if( --room < 0 ) {
                        buf = new char[offset + 128];
                        room = buf.length - offset - 1;
                        System.arraycopy( lineBuffer, 0, buf, 0, offset );
                        lineBuffer = buf;
                    }
                    buf[offset++] = (char)c;
                    break;
            }
        }
        // Null only when the end of data is hit before any char; an empty line returns an empty
        // string.
        if( (c == -1) && (offset == 0) ) {
            return null;
        }
        return String.copyValueOf( buf, 0, offset );
    }


    @Override
    public String readUTF() throws IOException {
        // The unsigned two-byte prefix gives the byte length of the encoded text, 0 to 65535, and
        // all of it is read before decoding.
        int utflen = readUnsignedShort();
        byte[] bytearr = new byte[utflen];
        char[] chararr = new char[utflen];

        int c, char2, char3;
        int count = 0;
        int chararr_count = 0;

        readFully( bytearr, 0, utflen );

        // Fast path that copies leading ASCII bytes directly until the first byte above 127.
        while( count < utflen ) {
            c = (int)bytearr[count] & 0xff;
            if( c > 127 ) {
                break;
            }
            count++;
            chararr[chararr_count++] = (char)c;
        }

        while( count < utflen ) {
            c = (int)bytearr[count] & 0xff;
            switch( c >> 4 ) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    /* 0xxxxxxx */
                    count++;
                    chararr[chararr_count++] = (char)c;
                    break;
                // Two-byte form: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9, 'é'; the second byte must
                // carry the 10 prefix.
                case 12:
                case 13:
                    /* 110x xxxx   10xx xxxx */
                    count += 2;
                    if( count > utflen ) {
                        throw new UTFDataFormatException(
                            "malformed input: partial character at end" );
                    }
                    char2 = (int)bytearr[count - 1];
                    if( (char2 & 0xC0) != 0x80 ) {
                        throw new UTFDataFormatException(
                            "malformed input around byte " + count );
                    }
                    chararr[chararr_count++] = (char)(((c & 0x1F) << 6) |
                        (char2 & 0x3F));
                    break;
                case 14:
                    /* 1110 xxxx  10xx xxxx  10xx xxxx */
                    count += 3;
                    if( count > utflen ) {
                        throw new UTFDataFormatException(
                            "malformed input: partial character at end" );
                    }
                    char2 = (int)bytearr[count - 2];
                    char3 = (int)bytearr[count - 1];
                    if( ((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80) ) {
                        throw new UTFDataFormatException(
                            "malformed input around byte " + (count - 1) );
                    }
                    chararr[chararr_count++] = (char)(((c & 0x0F) << 12) |
                        ((char2 & 0x3F) << 6) |
                        ((char3 & 0x3F) << 0));
                    break;
                // Continuation bytes in lead position and four-byte lead bytes are rejected.
                default:
                    /* 10xx xxxx,  1111 xxxx */
                    throw new UTFDataFormatException(
                        "malformed input around byte " + count );
            }
        }
        // The number of chars produced may be less than utflen
        return new String( chararr, 0, chararr_count );
    }

}
