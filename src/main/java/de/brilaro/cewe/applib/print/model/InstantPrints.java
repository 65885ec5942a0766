/*
 * Declares an empty class with no fields or methods.
 */
package de.brilaro.cewe.applib.print.model;

public class InstantPrints {
}
