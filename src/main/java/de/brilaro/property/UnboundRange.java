package de.brilaro.property;

/**
 * A shared static placeholder, which denotes an unbound range.
 * Only for convenience, it will be not denoted within any
 * Range annotations
 */
public enum UnboundRange implements Range {
   /**
    * The static instance.
    */
   INSTANCE;

   /**
    * Accepts every value, including null.
    */
   @Override
   public boolean inRange(Object notNullValue) {
      return true;
   }
}
