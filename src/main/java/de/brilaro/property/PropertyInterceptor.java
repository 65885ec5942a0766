package de.brilaro.property;

/**
 * A declared interceptor, which intercepts set operations and may allow, patch or reject a value.
 */
public interface PropertyInterceptor<T> {


    /**
     * Called before a value is assigned. The result either accepts a (possibly patched) value or rejects it.
     */
    public InterceptionResult<T> onAssign(PropertyWrite<T> property, T oldValue, T newValue);


    /**
     * Understands the result of a possible modification a value has led to.
     */
    public static final class InterceptionResult<T> {
        private final T mValue;
        /**
         * A rejected result always has a null value, so getValue does not tell a rejection apart
         * from an accepted null.
         */
        private final boolean mAccept;

        private InterceptionResult(T value, boolean accept) {
            mValue = value;
            mAccept = accept;
        }

        public static <T> InterceptionResult<T> accept(T value) {
            return new InterceptionResult<>(value, true);
        }

        public static <T> InterceptionResult<T> reject() {
            return new InterceptionResult<>(null, false);
        }

        public boolean isRejected() {
            return !mAccept;
        }

        public T getValue() {
            return mValue;
        }

    }
}
