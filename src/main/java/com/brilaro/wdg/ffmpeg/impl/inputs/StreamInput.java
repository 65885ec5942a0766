/*
 * Feeds an InputStream to the input interface without seeking. Each read copies at most the
 * smaller of its own array size and the target buffer's remaining space.
 */
package com.brilaro.wdg.ffmpeg.impl.inputs;

import com.brilaro.wdg.ffmpeg.InputAbstraction;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class StreamInput implements InputAbstraction
{
	protected InputStream myInput;
	private byte [] myBuffer;
	
	public StreamInput(InputStream aIs, int aBufferSize)
	{
		myInput=aIs;
		myBuffer=new byte[aBufferSize];
	}

	public StreamInput(InputStream aIs)
	{
		this(aIs, 4096);
	}

	@Override
	public int read(ByteBuffer aBuffer)
	{
		try
		{
			if (myInput==null)
			{
				// A null stream reads as 0 bytes rather than failing.
				return 0;
			}
			
			int nret=myInput.read(myBuffer, 0, Math.min(myBuffer.length, aBuffer.remaining()));
			int ret=0;
			
			// End of stream (-1) is returned as 0, so -1 signals only an IOException.
			if (nret>=0)
			{
				ret=nret;
				aBuffer.put(myBuffer, 0, nret);
			}
			
			return ret;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
	}
}
