/*
 * Push opt-in checkbox for order status messages: it binds the base checkbox to the "order_status"
 * notification channel and keeps its state in FirebasePushManager's order-push flag. Both
 * accessors can throw InterruptedException, which callers must handle.
 */
package de.brilaro.cewe.applib.core.ui.task.appsettings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.utils.push.FirebasePushManager;

public class ViewPushCheckboxOrderStatus extends AbsViewPushCheckbox {

   public ViewPushCheckboxOrderStatus(final Context context) {
      super(context);
      init();
   }

   public ViewPushCheckboxOrderStatus(final Context context, @Nullable final AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public ViewPushCheckboxOrderStatus(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init();
   }

   /**
    * Called from all three constructors, so the channel is set however the view is created.
    */
   private void init() {
      super.setNotificationChannel("order_status");
   }

   @Override
   public void setPushActivated(final boolean enabled) throws InterruptedException {
      FirebasePushManager.setOrderPushEnabled(getContext(), enabled);
      // postRefresh runs after the flag is written, so a refresh shows the stored value.
      postRefresh();
   }

   @Override
   public boolean isPushActivated() throws InterruptedException {
      return FirebasePushManager.isOrderPushEnabled(getContext());
   }
}
