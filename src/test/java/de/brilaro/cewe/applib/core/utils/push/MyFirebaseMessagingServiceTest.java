/*
 * Calls MyFirebaseMessagingService.onMessageReceived with hand-built RemoteMessages and reads the
 * posted notifications back from Robolectric's shadow NotificationManager. The helper message
 * builds each message's Bundle from a title, a body, an optional channel and an optional action;
 * an action also brings an order id. One test runs four cases in a row against the same service
 * and the same notification list. Later checks therefore pick notifications by the order of the
 * earlier posts.
 */
package de.brilaro.cewe.applib.core.utils.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import de.brilaro.cewe.applib.core.utils.BumpingActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push job: a received message is shown as a notification whose tap opens its target. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * A null channel or action leaves those keys out, so such a message carries only title and
     * body and, without an action, no order data.
     */
    private static RemoteMessage message(String title, String body, String channel, String action) {
        Bundle b = new Bundle();
        // The gcm.n.* keys form the notification part that RemoteMessage.getNotification reads; a
        // bundle without them is data-only, as the last case shows.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        if (channel != null) {
            b.putString("gcm.n.android_channel_id", channel);
        }
        if (action != null) {
            b.putString("action", action);
            b.putString("orderId", "534700001");
        }
        return new RemoteMessage(b);
    }

    @Test
    public void aPushIsShownInItsChannelAndItsTapOpensTheAppOrTheOrderStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Channels are created before anything is posted; the fallback case below relies on
        // THE_VOID being among them.
        NotificationSetup.setupNotificationChannels(app, false);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(message("Your photo book", "20% off today", NotificationConfiguration.COMMERCIAL, null));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals(NotificationConfiguration.COMMERCIAL, n.getChannelId());
        assertEquals("Your photo book", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("20% off today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the notification's PendingIntent to the Intent it was built from,
        // so the tap target can be checked by its component.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(BumpingActivity.class.getName(), tap.getComponent().getClassName());

        // an unknown channel falls back to the silent void channel
        service.onMessageReceived(message("Hi", "there", "no_such_channel", null));
        // Index 1 is the second post; the list is read in posting order throughout.
        assertEquals(NotificationConfiguration.THE_VOID, shadowOf(nm).getAllNotifications().get(1).getChannelId());

        // an order status push opens the order status with the message's data
        service.onMessageReceived(message("Order shipped", "on its way", NotificationConfiguration.ORDER_STATUS_CHANNEL_ID, "openOrderStatus"));
        // The third notification's tap intent carries the message's action and order id as an
        // action string and an extra.
        Intent order = shadowOf(shadowOf(nm).getAllNotifications().get(2).contentIntent).getSavedIntent();
        assertEquals("de.obberix.cewefotowelt.openOrderStatus", order.getAction());
        assertEquals("534700001", order.getStringExtra("orderId"));
        // Resolving through the package manager shows which activity the manifest matches the
        // intent's action to.
        assertEquals("de.brilaro.cewe.applib.core.ui.task.order_status.OrderInfoActivity",
                app.getPackageManager().resolveActivity(order, 0).activityInfo.name);

        // a data-only message shows nothing
        Bundle data = new Bundle();
        data.putString("action", "openOrderStatus");
        // A data-only message still reaches onMessageReceived but posts nothing, so the count
        // stays at the three earlier notifications.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(3, shadowOf(nm).getAllNotifications().size());
        assertNull(new RemoteMessage(data).getNotification());
    }
}
