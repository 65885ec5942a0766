package de.brilaro.cewe.applib.core.utils.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.Objects;

public class NotificationUtil {

	public static boolean notificationsEnabledAndroidSide(Context context) {
		NotificationManagerCompat from = NotificationManagerCompat.from(context);
		return from.areNotificationsEnabled();
	}

	/**
	 * Requires both the cached trading partner flag and the system-level switch. Reading the flag
	 * may start a background query.
	 */
	public static boolean isPushPossible(Context context) throws InterruptedException {
		return TradingPartnerPushConfig.isPushEnabled(context) && notificationsEnabledAndroidSide(context);
	}

	/**
	 * If notifications are possible cewe-wide, open the android channel settings. If notifications are not possible or there are
	 * no channels (android api < 26), open cewe-wide settings.
	 *
	 * @param context a context
	 * @param channel a channel name (one of {@link NotificationConfiguration#getChannelNames()}).
	 */
	public static void openEditableAndroidChannelOrAppNotificationSettings(Context context, String channel) {
		// The channel screen needs API 26 or higher and notifications enabled app-wide. In every
		// other case the app-level screen is opened.
		if (notificationsEnabledAndroidSide(context) && Build.VERSION.SDK_INT >= 26) {
			openAndroidChannelNotificationSettings(context, channel);
		} else {
			openAndroidAppNotificationSettings(context);
		}
	}

	/**
	 * Open the cewe-wide (=app-wide) android notification settings.
	 *
	 * @param context a context
	 */
	public static void openAndroidAppNotificationSettings(Context context) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
					.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		} else {
			// Below O, the extras are passed under their literal keys "app_package" and "app_uid".
			intent = new Intent()
					.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
					.putExtra("app_package", context.getPackageName())
					.putExtra("app_uid", context.getApplicationInfo().uid);
		}
		context.startActivity(intent);
	}

	/**
	 * Open the specified channels settings, needs Android API >=26.
	 *
	 * @param context a context
	 * @param channel a channel name (one of {@link NotificationConfiguration#getChannelNames()}).
	 */
	public static void openAndroidChannelNotificationSettings(Context context, String channel) {
		// There is no version check here, so callers must ensure API 26 or higher.
		context.startActivity(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
				.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
				.putExtra(Settings.EXTRA_CHANNEL_ID, channel));
	}

	/**
	 * Whether the specified channel exists (api >=26 only!) and has a notification importance != none.
	 * For Api <26 this returns the cewe-wide notification importance state.
	 *
	 * @param context a context
	 * @param channel channel name (one of {@link NotificationConfiguration#getChannelNames()})
	 * @return true if the channel is listed and has a non-none importance, false otherwise
	 */
	public static boolean isChannelEnabled(Context context, String channel) {
		// A channel name that is not declared throws instead of returning false.
		if (!NotificationConfiguration.getChannelNames().contains(channel)) {
			throw new RuntimeException("Not a declared channel: " + channel);
		}

		if (!notificationsEnabledAndroidSide(context)) {
			return false;
		}

		// Below O there are no channels, so the app-wide state alone decides.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return true;
		}

		NotificationManagerCompat from = NotificationManagerCompat.from(context);
		NotificationChannel ch = from.getNotificationChannel(channel);
		// Throws when the channel has not been created yet.
		Objects.requireNonNull(ch, "setupNotificationChannels() has not been called.");
		return ch.getImportance() != NotificationManager.IMPORTANCE_NONE;
	}

	/**
	 * Changes the importance of the specified channel. A lower importance is applied by recreating the channel with the
	 * same id, name and description, a higher importance by deleting and recreating the channel.
	 * For Api <26 this always returns true.
	 *
	 * @param context       a context
	 * @param channel       channel name (one of {@link NotificationConfiguration#getChannelNames()})
	 * @param newImportance the new importance
	 * @return false if notifications are disabled for the app, true otherwise.
	 */
	@Deprecated
	public static boolean changeChannelImportance(Context context, String channel, int newImportance) {
		if (!NotificationConfiguration.getChannelNames().contains(channel)) {
			throw new RuntimeException("Not a declared channel: " + channel);
		}

		if (!notificationsEnabledAndroidSide(context)) {
			return false;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return true;
		}

		NotificationManagerCompat nm = NotificationManagerCompat.from(context);
		NotificationChannel ch = nm.getNotificationChannel(channel);
		if (newImportance == ch.getImportance()) {
			return true;
		}
		// Recreating a channel with the same id can only lower its importance. Raising it needs
		// the delete-and-recreate path below.
		if (ch.getImportance() > newImportance) {
			ch.setImportance(newImportance);
			NotificationChannel s = new NotificationChannel(ch.getId(), ch.getName(), newImportance);
			s.setDescription(ch.getDescription());
			nm.createNotificationChannel(s);
			return true;
		}

		nm.deleteNotificationChannel(channel);
		ch.setImportance(newImportance);
		nm.createNotificationChannel(ch);
		return true;
	}

}
