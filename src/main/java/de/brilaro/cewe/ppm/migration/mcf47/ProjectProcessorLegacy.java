/*
 * Abstract base for processors that migrate legacy projects stored in a data source. It reads a
 * project XML inside a transaction and unmarshals it into LegacyPhotoProject, whose nested
 * calendar classes are mapped by the reflection annotations. It also turns the title and
 * timestamps into a string property map, and finds a child path by its file-name suffix.
 * Subclasses supply apply and describe and can reach the resources given to the constructor.
 */
package de.brilaro.cewe.ppm.migration.mcf47;

import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.collections.Maps;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Path;

/**
 * Base class for legacy processing
 */
public abstract class ProjectProcessorLegacy implements ProjectProcessor<None> {
   /**
    * Built with getClass(), so the logger is named after the concrete subclass rather than this
    * base class.
    */
   protected Logger mLogger = LoggerFactory.getLogger(getClass());
   private CWResources  mResources;

   public ProjectProcessorLegacy( CWResources resources) {
      mResources = resources;
   }

   /**
    * Reads projectXML within tx, loads the stream as a DOM document and unmarshals its root
    * element into LegacyPhotoProject. Any load or mapping exception inside the callback is wrapped
    * in IOException. An error result from the read is then thrown through getOrThrowCause, which
    * builds an IOException with IOException::new.
    */
   protected LegacyPhotoProject parseLegacyProjectXML(DataSourceTransaction tx, Path projectXML) throws IOException {
      return DS.read(tx, projectXML, (inputStream)-> {
         try {
            Document doc = XMLHelper.load(inputStream);
            XMLUnmarshaller deserializer = new XMLUnmarshaller();
            LegacyPhotoProject proj2 = deserializer.unmarshal(doc.getDocumentElement(), LegacyPhotoProject.class);
            return Result.ok(proj2);
         } catch(Exception e) {
            throw new IOException(e);
         }
      }).getOrThrowCause(IOException::new);
   }

   /**
    * Builds a three-entry map: the title under TITLE, and the creation and last-saved times as
    * epoch-millisecond strings under CREATED_AT and LASTUPDATED_AT. For example, a createdAt of
    * 1000 ms becomes "1000". Both dates must be non-null, because getTime is called on each.
    */
   protected Map<String, String> getProperties(LegacyPhotoProject legacyProject) {
      return Maps.mapOf(LegacyPhotoProject.PROPERTY_TITLE, legacyProject.getTitle(), LegacyPhotoProject.CREATED_AT,
            "" + legacyProject.getCreatedAt().getTime(), LegacyPhotoProject.LASTUPDATED_AT, "" + legacyProject.getLastSaved().getTime());
   }

   public CWResources getCWResources() {
      return mResources;
   }

   /**
    * Maps the "project" root element: attribute-annotated fields come from XML attributes and
    * element-annotated fields from child elements. mProjectFolder and revisions carry no mapping
    * annotation, are transient, and are left out of equals and hashCode.
    */
   @Root(name = "project")
   public static class LegacyPhotoProject implements Serializable {
      @Deprecated
      public static final String ARTICLE_ID       = "ARTICLE_ID";
      public static final String COMMIT_ID        = "COMMIT_ID";
      public static final String CREATED_AT       = "CREATED_AT";
      public static final String LASTUPDATED_AT   = "LASTUPDATED_AT";
      @Deprecated
      public static final String NR_OF_ARTICLES   = "NR_OF_ARTICLES";
      public static final String PROJECTMANAGER_ID = "PROJECTMANAGER_ID";

      public static final String PROJECT_ID       = "PROJECT_ID";
      /**
       * Codes held in the projectType attribute. getProjectType returns the raw int, so callers
       * compare it against these constants.
       */
      public static final int PROJECT_TYPE_CALENDAR = 0x00000005;
      public static final int PROJECT_TYPE_CARD  = 0x00000002;
      public static final int PROJECT_TYPE_PHOTOBOOK = 0x00000001;
      public static final int PROJECT_TYPE_PHOTOS_OMS = 0x00000004;
      public static final int PROJECT_TYPE_PHOTOS_XTCI = 0x00000003;

      public static final String PROPERTY_TITLE  = "TITLE";
      public static final int SERIALIZATION_TYPE_MCF  = 0x00000000;
      public static final String SUMMARY_XML         = "summary.xml";
      public static final String VERSION         = "VERSION";
      /**
       * Parsed with the pattern yyyy.MM.dd-HH:mm:ss: dot-separated date, a dash, then
       * colon-separated 24-hour time down to seconds. lastSaved uses the same pattern.
       */
      @Attribute(datePattern ="yyyy.MM.dd-HH:mm:ss")
      Date createdAt;
      @Attribute
      String id;
      @Attribute(datePattern ="yyyy.MM.dd-HH:mm:ss")
      Date lastSaved;

      private transient File mProjectFolder;

      @Attribute
      String          productFile;

      @Attribute
      int             projectType;

      @Element
      Properties      properties;

      @Element(name ="properties_calendar")
      LegacyPropertiesCalendar  propertiesCalendar;

      /**
       * No annotation or setter fills this field, so it keeps the int default 0 unless package
       * code assigns it directly.
       */
      transient int   revisions;

      @Attribute
      int serializationType;

      @Attribute
      String title;

      public String getTitle() {
         return title;
      }

      public void setTitle(String title) {
         this.title = title;
      }

      public String getId() {
         return id;
      }

      public LegacyPropertiesCalendar getPropertiesCalendar() {
         return propertiesCalendar;
      }

      public void setPropertiesCalendar(LegacyPropertiesCalendar propertiesCalendar) {
         this.propertiesCalendar = propertiesCalendar;
      }

      public Properties getProperties() {
         return properties;
      }

      public void setProperties(Properties properties) {
         this.properties = properties;
      }

      public String getProductFile() {
         return productFile;
      }

      public int getSerializationType() {
         return serializationType;
      }

      public Date getCreatedAt() {
         return createdAt;
      }

      public Date getLastSaved() {
         return lastSaved;
      }

      /**
       * Created on the first call and cached afterwards. new File(id) with a relative id resolves
       * against the process working directory, and a null id makes the File constructor throw
       * NullPointerException.
       */
      public File getProjectFolder() {
         if(mProjectFolder == null) {
            mProjectFolder = new File(id);
         }
         return mProjectFolder;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      @Override
      public int hashCode() {
         final int prime = 31;
         int result = 1;
         result = prime * result + ((createdAt == null) ? 0 : createdAt.hashCode());
         result = prime * result + ((id == null) ? 0 : id.hashCode());
         result = prime * result + ((lastSaved == null) ? 0 : lastSaved.hashCode());
         result = prime * result + ((productFile == null) ? 0 : productFile.hashCode());
         result = prime * result + projectType;
         result = prime * result + ((properties == null) ? 0 : properties.hashCode());
         result = prime * result + ((propertiesCalendar == null) ? 0 : propertiesCalendar.hashCode());
         result = prime * result + serializationType;
         result = prime * result + ((title == null) ? 0 : title.hashCode());
         return result;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      @Override
      public boolean equals(Object obj) {
         if(this == obj)
            return true;
         if(obj == null)
            return false;
         if(getClass() != obj.getClass())
            return false;
         LegacyPhotoProject other = (LegacyPhotoProject) obj;
         if(createdAt == null) {
            if(other.createdAt != null)
               return false;
         } else if(!createdAt.equals(other.createdAt))
            return false;
         if(id == null) {
            if(other.id != null)
               return false;
         } else if(!id.equals(other.id))
            return false;
         if(lastSaved == null) {
            if(other.lastSaved != null)
               return false;
         } else if(!lastSaved.equals(other.lastSaved))
            return false;
         if(productFile == null) {
            if(other.productFile != null)
               return false;
         } else if(!productFile.equals(other.productFile))
            return false;
         if(projectType != other.projectType)
            return false;
         if(properties == null) {
            if(other.properties != null)
               return false;
         } else if(!properties.equals(other.properties))
            return false;
         if(propertiesCalendar == null) {
            if(other.propertiesCalendar != null)
               return false;
         } else if(!propertiesCalendar.equals(other.propertiesCalendar))
            return false;
         if(serializationType != other.serializationType)
            return false;
         if(title == null) {
            if(other.title != null)
               return false;
         } else if(!title.equals(other.title))
            return false;
         return true;
      }

      public int getProjectType() {
         return projectType;
      }

      public int getRevisions() {
         return revisions;
      }
   }

   /**
    * Maps the "properties_calendar" element, which LegacyPhotoProject reaches through its field
    * annotated with that name. It holds a calendar_background child and its own properties.
    */
   @Root(name = "properties_calendar")
   public static class LegacyPropertiesCalendar implements Serializable {
      @Element(name ="calendar_background")
      LegacyCalendarBackground calendarBackground;

      @Element
      Properties properties;

      public Properties getProperties() {
         return properties;
      }

      public void setProperties(Properties properties) {
         this.properties = properties;
      }

      public LegacyCalendarBackground getCalendarBackground() {
         return calendarBackground;
      }

      public void setCalendarBackground(LegacyCalendarBackground calendarBackground) {
         this.calendarBackground = calendarBackground;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      @Override
      public int hashCode() {
         final int prime = 31;
         int result = 1;
         result = prime * result + ((calendarBackground == null) ? 0 : calendarBackground.hashCode());
         result = prime * result + ((properties == null) ? 0 : properties.hashCode());
         return result;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      @Override
      public boolean equals(Object obj) {
         if(this == obj)
            return true;
         if(obj == null)
            return false;
         if(getClass() != obj.getClass())
            return false;
         LegacyPropertiesCalendar other = (LegacyPropertiesCalendar) obj;
         if(calendarBackground == null) {
            if(other.calendarBackground != null)
               return false;
         } else if(!calendarBackground.equals(other.calendarBackground))
            return false;
         if(properties == null) {
            if(other.properties != null)
               return false;
         } else if(!properties.equals(other.properties))
            return false;
         return true;
      }
   }

   /**
    * Innermost mapped element, holding only a properties child. equals and hashCode depend on that
    * single field.
    */
   @Root(name = "calendar_background")
   public static class LegacyCalendarBackground implements Serializable {
      @Element
      Properties properties;

      public Properties getProperties() {
         return properties;
      }

      public void setProperties(Properties properties) {
         this.properties = properties;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      @Override
      public int hashCode() {
         final int prime = 31;
         int result = 1;
         result = prime * result + ((properties == null) ? 0 : properties.hashCode());
         return result;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      @Override
      public boolean equals(Object obj) {
         if(this == obj)
            return true;
         if(obj == null)
            return false;
         if(getClass() != obj.getClass())
            return false;
         LegacyCalendarBackground other = (LegacyCalendarBackground) obj;
         if(properties == null) {
            if(other.properties != null)
               return false;
         } else if(!properties.equals(other.properties))
            return false;
         return true;
      }
   }

   /**
    * Subclasses carry out the migration step within tx. The return type is declared as a raw
    * Result.
    */
   @Override
   public abstract Result apply(DataSourceTransaction tx);

   @Override
   public abstract JSONObject describe();

   /**
    * Returns the first listed child whose name, lowercased with Locale.US, ends with ending. It
    * returns null when folder is null, when listing fails, or when nothing matches. Only the name
    * is lowercased, so ending must be lowercase: "summary.xml" matches "Summary.XML", but ".XML"
    * never matches anything. Locale.US keeps the case mapping independent of the default locale.
    * Results follow the listing order.
    */
   protected Path getFirstChildEndsWith(DataSourceTransaction tx, Path folder, String ending) {
      if(folder == null) {
         return null;
      }
      Result<List<DTO>, DSErr> list = DS.list(tx, folder);
      if(list.hasErr()) {
         return null;
      }
      for(DTO dto : list.get()) {
         // Entries that carry no DTPath are skipped rather than failing the search.
         Path p = dto.get(DTPath.class, null);
         if(p == null) {
            continue;
         }
         if(p.getName().toLowerCase(Locale.US).endsWith(ending)) {
            return p; // found
         }
      }
      return null;
   }
}
