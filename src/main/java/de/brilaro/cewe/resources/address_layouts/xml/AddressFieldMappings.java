/*
 * Holds a list of mappings that tie each layout field name to a field of the PPM Address and of
 * the xtci Address, filled from an XML stream by parse. The receive methods read each mapped
 * address field by reflection and pass the value to a caller's Setter. The fill methods take
 * values from a caller's Accessor and write them into the address, and transfer copies from an
 * Accessor to a Setter for every mapping. Every instance method locks the object, so parse cannot
 * interleave with another thread walking the list. get hands out one lazily created shared
 * instance whose mapping list starts empty.
 */
package de.brilaro.cewe.resources.address_layouts.xml;

import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Contains a set of mappings for all the supported fields, relating the layout field names to the fields of the PPM
 * address and the xtci address.
 *
 */
@Root(name = "AddressFieldMappings")
public class AddressFieldMappings
{
   /**
    * Kept in file order; the lookup methods return the first entry that matches, so a later
    * mapping with a duplicate name is never found by them.
    */
   @ElementList(entry = "map")
   List<Mapping> mappings = new ArrayList<>();
   /**
    * Shared instance returned by get; null until the first call to get.
    */
   protected static AddressFieldMappings mSingleton;

   /**
    * Accesses a value for a mapped field.
    *
    */
   public interface Accessor
   {
      /**
       * Called once per mapping by transfer and the fill methods; whatever String it returns, null
       * included, is written to the target.
       */
      public String getFieldValue(Mapping mapping);
   }

   /**
    * Sets a value for a mapped field.
    *
    */
   public interface Setter
   {
      /**
       * Called with each mapping and the value read for it; the receive methods pass the raw field
       * value, which may be null.
       */
      public void setFieldValue(Mapping mapping, String value);
   }

   /**
    * Fills all the possible values from the ppm address to the application.
    *
    * @param address
    */
   public synchronized void receivePPMAddress(Address address, Setter setter)
   {
      // Mappings without a resolved PPM field are skipped, so the setter sees only mappings whose
      // ppmField was found on the PPM Address during unmarshal.
      for (Mapping mapping : mappings)
      {
         if (mapping.ppmAccessor != null)
         {
            try
            {
               // The cast requires the mapped Address field to hold a String; any other value type
               // fails here with ClassCastException.
               String value = (String) mapping.ppmAccessor.get(address);
               setter.setFieldValue(mapping, value);
            }
            catch (IllegalAccessException e)
            {
               // Rethrown unchecked, so the loop stops at the first failing mapping and the setter
               // keeps the values it already received.
               throw new RuntimeException(e);
            }
         }
      }
   }

   /**
    * Just transfers one accessor to the setter.
    *
    * @param from
    * @param to
    */
   public synchronized void transfer(Accessor from, Setter to)
   {
      // Unlike the other copy methods, no mapping is skipped here, including ones with neither a
      // PPM nor an xtci field.
      for (Mapping mapping : mappings)
      {
         String value = from.getFieldValue(mapping);
         to.setFieldValue(mapping, value);
      }
   }

   /**
    * Fills all the possible values from the application to the ppm address.
    *
    * @param address
    */
   public synchronized void fillPPMAddress(Address address, Accessor accessor)
   {
      for (Mapping mapping : mappings)
      {
         if (mapping.ppmAccessor != null)
         {
            // The accessor is queried only for mappings with a PPM field, and a null result sets
            // the address field to null.
            String value = accessor.getFieldValue(mapping);
            try
            {
               mapping.ppmAccessor.set(address, value);
            }
            catch (IllegalAccessException e)
            {
               throw new RuntimeException(e);
            }
         }
      }
   }

   /**
    * Fills all the possible values from the xtci address to the application.
    *
    * @param address
    */
   public synchronized void receiveXTCIAddress(de.brilaro.cewe.xtci.model.Address address, Setter setter)
   {
      for (Mapping mapping : mappings)
      {
         if (mapping.xtciAccessor != null)
         {
            try
            {
               // Same String requirement as on the PPM side, here for the xtci Address field.
               String value = (String) mapping.xtciAccessor.get(address);
               setter.setFieldValue(mapping, value);
            }
            catch (IllegalAccessException e)
            {
               throw new RuntimeException(e);
            }
         }
      }
   }

   /**
    * Fills all the possible values from the application to the xtci address.
    *
    * @param address
    */
   public synchronized void fillXTCIAddress(de.brilaro.cewe.xtci.model.Address address, Accessor accessor)
   {
      for (Mapping mapping : mappings)
      {
         if (mapping.xtciAccessor != null)
         {
            String value = accessor.getFieldValue(mapping);
            try
            {
               mapping.xtciAccessor.set(address, value);
            }
            catch (IllegalAccessException e)
            {
               throw new RuntimeException(e);
            }
         }
      }
   }

   public synchronized Mapping getMappingByLayoutField(String layoutField)
   {
      for (Mapping mapping : mappings)
      {
         // Comparing from the argument side means a null layoutField throws NullPointerException,
         // while mappings whose layoutField is null simply never match.
         if (layoutField.equals(mapping.layoutField))
         {
            return mapping;
         }
      }

      // Returned when no mapping carries the name, so callers must check for null.
      return null;
   }

   /**
    * Same first-match search as getMappingByLayoutField, keyed on the PPM field name.
    */
   public synchronized Mapping getMappingByPPMField(String field)
   {
      for (Mapping mapping : mappings)
      {
         if (field.equals(mapping.ppmField))
         {
            return mapping;
         }
      }

      return null;
   }

   /**
    * Same first-match search, keyed on the xtci field name.
    */
   public synchronized Mapping getMappingByXTCIField(String field)
   {
      for (Mapping mapping : mappings)
      {
         if (field.equals(mapping.xtciField))
         {
            return mapping;
         }
      }

      return null;
   }

   public synchronized void parse(InputStream in)
      throws IOException, CustomUnmarshalling.UnmarshallingException, InterruptedException
   {
      try
      {
         Document doc = XMLHelper.load(in, false, true);
         // Placed between loading and unmarshalling, so an interrupt is noticed before the
         // mappings are built.
         Interrupt.check();
            try
            {
               XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
               // Fills this instance's own fields from the root element; any failure, checked or
               // not, is wrapped as UnmarshallingException.
               unmarshaller.unmarshallTarget(doc.getDocumentElement(), this);
            }
            catch (Exception e)
            {
               throw new CustomUnmarshalling.UnmarshallingException(e);
            }
      }
      catch (ParserConfigurationException e)
      {
         throw new CustomUnmarshalling.UnmarshallingException(e);
      }
      catch (SAXException e)
      {
         throw new CustomUnmarshalling.UnmarshallingException(e);
      }


   }

   /**
    * Maps a layout field to the corresponding fields of the PPM address and the xtci address.
    */
   @Root(name = "map")
   public static class Mapping implements CustomUnmarshalling
   {
      @Attribute
      public String layoutField;
      @Attribute
      public String ppmField; //field name of the PPM address
      @Attribute
      public String xtciField; //field name of the xtci address

      /**
       * Resolved from ppmField in unmarshal and made accessible there; null when the map element
       * names no PPM field.
       */
      public java.lang.reflect.Field ppmAccessor;
      public java.lang.reflect.Field xtciAccessor;

      @Override
      public void unmarshal(org.w3c.dom.Element e) throws UnmarshallingException
      {
         //check an alias
         String all = e.getAttribute("all");
         // getAttribute returns an empty string for a missing attribute, so a non-empty all means
         // the alias form: all="city" sets layoutField, ppmField and xtciField to "city", and both
         // address classes must then declare a field named city.
         if (!all.isEmpty())
         {
            layoutField = all;
            xtciField = all;
            ppmField = all;
         }
         else
         {
            layoutField = e.getAttribute("layoutField");
            ppmField = e.getAttribute("ppmField");
            xtciField = e.getAttribute("xtciField");
            // Empty values become null so the accessor resolution below skips them and the lookups
            // treat them as absent.
            if (layoutField.isEmpty())
               layoutField = null;
            if (ppmField.isEmpty())
               ppmField = null;
            if (xtciField.isEmpty())
               xtciField = null;
         }

         try
         {
            if (ppmField != null)
            {
               // getDeclaredField finds only fields declared on Address itself, not inherited
               // ones; an unknown name throws NoSuchFieldException, wrapped below.
               ppmAccessor = Address.class.getDeclaredField(ppmField);
               ppmAccessor.setAccessible(true);
            }
            if (xtciField != null)
            {
               xtciAccessor = de.brilaro.cewe.xtci.model.Address.class.getDeclaredField(xtciField);
               xtciAccessor.setAccessible(true);
            }

         }
         catch (Exception e1)
         {
            // Any resolution failure aborts this map element with UnmarshallingException.
            throw new UnmarshallingException(e1);
         }

      }
   }

   /**
    * Synchronized on the class, so concurrent first calls still create only one instance.
    */
   public static synchronized AddressFieldMappings get()
   {
      if (mSingleton == null)
      {
         mSingleton = new AddressFieldMappings();
      }
      return mSingleton;
   }
}
