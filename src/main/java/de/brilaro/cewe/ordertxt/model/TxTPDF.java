/*
 * Places one page of a PDF as a page object, with a stretched fit by default. Conversion reuses
 * the base part, and only source page 1 is accepted.
 */
package de.brilaro.cewe.ordertxt.model;

import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.core.lang.NotYetImplementedException;

/**
 * A special object selecting a subpage of a PDF
 */
public class TxTPDF extends TxTObject
   {

      public TxTPDF()
         {
            setFitMethod(FitMethod.STRETCH);
         }

      /**
       * Any value other than 1 makes asOrderPositionPart throw NotYetImplementedException after
       * the base part is built.
       */
      private int sourcePage = 1;

      public int getSourcePage()
         {
            return sourcePage;
         }

      public void setSourcePage(int sourcePage)
         {
            this.sourcePage = sourcePage;
         }


      @Override
      public OrderPositionPart asOrderPositionPart()
         {
            OrderPositionPart orderPositionPart = super.asOrderPositionPart();
            //TODO implement position_source_page attribute in OrderPositionPart
            if (sourcePage != 1)
               {
                  throw new NotYetImplementedException("implements position_source_page attribute in OrderPositionPart");
               }

            return orderPositionPart;
         }
   }
