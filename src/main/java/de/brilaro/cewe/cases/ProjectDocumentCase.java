/*
 * Holds the data of a case design document: a product variant, its variant data and four string
 * attributes, on top of what ProjectDocument carries. The serializer annotations map it to an XML
 * root element. Instances come from createEmpty or createCopy, and createCopy fills this class's
 * fields before handing the new object to the parent's copy step.
 */
package de.brilaro.cewe.cases;

import de.brilaro.cewe.wci.Product;
import de.brilaro.cewe.wci.VariantData;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "cwcases")
public class ProjectDocumentCase extends ProjectDocument {

   @Element(name = "variant")
   private Product.Variant variant;

   @Element(name = "variantData")
   private VariantData variantData;

   /**
    * supplier and model are package-private, unlike the other fields, so code in the same package
    * can read and set them without the accessors.
    */
   @Attribute
   String supplier;

   @Attribute
   String model;

   @Attribute
   private String deviceMarketingName;

   @Attribute
   private String translatedDescription;

   public static ProjectDocumentCase createEmpty() {
      ProjectDocumentCase pdc = new ProjectDocumentCase();

      return pdc;
   }

   /**
    * Holds the source's monitor for the whole copy, so code that synchronizes on the same instance
    * cannot run between the field reads. Variant and VariantData are rebuilt through their copy
    * constructors, while the strings are shared. The object returned is whatever
    * createCopyInternal yields after it carries over the ProjectDocument part.
    */
   public static ProjectDocumentCase createCopy(ProjectDocumentCase pdc) {
      synchronized (pdc) {
         ProjectDocumentCase ret = new ProjectDocumentCase();
         ret.variant = new Product.Variant(pdc.variant);
         ret.variantData = new VariantData(pdc.variantData);
         ret.supplier = pdc.supplier;
         ret.model = pdc.model;
         ret.deviceMarketingName = pdc.deviceMarketingName;
         ret.translatedDescription = pdc.translatedDescription;
         return ProjectDocument.createCopyInternal(pdc, ret);
      }
   }

   public Product.Variant getVariant() {
      return variant;
   }


   public VariantData getVariantData() {
      return variantData;
   }

   public void setVariantData(VariantData variantData) {
      this.variantData = variantData;
   }

   public void setVariant(Product.Variant variant) {
      this.variant = variant;
   }

   public String getDeviceMarketingName() {
      return deviceMarketingName;
   }

   public void setDeviceMarketingName(String deviceMarketingName) {
      this.deviceMarketingName = deviceMarketingName;
   }

   public String getModel() {
      return model;
   }

   public void setModel(String model) {
      this.model = model;
   }

   public String getSupplier() {
      return supplier;
   }

   public void setSupplier(String supplier) {
      this.supplier = supplier;
   }

   public String getTranslatedDescription() {
      return translatedDescription;
   }

   public void setTranslatedDescription(String translatedDescription) {
      this.translatedDescription = translatedDescription;
   }
}
