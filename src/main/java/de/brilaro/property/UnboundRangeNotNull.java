package de.brilaro.property;

/**
 * A shared static placeholder, which only denotes the null value is not a valid member of this range.
 * Only for convenience, it will be not denoted within any
 * Range annotations
 */
public enum UnboundRangeNotNull implements Range {
   /**
    * The static instance.
    */
   INSTANCE;

   @Override
   public boolean inRange(Object notNullValue) {
      // The only rejected value is null; every non-null object is in range.
      return notNullValue != null;
   }
}
