package com.brilaro.wiz.ser;

/**
 * A reusable byte array where the length can be changed dynamically.
 * This can be used as a quicker alternative to produce virtual sub-arrays 
 * without allocating a logically new one. 
 *
 */
public class Arr {
	private byte[] array;
	private int offset;
	private int len;
	
	/**
	 * Wraps the given array without copying; offset is always 0 and length starts at the full
	 * array length.
	 */
	public Arr(byte[] array){
		this.array = array;
		offset = 0;
		len = array.length;
	}
	
	/**
	 * Not checked against the array size, so callers must keep it within bounds.
	 */
	public void setLength(int len){
		this.len = len;
	}

	public byte[] getArray() {
		return array;
	}

	public int getLength() {
		return len;
	}

	public int getOffset() {
		return offset;
	}
	
	
	
	
}
