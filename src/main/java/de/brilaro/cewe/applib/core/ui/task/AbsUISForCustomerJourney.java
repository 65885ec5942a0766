package de.brilaro.cewe.applib.core.ui.task;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.utils.ViewThreads;

/**
 * An abstraction class for "assistant-like actions" inside the customer journey.<br>
 * Use these class to show loading spinner and next button initially.<br>
 * You don't need to extend this class for customer journey actions!
 *
 */
public abstract class AbsUISForCustomerJourney extends AbsUIS {

	public LoadingFrame               mFrame;
	public ViewButtonNavigationBottomBar mBottomBar;
	private int                       mArticleId;
	private int                       mDrawableResId = 0;
	private static String             KEY_ARTICLE_ID = "article_id";
	private static String             KEY_DRAWABLE   = "drawable";
	private ViewThreads               mThreads;

	/**
	 * The icicle must not be null: restoreInternal reads from it right away.
	 */
	public AbsUISForCustomerJourney(final UIController controller, Bundle icicle) throws SwitchingException {
		super(controller, "Changing UIS");
		init();
		// init has to run first, since restoring writes into mBottomBar, which init creates.
		restoreInternal(icicle);
	}

	private void init() {
		View root = ViewGroup.inflate(getContext(), R.layout.assistant_layout, null);
		addView(root);
		mThreads = new ViewThreads(root);

		getActionbarConfigurator()
				.clear()
				.setHierarchyUpAction(item -> dispatchBackButtonClick()).apply();
		mFrame = (LoadingFrame) root.findViewById(R.id.assistant_content);
		mFrame.switchToLoadingView();
		mBottomBar = (ViewButtonNavigationBottomBar) root.findViewById(R.id.assistant_bottom_bar);
		// set next button action from UIAS
		mBottomBar.setNextButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickNext();
			}
		});
	}

	/**
	 * @param articleId
	 * @param buttonNext
	 * @param subtextNext
	 * @return a bundle to relive this state
	 */
	protected static Bundle createBundle(int articleId, CharSequence buttonNext, CharSequence subtextNext) {
		Bundle bundle = new Bundle();
		// put article id
		bundle.putInt(KEY_ARTICLE_ID, articleId);
		// put texts
		bundle.putCharSequence("nexttext", buttonNext);
		bundle.putCharSequence("nextsubtext", subtextNext);
		return bundle;
	}

	public static Bundle createBundle(int articleId, int drawable) {
		Bundle bundle = new Bundle();
		// put article id
		bundle.putInt(KEY_ARTICLE_ID, articleId);
		// put drawable
		bundle.putInt(KEY_DRAWABLE, drawable);
		return bundle;
	}

	/**
	 * Restores this state from the given bundle.
	 *
	 * @param icicle
	 */
	public void restore(Bundle icicle) {
		restoreInternal(icicle);
	}

	private void restoreInternal(Bundle icicle) {
		// store article id
		mArticleId = icicle.getInt(KEY_ARTICLE_ID, 0);
		// store text
		mBottomBar.setNextButtonText(icicle.getCharSequence("nexttext", ""));
		mBottomBar.setNextButtonSubText(icicle.getCharSequence("nextsubtext", ""));
		// A drawable of 0 means none, so the icon is set only for a non-zero resource id.
		if (icicle.getInt(KEY_DRAWABLE, 0) != 0) {
			mDrawableResId = icicle.getInt(KEY_DRAWABLE);
			mBottomBar.setNextButtonIcon(mDrawableResId);
		}
	}

	@Override
	public Bundle onSaveInstanceState() {
		// With an icon, the button texts are not saved, and only one of the two bundle kinds is
		// written.
		if (mDrawableResId != 0)
			return createBundle(mArticleId, mDrawableResId);
		else
			return createBundle(mArticleId, mBottomBar.getNextButtonText(), mBottomBar.getNextButtonSubText());
	}

	/**
	 * Called when user presses "Next"-Button on bottom bar.
	 */
	public abstract void onClickNext();

	@Override
	public boolean dispatchBackButtonClick() {
		// Returns true even when switching is locked and nothing happens, so the back press is
		// always used up.
		goBackToPriorUIState();
		return true;
	}

	public int getArticleId() {
		return mArticleId;
	}

	protected ViewThreads threads() {
		return mThreads;
	}
}
