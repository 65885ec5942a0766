/*
 * Makes a markable InputStream seekable. The constructor marks the start, then measures the length
 * by skipping to the end and resetting. Each seek resets to that mark and skips forward to the
 * target. read advances the tracked position, and reset throws if the stream cannot reset.
 */
package com.brilaro.wdg.ffmpeg.impl.inputs;

import com.brilaro.wdg.ffmpeg.SeekableInput;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class SeekableStreamInput extends StreamInput implements SeekableInput
{
	private long mySize;
	private long myPosition=0 ;
	
	public SeekableStreamInput(InputStream aIs, int aBufferSize) throws IOException
	{
		super(aIs, aBufferSize);
		
		// The largest read limit keeps the start mark valid after reading or skipping far ahead.
		aIs.mark(Integer.MAX_VALUE);
		determineSize();
	}
	
	public SeekableStreamInput(InputStream aIs) throws IOException
	{
		this(aIs, 2048);
	}

	private long determineSize() throws IOException
	{
		mySize=myInput.skip(Long.MAX_VALUE);
		myInput.reset();
		return mySize;
	}
	
	private long setFilepointer(long pos) throws IOException
	{
		myInput.reset();
		// The position is the count skip reports, which can be less than pos.
		myPosition=myInput.skip(pos);
		return myPosition;
	}
	
	long getSize()
	{
		return mySize;
	}
	
	
	@Override
	public long seek(long aOffset, int aWhence)
	{
		switch (aWhence)
		{
			case -1:
				try
				{
					// From the end the target is size plus offset; e.g. size 1000 and offset -100
					// seek to 900.
					return setFilepointer(mySize+aOffset);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return -1;
				}
			case 1:
				try
				{
					return setFilepointer(myPosition+aOffset);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return -1;
				}
			case 0:
				try
				{
					return setFilepointer(aOffset);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return -1;
				}
			default:
				throw new RuntimeException("Unknown whence");
		}
	}
	
	@Override
	public int read(ByteBuffer aBuffer)
	{
		int ret=super.read(aBuffer);
		if (ret>0)
		{
			// Only positive reads advance the position; errors (-1) and empty reads leave it
			// unchanged.
			myPosition+=ret;
		}
		
		return ret;
	}

	@Override
	public long filesize()
	{
		return mySize;
	}
}
