/*
 * Declares an empty public class with no fields and no methods beyond the implicit default
 * constructor.
 */
package de.brilaro.cewe.xtci.internal;

public class ProductDatabaseImpl {
}
