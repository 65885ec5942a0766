/*
 * A base for immutable wrapped values: the value is set once in the constructor, and setValue must
 * return a new instance. equals needs the same runtime class and equal values, and equals,
 * hashCode and toString throw NullPointerException when the value is null.
 */
package std.datasource.abstractions.dao;

/**
 * A wrapped immutable data value which can be compared to other objects.
 */
abstract public class ImmutableDataTransfer<T> implements Field<T>{
    private final T mValue;

    public ImmutableDataTransfer(T value) {

        mValue = value;
    }

    @Override
    public final T getValue() {
        return mValue;
    }

    abstract public ImmutableDataTransfer<T> setValue(T value);

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImmutableDataTransfer<?> that = (ImmutableDataTransfer<?>) o;

        return mValue.equals(that.mValue);
    }

    @Override public String toString() {
        return mValue.toString();
    }

    @Override public int hashCode() {
        return mValue.hashCode();
    }

}
