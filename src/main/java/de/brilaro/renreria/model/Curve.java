/*
 * Stores one smooth path as a start point followed by cubic segments, each kept as three points:
 * two control points and the segment's end. addToPath replays the segments onto an IPath,
 * applyMatrix moves every stored point in place, and minmax widens a caller's bounding box.
 * writeToStream and readFromStream share one big-endian layout: a 4-byte marker, a 4-byte segment
 * count, the start point, then three points per segment, each point as two 4-byte floats.
 */
package de.brilaro.renreria.model;

import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.logging.Logger;

public class Curve
{
	PointF startPoint = new PointF(0f, 0f);
	/**
	 * Each array holds the first control point, the second control point and the end point, in the
	 * order cubicTo takes them.
	 */
	ArrayList<PointF[]> controlPoints = new ArrayList<PointF[]>();

	public void setStartPoint(PointF p)
	{
		// Copies the coordinates, so later changes to the argument's object do not move this
		// curve.
		startPoint.set(p.x, p.y);
	}

	public void addCubic(float cp1x, float cp1y,
			float cp2x, float cp2y,
			float x, float y)
	{
		PointF[] ctrl = new PointF[3];
		ctrl[0] = new PointF(cp1x, cp1y);
		ctrl[1] = new PointF(cp2x, cp2y);
		ctrl[2] = new PointF(x, y);
		controlPoints.add(ctrl);
	}

	public void addToPath( IPath p)
	{
    	// Each cubic starts where the previous one ended, so only the start point needs a moveTo.
    	p.moveTo(startPoint.x, startPoint.y);
    	for (PointF[] controls : controlPoints) {
    		p.cubicTo(controls[0].x, controls[0].y,
    				controls[1].x, controls[1].y,
    				controls[2].x, controls[2].y);    	
		}
	}

	/**
	 * Writes exactly the 8 bytes just put; rewind sets the position back to 0 so the same buffer
	 * serves the next point.
	 */
	private void writePoint(OutputStream out, ByteBuffer buf, PointF p)
			throws IOException
	{
		buf.putFloat(p.x);
		buf.putFloat(p.y);
		out.write(buf.array(), 0, buf.position());
		buf.rewind();
	}
	
	public void writeToStream(OutputStream out)
		throws IOException
	{
		// A record takes 8 header bytes, 8 for the start point and 24 per segment, so two segments
		// take 8 + 8 + 48 = 64 bytes.
		byte[] buf_array = new byte[64];
		ByteBuffer buf = ByteBuffer.wrap(buf_array);
		buf.order(ByteOrder.BIG_ENDIAN);
		
		buf.putInt(Magix.CURVE_HEADER_V1.getMarker());
		// The count is of segments, not points; each segment stands for three points on reading.
		buf.putInt(controlPoints.size());
		out.write(buf_array, 0, buf.position());
		buf.rewind();
		
		writePoint(out, buf, startPoint);

		Logger.getAnonymousLogger().fine("Writing "+controlPoints.size()+" points");

    	for (PointF[] controls : controlPoints) {
    		for (int i=0; i<3; ++i) {
    			writePoint(out, buf, controls[i]);
    		}
		}
	}
	
	/**
	 * Reads 8 bytes into the front of the buffer, decodes x then y, and rewinds for the next call.
	 */
	private PointF readPoint(InputStream in, ByteBuffer buf)
			throws IOException
	{
		in.read(buf.array(), 0, 8);
		float x = buf.getFloat();
		float y = buf.getFloat();
		buf.rewind();
		return new PointF(x, y);
	}

	public void readFromStream(InputStream in)
		throws Exception
	{
		byte[] buf_array = new byte[64];
		ByteBuffer buf = ByteBuffer.wrap(buf_array);
		buf.order(ByteOrder.BIG_ENDIAN);
		
		in.read(buf_array, 0, 4);
		int marker = buf.getInt();
		buf.rewind();

		// A wrong marker aborts before any field of the curve is changed.
		if (marker != Magix.CURVE_HEADER_V1.getMarker()) {
			throw new Exception("Unknown curves magic.");
		}

		in.read(buf_array, 0, 4);
		int pcount = buf.getInt();
		buf.rewind();
		
		// Clearing makes reading replace the curve's contents instead of appending to them.
		controlPoints.clear();
		
		startPoint = readPoint(in, buf);

		Logger.getAnonymousLogger().fine("Reading "+pcount+" points");
		
		for (int j=0; j<pcount; ++j) {
			PointF[] pts = new PointF[3];
			for (int k=0; k<3; ++k) {
				pts[k] = readPoint(in, buf);
			}
			controlPoints.add(pts);
		}
	}

    private void mapPoint(PointF pt, IMatrix m)
    {
	    float[] q = new float[2];
	    q[0] = pt.x;
	    q[1] = pt.y;
	    m.mapPoints(q);
	    pt.x = q[0];
	    pt.y = q[1];
    }

    /**
     * Changes the stored points in place; coordinates already handed to a path by addToPath stay
     * as they were.
     */
    void applyMatrix(IMatrix matrix)
	{
    	mapPoint(startPoint, matrix);
    	for (PointF[] controls : controlPoints) {
    		for (PointF pt : controls) {
    			mapPoint(pt, matrix);
    		}
		}
	}
    
    /**
     * Only widens the given bounds, so callers must seed them first; with min (0,0), max (0,0) and
     * points (2,-1) and (5,3) the result is min (0,-1), max (5,3).
     */
    void minmax(PointF min, PointF max)
    {
    	min.x = Math.min(min.x, startPoint.x);
    	min.y = Math.min(min.y, startPoint.y);
    	max.x = Math.max(max.x, startPoint.x);
    	max.y = Math.max(max.y, startPoint.y);
    	for (PointF[] controls : controlPoints) {
    		for (PointF pt : controls) {
    			min.x = Math.min(min.x, pt.x);
    			min.y = Math.min(min.y, pt.y);
    			max.x = Math.max(max.x, pt.x);
    			max.y = Math.max(max.y, pt.y);
    		}
		}
    }

	enum Magix {
		/**
		 * Marker written first in each curve record and compared on reading.
		 */
		CURVE_HEADER_V1(0xc2ec2e01);

		public int getMarker() {
			return marker;
		}

		private int marker;
		
		private Magix(int marker)
		{
			this.marker = marker;
		}
	}; 	
}
