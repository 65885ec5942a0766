/*
 * Builds a settings row that shows the stored home location name and lets the user either pick a
 * new location on a map or clear it. The constructor inflates and wires the row inside a task
 * submitted to Exec.inBackground(), then swaps the inflated view into the LoadingFrame with
 * switchToView. Choosing a location launches MapActivity through ActivityLauncherFragment. The
 * returned tag is kept in mHomeSelectionTag so the result listener can be reattached after state
 * is restored, and onHomeLocationSelected writes the result to MaicService. Every change ends in
 * updateView, which rereads the name from MaicService and relabels the row.
 */
package de.brilaro.cewe.applib.core.ui.task.appsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.obberix.calvin.data.Coordinate;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.MapActivity;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.ActivityLauncherFragment;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.core.concurrent.Forked;

import std.concurrent.Exec;

public class ViewAppSettingsRowHomeAddress extends LoadingFrame {
   /**
    * Helper bound to this view; selectHomeLocation and onHomeLocationSelected run their
    * MaicService work through its switchThread.
    */
   private       ViewThreads mThreads = new ViewThreads(this);
   private       View        mView;
   private       Button      mBtnChoose;
   private       Button      mBtnReset;
   private       TextView    mHomeAddressTextView;
   /**
    * Tag of the pending map-picker launch, or null when none is pending. It is saved in
    * onSaveInstanceState and cleared as soon as a result arrives, so a listener is reattached only
    * for a launch that is still open.
    */
   private       String      mHomeSelectionTag;

   public ViewAppSettingsRowHomeAddress(final Context context) {
      super(context);
      // All inflation and wiring happens inside this submitted task, so mView and the button
      // fields stay null until it runs. Until switchToView is called at the end, the frame shows
      // LoadingFrame's own content.
      Exec.inBackground().submit(() -> {
                                    mView = LayoutInflater.from(context).inflate(R.layout.app_settings_home_address, null);

                                    TextView title = mView.findViewById(R.id.settings_info);
                                    title.setText(R.string.app_settings_home_address_title);
                                    mBtnChoose = mView.findViewById(R.id.btn_choose);
                                    mBtnReset = mView.findViewById(R.id.btn_delete);
                                    mHomeAddressTextView = mView.findViewById(R.id.home_address);

                                    // Fills the label and button texts from the stored location
                                    // before the row is shown.
                                    main.runNow(() -> updateView(context));

                                    mBtnChoose.setOnClickListener(v -> selectHomeLocation(context));

                                    // The label is refreshed once the clearing is done.
                                    mBtnReset.setOnClickListener(v -> {
                                       Forked.forkRun(() -> {
                                          MaicService.getInstance(context).clearLocation();
                                          updateView(context);
                                       });
                                    });

                                    // Reattaches the result listener for a launch that is still
                                    // pending, so its result still reaches onHomeLocationSelected.
                                    if(mHomeSelectionTag != null) {
                                       ActivityLauncherFragment.setListenerOf(getContext(), mHomeSelectionTag, (resultCode, data) -> {
                                          onHomeLocationSelected(resultCode, data);
                                          return null;
                                       });
                                    }

                                    main.runNow(() -> {
                                       FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                                                            FrameLayout.LayoutParams.WRAP_CONTENT);

                                       // The parent check keeps switchToView from adding mView a
                                       // second time if it is already attached.
                                       if(mView.getParent() == null) {
                                          switchToView(mView, layoutParams);
                                       }
                                    });
                                 }
      );
   }

   /**
    * Reads the current home location from MaicService through mThreads and converts it to a
    * LatLng, which is null when no location is stored, so the map can open at it. It then launches
    * MapActivity and stores the returned tag for the result listener.
    */
   private void selectHomeLocation(final Context context) {
      mThreads.switchThread(() -> {
         MaicService maicService = MaicService.getInstance(context);
         Coordinate homeLocationCewe = maicService.getHomeLocation();
         LatLng homeLocation = homeLocationCewe != null ? new LatLng(homeLocationCewe.getLat(),
                                                                     homeLocationCewe.getLon()) : null;
         main.runNow(() -> {
                   Intent intent = MapActivity.createIntent(context, maicService.getHomeLocationName(), homeLocation);
                   try {
                      mHomeSelectionTag = ActivityLauncherFragment.launchIntent(UtilsAndroid.contextToActivity(getContext()),
                                                                                intent, (resultCode, data) -> {
                                                                                   onHomeLocationSelected(resultCode, data);
                                                                                   return null;
                                                                                });
                   } catch (InterruptedException e) {
                      // Restores the interrupt flag so code further up can still see that the
                      // launch was interrupted.
                      Thread.currentThread().interrupt();
                   }
                }
         );
      });
   }

   /**
    * Handles the map picker result. The pending tag is cleared for every result code, but only
    * RESULT_OK reads the name and location from the extras and stores them, so a cancelled pick
    * leaves the saved home location unchanged.
    */
   protected void onHomeLocationSelected(final Integer resultCode, final Intent data) {
      mHomeSelectionTag = null;
      if(Activity.RESULT_OK == resultCode) {
         final String name = MapActivity.getLocationName(data.getExtras());
         final LatLng location = MapActivity.getLocation(data.getExtras());
         // The MaicService write goes through mThreads, and updateView follows it so the label
         // shows the new name.
         mThreads.switchThread(() -> {

            MaicService.getInstance(getContext()).setHomeLocation(name, location);
            main.runNow(() -> updateView(getContext()));
         });
      }
   }

   @Override
   protected Parcelable onSaveInstanceState() {
      // Stores the parent state under "super" and the pending tag under "homeLocationTag";
      // onRestoreInstanceState reads both keys back, so the two methods must stay in step.
      UtilBundle.BundleBuilder builder = new UtilBundle.BundleBuilder(null);
      builder.putParcelable("super", super.onSaveInstanceState());
      builder.putString("homeLocationTag", mHomeSelectionTag);
      return builder.getBundle();
   }

   @Override
   protected void onRestoreInstanceState(final Parcelable state) {
      // The cast expects the Bundle built in onSaveInstanceState.
      Bundle bundle = (Bundle) state;
      super.onRestoreInstanceState(bundle.getParcelable("super"));
      String tag = bundle.getString("homeLocationTag");

      // A null tag means no picker was open when the state was saved, so no listener is needed.
      if(tag != null) {
         ActivityLauncherFragment.setListenerOf(UtilsAndroid.contextToActivity(getContext()), tag, (resultCode, data) -> {
            onHomeLocationSelected(resultCode, data);
            return null;
         });
      }
   }

   /**
    * Reads the name in a forked task, then updates the widgets. With no stored name, the reset
    * button is disabled, the choose button shows the "set" text and the label shows the no-address
    * text; with a name, reset is enabled and the label shows that name.
    */
   private void updateView(final Context context) {
      Forked.forkRun(() -> {
         String locationName = MaicService.getInstance(context).getHomeLocationName();
         main.runNow(() -> {
            mBtnReset.setEnabled(locationName != null);
            mBtnChoose.setText(locationName == null ? R.string.app_settings_home_address_set : R.string.app_settings_home_address_choose);
            // The label is written only when the inflated layout provided a home_address view.
            if(mHomeAddressTextView != null) {
               if(locationName != null) {
                  mHomeAddressTextView.setText(locationName);
               } else {
                  mHomeAddressTextView.setText(R.string.app_settings_home_address_no_address_choosen);
               }
            }
         });

      });
   }
}
