/*
 * Opens the file read-only at construction and serves seek, read and size queries from it,
 * reporting I/O failures as -1. seek takes the same whence codes as the channel input: 0 from the
 * start, 1 from the current position, -1 from the end. The file stays open until destroy.
 */
package com.brilaro.wdg.ffmpeg.impl.inputs;

import com.brilaro.wdg.ffmpeg.SeekableInput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.slf4j.LoggerFactory;

import std.Destroyable;

/**
 * Reads go through an intermediate byte array; at most bufferLen bytes are transferred per call.
 * destroy closes the file.
 */
public class RandomAccessFileInput implements SeekableInput, Destroyable
{
	RandomAccessFile myFile;
	byte [] myBuffer;
	
	public RandomAccessFileInput(File aFile, int bufferLen) throws FileNotFoundException
	{
		myFile = new RandomAccessFile(aFile, "r");
		// A zero length makes every read transfer 0 bytes, and a negative one throws here.
		myBuffer = new byte[bufferLen];
	}
	
	public RandomAccessFileInput(File aFile) throws FileNotFoundException
	{
		this(aFile, 2048);
	}

	@Override
	public long seek(long offset, int whence)
	{
		try
		{
			switch (whence)
			{
				case 0:
					myFile.seek(offset);
					break;
				case 1:
					myFile.seek(myFile.getFilePointer()+offset);
					break;
				case -1:
					myFile.seek(myFile.length()+offset);
					break;
				default:
					// An unknown whence throws unchecked instead of returning -1.
					throw new RuntimeException("Unknown whence");
			}
			return myFile.getFilePointer();
		}
		catch (IOException e)
		{
			LoggerFactory.getLogger(getClass()).warn("failed to seek", e);
			return -1;
		}
	}

	@Override
	public int read(ByteBuffer aBuffer)
	{
		// data needs to fit
		int len=Math.min(aBuffer.remaining(), myBuffer.length);
		
		try
		{
			// E.g. with 10000 bytes remaining in the target and a 2048-byte array, at most 2048
			// bytes are read in this call.
			int nread = myFile.read(myBuffer,0, len);
			
			if (nread<0)
			{
				// End of file (-1 from RandomAccessFile) is reported as 0, so -1 only ever means
				// an I/O error.
				return 0;
			}
			
			aBuffer.put(myBuffer, 0, nread);
			return nread;
		}
		catch (IOException e1)
		{
			LoggerFactory.getLogger(getClass()).warn("failed to read", e1);
			return -1;
		}
	}

	@Override
	public long filesize()
	{
		try
		{
			return myFile.length();
		}
		catch (IOException e)
		{
			LoggerFactory.getLogger(getClass()).warn("failed to get length", e);
			return -1;
		}
	}

	@Override
	public void destroy()
	{
		try
		{
			// A failure to close is logged only; the caller is not told.
			myFile.close();
		}
		catch (IOException e)
		{
			LoggerFactory.getLogger(getClass()).warn("failed to close", e);
		}
	}

}
