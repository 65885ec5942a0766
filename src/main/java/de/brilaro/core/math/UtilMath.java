package de.brilaro.core.math;

/**
 * Utility class for mathematical functions like a dot product
 * 
 */
public class UtilMath
{
	/**
	 * Returns for 3 points the angle between the vectors p0p1 and p0p2 in degrees.
	 * 
	 * @return The angle in degrees
	 */
	public final static double getAngle(float x0, float y0, float x1, float y1, float x2, float y2)
	{
		// Converts the three points into two vectors from p0 and compares them.
		return getAngle(x1-x0, y1-y0, x2-x0, y2-y0);
	}

	/**
	 * Returns for 2 vectors the signed angle between them in degrees. The sign depends on the orientation of the
	 * underlying coordinate system.
	 * 
	 * @return the angle in degrees
	 */
	public final static double getAngle(float x0, float y0, float x1, float y1)
	{
		// Taking the absolute value of the dot product limits the acos result to 0..90 degrees.
		// The clamp guards against float rounding just above 1. A zero-length vector gives NaN.
		double preangle = Math.abs((x0 * x1 + y0 * y1)) / (Math.sqrt(x0 * x0 + y0 * y0) * Math.sqrt(x1 * x1 + y1 * y1));
		if (preangle > 1)
			preangle = 1;
		else if (preangle < -1)
			preangle = -1;
		double angle = Math.acos(preangle) * (180 / Math.PI);
		double dot = (x0 * x1 + y0 * y1);

		// A negative dot product means the vectors are more than 90 degrees apart, so the result
		// is folded up to 180 - angle.
		if (dot < 0)
		{
			angle = 180 - angle;
		}

		// The sign comes from the cross product of the two vectors.
		boolean positive = (y0 * x1 - x0 * y1) > 0;
		if (positive)
			return -angle;
		else
			return angle;
	}

	/**
	 * Checks if rectangle p1 p2 p3 p4 collides with another rect p5 p6 p7 p8. The points must be given ordered (e.g. everyone rotating clockwise or
	 * anticlockwise)
	 * 
	 * @return True if they are colliding.
	 */
	public final static boolean areRectsColliding(float[] in1, float[] in2)
	{
		// these are the edge axes
		float e1_x = in1[2] - in1[0];
		float e1_y = in1[3] - in1[1];
		float e2_x = in1[2] - in1[4];
		float e2_y = in1[3] - in1[5];

		float e3_x = in2[0] - in2[6];
		float e3_y = in2[1] - in2[7];
		float e4_x = in2[0] - in2[2];
		float e4_y = in2[1] - in2[3];

		return isAxisCollision(in1, in2, e1_x, e1_y) && isAxisCollision(in1, in2, e2_x, e2_y) && isAxisCollision(in1, in2, e3_x, e3_y)
				&& isAxisCollision(in1, in2, e4_x, e4_y);
	}

	/**
	 * Returns the largest uniform scale that fits the source inside the destination. For example,
	 * 200x100 into 100x100 gives min(0.5, 1) = 0.5. fitOutside uses max instead, so the source
	 * covers the destination.
	 */
	public final static float fitInside(int srcWidth, int srcHeight, int dstWidth, int dstHeight)
	{

		return Math.min((float) dstWidth / (float) srcWidth, (float) dstHeight / (float) srcHeight);
	}

	public final static float fitOutside(int srcWidth, int srcHeight, int dstWidth, int dstHeight)
	{

		return Math.max((float) dstWidth / (float) srcWidth, (float) dstHeight / (float) srcHeight);
	}

	public final static float fitInside(float srcWidth, float srcHeight, float dstWidth, float dstHeight)
	{

		return Math.min(dstWidth / srcWidth, dstHeight / srcHeight);
	}

	public final static double fitInside(double srcWidth, double srcHeight, double dstWidth, double dstHeight)
	{

		return Math.min(dstWidth / srcWidth, dstHeight / srcHeight);
	}

	public final static double fitOutside(double srcWidth, double srcHeight, double dstWidth, double dstHeight)
	{

		return Math.max(dstWidth / srcWidth, dstHeight / srcHeight);
	}

	public final static float fitOutside(float srcWidth, float srcHeight, float dstWidth, float dstHeight)
	{

		return Math.max(dstWidth / srcWidth, dstHeight / srcHeight);
	}

	/**
	 * Takes min(a/w, b/h), then raises it to at least c/w and d/h, so c and d act as lower bounds.
	 */
	public final static float fitInside(int srcWidth, int srcHeight, int aDeltaInside, int bDeltaInside, int cDeltaInside, int dDeltaInside)
	{

		float scaleFactorA = (float) aDeltaInside / (float) srcWidth;
		float scaleFactorB = (float) bDeltaInside / (float) srcHeight;
		float scaleFactorC = (float) cDeltaInside / (float) srcWidth;
		float scaleFactorD = (float) dDeltaInside / (float) srcHeight;
		float scaleFactor = Math.min(scaleFactorA, scaleFactorB);
		scaleFactor = Math.max(scaleFactor, scaleFactorC);
		scaleFactor = Math.max(scaleFactor, scaleFactorD);
		return scaleFactor;
	}

	/**
	 * Projections are truncated to int, so overlaps smaller than one unit may be lost.
	 */
	private final static boolean isAxisCollision(float[] in1, float[] in2, float axis_x, float axis_y)
	{
		int p1 = GenerateScalar(in2[0], in2[1], axis_x, axis_y);
		int p2 = GenerateScalar(in2[2], in2[3], axis_x, axis_y);

		int min = Math.min(p1, p2);
		int max = Math.max(p1, p2);

		p1 = GenerateScalar(in2[4], in2[5], axis_x, axis_y);
		min = Math.min(min, p1);
		max = Math.max(max, p1);

		p1 = GenerateScalar(in2[6], in2[7], axis_x, axis_y);
		min = Math.min(min, p1);
		max = Math.max(max, p1);

		p1 = GenerateScalar(in1[0], in1[1], axis_x, axis_y);
		p2 = GenerateScalar(in1[2], in1[3], axis_x, axis_y);

		int min2 = Math.min(p1, p2);
		int max2 = Math.max(p1, p2);

		p1 = GenerateScalar(in1[4], in1[5], axis_x, axis_y);
		min2 = Math.min(min2, p1);
		max2 = Math.max(max2, p1);

		p1 = GenerateScalar(in1[6], in1[7], axis_x, axis_y);
		min2 = Math.min(min2, p1);
		max2 = Math.max(max2, p1);

		// on collinear vectors and identical length there will be exactly 2 equal values -> collision
		if (min2 <= max && max2 >= max)
			return true;
		else if (min <= max2 && max >= max2)
			return true;
		return false;
	}

	/**
	 * The result equals the dot product of the point with the axis, truncated toward zero. A
	 * zero-length axis divides by zero.
	 */
	private final static int GenerateScalar(float nx, float ny, float e1_x, float e1_y)
	{

		// compute the projected length -> scalar
		// projection.x = scalar * e1_x
		// projection.y = scalar * e1_y
		float scalar = (nx * e1_x + ny * e1_y) / (e1_x * e1_x + e1_y * e1_y);
		// now compute the dot product of the axis and the projection
		float projection_x = e1_x * scalar;
		float projection_y = e1_y * scalar;
		return (int) (e1_x * projection_x + e1_y * projection_y);
	}
	
		/**
		 * Calculates the distance of a point and a line in space.
		 * @param point point to calculate the distance from
		 * @param start starting point of the line
		 * @param end end point of the line
		 * @return distance
		 */
		public static double distPointToLine(Vec2f point, Vec2f start, Vec2f end){
			final Vec2f diffVec = Vec2f.sub(end, start);
			final Vec2f conv = diffVec.mul((float) ( (double) Vec2f.dot(Vec2f.sub(point,start),diffVec)/Vec2f.dot(diffVec, diffVec)));
			return Vec2f.dist(point, start.add(conv));
			
		}
		
		/**
		 * Calculates the point on a line nearest a given point
		 * @param point point for which the nearest point is calculated
		 * @param start starting point of the line
		 * @param end end point of the line
		 * @return nearest point
		 */
		public static Vec2f closestPointOnLine(Vec2f point, Vec2f start, Vec2f end){
			final Vec2f diffVec = Vec2f.sub(end, start);
			final Vec2f conv = diffVec.mul((float) ( (double) Vec2f.dot(Vec2f.sub(point,start),diffVec)/Vec2f.dot(diffVec, diffVec)));
			return  start.add(conv);
		}
}
