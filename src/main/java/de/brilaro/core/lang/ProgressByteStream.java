package de.brilaro.core.lang;

/**
 * Progress of a byte stream transfer.
 */
public final class ProgressByteStream {

    /**
     * An immutable snapshot of byte progress; nothing checks that transferred is at most total.
     */
    public static final class ProgressBytes {
        private final long transferred;
        private final long total;

        /**
         *
         * @param transferred number of transferred bytes in the running entity
         * @param total total number of expected bytes to be transferred in the running entity
         */
        public ProgressBytes(long transferred, long total) {
            // No validation is done, so callers must supply consistent, non-negative values
            // themselves.
            this.transferred = transferred;
            this.total = total;
        }

        public long getTransferred() {
            return transferred;
        }

        public long getTotal() {
            return total;
        }
    }
}
