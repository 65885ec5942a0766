package de.brilaro.cewe.applib.core.modules.setup.legacy;

import java.io.Serializable;

/** The setup that an earlier version of the app stored: the retail partner and the country. */
public class AppSetupData implements Serializable {
   private static final long serialVersionUID = 1L;

   private Integer keyaccount;
   private Integer keyaccountPartner;
   private String countryISOCode;

   public Integer getKeyaccount() {
      return keyaccount;
   }

   public Integer getKeyaccountPartner() {
      return keyaccountPartner;
   }

   public String getCountryISOCode() {
      return countryISOCode;
   }
}
