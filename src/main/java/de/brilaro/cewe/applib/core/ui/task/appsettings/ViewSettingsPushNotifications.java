/*
 * Settings row with a master push switch and two per-channel checkboxes, one for order status and
 * one for commercial messages. The switch is on when push is possible and at least one checkbox
 * reports push activated. Toggling the switch copies its new state into both checkboxes, and the
 * checkboxes are visible only while the switch is on. The first state check runs through mThreads
 * and GlobalErrorQueue.runLogError before switchToView reveals the layout, and a
 * ViewResumeObserver repeats the check through refresh on every resume.
 */
package de.brilaro.cewe.applib.core.ui.task.appsettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Lifecycle;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.UtilContextKt;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.push.NotificationUtil;
import de.brilaro.dsError.GlobalErrorQueue;

public class ViewSettingsPushNotifications extends LoadingFrame implements ViewResumeObserver.OnResumeListener {

   TextView                    mOrderPushInfo;
   SwitchCompat                mPushSwitch;
   AbsViewPushCheckbox         mCheckboxOrderStatus;
   AbsViewPushCheckbox         mCheckboxCommercial;
   private ViewThreads         mThreads = new ViewThreads(this);
   private LinearLayout        mLayout;

   public ViewSettingsPushNotifications(final Context context) {
      super(context);
      // Inflated with attachToRoot false and then added explicitly, so the findViewById calls
      // below find the row's children.
      mLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.app_settings_row, this, false);
      addView(mLayout);

      mOrderPushInfo = findViewById(R.id.settings_info);
      mPushSwitch = findViewById(R.id.setting_switch);
      mCheckboxOrderStatus = findViewById(R.id.order_status_checkbox);
      mCheckboxCommercial = findViewById(R.id.news_checkbox);

      mPushSwitch.setText(R.string.push_notification_title);
      mPushSwitch.setOnCheckedChangeListener(this::onToggle);
      mOrderPushInfo.setText(R.string.push_notification_info);

      // The layout is revealed only after the first state check has finished, so the switch is not
      // shown before its value is known.
      mThreads.switchThreadIgnoreInterrupt(() -> {
         GlobalErrorQueue.runLogError(getContext(), () -> {

            boolean activated = isSwitchActivated();

            mThreads.main(() -> {
               updateView(activated);
               switchToView(mLayout, null);
            });

         });
      });

      // Ties refresh to ON_RESUME of the lifecycle found for the context; the observer holds this
      // view only weakly.
      Lifecycle lifecycle = UtilContextKt.findLifecycle(context);
      lifecycle.addObserver(new ViewResumeObserver(this));
   }

   public void updateSwitchToggle(boolean checked) {
      // detach the listener so setting the state programmatically does not trigger onToggle
      mPushSwitch.setOnCheckedChangeListener(null);
      mPushSwitch.setChecked(checked);
      mPushSwitch.setOnCheckedChangeListener(this::onToggle);
   }

   /**
    * A checkbox is written only when its stored state differs from the new switch state, so one
    * that already matches is left alone. Afterwards the visibilities are updated from the switch.
    */
   public void onToggle(final View view, final boolean enabled) {
      mThreads.switchThreadIgnoreInterrupt(() -> {
         if(mCheckboxCommercial.isPushActivated() != enabled) {
            mCheckboxCommercial.setPushActivated(enabled);
         }

         if(mCheckboxOrderStatus.isPushActivated() != enabled) {
            mCheckboxOrderStatus.setPushActivated(enabled);
         }
         mThreads.main(this::updateVisibilities);
      });
   }

   public void updateVisibilities() {
      if(mPushSwitch.isChecked()) {
         mOrderPushInfo.setVisibility(GONE);
         mCheckboxOrderStatus.setVisibility(VISIBLE);
         mCheckboxCommercial.setVisibility(VISIBLE);
      } else {
         mOrderPushInfo.setVisibility(VISIBLE);
         mCheckboxOrderStatus.setVisibility(GONE);
         mCheckboxCommercial.setVisibility(GONE);
      }
   }

   /**
    * Example: if push is possible, commercial is off and order status is on, the result is true;
    * if push is not possible, the result is false even when both checkboxes are on.
    */
   private boolean isSwitchActivated() throws InterruptedException {
      if(NotificationUtil.isPushPossible(getContext())) {
         if(mCheckboxCommercial.isPushActivated() || mCheckboxOrderStatus.isPushActivated()) {
            return true;
         }
         return false;
      } else {
         return false;
      }
   }

   /**
    * updateSwitchToggle must come first, because updateVisibilities reads mPushSwitch.isChecked().
    */
   private void updateView(boolean isEnabled) {
      updateSwitchToggle(isEnabled);
      updateVisibilities();
   }

   @Override
   public void refresh() {
      // Each checkbox refreshes itself first, then the master switch is recomputed the same way as
      // in the constructor.
      mCheckboxCommercial.refresh();
      mCheckboxOrderStatus.refresh();
      mThreads.switchThreadIgnoreInterrupt(() -> {
         GlobalErrorQueue.runLogError(getContext(), () -> {
            boolean activated = isSwitchActivated();
            mThreads.main(() -> updateView(activated));
         });
      });
   }
}
