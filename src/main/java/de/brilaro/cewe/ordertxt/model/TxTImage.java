package de.brilaro.cewe.ordertxt.model;

/**
 * A photo placed on a page. The lab may optimize it (colour and exposure) unless the photo
 * carries effects or was already corrected.
 */
public class TxTImage extends TxTObject
   {
      private boolean optimize = true;

      public boolean isOptimize()
         {
            return optimize;
         }

      public void setOptimize(boolean optimize)
         {
            this.optimize = optimize;
         }
   }
