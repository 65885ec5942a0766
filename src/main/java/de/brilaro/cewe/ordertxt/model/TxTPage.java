/*
 * Holds one page's size, position, object list and optional background, crop, spot PDF and
 * supplements; TxTDocument reads these to emit the page's parts.
 */
package de.brilaro.cewe.ordertxt.model;

import com.brilaro.wdg.Scalar;

import java.util.List;

public class TxTPage {

   private Scalar<Scalar.UnitLength> width;
   private Scalar<Scalar.UnitLength> height;
   /**
    * Must be non-null for asOrderPosition. asOrderPositionCalculation skips pages without it and
    * uses only TxTContent entries.
    */
   private List<TxTObject> objects;
   /**
    * Written as positionPage on each page-level part, and reference resolution only matches parts
    * with equal values.
    */
   private int position;
   private TxTBackground background;
   private List<TxTSupplement> supplements;
   private TxTPagecrop pagecrop;

   private TxtSpotPdf spotPdf;
   /**
    * When true, asOrderPosition emits no pagesize part for this page, though width and height are
    * still required.
    */
   private boolean removePageSizeFromDocument = false;

   public Scalar<Scalar.UnitLength> getWidth() {
      return width;
   }

   public void setWidth(Scalar<Scalar.UnitLength> width) {
      this.width = width;
   }

   public Scalar<Scalar.UnitLength> getHeight() {
      return height;
   }

   public void setHeight(Scalar<Scalar.UnitLength> height) {
      this.height = height;
   }

   public List<TxTObject> getObjects() {
      return objects;
   }

   public void setObjects(List<TxTObject> objects) {
      this.objects = objects;
   }

   public int getPosition() {
      return position;
   }

   public void setPosition(int position) {
      this.position = position;
   }

   public TxTBackground getBackground() {
      return background;
   }

   public void setBackground(TxTBackground background) {
      this.background = background;
   }

   public List<TxTSupplement> getSupplements() {
      return supplements;
   }

   public void setSupplements(List<TxTSupplement> supplements) {
      this.supplements = supplements;
   }

   public TxTPagecrop getPagecrop() {
      return pagecrop;
   }

   public void setPagecrop(TxTPagecrop pagecrop) {
      this.pagecrop = pagecrop;
   }

   public TxtSpotPdf getSpotPdf() {
      return spotPdf;
   }

   public void setSpotPdf(TxtSpotPdf spotPdf) {
      this.spotPdf = spotPdf;
   }

   @Override
   public String toString() {
      // Leaves out supplements, the spot PDF and the page-size flag.
      return "TxTPage [width=" + width + ", height=" + height + ", position=" + position + ", objects=" + objects + ", background=" + background + ", pagecrop=" + pagecrop + "]";
   }

   public boolean isRemovePageSizeFromDocument() {
      return removePageSizeFromDocument;
   }

   public void setRemovePageSizeFromDocument(boolean removePageSizeFromDocument) {
      this.removePageSizeFromDocument = removePageSizeFromDocument;
   }
}
