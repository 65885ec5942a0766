package de.brilaro.cewe.applib.core.analytics.firebaseremote;

/** The settings that the remote configuration may change, with the value the app has by default. */
public enum RemoteSetting {
   PHOTOBOOK_MINI_AVAILABLE("photobook_mini_available", RemoteValue.FALSE.getValue()),
   DEFAULT_PHOTOBOOK("default_photobook", "6812"), // the photo book A4 of the resource database (assets/cwresources.sql)
   FILEPICKER_GROUP_BY_DATE("filepicker_group_by_date", RemoteValue.TRUE.getValue()),
   PHOTOBOOK_AESTHETIC_LAYOUT_ENABLED("photobook_aesthetic_layout_enabled", RemoteValue.FALSE.getValue());

   private final String mKey;
   private final String mDefaultValue;

   RemoteSetting(final String key, final String defaultValue) {
      mKey = key;
      mDefaultValue = defaultValue;
   }

   public String getKey() {
      return mKey;
   }

   public String getDefaultValue() {
      return mDefaultValue;
   }
}
