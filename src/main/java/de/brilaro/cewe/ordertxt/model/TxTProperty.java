package de.brilaro.cewe.ordertxt.model;

import de.brilaro.cewe.xtci.model.OrderPositionProperty;

/**
 * A named value of a document or object of the order, in an optional property group; written to
 * the order as an {@link OrderPositionProperty}.
 */
public class TxTProperty
   {
      private final Integer propertyGroup;
      private final String name;
      private String value;

      public TxTProperty(Integer propertyGroup, String name, String value)
         {
            this.propertyGroup = propertyGroup;
            this.name = name;
            this.value = value;
         }

      public Integer getPropertyGroup()
         {
            return propertyGroup;
         }

      public String getName()
         {
            return name;
         }

      public void setValue(String value)
         {
            this.value = value;
         }

      public OrderPositionProperty asOrderPositionProperty()
         {
            return new OrderPositionProperty(propertyGroup, name, value);
         }
   }
