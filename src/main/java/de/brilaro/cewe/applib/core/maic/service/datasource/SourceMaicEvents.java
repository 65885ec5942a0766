/*
 * Registers the MaicEvents datasource with the source manager under its own source id, creating a
 * DataSourceMaicEvents with the internal cache enabled. Visibility follows whether MAIC is
 * enabled.
 */
package de.brilaro.cewe.applib.core.maic.service.datasource;

import android.content.Context;

import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.Forked;

/**
 * see {@link DataSourceMaicEvents}
 */
public class SourceMaicEvents extends BaseSource<DataSourceMaicEvents> {

   public final static String ID = "SourceMaicEvents";

   private ConditionalBoolean isVisible = new ConditionalBoolean();
   private Context context;

   public SourceMaicEvents(Context context) {
      super(DataSourceMaicEvents.ID, R.string.top_events_headline, R.drawable.ico_events, R.string.vfs_topevents_description);
      this.context = context;
      // Visibility is computed once in a forked task at construction, so later changes to the MAIC
      // setting are not seen by isVisible.
      Forked.fork(() -> isVisible.set(MaicService.isMaicEnabled(context)));
   }

   @Override
   protected DataSourceMaicEvents createDataSource() {
      return new DataSourceMaicEvents(context);
   }

   @Override
   public boolean isVisible() {
      try {
         return isVisible.get();
      } catch (InterruptedException e) {
         // On interruption the interrupt flag is restored and the source reports itself as not
         // visible.
         Thread.currentThread().interrupt();
      }

      return false;
   }

   @Override
   public String getId() {
      return ID;
   }

   @Override
   public int getPreferredLocation() {
      return -1;
   }

   @Override
   public boolean hasMetaDataAPI() {
      return true;
   }

   @Override
   public boolean isOnlineSource() {
      return false;
   }


}
