package com.brilaro.wiz.ser;

import io.Streams;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import std.Panic;

public class Struct {
	private final static Charset CHARSET_UTF8 = Charset.forName("UTF-8");
	
	
	/**
	 * Writes any kind of signed long with variable length bytes
	 */
	public static void writeSignedVarLong(long value,DataOutput out) throws IOException {
	    // Write out sign bit
	    value = (value << 1) ^ (value >> 63);
	    writeUnsignedVarLong(value, out);
	}
	
	/**
	 * Writes any kind of unsigned long with variable length bytes
	 */
	public static void writeUnsignedVarLong(long value,DataOutput out) throws IOException {
	    // Seven bits per byte, least significant group first, high bit set on all but the last
	    // byte; a full 64-bit value takes 10 bytes. Example: 300 is written as 0xAC 0x02.
	    while ((value & ~0x7FL) != 0) {
	        out.writeByte( (((int) value) & 0x7F) | 0x80);
	        value >>>= 7;
	    }
	    out.writeByte(((int) value) & 0x7F);
	}
	
	/**
	 * Writes any kind of unsigned integer with variable length
	 */
	public static void writeUnsignedVarInt(int value, DataOutput out) throws IOException {
	    while ((value & ~0x7F) != 0) {
	        out.writeByte((value & 0x7F) | 0x80);
	        // Unsigned shift, so negative ints end after 5 bytes instead of looping forever.
	        value >>>= 7;
	    }
	    out.writeByte(value & 0x7F);
	}
	
	/**
	 * reads any kind of unsigned integer with variable length
	 */
	public static int readUnsignedVarInt(DataInput in) throws IOException {

	    int shift = 0;
	    int result = 0;

	    // No limit on the byte count; shifts of 32 or more wrap in Java, so longer input gives a
	    // wrong value rather than an error.
	    while (true) {
	        byte b = in.readByte();

	        if ((b & 0x80) == 0) {
	            return result | (b << shift);
	        } else {
	            result |= ((b & 0x7f) << shift);
	        }

	        shift += 7;
	    }
	}
	
	/**
	 * Reads two bytes and returns as an unsigned short with big-endian order
	 */
	public static int readUnsignedShort(DataInput in) throws IOException {
		// Same result as DataInput.readUnsignedShort: big-endian, 0 to 65535.
		int ch1 = in.readByte() & 0xFF;
	    int ch2 = in.readByte() & 0xFF;
	    return (ch1 << 8) + (ch2 << 0);
	 }
	
	
	/**
	 * Writes a variable size array as variable integer length + bytes
	 * to this struct buffer.
	 */
	public static void  writeArray(byte array[], int off, int len,DataOutput out) throws IOException {
		 writeUnsignedVarInt(len, out);
		 out.write(array, off, len);
	}
	
	/**
	 * Reads a variable size array as variable integer length + bytes
	 * from this struct buffer.
	 * @return the actual read bytes
	 */
	public static int readArray(byte array[], int off,DataInput in) throws IOException {
		 int len = readUnsignedVarInt(in);
		 // The caller's array must have room for len bytes from off, or readFully throws
		 // IndexOutOfBoundsException.
		 in.readFully(array, off, len); //will throw EOFException
		 return len;
	}
	
	/**
	 * Reads a variable size array as variable integer length + bytes
	 * from this struct buffer.
	 */
	public static byte[] readArray(DataInput in) throws IOException {
		int len = readUnsignedVarInt(in);
		// The length comes from the stream and is not bounded, so a corrupt value may cause a
		// large allocation.
		byte[] result = new byte[len];
		in.readFully(result);
		return result;
	}

	
	
	/**
	 * Returns the UTF-8 encoded bytes
	 */
	public static byte[] bytesOf(String str){
		return str.getBytes(CHARSET_UTF8);
	}
	
	public static byte[] varBytesOf(long value){
		try {
			// Writes go to memory only, so IOException is not expected and is turned into Panic.
			ByteArrayOutputStream out = new Streams.ByteArrayOutputStream(8);
			DataOutputStream dout = new DataOutputStream(out);
			writeSignedVarLong(value,dout);
			dout.flush();
			return out.toByteArray();
		} catch (IOException e){// this should never happen
			throw new Panic(e);
		}
		
	}
	
}
