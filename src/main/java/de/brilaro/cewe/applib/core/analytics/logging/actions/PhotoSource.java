package de.brilaro.cewe.applib.core.analytics.logging.actions;

import std.datasource.abstractions.dao.Id;

/** Where a photo put on a page comes from, as logged; by the id of its data source. */
public enum PhotoSource {
   PHOTOSOURCE_DEVICE("mediastore"),
   PHOTOSOURCE_CLOUD("cwcloud"),
   PHOTOSOURCE_GOOGLEPHOTOS("google"),
   PHOTOSOURCE_AMAZONDRIVE("acd"),
   PHOTOSOURCE_SYNOLOGY("synology");

   private final String mDataSourceId;

   PhotoSource(final String dataSourceId) {
      mDataSourceId = dataSourceId;
   }

   /** The source of a photo's id, or null for a data source that is not logged. */
   public static PhotoSource getById(final Id id) {
      final String dataSourceId = id.getDataSourceId();
      for (PhotoSource source : values()) {
         if (source.mDataSourceId.equals(dataSourceId)) {
            return source;
         }
      }
      return null;
   }
}
