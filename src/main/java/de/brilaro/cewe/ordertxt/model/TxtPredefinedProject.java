package de.brilaro.cewe.ordertxt.model;

/**
 * The predefined project (style) that a document was made from; the order carries it as a
 * property with the style id as its value.
 */
public class TxtPredefinedProject
   {
      private String name;
      private String styleId;

      public String getName()
         {
            return name;
         }

      public String getStyleId()
         {
            return styleId;
         }

      public void setStyleId(String styleId)
         {
            this.styleId = styleId;
         }
   }
