package de.brilaro.cewe.applib.core.ui.task.ordersuccess

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.firebaseremote.FirebaseNewsletterTopic
import de.brilaro.cewe.applib.core.analytics.firebaseremote.FirebaseNewsletterUtil
import de.brilaro.cewe.applib.core.analytics.logging.ActionType
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction
import de.brilaro.cewe.applib.core.analytics.logging.actions.PushStateAction
import de.brilaro.cewe.applib.core.databinding.ViewOrderSuccessPushSettingBinding
import de.brilaro.cewe.applib.core.ui.task.appsettings.ViewResumeObserver
import de.brilaro.cewe.applib.core.utils.ViewThreads
import de.brilaro.cewe.applib.core.utils.findLifecycle
import de.brilaro.cewe.applib.core.utils.push.FirebasePushManager
import de.brilaro.cewe.applib.core.utils.push.NotificationUtil
import java.lang.ref.WeakReference

/**
 * View to adjust push settings.
 *
 * This view can be added to the success view to provide the possibility to turn push notifications
 * for order updates or other informations on or off. The state of the UI depends on the
 * configuration set by [setModel].
 */
class ViewOrderSuccessPushSetting @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
	// View logic
	private val threads = ViewThreads(this)

	// Logic
	private lateinit var pushMessage: PushMessage
	private var mIsOrderPushEnabled = false
	private var mIsCommercialPushEnabled = false
	private val viewWeakReference = WeakReference(this)
	private val binding: ViewOrderSuccessPushSettingBinding =
		ViewOrderSuccessPushSettingBinding
			.inflate(LayoutInflater.from(getContext()), this, true)
	private val onResumeAction = ViewResumeObserver.OnResumeListener {
		refresh()
	}

	init {
		setBackgroundColor(Color.TRANSPARENT)
		binding.pushEnabledSwitch.setOnClickListener {
			Tracking.logAction(TrackingAction(PushStateAction.ORDER_CLICK.name, ActionType.LOG_ONLY))
		}
	}

	/**
	 * The type of the push message.
	 * This enum will be calculated by the configuration in [setModel] and will be used to determine
	 * the message to display to the user.
	 * Based on the status of the push notification for product informations only, order status only
	 * or both, a specific message will be shown to the user.
	 */
	enum class PushMessage(@StringRes val resId: Int) {
		ORDER(R.string.push_notification_info_only_order),
		PRODUCTS(R.string.push_notification_info_only_informations),
		BOTH(R.string.push_notification_info_all)
	}

	/**
	 * Set the model for this view that is used to determine how the UI should be rendered.
	 */
	fun setModel(isOrderPushEnabled: Boolean, isCommercialPushEnabled: Boolean) {
		// The mapping is inverted. PushMessage names the setting that is still off: order push on
		// with commercial off gives PRODUCTS, and the reverse gives ORDER. When both are equal,
		// the result is BOTH.
		pushMessage = when {
			isOrderPushEnabled && !isCommercialPushEnabled -> PushMessage.PRODUCTS
			!isOrderPushEnabled && isCommercialPushEnabled -> PushMessage.ORDER
			else -> PushMessage.BOTH
		}

		binding.orderSuccessPushDescription.setText(pushMessage.resId)

		mIsOrderPushEnabled = isOrderPushEnabled
		mIsCommercialPushEnabled = isCommercialPushEnabled

		refresh()

		// Observer for once the user navigates out of the app, in order to provide the push settings
		// if the user might have changed the android app notification settings.
		context.findLifecycle().addObserver(ViewResumeObserver(onResumeAction))
	}

	private fun refresh() {
		// The listener is detached while the switch is synced to the model. Otherwise setting
		// isChecked would call setPushStatus and write the state back to the push services.
		binding.pushEnabledSwitch.setOnCheckedChangeListener(null)

		// The switch shows as on only when both order and commercial push are enabled.
		val enabled = mIsOrderPushEnabled && mIsCommercialPushEnabled
		if (enabled != binding.pushEnabledSwitch.isChecked) {
			binding.pushEnabledSwitch.isChecked = enabled
		}

		binding.pushEnabledSwitch.setOnCheckedChangeListener { _, isChecked ->
			setPushStatus(isChecked)
		}

		// If the user has turned off an Android notification channel, the switch is locked.
		// Tapping the whole view then opens the system settings instead.
		val deactivatedChannels =
			listOf("order_status", "commercial").filter {
				!NotificationUtil.isChannelEnabled(context, it)
			}

		if (deactivatedChannels.isNotEmpty()) {
			binding.pushEnabledSwitch.isClickable = false
			binding.pushEnabledSwitch.isEnabled = false
			binding.settingsDeactivatedNote.visibility = View.VISIBLE
			setOnClickListener {
				// With exactly one channel off, that channel's settings open directly. With both
				// off, the app-wide notification settings open.
				if (deactivatedChannels.size == 1) {
					NotificationUtil.openEditableAndroidChannelOrAppNotificationSettings(
						context,
						deactivatedChannels.first()
					)
				} else {
					NotificationUtil.openAndroidAppNotificationSettings(context)
				}
			}
		} else {
			binding.pushEnabledSwitch.isClickable = true
			binding.pushEnabledSwitch.isEnabled = true
			binding.settingsDeactivatedNote.visibility = View.INVISIBLE
			setOnClickListener(null)
		}
	}

	/**
	 * Switch push notifications for app push or commercial push based on the [PushMessage].
	 */
	private fun setPushStatus(enabled: Boolean) {
		WaitingDialog.forRunnable(
			context,
			false,
			null
		) {
			try {
				// Only the kinds named by pushMessage are toggled, so a setting that is already on
				// is not switched off by the single switch.
				if (pushMessage == PushMessage.BOTH || pushMessage == PushMessage.ORDER) {
					FirebasePushManager.setOrderPushEnabled(context, enabled)
					// The state is read back after writing. The stored flag then reflects what
					// actually took effect, not the requested value.
					val estimatedState = FirebasePushManager.isOrderPushEnabled(context)

					if (enabled && estimatedState) {
						Tracking.logAction(TrackingAction(PushStateAction.ORDER_ON.name, ActionType.LOG_ONLY))
					}

					// Fields and views are changed only on the main thread, because this block
					// runs inside the waiting dialog's runnable.
					threads.main {
						mIsOrderPushEnabled = estimatedState
					}
				}
				if (pushMessage == PushMessage.BOTH || pushMessage == PushMessage.PRODUCTS) {
					FirebaseNewsletterUtil.setSubscribed(
						context,
						FirebaseNewsletterTopic.COMMERCIAL,
						enabled
					)
					val estimatedState =
						FirebaseNewsletterUtil.isSubscribed(
							context,
							FirebaseNewsletterTopic.COMMERCIAL
						)

					threads.main {
						mIsCommercialPushEnabled = estimatedState
					}
				}
				// This refresh re-syncs the switch to the states read back. If a change did not
				// take effect, the switch snaps back.
				threads.main {
					refresh()
				}
			} catch (e: InterruptedException) {
			}
		}
	}
}
