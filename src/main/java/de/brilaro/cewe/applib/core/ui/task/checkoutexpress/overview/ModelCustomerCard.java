/*
 * Pairs a supported customer card with the text the user entered for it. Only the entered data has
 * a setter, so it can be replaced after construction.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import de.brilaro.cewe.xtci.model.CustomerCard;

public class ModelCustomerCard
{
   CustomerCard       mCustomerCard;
   String      mCustomerCardData; // User generated data for supported CustomerCard

   public ModelCustomerCard(CustomerCard supportedCard, String userData)
   {
      mCustomerCard = supportedCard;
      mCustomerCardData = userData;
   }

   public CustomerCard getSupportedCustomerCard() {return mCustomerCard;}

   public String getCustomerCardData()
   {
      return mCustomerCardData;
   }

   public void setCustomerCardData(String userData)
   {
      mCustomerCardData = userData;
   }

}
