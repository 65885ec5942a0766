/*
 * Holds what a datasource declares it supports, as four sets of Cap entries: projected Field
 * classes, QueryMaster query handlers, abstraction classes and isolation levels. Each entry is
 * tagged Guaranteed or Optional. The builder collects entries through chained add calls. Its
 * create wraps the current sets with Collections.unmodifiableSet and then gives the builder new
 * empty sets, so later add calls do not reach the built instance. The lookups match a class by
 * reference together with the exact availability category.
 */
package std.datasource.cts;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import std.Optional;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Field;

/**
 * Collects the capabilities of a datasource
 */
public final class Capabilities {

    public enum AvailabilityCategory {
        /**
         * Guaranteed - the abstraction/capability will always be working without any restrictions (limits or cost)
         */
        Guaranteed,

        /**
         * Optional - the abstraction will work in any case, but may be more expensive than typical usage or throttled
         */
        Optional
    }

    /**
     * Pairs a capability value with its availability. Only optional entries carry a comment, and
     * the comment is used only by toString.
     */
    public static final class Cap<T>{
        private final AvailabilityCategory mAvailability;
        private final Optional<String> mComment;
        private final T mValue;

        private Cap(AvailabilityCategory availability, Optional<String> comment, T value) {
            mAvailability = availability;
            mComment = comment;
            mValue = value;
        }

        public static <T> Cap<T> guaranteed(T value) {
            return new Cap<T>(AvailabilityCategory.Guaranteed, Optional.none(), value);
        }

        public static <T> Cap<T> optional(T value, String comment) {
            return new Cap<T>(AvailabilityCategory.Optional, Optional.some(comment), value);
        }

        public AvailabilityCategory getAvailability() {
            return mAvailability;
        }

        public T get() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Cap.class != o.getClass()) return false;

            Cap cap = (Cap) o;

            // The same value under different availabilities gives two distinct entries, so one set
            // can hold both a Guaranteed and an Optional form.
            if (mAvailability != cap.mAvailability) return false;
            // The comment is left out of equality and of hashCode, so a Cap declared again with
            // another comment is stored once in a HashSet.
            return mValue.equals(cap.mValue);
        }

        @Override
        public int hashCode() {
            int result = mAvailability.hashCode();
            // mValue must not be null, because equals and hashCode call it directly and
            // HashSet.add calls hashCode.
            result = 31 * result + mValue.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "Cap{" +
                    "mAvailability=" + mAvailability +
                    ", mComment=" + mComment +
                    ", mValue=" + mValue +
                    '}';
        }
    }

    public static class CapabilitiesBuilder {
        /**
         * init creates these sets anew after each create, so a built Capabilities never shares
         * them with later builder calls.
         */
        private Set<Cap<Class<? extends Field<?>>>> mProjections;
        private Set<Cap<? extends QueryMaster>> mQueries;
        private Set<Cap<Class<?>>> mAbstractions;
        private Set<Cap<DataSource.IsolationLevel>> mIsolations;

        /**
         * The constructor is private, so instances come from declare, and each one starts with
         * empty sets.
         */
        private CapabilitiesBuilder() {
            init();
        }

        private void init() {
            mProjections = new HashSet<>();
            mQueries = new HashSet<>();
            mAbstractions = new HashSet<>();
            mIsolations = new HashSet<>();
        }

        public static CapabilitiesBuilder declare() {
            return new CapabilitiesBuilder();
        }

        public CapabilitiesBuilder addProjection(Cap<Class<? extends Field<?>>> field) {
            mProjections.add(field);
            return this;
        }

        public CapabilitiesBuilder addQuery(Cap<? extends QueryMaster> query) {
            mQueries.add(query);
            return this;
        }

        public CapabilitiesBuilder addAbstraction(Cap<Class<?>> dsAbstraction) {
            mAbstractions.add(dsAbstraction);
            return this;
        }

        public CapabilitiesBuilder addIsolation(Cap<DataSource.IsolationLevel> isolation) {
            mIsolations.add(isolation);
            return this;
        }

        /**
         * The unmodifiable views wrap the current sets before init replaces them. Without that
         * replacement, later add calls would show up in the earlier instance through the views.
         */
        public Capabilities create() {
            Capabilities ds = Capabilities.create(
                    wrap(mProjections),
                    wrap(mQueries),
                    wrap(mAbstractions),
                    wrap(mIsolations)
            );
            init();
            return ds;
        }

        private <T> Set<T> wrap(Set<T> set) {
            return Collections.unmodifiableSet(set);
        }
    }

    /**
     * Stores the given sets as they are, without wrapping or copying. The arguments are reordered
     * here because the private constructor takes abstractions first.
     */
    public static Capabilities create(
            Set<Cap<Class<? extends Field<?>>>> projections,
            Set<Cap<? extends QueryMaster>> queries,
            Set<Cap<Class<?>>> abstractions,
            Set<Cap<DataSource.IsolationLevel>> isolations
    ) {
        return new Capabilities(
                abstractions,
                projections,
                queries,
                isolations
        );
    }

    private final Set<Cap<Class<?>>> mAbstractions;
    private final Set<Cap<Class<? extends Field<?>>>> mProjections;
    private final Set<Cap<? extends QueryMaster>> mQueries;
    private final Set<Cap<DataSource.IsolationLevel>> mIsolations;

    private Capabilities(
            Set<Cap<Class<?>>> abstractions,
            Set<Cap<Class<? extends Field<?>>>> projections,
            Set<Cap<? extends QueryMaster>> queries,
            Set<Cap<DataSource.IsolationLevel>> isolations
    ) {
        mAbstractions = abstractions;
        mProjections = projections;
        mQueries = queries;
        mIsolations = isolations;
    }

    /**
     * Returns the stored set itself, which is unmodifiable only when the builder created it.
     */
    public Set<Cap<? extends QueryMaster>> getQueries() {
        return mQueries;
    }

    /**
     * Compares each Class by reference and requires the exact category. For example, a projection
     * declared with Cap.optional(X.class, ...) gives false when asked with Guaranteed and true
     * when asked with Optional.
     */
    public boolean hasProjection(AvailabilityCategory availability, Class<? extends Field> field) {
        for (Cap<Class<? extends Field<?>>> projection : mProjections) {
            if (projection.get() == field && projection.getAvailability() == availability) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same linear scan as hasProjection: the class must match by reference and the
     * category must match exactly.
     */
    public boolean hasDataSourceAbstraction(AvailabilityCategory availability, Class<?> dsAbstraction) {
        for (Cap<Class<?>> abstraction : mAbstractions) {
            if (abstraction.get() == dsAbstraction && abstraction.getAvailability() == availability) {
                return true;
            }
        }
        return false;
    }
}
