/*
 * Holds the list of supported loyalty partners together with the user's data for them. ViewLoyalty
 * builds its buttons from the list and preselects one from the data. The list reference is stored
 * as passed, and only the user data has a setter.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import de.brilaro.cewe.xtci.model.LoyaltyPartner;
import de.brilaro.cewe.xtci.model.LoyaltyPartnerData;

import java.util.List;

public class ModelLoyaltyProgram
{
   List<LoyaltyPartner> mSupportedLoyaltyPartners;
   LoyaltyPartnerData mLoyaltyPartnerData; // User generated data for supported LoyaltyPartner

   public ModelLoyaltyProgram(List<LoyaltyPartner> supportedLoyaltyPartners, LoyaltyPartnerData userData)
   {
      mSupportedLoyaltyPartners = supportedLoyaltyPartners;
      mLoyaltyPartnerData = userData;
   }

   public List<LoyaltyPartner> getSupportedLoyaltyPartners()
   {
      return mSupportedLoyaltyPartners;
   }

   public LoyaltyPartnerData getLoyaltyPartnerData()
   {
      return mLoyaltyPartnerData;
   }

   public void setLoyaltyPartnerData(LoyaltyPartnerData loyaltyPartnerData)
   {
      mLoyaltyPartnerData = loyaltyPartnerData;
   }
}
