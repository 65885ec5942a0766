package com.renreria.ink.boundary;

import android.graphics.PointF;

import java.nio.FloatBuffer;
import java.util.Iterator;

/**
 * Boundary represents a complex shape, maybe with multiple sub-paths, holes, line and/or cubic bezier segments.
 * A {@link BoundaryBuilder} can create a boundary from one or more WILL paths.
 *
 * Boundary contains an iterator that iterates over sub paths while they iterate over control points.
 * Most complex path is build out of line and cubic bezier segments.
 * The user could flatten the boundary by calling {@link BoundaryBuilder#getBoundary(boolean)} method.
 * Flatten boundary contains only line segments.
 * Utility {@link android.graphics.Path} creation is supported via {@link #createPath()}.
 */
public class Boundary implements Iterable<Iterable<PointF[]>>
{
    /**
     * Shared segment data buffer for cubic bezier segments.
     */
    static PointF[] curve = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};

    /**
     * Shared segment data buffer for line segments.
     */
    static PointF[] line = new PointF[]{new PointF(), new PointF()};

    /**
     * Flat float array of x,y pairs for every sub path stored back to back; reads always start
     * from an explicit position.
     */
    FloatBuffer subPaths;

    /**
     * Each entry counts floats, not points, for one sub path; their sum is the buffer size.
     */
    int[] subPathsLengths;

    private boolean flat;

    /**
     * Constructs a complex boundary object. Do not use, instead get boundary via {@link BoundaryBuilder#getBoundary()}.
     *
     * @param subPaths {@link FloatBuffer} with all sub paths. The buffer size must be at least size{subPathsLengths[1] + subPathsLengths[2] + ...}.
     * @param subPathsLengths int[] with lengths of every sub path.
     * @param flat True - indicates that the boundary is flatten. No cubic bezier segments.
     */
    Boundary(FloatBuffer subPaths, int[] subPathsLengths, boolean flat)
    {
        this.subPaths = subPaths;
        this.subPathsLengths = subPathsLengths;
        this.flat = flat;
    }

    /**
     * Create a cubic bezier or a flatten {@link android.graphics.Path} from the shape.
     *
     * @return android.graphics.Path
     */
    public android.graphics.Path createPath()
    {
        // The flat flag decides the segment kind: lines when true, cubic curves when false.
        return flat ? createFlatPath() : createCubicBezierPath();
    }

    /**
     * Iterates over sub paths and its segments. Every sub path is an Iterable PointF[] - array of line or cubic bezier segments.
     * PointF[] segment has length of 2 for line segments or length of 4 for cubic bezier segments.
     * Iterator reuses the same segment instance. Do not keep reference to the segment because its data will be modified for every segment.
     *
     * @return Iterator over sub paths and its segments.
     */
    @Override
    public Iterator<Iterable<PointF[]>> iterator()
    {
        // Both iterators fill static segment arrays shared by all Boundary instances, so each
        // next() overwrites the previous segment everywhere.
        return flat ? flatIterator() : cubicBezierIterator();
    }

    /**
     * Cubic bezier {@link android.graphics.Path} factory.
     *
     * @return android.graphics.Path
     */
    private android.graphics.Path createCubicBezierPath()
    {
        android.graphics.Path path = new android.graphics.Path();
        Iterator<Iterable<PointF[]>> iterator = iterator();
        while(iterator.hasNext())
        {
            // Only the first segment of a sub path needs moveTo; each later segment starts where
            // the previous one ended.
            boolean firstSegment = true;
            Iterable<PointF[]> subPath = iterator.next();
            for(PointF[] segment : subPath)
            {
                if(firstSegment)
                {
                    firstSegment = false;
                    path.moveTo(segment[0].x, segment[0].y);
                }
                path.cubicTo(segment[1].x, segment[1].y, segment[2].x, segment[2].y, segment[3].x, segment[3].y);
            }
        }
        return path;
    }

    /**
     * Flatten {@link android.graphics.Path} factory.
     *
     * @return android.graphics.Path
     */
    private android.graphics.Path createFlatPath()
    {
        android.graphics.Path path = new android.graphics.Path();
        Iterator<Iterable<PointF[]>> iterator = iterator();
        while(iterator.hasNext())
        {
            // Only the first segment of a sub path needs moveTo; each later segment starts where
            // the previous one ended.
            boolean firstSegment = true;
            Iterable<PointF[]> subPath = iterator.next();
            for(PointF[] segment : subPath)
            {
                if(firstSegment)
                {
                    firstSegment = false;
                    path.moveTo(segment[0].x, segment[0].y);
                }
                path.lineTo(segment[1].x, segment[1].y);
            }
        }
        return path;
    }

    private Iterator<Iterable<PointF[]>> cubicBezierIterator()
    {
        return new Iterator<Iterable<PointF[]>>()
        {
            // Starts at -1 so the first next() moves to sub path 0.
            int index = -1;
            // Buffer offset shared across sub paths, so sub paths must be walked in order and each
            // fully, and each inner iterable only once.
            int position = 0;

            @Override
            public boolean hasNext()
            {
                return index < subPathsLengths.length - 1;
            }

            @Override
            public Iterable<PointF[]> next()
            {
                index++;

                return new Iterable<PointF[]>()
                {
                    @Override
                    public Iterator<PointF[]> iterator()
                    {
                        return new Iterator<PointF[]>()
                        {
                            private int innerIndex = 0;

                            @Override
                            public boolean hasNext()
                            {
                                // For example, a length of 14 floats is 7 points, giving two
                                // curves: floats 0-7, then 6-13.
                                return innerIndex < subPathsLengths[index];
                            }

                            @Override
                            public PointF[] next()
                            {
                                // Steps back one point (2 floats) so the previous curve's end
                                // point becomes this curve's start. Each later curve advances a
                                // net 6 floats.
                                if(innerIndex > 0)
                                {
                                    //no hasNext and next checks
                                    //this position is the end of previous segment and also the beginning of the new segment.
                                    //only new segment control points should be loaded from buffer.
                                    position -= 2;
                                    innerIndex -= 2;
                                }
                                // Absolute positioning here, with a reset to 0 afterwards, means
                                // the buffer position never carries between calls.
                                subPaths.position(position);
                                for(PointF d : curve)
                                {
                                    d.x = subPaths.get();
                                    d.y = subPaths.get();
                                }

                                // A curve reads 4 points, which is 8 floats.
                                position += curve.length * 2;
                                innerIndex += curve.length * 2;

                                subPaths.position(0);

                                //reuse the same object. Developers educated not to hold a reference.
                                return curve;
                            }

                            @Override
                            public void remove()
                            {
                                throw new UnsupportedOperationException();
                            }
                        };
                    }
                };
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException();
            }
        };
    }

    private Iterator<Iterable<PointF[]>> flatIterator()
    {
        return new Iterator<Iterable<PointF[]>>()
        {
            // Starts at -1 so the first next() moves to sub path 0.
            int index = -1;
            // Buffer offset shared across sub paths, so sub paths must be walked in order and each
            // fully, and each inner iterable only once.
            int position = 0;

            @Override
            public boolean hasNext()
            {
                return index < subPathsLengths.length - 1;
            }

            @Override
            public Iterable<PointF[]> next()
            {
                index++;

                return new Iterable<PointF[]>()
                {
                    @Override
                    public Iterator<PointF[]> iterator()
                    {
                        return new Iterator<PointF[]>()
                        {
                            private int innerIndex = 0;

                            @Override
                            public boolean hasNext()
                            {
                                // For example, a length of 6 floats is 3 points, giving two lines:
                                // floats 0-3, then 2-5.
                                return innerIndex < subPathsLengths[index];
                            }

                            @Override
                            public PointF[] next()
                            {
                                // Steps back one point so consecutive lines share an end point.
                                // Each later line advances a net 2 floats.
                                if(innerIndex > 0)
                                {
                                    //no hasNext and next checks
                                    //this position is the end of previous segment and also the beginning of the new segment.
                                    //only new segment control points should be loaded from buffer.
                                    position -= 2;
                                    innerIndex -= 2;
                                }
                                subPaths.position(position);
                                for(PointF d : line)
                                {
                                    d.x = subPaths.get();
                                    d.y = subPaths.get();
                                }

                                // A line reads 2 points, which is 4 floats.
                                position += line.length * 2;
                                innerIndex += line.length * 2;

                                subPaths.position(0);

                                //reuse the same object. Developers educated not to hold a reference.
                                return line;
                            }

                            @Override
                            public void remove()
                            {
                                throw new UnsupportedOperationException();
                            }
                        };
                    }
                };
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException();
            }
        };
    }
}
