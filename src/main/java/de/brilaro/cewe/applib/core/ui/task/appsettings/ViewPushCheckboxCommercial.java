/*
 * Push opt-in checkbox for commercial messages: it binds the base checkbox to the "commercial"
 * notification channel and keeps its state as the subscription to the COMMERCIAL newsletter topic
 * in FirebaseNewsletterUtil.
 */
package de.brilaro.cewe.applib.core.ui.task.appsettings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.analytics.firebaseremote.FirebaseNewsletterTopic;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.FirebaseNewsletterUtil;

public class ViewPushCheckboxCommercial extends AbsViewPushCheckbox {

   public ViewPushCheckboxCommercial(final Context context) {
      super(context);
      init();
   }

   public ViewPushCheckboxCommercial(final Context context, @Nullable final AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public ViewPushCheckboxCommercial(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init();
   }

   /**
    * Each constructor calls this right after super, so the channel name is set whichever
    * constructor the layout inflater uses.
    */
   private void init() {
      super.setNotificationChannel("commercial");
   }

   @Override
   public void setPushActivated(final boolean enabled) {
      FirebaseNewsletterUtil.setSubscribed(getContext(), FirebaseNewsletterTopic.COMMERCIAL, enabled);
      // postRefresh comes after the subscription write, so a refresh reads the new value.
      postRefresh();
   }

   @Override
   public boolean isPushActivated() {
      return FirebaseNewsletterUtil.isSubscribed(getContext(), FirebaseNewsletterTopic.COMMERCIAL);
   }
}
