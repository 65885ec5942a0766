package com.renreria.ink.boundary;

import com.renreria.ink.WILLLoader;
import com.renreria.ink.utils.Utils;

import java.nio.FloatBuffer;

/**
 * A BoundaryBuilder collects path data and builds a boundary from it.
 *
 * The resulting {@link Boundary} offers a method to iterate through the boundary,
 * or a helper method to create an android {@link android.graphics.Path Path}
 * for that boundary.
 */
public class BoundaryBuilder
{
    /**
     * Native object handle created in the constructor and released in finalize; every native call
     * takes it.
     */
    public long handle;
    private float flatteningTolerance;
    private float curveFittingTolerance;

    /**
     * The native library must load before any native method runs, including nativeInitialize in
     * the constructor.
     */
    static
    {
        WILLLoader.loadLibrary();
    }

    /**
     * Create a BoundaryBuilder.
     */
    public BoundaryBuilder()
    {
        handle = nativeInitialize();
    }

    /**
     * Gets the flatten geometry coordinates tolerance parameter. The tolerance is
     * the value of the maximum allowed distance of the polygon edges from the
     * original cubic Bezier in world (document) space.
     *
     * @return The tolerance value.
     */
    public float getFlatteningTolerance()
    {
        // Returns the last value set through this object, or 0 if none has been set.
        return flatteningTolerance;
    }

    /**
     * Sets the flatten geometry coordinate tolerance parameter. The tolerance is
     * the value of the maximum allowed distance of the polygon edges from the
     * original cubic Bezier in world (document) space.
     *
     * @param flatteningTolerance
     *            New tolerance value.
     */
    public void setFlatteningTolerance (float flatteningTolerance)
    {
        this.flatteningTolerance = flatteningTolerance;
        // Both the Java copy and the native side are updated, so the getter mirrors what native
        // code received.
        nativeSetFlatteningTolerance(this.handle, this.flatteningTolerance);
    }

    /**
     * Gets the curve fitting tolerance parameter. It determines the value
     * of the maximum allowed distance of the input points to the fitted curve.
     *
     * @return The tolerance value.
     */
    public float getCurveFittingTolerance()
    {
        // Returns the last value set through this object, or 0 if none has been set.
        return curveFittingTolerance;
    }

    /**
     * Sets the curve fitting tolerance parameter. It determines the value
     * of the maximum allowed distance of the input points to the fitted curve.
     *
     * @param curveFittingTolerance
     *            New tolerance value.
     */
    public void setCurveFittingTolerance(float curveFittingTolerance)
    {
        this.curveFittingTolerance = curveFittingTolerance;
        nativeSetCurveFittingTolerance(this.handle, this.curveFittingTolerance);
    }

    /**
     * Adds a path to the boundary being built.
     *
     * @param points
     *            Path data stored in a direct FloatBuffer.
     * @param position
     *            Start position in the buffer.
     * @param length
     *            The length of the sub buffer to use.
     */
    public void addPath(FloatBuffer points, int position, int length, float width, float velocity, float hardness)
    {
        // Every overload funnels into this call.
        nativeAddPath(handle, points, position, length, width, velocity, hardness);
    }

    /**
     * Adds a path to the boundary being built, using NaN as the first extra value.
     *
     * @param points
     *            Path data stored in a direct FloatBuffer.
     * @param position
     *            Start position in the buffer.
     * @param length
     *            The length of the sub buffer to use.
     */
    public void addPath(FloatBuffer points, int position, int length, float width, float velocity)
    {
        // The arguments shift: width is passed as NaN, width becomes velocity, and velocity
        // becomes hardness.
        addPath(points, position, length, Float.NaN, width, velocity);
    }

    /**
     * Adds a path to the boundary being built, using 0 and 1 as the last two values.
     *
     * @param points
     *            Path data stored in a direct FloatBuffer.
     * @param position
     *            Start position in the buffer.
     * @param length
     *            The length of the sub buffer to use.
     */
    public void addPath(FloatBuffer points, int position, int length, float width)
    {
        // Passes velocity 0 and hardness 1.
        addPath(points, position, length, width, 0, 1);
    }

    /**
     * Adds a path to the boundary being built, using NaN as the width.
     *
     * @param points
     *            Path data stored in a direct FloatBuffer.
     * @param position
     *            Start position in the buffer.
     * @param length
     *            The length of the sub buffer to use.
     */
    public void addPath(FloatBuffer points, int position, int length)
    {
        // Passes a width of NaN.
        addPath(points, position, length, Float.NaN);
    }

    /**
     * Calculate the bounding geometry of a stroke.
     * @return A new Boundary.
     */
    public Boundary getBoundary()
    {
        return getBoundary(false);
    }

    /**
     * Calculate the bounding geometry of a stroke.
     * @param useFlatteningTolerance do not use Bezier approximation with cubic Bèziér curves but with line segments.
     * @return A new Boundary.
     */
    public Boundary getBoundary(boolean useFlatteningTolerance)
    {
        // Must run before nativeFillBoundary; the returned per-sub-path float counts size the
        // buffer.
        int[] subPaths = nativeCalculateBoundary(handle, useFlatteningTolerance);
        int length = 0;
        for(int l : subPaths)
        {
            // For example, sub path lengths {14, 8} give a buffer of 22 floats.
            length += l;
        }
        FloatBuffer buffer = Utils.createNativeFloatBufferBySize(length);
        // Native code writes all coordinates into the buffer in sub path order.
        nativeFillBoundary(handle, buffer);

        // The flattening flag also tells the Boundary whether to read its data as 2-point lines or
        // 4-point curves.
        return new Boundary(buffer, subPaths, useFlatteningTolerance);
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Frees the native object; the handle must not be used after this.
        nativeFinalize(handle);
    }

    private native long nativeInitialize();

    private native void nativeSetFlatteningTolerance(long handle, float flatteningTolerance);

    private native void nativeSetCurveFittingTolerance(long handle, float curveFittingTolerance);

    private native void nativeAddPath(long handle, FloatBuffer points, int position, int length, float width, float velocity, float hardness);

    private native int[] nativeCalculateBoundary(long handle, boolean useFlatteningTolerance);

    private native void nativeFillBoundary(long handle, FloatBuffer boundary);

    private native void nativeFinalize(long handle);
}
