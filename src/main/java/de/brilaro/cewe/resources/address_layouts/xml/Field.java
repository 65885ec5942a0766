/*
 * Describes one address input field with string attributes such as length limits, width, type and
 * pattern, read from a field element. Field objects are combined by copying: overrideWith(Field)
 * lays another field's non-null values over this one, and overrideWith(Country) replaces pattern
 * and sample value with the country's. A fixed table maps certain field names to xtci flag names,
 * and Fields is a list of fields with deep copying and lookup by name.
 */
package de.brilaro.cewe.resources.address_layouts.xml;

import de.brilaro.xml.serializer.reflection.AnnotationInformation;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.ReflectionCache;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "field")
public class Field
{
   @Attribute
   String name;
   /**
    * Read from the lowercase maxlength attribute rather than maxLength.
    */
   @Attribute(name = "maxlength")
   String maxLength;
   @Attribute
   String minLength;
   @Attribute
   String minVisibleLength;
   @Attribute
   String label_mps;
   @Attribute
   String values;
   @Attribute
   String type;
   @Attribute
   String width;
   @Attribute
   String mandatory;
   @Attribute
   String sampleValue;
   @Attribute
   String pattern;


   protected static class XTCIFlagsMapping
   {
      public XTCIFlagsMapping(String name, String[] flags)
      {
         field_name = name;
         xtci_flags = flags;
      }

      String field_name;
      String[] xtci_flags;
   }

   /**
    * Each field name maps to the flags getXTCIFlags returns; middlename and middle_name both map
    * to separate_name, so a layout containing both reports that flag twice through
    * Layout.gatherXTCIFlags.
    */
   protected static XTCIFlagsMapping[] xtciFlagsMappings = new XTCIFlagsMapping[]
      {
         new XTCIFlagsMapping("house_no", new String[]{"separate_street"}),
         new XTCIFlagsMapping("middlename", new String[]{"separate_name"}),
         new XTCIFlagsMapping("middle_name", new String[]{"separate_name"}),
      };

   public Field()
   {
   }

   /**
    * Starts with every attribute null, so the result holds exactly other's non-null attributes.
    */
   public Field(Field other)
   {
      overrideWith(other);
   }

   /**
    * Force a copy of non null fields of the other into this instance.
    *
    * @param other
    */
   public synchronized void overrideWith(Field other)
   {
      // Copies whatever fields the reflection cache lists for Field.class.
      ReflectionCache reflectionCache = ReflectionCache.getInstance();
      List<AnnotationInformation> fieldList = reflectionCache.getFieldInformation(Field.class).getFields();
      // Holding other's lock keeps its attributes from being changed by its own synchronized
      // overrideWith while they are copied.
      synchronized (other)
      {
         for (AnnotationInformation a : fieldList)
         {
            try
            {
               Object val = a.field.get(other);
               // Null values are skipped, so other can only add or replace attributes, never clear
               // one.
               if (val != null)
                  a.field.set(this, val);
            }
            catch (IllegalAccessException e)
            {
               // A field that cannot be accessed is left unchanged and the copy continues with the
               // rest.
               e.printStackTrace();
            }
         }
      }
   }

   public void overrideWith(Country c)
   {
      if (c != null)
      {
         // Both values are replaced even when the country has none, so a field not named zip
         // always ends with a null pattern after this call, whatever it held before.
         pattern = c.getPattern(getName());
         sampleValue = c.getSampleValue(getName());
      }
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getMinVisibleLength()
   {
      return minVisibleLength;
   }

   public void setMinVisibleLength(String minVisibleLength)
   {
      this.minVisibleLength = minVisibleLength;
   }

   public String getMinLength()
   {
      return minLength;
   }

   public void setMinLength(String minLength)
   {
      this.minLength = minLength;
   }

   public String getMaxLength()
   {
      return maxLength;
   }

   public void setMaxLength(String maxLength)
   {
      this.maxLength = maxLength;
   }

   public String getLabel_mps()
   {
      return label_mps;
   }

   public void setLabel_mps(String label_mps)
   {
      this.label_mps = label_mps;
   }

   public String getValues()
   {
      return values;
   }

   public void setValues(String values)
   {
      this.values = values;
   }

   public String getType()
   {
      return type;
   }

   public void setType(String type)
   {
      this.type = type;
   }

   public String getWidth()
   {
      return width;
   }

   public float getWidthAsFloat()
   {
      if (width == null)
         return 0;
      // Strips surrounding spaces and any percent sign: "40%" gives 40.0, null gives 0, and text
      // that is not a number throws NumberFormatException.
      return Float.parseFloat(width.trim().replace("%", ""));
   }

   public void setWidth(String width)
   {
      this.width = width;
   }

   public String getMandatory()
   {
      return mandatory;
   }

   public void setMandatory(String mandatory)
   {
      this.mandatory = mandatory;
   }

   public String getSampleValue()
   {
      return sampleValue;
   }

   public void setSampleValue(String sampleValue)
   {
      this.sampleValue = sampleValue;
   }

   public String[] getXTCIFlags()
   {
      for (XTCIFlagsMapping mapping : xtciFlagsMappings)
      {
         // A null name never equals a table entry, so it gets an empty array; on a match the
         // table's own array is returned, so changing it changes the table.
         if (mapping.field_name.equals(getName()))
         {
            return mapping.xtci_flags;
         }
      }
      return new String[0];
   }

   public String getPattern()
   {
      return pattern;
   }

   public void setPattern(String pattern)
   {
      this.pattern = pattern;
   }

   @Root(name = "fields")
   public static class Fields
   {
      @ElementList(entry = "field")
      List<Field> fields = new ArrayList<Field>();

      public Fields()
      {
      }

      public Fields(Fields other)
      {
         // Each Field is copied through the copy constructor, so edits on the copy leave other's
         // fields untouched.
         for (Field f : other.fields)
         {
            fields.add(new Field(f));
         }
      }

      /**
       * Examines the {@link #fields} and returns the {@link Field} whose name equals {@code name}.
       * @param name the name of the Field, which would be found
       * @return the Field which was found or null
       */
      public Field getField(String name)
      {
         for (Field f : fields)
         {
            // Exact, case-sensitive match returning the first field with that name; a null name
            // throws NullPointerException.
            if (name.equals(f.getName()))
            {
               return f;
            }
         }
         return null;
      }

      public List<Field> getFields()
      {
         return fields;
      }
   }
}
