/*
 * Keeps strokes in order and paints each one onto a canvas with a paint made from that stroke's
 * pen. writeToStream writes a 16-byte big-endian header (marker, stroke count, width, height)
 * followed by each stroke's own record; readFromStream checks that header and rebuilds the list in
 * the same order. Width and height are assigned only from a read header and written back
 * unchanged. The drawing, serializing, transforming and bounds methods synchronize on the
 * instance.
 */
package de.brilaro.renreria.model;

import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/*
 * A Drawing is a model representing a collection of strokes.
 * The strokes may have arbitrary width and color.
 */
public class Drawing
{
	private ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	private int width = 0;
	private int height = 0;

	public boolean isEmpty()
	{
		return strokes.isEmpty();
	}
	
	public void addStroke(Stroke s)
	{
		strokes.add(s);
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up in the drawing.
	 */
	public ArrayList<Stroke> getStrokes()
	{
		return strokes;
	}
	
	public void setStrokes(ArrayList<Stroke> strokes)
	{
		this.strokes = strokes;
	}

	public synchronized void draw(ICanvas canvas)
	{
		for (Stroke s : strokes) {
			// A fresh paint is made for every stroke on every draw, from the canvas's own
			// graphics.
			IPaint paint = s.pen().createPaint(canvas.getGraphics());
			canvas.drawPath(s.createPath(canvas.getGraphics()), paint);
		}
	}
	
	public synchronized void writeToStream(OutputStream out)
			throws IOException
	{
		byte[] buf_array = new byte[64];
		ByteBuffer buf = ByteBuffer.wrap(buf_array);
		buf.order(ByteOrder.BIG_ENDIAN);
		// drawing header magic
		buf.putInt(0xd241ee01);
		buf.putInt(strokes.size());
		buf.putInt(width);
		buf.putInt(height);
		out.write(buf_array, 0 , buf.position());
		for (Stroke s : strokes) {
			s.writeToStream(out);
		}
	}
	
	public synchronized void readFromStream(final InputStream ins)
			throws Exception
	{
		// reads until the requested length is filled or the stream ends
		InputStream in = new InputStream() {
			@Override
			public int read() throws IOException {
				return ins.read();
			}
			@Override
			public int read(byte[] buf, int off, int len)
					throws IOException {
				// Example: asking for 16 bytes when the source gives 10 then 6 loops twice and
				// returns 16; if the source ends after 10, the result is 10.
				int cnt = len;
				while (cnt>0) {
					int n = ins.read(buf, off, cnt);
					if (n<0) {
						return len-cnt;
					}
					cnt-=n;
					off+=n;
				}
				return len;
			}			
		};
		
		byte[] buf_array = new byte[64];
		ByteBuffer buf = ByteBuffer.wrap(buf_array);
		buf.order(ByteOrder.BIG_ENDIAN);
		// A short header aborts before any field is assigned.
		if (in.read(buf_array, 0, 16) != 16) {
			throw new IOException("Unexpected EOF");
		}
		final int marker = buf.getInt();
		final int nstrokes = buf.getInt();
		width = buf.getInt();
		height = buf.getInt();
		
		// Width and height are already overwritten when this check fails; the stroke list is still
		// untouched.
		if (marker != 0xd241ee01) {
			throw new Exception("Bad drawing magix.");
		}

		// Reading replaces the list's contents; each stroke reads its record through the wrapped
		// stream, so its reads are retried until filled as well.
		strokes.clear();
		for (int i=0; i < nstrokes; ++i) {
			Stroke s = new Stroke();
			s.readFromStream(in);
			strokes.add(s);
		}
	}
	
	public synchronized void applyMatrix(IMatrix matrix)
	{
		for (Stroke s : strokes) {
			s.applyMatrix(matrix);
		}
	}

	public synchronized void findBoundaries(PointF min, PointF max)
	{
		// An empty drawing reports a zero-sized box at the origin.
		if (isEmpty()) {
			min.set(0,0);
			max.set(0,0);
			return;
		}
		// Extreme seeds let any real coordinate replace them as the strokes widen the box.
		min.set(Float.MAX_VALUE, Float.MAX_VALUE);
		max.set(-Float.MAX_VALUE, -Float.MAX_VALUE);
		
		for (Stroke s : strokes) {
			s.minmax(min, max);
		}
	}
}
