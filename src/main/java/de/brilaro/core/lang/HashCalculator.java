package de.brilaro.core.lang;

import java.util.Collection;

/**
 * A HashCalculator is passed through multiple calls by
 * {@link de.brilaro.core.lang.Hashable#hash(de.brilaro.core.lang.HashCalculator)} to build a hash of
 * a Hashable object.
 *
 */
public interface HashCalculator {
    /**
     * The string value to be included into the hash computation.
     *
     * @param val the value to be included
     */
    void update(String val);

    /**
     * The long value to be included into the hash computation.
     *
     * @param val the value to be included
     */
    void update(long val);

    /**
     * The int value to be included into the hash computation.
     *
     * @param val the value to be included
     */
    void update(int val);

    /**
     * The float value to be included into the hash computation.
     *
     * @param val the value to be included
     */
    void update(float val);

    /**
     * The double value to be included into the hash computation.
     *
     * @param val the value to be included
     */
    void update(double val);

    /**
     * The boolean value to be included into the hash computation.
     *
     * @param val the value to be included
     */
    void update(boolean val);

    /**
     * The boolean value to be included into the hash computation.
     *
     * @param val the value to be included
     */
    void update(Boolean val);

    /**
     * The float value to be included into the hash computation.
     *
     * @param val the value to be included
     */
    void update(Float val);

    /**
     * The Hashable to be included into the hash computation.
     *
     * @param val the value to be included
     */
    void update(Hashable val);

    /**
     * The list of Hashables to be included into the hash computation.
     *
     * @param val the value to be included
     */
    void update(Collection<? extends Hashable> val);

    /**
     * Returns the computed hash value.
     *
     * @return a non-null string denoting the computed hash
     */
    String getHash();
}
