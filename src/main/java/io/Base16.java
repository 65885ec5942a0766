/*
 * Converts between bytes and hexadecimal text, writing lowercase digits and accepting either case
 * when decoding; decode signals bad input by returning null.
 */
package io;

import std.ByteArray;

public class Base16
{
	private final static char[] toDigit = "0123456789abcdef".toCharArray();
	/**
	 * Indexed by the char minus '0', up to 'f': digits map to 0..9, A..F and a..f map to 10..15,
	 * and -1 marks the chars between them.
	 */
	private final static int[] fromDigit = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, -1, -1, -1, -1, -1, -1, -1, 10, 11, 12, 13,
		14, 15, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, 10, 11, 12, 13, 14, 15};
	
	public static byte[] decode(String aStr) {
		return decode(aStr,Integer.MAX_VALUE);
	}
	
	/**
	 * Returns null for an odd length or any non-hex char it checks; after maxCount bytes the loop
	 * stops, so later chars go unchecked and the result is trimmed. "0aFf" gives {0x0a, 0xff}, and
	 * with maxCount 1 only {0x0a}.
	 */
	public static byte[] decode(String aStr,int maxCount){
		int len = aStr.length();
		if(len % 2 != 0)
			return null;
		
		byte[] result = new byte[len / 2];
		int count = 0;  //byte counter
		
		for(int i = 0;i < len; i+=2){
			int lhs = aStr.charAt(i);
			int rhs = aStr.charAt(i+1);
			
			if(lhs < 48 || lhs > 0x66)
				return null;
			int digLHS = Base16.fromDigit[lhs - 48];
			if(digLHS < 0)
				return null;
			
			if(rhs < 48 || rhs > 0x66)
				return null;
			int digRHS = Base16.fromDigit[rhs - 48];
			if(digRHS < 0)
				return null;
			result[count++] = (byte)(((digLHS & 0x0f) << 4) | (digRHS & 0x0f));
			if(count >= maxCount)
				break;
		}
		
		if(count != result.length){
			byte[] tmp = new byte[count];
			System.arraycopy(result, 0, tmp, 0, count);
			return tmp;
		}else
			return result;
	}
	
	/**
	 * Encode the given byte array into a base 16 string with digits [0..9,a..f].
	 */
	public static String encode(byte[] bytes) {
		// Each byte becomes its high-nibble digit then its low-nibble digit, so 0xA5 gives "a5".
		char[] buffer = new char[bytes.length * 2];
		final char[] td = Base16.toDigit;
		int j = 0;
		for (int i = 0; i < bytes.length; i++) {
			final int value = bytes[i] & 0xFF;
			final int hi = (value >>> 4) & 0x0F;
			final int lo = value & 0x0F;
			
			buffer[j++] = td[hi];
			buffer[j++] = td[lo];
		}
		return new String(buffer);
	}
	
	public static String encode(ByteArray array) {
		char[] buffer = new char[(int)array.size() * 2];
		final char[] td = Base16.toDigit;
		int j = 0;
		for (int i = 0; i < (int)array.size(); i++) {
			final int value = array.get(i) & 0xFF;
			final int hi = (value >>> 4) & 0x0F;
			final int lo = value & 0x0F;

			buffer[j++] = td[hi];
			buffer[j++] = td[lo];
		}
		return new String(buffer);
	}
}
