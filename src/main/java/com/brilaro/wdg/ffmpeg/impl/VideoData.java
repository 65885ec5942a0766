/*
 * Wraps a native media reader, held as a pointer, that pulls its bytes from the given
 * InputAbstraction. Callers read a packet with readFrame and decode it with decodeCurrentFrame.
 * They can then query the current frame's time, size and stream, or copy it into an RGBA bitmap.
 * decodeNextFrame and makeSnapshot chain these calls for common uses. destroy releases the native
 * side once and then the input, and finalize calls it as a fallback.
 */
package com.brilaro.wdg.ffmpeg.impl;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.ffmpeg.InputAbstraction;
import com.brilaro.wdg.ffmpeg.MediaFile;
import com.brilaro.wdg.ffmpeg.VideoStream;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

import std.Lang;

public class VideoData implements MediaFile
{
	/** Pointer to C structure */
	private long myPointer;
	/** What the native side reads from; destroyed with it */
	private final InputAbstraction myInput;

	
	
	public VideoData(InputAbstraction aAbstraction) throws Exception
	{
		myPointer=Create(aAbstraction);
		myInput=aAbstraction;
		
		// If finalize later runs on an object whose constructor threw here, destroy sees the zero
		// pointer and does nothing.
		if (myPointer==0)
		{
			throw new Exception("Instance creation failed");
		}
	}
	
	
	native long Create(InputAbstraction aAbstraction);
	
	@Override
	public void destroy()
	{
		if (this.myPointer!=0)
		{
			Destroy(this.myPointer);
			// Zeroing makes destroy idempotent, so an explicit destroy followed by finalize never
			// frees the native instance twice.
			myPointer=0;
			// an input that holds a file, such as RandomAccessFileInput, closes it here
			Lang.destroy(myInput);
		}
	}
	
	native void Destroy(long pointer);
	
	@Override
	public int getNumberOfStreams()
	{
		return GetNumStreams(this.myPointer);
	}
	
	native int GetNumStreams(long pointer);
	
	@Override
	public boolean readFrame() throws Exception
	{
		int res=ReadFrame();
		// Negative native codes become exceptions; 0 maps to false and any positive value to true.
		if (res<0)
		{
			throw new Exception("Error: "+res);
		}
		
		return res>0;
	}
	
	native int ReadFrame();
	
	
	@Override
	public boolean decodeCurrentFrame() throws Exception
	{
		int res=DecodeCurrentFrame();
		if (res<0)
		{
			throw new Exception("error decoding frame: "+res);
		}
		return res>0;
	}
	
	native int DecodeCurrentFrame();
	
	@Override
	public native float getCurrentFrameTime();
	@Override
	public native float getCurrentFrameDuration();
	@Override
	public native int getCurrentFrameWidth();
	@Override
	public native int getCurrentFrameHeight();
	@Override
	public native int getCurrentFrameStreamIndex();
	
	@Override
	public void getCurrentFrame(IBitmap bmp) throws Exception
	{
		// The format is checked before lockData, so a rejected bitmap is never locked.
		if (bmp.getPixelFormat() != PixelFormat.PM_RGBA_8888)
		{
			throw new IllegalArgumentException("Only RGBA bitmaps...");
		}
		
		try
		{
			int er=GetCurrentFrame(bmp.getWidth(), bmp.getHeight(), bmp.lockData());
			if (er<0)
			{
				throw new Exception("Retrieving current frame produced error "+er);
			}
		}
		finally
		{
			// Unlocking in finally releases the bitmap even when the native call fails or the
			// error exception is thrown.
			bmp.unlockData();
		}
	}
	
	native int GetCurrentFrame(int width, int height, ByteBuffer data);
	
	
	@Override
	public native boolean seekFrame(int index, float time);
	
	
	@Override
	public com.brilaro.wdg.ffmpeg.DataStream getStream(int index)
	{
		// The cast to this package's DataStream is needed to attach the back reference to this
		// reader.
		DataStream ret=(DataStream)GetStream(index);
		if (ret!=null)
		{
			ret.setBackRef(this);
		}
		
		return ret;
	}
	
	public native com.brilaro.wdg.ffmpeg.DataStream GetStream(int index);
	
	native boolean isSeekable();
	
	@Override
	public boolean readStreamInfo()
	{
		return ReadStreamInfo();
	}
	
	native boolean ReadStreamInfo();
	
	@Override
	protected void finalize()
	{
		destroy();
	}

	@Override
	public boolean decodeNextFrame() throws Exception
	{
		// Remembers the stream of the current packet; whenever decoding yields no frame, packets
		// from other streams are skipped until one from the same stream arrives, and false is
		// returned once readFrame reports none.
		int idx=getCurrentFrameStreamIndex();
		while(!decodeCurrentFrame())
		{
			// read packets until one belongs to the same stream again
			do
			{
				while(!readFrame()){
					return false;
				}
			}
			while (getCurrentFrameStreamIndex()!=idx);
		}
		
		return true;
	}


	@Override
	public VideoDataStream getBestVideoStream()
	{
		VideoDataStream best=null;
		
		for (int i=0; i<getNumberOfStreams(); i++)
		{
			
			com.brilaro.wdg.ffmpeg.DataStream ds=getStream(i);
			
			if (ds!=null && ds instanceof VideoStream)
			{
				VideoDataStream vds=(VideoDataStream)ds;
				if (best==null)
				{
					best=vds;
				}else if(best.getWidth()*best.getHeight() <= vds.getWidth()*vds.getHeight())
				{
					if (best.getFrameRate()>vds.getFrameRate())
					{
						continue;
					}
				best=vds;
				}
			}
		}

		return best;
	}

	@Override
	public String getFormatShortName()
	{
		// After destroy the pointer is zero, and null is returned instead of handing it to native
		// code.
		if (myPointer!=0)
		{
			return GetFormatShortName(myPointer);
		}
		
		return null;
	}
	
	native String GetFormatShortName(long aPtr);
	
	@Override
	public String getFormatLongName()
	{
		if (myPointer!=0)
		{
			return GetFormatLongName(myPointer);
		}
		
		return null;
	}
	
	native String GetFormatLongName(long aPtr);

	@Override
	public boolean makeSnapshot(VideoStream aStream, float aPosition, IBitmap aTarget) throws Exception
	{
		if (aStream==null)
		{
			aStream=getBestVideoStream();
		}
		
		if (aStream==null)
		{
			throw new Exception("No video-stream");
		}
		
		if (aTarget==null || aTarget.getPixelFormat()!=PixelFormat.PM_RGBA_8888)
		{
			throw new Exception("Need an rgba bitmap as destination");
		}
		
		// Clamps the position into 0..duration; e.g. -3 becomes 0, and 120 with a duration of 90
		// becomes 90.
		float offset=Math.min(Math.max(0, aPosition), aStream.getDuration());
		if (!seekFrame(aStream.getIndex(), offset))
		{	
			throw new Exception("Seeking to keyframe failed");
		}
		
		// Reads the first packet after the seek, then skips packets of other streams so decoding
		// starts on the chosen stream.
		while(!readFrame())
		{
			return false;
		}
		
		// HACK to skip non-video data
		while(getCurrentFrameStreamIndex()!=aStream.getIndex())
		{
			while(!readFrame())
			{
				return false;
			}
		}
		
		// Decodes from the current packet and reads more packets of that stream until a frame
		// comes out.
		if (!decodeNextFrame())
		{
			return false;
		}
		
		Logger.getLogger(getClass().getName()).info("Snapshotting@"+getCurrentFrameTime());
		getCurrentFrame(aTarget);
		
		return true;
	}
}
