/*
 * Describes how one stroke is painted: either a colored pen with a width and a variable-width
 * flag, or an eraser. createPaint turns these settings into an IPaint for a given graphics object,
 * and writeToStream/readFromStream store them as a big-endian record led by a marker that tells
 * which kind follows. An eraser carries white color and a set variable-width flag whether it is
 * made by makeEraser or read from a stream.
 */
package de.brilaro.renreria.model;

import com.brilaro.wdg.Color;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IXfermode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PenSettings
{
	private boolean erasing = false;
	/**
	 * ARGB; the default is opaque black.
	 */
	private int color = 0xff000000;
	private float width = 5;
	private boolean variable_width = true;

	public PenSettings()
	{
	}

	/**
	 * All four fields are primitives, so the copy shares nothing with the source.
	 */
	public PenSettings(PenSettings s)
	{
		this.erasing = s.erasing;
		this.color = s.color;
		this.width = s.width;
		this.variable_width = s.variable_width;
	}
	
	public void makeEraser(float width)
	{
		erasing = true;
		color = 0xffffffff;
		this.width = width;
		variable_width = true;
	}

	public void makeColorPen(int color, float width)
	{
		erasing = false;
		this.color = color;
		this.width = width;
		variable_width = true;
	}
	
	public boolean isEraser()
	{
		return erasing;
	}

	public float getWidth()
	{
		return width;
	}
	
	public int getColor()
	{
		return color;
	}
	
	public void setWidth(float w)
	{
		width = w;
	}

	/**
	 * Setting a color turns an eraser back into a pen, keeping its width and variable-width flag.
	 */
	public void setColor(int color)
	{
		erasing = false;
		this.color = color;
	}

	public boolean isVariableWidth()
	{
		return variable_width;
	}
	
	public void setVariableWidth(boolean variable_width)
	{
		this.variable_width = variable_width;
	}

	public IPaint createPaint(IGraphics g)
	{
		IPaint paint = g.createPaint();
	    // The eraser paint gets a CLEAR transfer mode and a fixed opaque white color instead of
	    // the stored color.
	    if (erasing) {
	    	paint.setXfermode(g.createXfermode(IXfermode.Mode.CLEAR));
	    	paint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
	    }
	    else {
	    	paint.setColor(color);
	    }
		paint.setAntiAlias(true);
	    return paint;
	}

	void writeToStream(OutputStream out)
			throws IOException
	{
		byte[] buf_array = new byte[64];
		ByteBuffer buf = ByteBuffer.wrap(buf_array);
		buf.order(ByteOrder.BIG_ENDIAN);
		// Eraser records are 8 bytes (marker, width); pen records are 13 bytes (marker, width,
		// color, one flag byte of 1 or 0). An eraser's color and flag are not stored.
		if (isEraser()) {
			buf.putInt(MAGIX.ERASER_HEADER_V1.getMarker());
			buf.putFloat(width);
		}
		else {
			buf.putInt(MAGIX.PEN_HEADER_V1.getMarker());
			buf.putFloat(width);
			buf.putInt(color);
			buf.put((byte)(variable_width ? 1 : 0));
		}
		out.write(buf_array, 0, buf.position());
	}
	
	void readFromStream(InputStream in)
			throws IOException, Exception
	{
		byte[] buf_array = new byte[64];
		ByteBuffer buf = ByteBuffer.wrap(buf_array);
		buf.order(ByteOrder.BIG_ENDIAN);
		in.read(buf_array, 0, 4);
		final int magix = buf.getInt();
		if (magix == MAGIX.ERASER_HEADER_V1.getMarker()) {
			// Reads into the buffer at the current position, 4, so getFloat continues right after
			// the marker.
			in.read(buf_array, buf.position(), 4);
			width = buf.getFloat();
			erasing = true;
			variable_width = true;
			color = 0xffffffff;
		}
		else if (magix == MAGIX.PEN_HEADER_V1.getMarker()) {
			in.read(buf_array, buf.position(), 4);
			width = buf.getFloat();
			// The next 5 bytes land at position 8: four for the color and one for the flag.
			in.read(buf_array, buf.position(), 5);
			color = buf.getInt();
			variable_width = buf.get() != 0;
		}
		else {
			// An unknown marker leaves every field as it was.
			throw new Exception("Unknown pen-magic");
		}
	}
	
	enum MAGIX {
		ERASER_HEADER_V1(0xe2a5e201),
		PEN_HEADER_V1(0x9e9e9e01);

		public int getMarker() {
			return marker;
		}

		private int marker;
		
		private MAGIX(int marker)
		{
			this.marker = marker;
		}
	}
	
}
