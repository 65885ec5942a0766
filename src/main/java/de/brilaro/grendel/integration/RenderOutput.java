/*
 * Output subtype with no members of its own; it inherits id and size accessors.
 */
package de.brilaro.grendel.integration;

public class RenderOutput extends Output
{
}
