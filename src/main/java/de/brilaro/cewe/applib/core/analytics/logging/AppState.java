package de.brilaro.cewe.applib.core.analytics.logging;

import java.util.TreeMap;

/** The app state that a screen logs: one value per field, sorted by field name. */
public class AppState extends TreeMap<String, String> {

   public enum Field {
      CategoryLevel1,
      CategoryLevel2
   }

   /** A value for one field. */
   public static final class FieldValue {
      private final Field mField;
      private final String mValue;

      private FieldValue(final Field field, final String value) {
         mField = field;
         mValue = value;
      }

      /** A value of the given field that is not one of a fixed set. */
      public static FieldValue getTEST(final Field field, final String value) {
         return new FieldValue(field, value);
      }

      public Field getField() {
         return mField;
      }

      @Override public String toString() {
         return mValue;
      }
   }

   public String put(final Field field, final FieldValue value) {
      return put(field.name(), value.toString());
   }
}
