/*
 * Immutable pair of a login name and a partner name, set once in the constructor.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

public class ModelLogin
{
   private final String loginName;
   private final String partnerName;

   public ModelLogin(String loginName, String partnerName)
   {
      this.loginName = loginName;
      this.partnerName = partnerName;
   }

   public String getLoginName()
   {
      return loginName;
   }

   public String getPartnerName()
   {
      return partnerName;
   }
}
