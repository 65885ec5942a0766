/*
 * Holds declarations shared by the DS helper class chain: an error factory for unsupported
 * handles, an Iterator over an in-memory List, and a settings holder for blob search. ListIterator
 * starts before the first element and moves by clamped steps. It becomes invalid once revalidate
 * hands out a fresh iterator over the same list.
 */
package std.datasource;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import std.BinaryFunction;
import std.Result;

public class DSStatic00PublicDeclarations {

    /**
     * Used by the dispatch methods when a handle matches none of their known types; reports
     * ResourceNotFound and names the object.
     */
    static <T> Result<T, DSErr> unsupportedInstance(Object o) {
        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not a supported handle: " + o));
    }

    public static class ListIterator<T> implements Iterator<T> {

        protected List<T> mList;
        /**
         * -1 means the iterator sits before the first element, so the first move(1) lands on index
         * 0.
         */
        protected int mIndex = -1;
        private boolean mDestroyed = false;

        public ListIterator(List<T> list) {
            mList = list;
        }

        @Override
        public Result<Long,DSErr> getSizeHint() {
            if (mDestroyed) {
                return Result.err(new DSErr( DSErr.DSErrType.IteratorInvalidated));
            }
            return handleRequest(() -> (long) mList.size());
        }

        @Override
        public Result<T,DSErr> getCurrent() {
            if (mDestroyed) {
                return Result.err(new DSErr( DSErr.DSErrType.IteratorInvalidated));
            }
            // Index -1 (no move yet) or an index past the end gives NoData, with the index and the
            // size joined in the message.
            if (mIndex < 0 || mIndex >= mList.size()) {
                return Result.err(new DSErr( DSErr.DSErrType.NoData, "index out of bounds " + mIndex + File.separator + mList.size()));
            }
            final int idx = mIndex;
            return handleRequest(() -> mList.get(idx));
        }

        @Override
        public Result<Long,DSErr> move(long delta) {
            if (mDestroyed) {
                return Result.err(new DSErr( DSErr.DSErrType.IteratorInvalidated));
            }

            if (delta == 0) {
                return Result.ok(0L);
            }

            // An empty list never moves and always reports 0 steps.
            if (mList.size() == 0) {
                return Result.ok(0L);
            }

            // Clamps the target into [0, size-1] and reports how far the index actually moved.
            // Example: with size 3 at index -1, move(1) gives 0 and returns 1; at index 2, move(1)
            // stays at 2 and returns 0, which is how forward loops detect the end.
            int old = mIndex;
            mIndex = (int) delta + mIndex;
            mIndex = Math.max(0, mIndex);
            mIndex = Math.min(mIndex, mList.size() - 1);
            return Result.ok((long) Math.abs(old - mIndex));
        }


        /**
         * Turns any exception thrown by the callable into a DSErr through DS.mapDSErr, so list
         * access failures come back as Err results.
         */
        private <R> Result<R,DSErr> handleRequest(Callable<R> r) {
            try {
                return Result.ok(r.call());
            } catch (Exception e) {
                return Result.err(DS.mapDSErr(e, "request failed"));
            }
        }

        @Override
        public Result<Iterator<T>,DSErr> revalidate() {
            if (mDestroyed) {
                return Result.err(new DSErr( DSErr.DSErrType.IteratorInvalidated));
            }

            // Invalidates this iterator for every later call and returns a new one over the same
            // list, reset to before the first element.
            mDestroyed = true;
            return Result.ok(new ListIterator<>(mList));
        }
    }

    /**
     * Public mutable settings: a scoring function over two DTOs, a queue limit defaulting to
     * Integer.MAX_VALUE and a result limit defaulting to 100.
     */
    public static class BlobSearchConfig {

        public BinaryFunction<Integer, DTO, DTO> scoreFunction;
        public int MAX_JOBS_IN_QUEUE = Integer.MAX_VALUE;
        public int MAX_RESULTS = 100;

        public BlobSearchConfig(BinaryFunction<Integer, DTO, DTO> scoreFunction) {
            this.scoreFunction = scoreFunction;
        }
    }
}
