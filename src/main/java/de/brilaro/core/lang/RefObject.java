package de.brilaro.core.lang;

/**
 * Sometimes you need to pass a primitive object as a mutable parameter just to return thru the
 * side-effect. Use this wrapper like the following sample:
 * <p>
 * <pre>{@code
 * private static int foo(RefObject<RefInt> counter)
 * {
 *      counter.get().incrementAndGet();
 *
 *      return 0;
 * }
 * }</pre>
 *
 */
public class RefObject<E> extends HardReference<E> {

}
