package de.brilaro.core.xml.dom;

/**
 * An attribute's text does not have the format that was asked for (such as a number).
 */
public class FormatException extends Exception {
    public FormatException(String message) {
        super(message);
    }
}
