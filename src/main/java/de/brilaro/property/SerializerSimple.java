/*
 * Empty class that declares no members and has no behaviour.
 */
package de.brilaro.property;

@Deprecated
class SerializerSimple {
}
