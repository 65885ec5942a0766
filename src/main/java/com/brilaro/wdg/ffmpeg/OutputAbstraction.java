package com.brilaro.wdg.ffmpeg;

import java.nio.ByteBuffer;

/**
 * Destination for encoded bytes.
 */
public interface OutputAbstraction {

	/*
	return number of bytes actually(!) written
	 */
	int write(ByteBuffer buf);
}
