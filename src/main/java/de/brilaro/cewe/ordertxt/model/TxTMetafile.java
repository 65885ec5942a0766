/*
 * Represents a file attached to the whole document as a "metafile" part. Only its type, absolute
 * path and length are written, so the base class's geometry, rotation, ids, splits and properties
 * are not used.
 */
package de.brilaro.cewe.ordertxt.model;

import de.brilaro.cewe.xtci.model.OrderPositionPart;

import java.io.File;

public class TxTMetafile
   extends de.brilaro.cewe.ordertxt.model.TxTObject
   {

      public TxTMetafile(File content)
         {
            setFile(content);
         }

      @Override
      public OrderPositionPart asOrderPositionPart()
         {
            OrderPositionPart orderPositionPart = new OrderPositionPart();
            orderPositionPart.setType("metafile");
            orderPositionPart.setFilename(getFile().getAbsolutePath());
            orderPositionPart.setFilesize((int)getFile().length());
            return orderPositionPart;
         }
   }
