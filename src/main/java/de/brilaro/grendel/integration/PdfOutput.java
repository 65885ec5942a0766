/*
 * FileOutput subtype with no members of its own; it inherits path, id and size accessors.
 */
package de.brilaro.grendel.integration;

public class PdfOutput extends FileOutput
{

}
