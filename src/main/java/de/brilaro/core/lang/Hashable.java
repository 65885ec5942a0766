package de.brilaro.core.lang;

/**
 * The Hashable interface enables an api developer to add her class to the globally available hash
 * calculators {@link de.brilaro.core.lang.Objects#getHash(de.brilaro.core.lang.Hashable)}.
 * <p>
 * Instances are asked to feed a {@link de.brilaro.core.lang.HashCalculator} with all values it needs
 * to compute a hash.
 *
 */
public interface Hashable {

    /**
     * Accept the given HashCalculator to be feeded with values or another Hashable.
     */
    void hash(HashCalculator calculator);
}
