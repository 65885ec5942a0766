package de.brilaro.property;

/**
 * Provides access to the declared class.
 */
public interface PropertyWithType<T> extends PropertyRead<T> {

   /**
    * Returns the getDeclaredClass of the declared property.
    */
   Class<?> getDeclaredClass();


   /**
    * This is a special accessor method to support autoboxing of primitives. It will return the atomic type wrapper
    * class if the getDeclaredClass primitive (e.g. Boolean for boolean). Otherwise it is the same getDeclaredClass.
    * @return generic source or wrapped type if it is a primitive field
    */
   Class<?> getWrappedClass();
}
