package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.more;

import android.content.Context;

import de.brilaro.cewe.cewefotowelt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the start screen's "more" tab: its picture and texts, and the action its link
 * starts. The entries that {@link UtilMore} supports are listed by {@link #getAvailable(Context)}.
 */
public class More {

	public enum Type {
		/** The maker's other apps in the Play Store (where the app's configuration supports it). */
		PLAYSTORE
	}

	/** Gives the entry's action; may block, and gives null where the action is not available. */
	interface ActionProvider {
		Runnable get() throws InterruptedException;
	}

	private final Type           mType;
	private final int            mImageRes;
	private final String         mTitle;
	private final String         mSubtitle;
	private final String         mInfoText;
	private final String         mActionText;
	private final ActionProvider mAction;

	More(Type type, int imageRes, String title, String subtitle, String infoText, String actionText, ActionProvider action) {
		mType = type;
		mImageRes = imageRes;
		mTitle = title;
		mSubtitle = subtitle;
		mInfoText = infoText;
		mActionText = actionText;
		mAction = action;
	}

	/** The entries this app shows, in their order on the tab. */
	public static List<More> getAvailable(final Context context) {
		List<More> entries = new ArrayList<>();
		if (UtilMore.isPlayStoreSupported(context)) {
			// the texts and picture of the advertisement of the other apps (OtherAppsAdvertisementActivity)
			entries.add(new More(Type.PLAYSTORE, R.drawable.uis_other_apps_advertisement_header_foreground,
					context.getString(R.string.pure_photoworld_advertisement_header), null, "",
					context.getString(R.string.pure_photoworld_advertisement_link_text, ""),
					() -> () -> UtilMore.openPlayStoreAdjust(context, null)));
		}
		return entries;
	}

	public Type getType() {
		return mType;
	}

	public int getImageRes() {
		return mImageRes;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public String getInfoText() {
		return mInfoText;
	}

	public String getActionText() {
		return mActionText;
	}

	public Runnable getAction() throws InterruptedException {
		return mAction.get();
	}
}
