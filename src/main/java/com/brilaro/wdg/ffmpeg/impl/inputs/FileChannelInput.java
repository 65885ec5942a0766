/*
 * Adapts a FileChannel to the seekable input interface. seek moves the channel position by whence
 * (0 from the start, 1 from the current position, -1 from the end) and returns the new position.
 * Size and reads pass straight to the channel.
 */
package com.brilaro.wdg.ffmpeg.impl.inputs;

import com.brilaro.wdg.ffmpeg.SeekableInput;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.slf4j.LoggerFactory;

public class FileChannelInput implements SeekableInput
{
	private final FileChannel mChannel;

	public FileChannelInput(FileChannel channel)
	{
		mChannel = channel;
	}

	@Override
	public long seek(long aOffset, int aWhence)
	{
		try
		{

			switch (aWhence)
			{
				case 0:
					mChannel.position(aOffset);
					break;
				case 1:
					mChannel.position(mChannel.position() + aOffset);
					break;
				case -1:
					mChannel.position(mChannel.size() + aOffset);
					break;
				default:
					// An unknown whence throws unchecked rather than returning -1, so the caller
					// gets an exception instead of an error code.
					throw new RuntimeException("Unknown whence");
			}
			return mChannel.position();
		} catch (IOException e)
		{
			LoggerFactory.getLogger(getClass()).warn("failed to seek", e);
			// I/O failures in every method are logged and reported as -1 rather than thrown.
			return -1;
		}

	}

	@Override
	public long filesize()
	{
		try
		{
			return mChannel.size();
		} catch (IOException e)
		{
			LoggerFactory.getLogger(getClass()).warn("failed to get length", e);
			return -1;
		}
	}

	@Override
	public int read(ByteBuffer aBuffer)
	{
		try
		{
			return mChannel.read(aBuffer);
		} catch (IOException e)
		{
			LoggerFactory.getLogger(getClass()).warn("failed to read", e);
			return -1;
		}
	}
}
