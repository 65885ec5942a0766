/*
 * Declares a public class with no fields, constructors or methods.
 */
package de.brilaro.cewe.applib_book.assistent.photobook;

public class UtilCreateEmptyPB {
}
