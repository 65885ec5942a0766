package de.brilaro.cewe.event_box;

import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.Objects;

@Root(name = "EventBox")
public class ProjectDocumentEventBox extends ProjectDocument {
   @Attribute
   private String mDesign;

   public ProjectDocumentEventBox() {
   }

   /**
    * Copies under the source's lock so the base fields and the design are read consistently.
    */
   public ProjectDocumentEventBox(ProjectDocumentEventBox doc) {
      synchronized (doc) {
         ProjectDocument.createCopyInternal(doc, this);
         mDesign = doc.mDesign;
      }
   }

   public String getDesign() {
      return mDesign;
   }

   public void setDesign(String design) {
      mDesign = design;
   }

   @Override
   public synchronized void hash(HashCalculator hashCalculator) {
      super.hash(hashCalculator);
      hashCalculator.update(mDesign);
   }

   @Override
   public synchronized int hashCode() {
      // A null design contributes the constant 13 so such documents still hash deterministically.
      return super.hashCode() ^ (mDesign != null ? mDesign.hashCode() : 13);
   }

   @Override
   public boolean equals(Object o) {
      // The base compares null, type and content; the design is compared after it. Not
      // synchronized: the base locks both documents in one order, so two threads comparing a pair
      // in opposite order do not deadlock.
      return super.equals(o) && Objects.equals(mDesign, ((ProjectDocumentEventBox) o).mDesign);
   }


   public static ProjectDocumentEventBox createCopy(ProjectDocumentEventBox doc) {
      return new ProjectDocumentEventBox(doc);
   }

	/**
	 * Adds the dependencies of the document, including the design, to the given structure.
	 *
	 * @param dependencies
	 *     the structure to add the infos to
	 */
   @Override
   public synchronized void gatherDependencies(DTDependencies.CCWDependencies dependencies) {
      super.gatherDependencies(dependencies);

      if (mDesign != null) {
         dependencies.addDesigns(mDesign);
      }

   }
}
