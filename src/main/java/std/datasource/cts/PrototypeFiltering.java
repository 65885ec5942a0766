/*
 * Holds one filter step of a query shape: a comparator, a Field class and the connector that links
 * it to the next step. It stores no compared value. PrototypeFilteringTerm builds lists of these,
 * either directly or from the directives of a DSQuery.Filter. For the second case the
 * package-private constructor copies the three parts out of a directive.
 */
package std.datasource.cts;

import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Stores a field reference and represents {@link DSQuery.FilterComparator}.
 */
public class PrototypeFiltering<T extends Field> {

    private final DSQuery.FilterComparator mComparator;
    private final Class<T> mType;
    private final DSQuery.FilterConnector mConnector;

    public PrototypeFiltering(DSQuery.FilterComparator comparator, Class<T> type, DSQuery.FilterConnector connector) {
        mComparator = comparator;
        mType = type;
        mConnector = connector;
    }

    /**
     * Keeps only the directive's comparator, type and connector.
     */
    PrototypeFiltering(DSQuery.FilterDirective filterDirective) {
        this(
                filterDirective.getComparator(),
                filterDirective.getType(),
                filterDirective.getConnector()
        );
    }

    public DSQuery.FilterComparator getComparator() {
        return mComparator;
    }

    public DSQuery.FilterConnector getConnector() {
        return mConnector;
    }

    public Class<T> getType() {
        return mType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PrototypeFiltering.class != o.getClass()) return false;

        PrototypeFiltering that = (PrototypeFiltering) o;

        // Type uses equals, which for Class objects is an identity test, while comparator and
        // connector are compared by reference.
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;
        if (mComparator != that.mComparator) return false;
        return mConnector == that.mConnector;
    }

    @Override
    public int hashCode() {
        // A null part hashes to 0, consistent with equals treating two null parts as equal.
        int result = mType != null ? mType.hashCode() : 0;
        result = 31 * result + (mComparator != null ? mComparator.hashCode() : 0);
        result = 31 * result + (mConnector != null ? mConnector.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PrototypeFiltering{" +
                "mComparator=" + mComparator +
                ", mType=" + mType +
                ", mConnector=" + mConnector +
                '}';
    }
}
