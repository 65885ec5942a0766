package de.brilaro.property;

/**
 * A special property which provides a range information.
 * @param <T> the type
 */
public interface PropertyWithRange<T> extends PropertyRead<T> {

   /**
    * Returns the {@link de.brilaro.property.Range} of this property.
    * Consider the defensive copies within the documentation of the {@link de.brilaro.property.Range} for a robust implementation.
    */
   Range getRange();

   /**
    * Returns the initial default value, which can be never a null value. This is semantically incorrect to a range
    * definition, but thats the nature of a converging implementation between builtin and custom defined properties.
    * Plugin developers, however, must make sure, that this is a valid value out of the corresponding range. However,
    * there may be a special situation, where this is not the case: A property of type {@link de.brilaro.property
    * .PropertiesContainer} is normally build automatically. Change listeners, however, must have been manually
    * added to.
    * @return the default value or never null
    */
   T getDefaultValue();
}
