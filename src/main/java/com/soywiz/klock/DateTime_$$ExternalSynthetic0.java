/*
 * Declares an empty public class that has no fields, constructors beyond the default, or methods.
 */
package com.soywiz.klock;

public class DateTime_$$ExternalSynthetic0 {
}
