/*
 * Describes an address layout as rows of fields with two identifiers. A copy made with the copy
 * constructor has its own Row and Field objects, and redefineRows rewrites a layout row by row:
 * each row replaces its fields with merged versions built from a shared Fields redefinition and a
 * Country. gatherXTCIFlags and getFields flatten all rows, in order, into arrays.
 */
package de.brilaro.cewe.resources.address_layouts.xml;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Root(name = "layout")
public class Layout
{
   @Attribute
   String layoutID;
   @Attribute
   String id;
   @ElementList(entry = "row")
   List<Row> rows = new ArrayList<Row>();

   public Layout()
   {
   }

   public Layout(Layout other)
   {
      // Holding other's lock keeps its rows from being changed through its synchronized methods
      // while they are copied one by one.
      synchronized (other)
      {
         layoutID = other.layoutID;
         id = other.id;
         for (Row r : other.rows)
         {
            rows.add(new Row(r));
         }
      }
   }

   public String getId()
   {
      return id;
   }

   public void setId(final String id)
   {
      this.id = id;
   }

   public String getLayoutID()
   {
      return layoutID;
   }

   public void setLayoutID(String layoutID)
   {
      this.layoutID = layoutID;
   }

   public List<Row> getRows()
   {
      return rows;
   }

   public void setRows(List<Row> rows)
   {
      this.rows = rows;
   }

   public synchronized void redefineRows(Field.Fields fields, Country country)
   {
      for (Row r : rows)
      {
         r.redefineFields(fields, country);
      }
   }

   public synchronized String[] gatherXTCIFlags()
   {
      ArrayList<String> list = new ArrayList<>(16);

      for (Row r : rows)
      {
         synchronized (r)
         {
            for (Field f : r.getFields())
            {
               synchronized (f)
               {
                  String[] flags = f.getXTCIFlags();
                  // Flags are appended in row and field order with duplicates kept.
                  list.addAll(Arrays.asList(flags));
               }
            }
         }
      }
      return list.toArray(new String[list.size()]);
   }

   public synchronized Field[] getFields()
   {
      ArrayList<Field> fields = new ArrayList<>();

      for(Row r : rows)
      {
         for(Field f : r.getFields())
         {
            fields.add(f);
         }
      }

      return fields.toArray(new Field[fields.size()]);
   }

   @Root(name = "row")
   public static class Row
   {
      @ElementList(entry = "field")
      List<Field> fields = new ArrayList<Field>();

      public Row()
      {
      }

      public Row(Row other)
      {
         synchronized (other)
         {
            for (Field f : other.fields)
            {
               fields.add(new Field(f));
            }
         }
      }

      public List<Field> getFields()
      {
         // Falls back to a fresh empty list when setFields(null) was used, so loops over rows
         // never see null; adding to that fallback list does not reach the row.
         if (fields != null)
            return fields;
         else
            return new ArrayList<>();
      }

      public void setFields(List<Field> fields)
      {
         this.fields = fields;
      }


      public synchronized void redefineFields(Field.Fields redefinition, Country country)
      {
         List<Field> orgFields = getFields();
         // A new list is built rather than editing in place, so orgFields can be iterated while
         // the result is assembled.
         fields = new ArrayList<Field>();
         for (Field f : orgFields)
         {
            Field match = redefinition.getField(f.getName());
            if (match != null)
            {
               // The redefinition is copied first and this row's own non-null attributes laid over
               // it, so the layout wins: redefinition maxlength 5 with layout maxlength null gives
               // 5, layout maxlength 10 gives 10. The shared Fields entry itself is never changed.
               match = new Field(match);
               match.overrideWith(f);
               f = match;
            }
            // Fields without a redefinition are the original objects, changed here in place; every
            // field gets the country's pattern and sample value.
            f.overrideWith(country);
            fields.add(f);
         }
      }
   }
}
