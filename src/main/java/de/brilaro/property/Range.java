package de.brilaro.property;

/**
 * The contract to define an acceptable range. A Range informally does not define which
 * type it can check. It turns into a runtime error, if a wrong typed range or other
 * relation is checked at runtime there. <br>
 * It does not need to notify changes.
 * The easiest implementation is to implement the Range as an enum singleton which is
 * serialized by its name, like {@link de.brilaro.property.UnboundRange}.
 */
public interface Range {
   /**
    * Checks for the given value if it is in range or not.
    * @param notNullValue the value to be checked.
    * @return true if in range or false if out of range.
    */
   boolean inRange(Object notNullValue);
}
