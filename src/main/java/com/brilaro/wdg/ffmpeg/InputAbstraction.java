package com.brilaro.wdg.ffmpeg;

import java.nio.ByteBuffer;

/*
 * Interface to provide an abstraction layer between InputStream, RandomAccessFile, etc.
 * to be usable with ffmpeg's IO context implementation.
 */
public interface InputAbstraction {

	/**
	 * Fills buf with the next bytes and returns how many were read.
	 */
	int read(ByteBuffer buf);
}
