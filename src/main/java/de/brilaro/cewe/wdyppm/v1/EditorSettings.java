/*
 * Holds the editor's per-project UI state (active group, file picker source, directory, first
 * visible file and predefined project id), mapped by the reflection XML serializer to a "settings"
 * element through @Attribute fields. Ids are stored as strings and turned back into GroupId or Id
 * values on each read. Every accessor is synchronized on the instance. getActiveGroup reads the
 * owning ProjectDocument through parent, which must be set before that call. hash, equals and
 * hashCode all cover the same eight serialized fields and leave parent out.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

import std.Optional;
import std.datasource.abstractions.dao.Id;

@Root(name = "settings")
public class EditorSettings implements Hashable{
   @Attribute @Deprecated String filePickerSrc;
   @Attribute String filePickerSourceId;
   @Attribute @Deprecated String filePickerUri;
   @Attribute @Deprecated int filePickerScrollPositionHorizontal;
   @Attribute String activeGroupId;
   /**
    * Stored as a string: the value passed to setActiveGroup is kept as id.name() and parsed again
    * by GroupId.fromString on each read.
    */
   @Attribute String predefinedProjectId;
   @Attribute String filePickerDirectory;
   @Attribute String filePickerFirstVisibleFile;

   transient ProjectDocument parent;
   
   /**
    * Falls back to the first group of the parent document in two cases: the stored id no longer
    * names a group there, or there is no stored id. For example, a stored id for a removed group
    * with groups [A, B] yields A's id; with no groups it yields null. A stored id that still
    * exists is returned unchanged.
    */
   public synchronized GroupId getActiveGroup() {
      GroupId id = GroupId.fromString(activeGroupId);
      if(id != null && !parent.hasGroup(id)) {
         //if there is no longer such an active group, try the first one
         if(parent.groups != null && parent.groups.size() > 0) {
            return parent.groups.get(0).getId();
         } 
         else {
            //there is neither an active group nor anything else
            return null;
         }
      } 
      else if(id == null) {
         //check if there is another group to report instead
         if(parent.groups != null && parent.groups.size() > 0) {
            return parent.groups.get(0).getId();
         }
      }

      return id;
   }


   /**
    * Parses the stored string without consulting parent, so it also works on copies whose parent
    * is null and may return an id of a group that no longer exists.
    */
   public synchronized GroupId getActiveGroupUnchecked() {
      GroupId id = GroupId.fromString(activeGroupId);

      return id;
   }

   public synchronized ProjectDocument getParentDocument() {
      return parent;
   }

   public synchronized void setActiveGroup(GroupId id) {
      if(id == null) {
         activeGroupId = null;
      } else {
         activeGroupId = id.name();
      }
   }

   /**
    * Returns the id of the last visited file picker source or null.
    */
   public synchronized String getFilePickerSourceId() {
      return filePickerSourceId;
   }

   public synchronized void setFilePickerSourceId(String filePickerSourceId) {
      this.filePickerSourceId = filePickerSourceId;
   }

   /**
    * Returns the last traced directory of the file picker, if any.
    * The id may have become invalid in the meantime.
    */
   public synchronized Optional<Id> getFilePickerDirectory() {
      // Parsed again on every call; the result is an Optional, so an unset or unparsable value
      // does not surface as null.
      return Id.parse(filePickerDirectory);
   }

   public synchronized void setFilePickerDirectory(Id directory) {
      if(directory == null) {
         this.filePickerDirectory = null;
      } else {
         // Stored in Id.toString form, which getFilePickerDirectory later feeds back to Id.parse.
         this.filePickerDirectory = directory.toString();
      }
   }

   /**
    * Returns the id of the first visible file of the file picker list, if any.
    * The id may be invalid, e.g. if that file was removed.
    */
   public synchronized Optional<Id> getFilePickerFirstVisibleFile() {
      return Id.parse(filePickerFirstVisibleFile);
   }

   public synchronized void setFilePickerFirstVisibleFile(Id file) {
      if(file == null) {
         this.filePickerFirstVisibleFile = null;
      } else {

         this.filePickerFirstVisibleFile = file.toString();
      }
   }

   public synchronized String getPredefinedProjectId() {
      return predefinedProjectId;
   }

   public synchronized void setPredefinedProjectId(String predefinedProjectId) {
      this.predefinedProjectId = predefinedProjectId;
   }

   @Override
   public synchronized void hash(HashCalculator c) {
      c.update(filePickerSrc); //deprecated
      c.update(filePickerUri); //deprecated
      c.update(filePickerScrollPositionHorizontal); //deprecated
      c.update(activeGroupId);
      c.update(predefinedProjectId);
      c.update(filePickerSourceId);
      c.update(filePickerDirectory);
      c.update(filePickerFirstVisibleFile);
   }


   /**
    * Copies the eight serialized fields only; parent stays null, so the copy needs a parent before
    * getActiveGroup is called on it. A null source gives null. The method is static synchronized,
    * so it locks EditorSettings.class rather than src.
    */
   public static synchronized EditorSettings createCopy(EditorSettings src) {
      if(src == null) {
         return null;
      }
      EditorSettings ret = new EditorSettings();
      ret.activeGroupId = src.activeGroupId;
      ret.filePickerScrollPositionHorizontal = src.filePickerScrollPositionHorizontal;
      ret.filePickerSrc = src.filePickerSrc;
      ret.filePickerUri = src.filePickerUri;
      ret.predefinedProjectId = src.predefinedProjectId;
      ret.filePickerSourceId = src.filePickerSourceId;
      ret.filePickerDirectory = src.filePickerDirectory;
      ret.filePickerFirstVisibleFile = src.filePickerFirstVisibleFile;
      return ret;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      // Copies the other instance under its own lock so that its fields are read consistently,
      // then compares under this lock; only one lock is held at a time.
      EditorSettings that;
      synchronized (o) {
         that = createCopy((EditorSettings) o);
      }
      synchronized (this) {

         // Compares the same eight fields that hashCode combines, each null-safe, so two instances
         // with equal values are equal regardless of their parent.
         if (filePickerScrollPositionHorizontal != that.filePickerScrollPositionHorizontal) return false;
         if (activeGroupId != null ? !activeGroupId.equals(that.activeGroupId) : that.activeGroupId != null)
            return false;
         if (filePickerUri != null ? !filePickerUri.equals(that.filePickerUri) : that.filePickerUri != null)
            return false;
         if (predefinedProjectId != null ? !predefinedProjectId.equals(that.predefinedProjectId) : that.predefinedProjectId != null)
            return false;
         if (filePickerSourceId != null ? !filePickerSourceId.equals(that.filePickerSourceId) : that.filePickerSourceId != null)
            return false;
         if (filePickerDirectory != null ? !filePickerDirectory.equals(that.filePickerDirectory) : that.filePickerDirectory != null)
            return false;
         if (filePickerFirstVisibleFile != null ? !filePickerFirstVisibleFile.equals(that.filePickerFirstVisibleFile) : that.filePickerFirstVisibleFile != null)
            return false;
         return filePickerSrc != null ? filePickerSrc.equals(that.filePickerSrc) : that.filePickerSrc == null;
      }
   }

   @Override
   public synchronized int hashCode() {
      // Standard 31-multiplier chain; a null field contributes 0, and the int scroll position is
      // added as is.
      int result = activeGroupId != null ? activeGroupId.hashCode() : 0;
      result = 31 * result + (filePickerUri != null ? filePickerUri.hashCode() : 0);
      result = 31 * result + (filePickerSrc != null ? filePickerSrc.hashCode() : 0);
      result = 31 * result + (predefinedProjectId != null ? predefinedProjectId.hashCode() : 0);
      result = 31 * result + (filePickerSourceId != null ? filePickerSourceId.hashCode() : 0);
      result = 31 * result + (filePickerDirectory != null ? filePickerDirectory.hashCode() : 0);
      result = 31 * result + (filePickerFirstVisibleFile != null ? filePickerFirstVisibleFile.hashCode() : 0);
      result = 31 * result + (filePickerScrollPositionHorizontal);
      return result;
   }
}
