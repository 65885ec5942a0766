package com.brilaro.wdg.ffmpeg;

/**
 * Input that can also report its size and reposition.
 */
public interface SeekableInput extends InputAbstraction {

	/**
	 * Total size of the input in bytes.
	 */
	long filesize();


	/*
	@param offset - number of bytes to seek
	@param whence - has to be evaluated like the according C stdio function
	@return new position (absolute, in bytes)
	 */
	long seek(long offset, int whence);
}
