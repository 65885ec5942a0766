/*
 * Video view of a native stream: width, height, frame rate and rotation come from native code, and
 * the aspect ratio and text form are derived from them.
 */
package com.brilaro.wdg.ffmpeg.impl;

import com.brilaro.wdg.ffmpeg.VideoStream;

public class VideoDataStream extends DataStream implements VideoStream
{

	public VideoDataStream(long aPointer)
	{
		super(aPointer);
	}
	
	@Override
	public native int getWidth();
	@Override
	public native int getHeight();
	@Override
	public native float getFrameRate();
	@Override
	public native int getRotation();

	@Override
	public float getAspectRatio()
	{
		int w=getWidth();
		int h=getHeight();
		
		// A zero height gives 0 instead of dividing; e.g. 1920x1080 gives about 1.78.
		if (h>0)
		{
			return (float)(w*1.0/h);
		}
		return 0;
	}

	@Override
	public String toString()
	{
		String ret=super.toString()+" aspect:"+getAspectRatio()+"("+getWidth()+"x"+getHeight()+")";
		ret+=" fps:"+getFrameRate();
		ret+=" rot:"+getRotation();
		
		return ret;
	}
}
