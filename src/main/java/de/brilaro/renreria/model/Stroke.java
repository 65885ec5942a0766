/*
 * Keeps one stroke as a pen and a list of curves, and does every drawing, transform and bounds
 * operation by passing it to each curve in list order. The stream form is an 8-byte big-endian
 * header holding a marker int and the curve count, followed by the pen and then each curve.
 * readFromStream reads in that same order.
 */
package de.brilaro.renreria.model;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPath;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * One stroke of a drawing: the outline curves of the inked area and the pen that drew it.
 */
public class Stroke
{
	private static final int STROKE_HEADER_V1 = 0x57e0ce01;

	private PenSettings pen;
	private ArrayList<Curve> curves;

	/**
	 * An empty stroke, to be read from a stream.
	 */
	public Stroke()
	{
		this(new PenSettings(), new ArrayList<Curve>());
	}

	public Stroke(PenSettings pen, List<Curve> curves)
	{
		this.pen = pen;
		// The list is copied, so later changes to the caller's list don't reach the stroke.
		this.curves = new ArrayList<Curve>(curves);
	}

	public PenSettings pen()
	{
		return pen;
	}

	public List<Curve> getCurves()
	{
		// The stroke's own list is returned, so a caller's edits change the stroke.
		return curves;
	}

	/**
	 * The outline of the stroke, to be filled with the pen's paint.
	 */
	public IPath createPath(IGraphics g)
	{
		IPath path = g.createPath();
		for (Curve c : curves) {
			c.addToPath(path);
		}
		return path;
	}

	void writeToStream(OutputStream out)
			throws IOException
	{
		ByteBuffer buf = ByteBuffer.allocate(8);
		buf.order(ByteOrder.BIG_ENDIAN);
		buf.putInt(STROKE_HEADER_V1);
		// The count is written ahead of the curves so that readFromStream knows how many curves to
		// read.
		buf.putInt(curves.size());
		out.write(buf.array(), 0, buf.position());
		pen.writeToStream(out);
		for (Curve c : curves) {
			c.writeToStream(out);
		}
	}

	void readFromStream(InputStream in)
			throws Exception
	{
		byte[] header = new byte[8];
		// readFully reads exactly the 8 header bytes, or throws if the stream ends first, so the
		// pen is read from the byte right after the header.
		new DataInputStream(in).readFully(header);
		ByteBuffer buf = ByteBuffer.wrap(header);
		buf.order(ByteOrder.BIG_ENDIAN);
		if (buf.getInt() != STROKE_HEADER_V1) {
			throw new Exception("Bad stroke magic.");
		}
		int ncurves = buf.getInt();
		pen.readFromStream(in);
		// The curves are cleared only after the pen has been read, so if reading the pen fails the
		// old curves are kept; a curve that fails leaves the curves read so far in the list.
		curves.clear();
		for (int i = 0; i < ncurves; ++i) {
			Curve c = new Curve();
			c.readFromStream(in);
			curves.add(c);
		}
	}

	void applyMatrix(IMatrix matrix)
	{
		for (Curve c : curves) {
			c.applyMatrix(matrix);
		}
	}

	void minmax(PointF min, PointF max)
	{
		for (Curve c : curves) {
			// Every curve gets the same two points, so whatever one curve writes into them is seen
			// by the next.
			c.minmax(min, max);
		}
	}
}
