/*
 * Models one country entry: an iso code, an optional zip pattern and a set of example values keyed
 * by tag name, which Field.overrideWith(Country) copies into layout fields. Countries holds the
 * list read from a countries element and finds one by iso code regardless of case.
 */
package de.brilaro.cewe.resources.address_layouts.xml;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

/**
 * Represents a country with its zip pattern and example values.
 */
@Root(name = "country")
public class Country
{
   @Element
   Example example;
   @Element
   TagValue zip_pattern;
   @Attribute
   String isocode;

   public String getPattern(String name)
   {
      // Only the name zip has a pattern; every other name yields null, which Field.overrideWith
      // then stores as the field's pattern.
      if ("zip".equals(name))
      {
         if (zip_pattern == null)
            return null;
         return zip_pattern.getValue();
      }

      return null;
   }

   public String getSampleValue(String name)
   {
      if (example == null)
         return null;

      // Looked up by exact, case-sensitive tag name; a name with no example element gives null.
      TagValue v = example.elements.get(name);
      if (v == null)
         return null;
      return v.getValue();
   }

   public String getIsocode()
   {
      return isocode;
   }

   @Root(name = "example")
   public static class Example implements CustomUnmarshalling
   {
      /**
       * TreeMap keeps tags sorted by name; a tag repeated in the XML keeps only its last value,
       * since put replaces the earlier one.
       */
      Map<String, TagValue> elements = new TreeMap<>();

      @Override
      public void unmarshal(org.w3c.dom.Element e) throws UnmarshallingException
      {
         // Walks direct children only and skips text, comments and other non-element nodes; each
         // element is read as a TagValue, so a street element with value="Main St" stores "Main
         // St" under street.
         for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
         {
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
               org.w3c.dom.Element elem = (org.w3c.dom.Element) n;
               TagValue tagValue;
               try
               {
                  tagValue = new XMLUnmarshaller().unmarshal(elem, TagValue.class);
               }
               catch (Exception e1)
               {
                  throw new UnmarshallingException(e1);
               }
               elements.put(elem.getTagName(), tagValue);
            }
         }
      }
   }

   @Root(name = "tag_value")
   public static class TagValue
   {
      @Attribute
      String value;

      public String getValue()
      {
         return value;
      }

      public void setValue(String value)
      {
         this.value = value;
      }
   }

   @Root(name = "countries")
   public static class Countries // Special tag for collecting Countries
   {
      @ElementList(entry = "country")
      List<Country> countries = new ArrayList<Country>();

      public Country getCountry(String id)
      {
         for(Country country : countries)
            if(id.toLowerCase().equals(country.getIsocode().toLowerCase()))
               return country;

         return null;
      }

      public List<Country> getCountries()
      {
         return countries;
      }
   }
}
