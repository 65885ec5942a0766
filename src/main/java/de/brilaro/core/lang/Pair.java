/*
 * Holds two values that can be replaced after construction; equality and the hash come from both
 * values together.
 */
package de.brilaro.core.lang;

import java.util.Objects;

/**
 * A mutable pair of two values.
 */
public class Pair<A, B> {
    private A mFirst;
    private B mSecond;

    public Pair(A first, B second) {
        mFirst = first;
        mSecond = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A getFirst() {
        return mFirst;
    }

    public B getSecond() {
        return mSecond;
    }

    public void setFirst(A first) {
        mFirst = first;
    }

    public void setSecond(B second) {
        mSecond = second;
    }

    /**
     * Any two Pairs with equal members are equal, whatever their type parameters; a null member
     * equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(mFirst, other.mFirst) && Objects.equals(mSecond, other.mSecond);
    }

    @Override
    public int hashCode() {
        // The hash follows the members, so a pair changed by a setter while it is used as a hash
        // key is no longer found.
        return Objects.hash(mFirst, mSecond);
    }

    @Override
    public String toString() {
        return "(" + mFirst + ", " + mSecond + ")";
    }
}
