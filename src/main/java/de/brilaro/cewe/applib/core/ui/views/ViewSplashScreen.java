package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.Season;
import de.brilaro.cewe.resources.CWResourceFactoryFrontend;

/**
 * Splash screen view to show at startup. It provides a progress bar and textual information for the progress.
 */
public class ViewSplashScreen extends RelativeLayout {

	// Texts shown while loading resource description files; they can be replaced via
	// setStringResourcesForFirstStart().
	protected String mResLoadingTemplates = getContext().getString(R.string.splash_loading_templates);
	/**
	 * Fields are initialised before the constructor body, so these strings are ready before
	 * initUI() runs.
	 */
	protected String mResLoadingFonts = getContext().getString(R.string.splash_loading_fonts);
	protected String mResLoadingGraphics = getContext().getString(R.string.splash_loading_graphics);
	protected String mResLoadingLayouts = getContext().getString(R.string.splash_loading_layouts);

	private ProgressBar mProgessBar;
	private TextView mProgressText;

	public ViewSplashScreen(Context context) {
		super(context);

		initUI();
	}

	protected void initUI() {
		if ((Season.getCurrentSeason() == Season.WINTER)
				&& (getContext().getResources().getBoolean(R.bool.may_xmas_tree_in_splash_show))) {
			// Winter uses the xmas layout only when the resource flag allows it; both layouts must
			// provide the progress text and bar ids.
			LayoutInflater.from(getContext()).inflate(R.layout.splash_screen_xmas, this);
			LottieSplashKeepAliveManager.applyToImage((ImageView) findViewById(R.id.xmas_tree));
		} else {
			LayoutInflater.from(getContext()).inflate(R.layout.splash_screen, this);
		}

		mProgressText = (TextView) findViewById(R.id.splash_screen_progress_text);
		mProgessBar = (ProgressBar) findViewById(R.id.splash_screen_progress_bar);
	}

	/**
	 * @param description A textual description of the task that is currently performed.
	 * @param progress	How much of the task has already been completed. Will be between 0.f and 1.f (included).
	 */
	public void setProgress(String description, float progress) {
		// A previous indeterminate call is cleared first, otherwise the numeric progress would not
		// show.
		mProgessBar.setIndeterminate(false);
		mProgessBar.setVisibility(VISIBLE);
		// Scales 0..1 to 0..100, which assumes the bar keeps its default maximum of 100.
		mProgessBar.setProgress((int) (100 * progress));
		mProgressText.setText(description);
	}

	/**
	 * Shows an indeterminate progress bar.
	 *
	 * @param description A textual description of the task that is currently performed.
	 */
	public void setIndeterminateProgress(String description) {
		mProgessBar.setVisibility(VISIBLE);
		mProgessBar.setIndeterminate(true);
		mProgressText.setText(description);
	}

	/**
	 * Shows an indeterminate progress bar.
	 *
	 * @param description A resource reference to the textual description of the task that is currently performed.
	 */
	public void setIndeterminateProgress(int description) {
		setIndeterminateProgress(getContext().getResources().getString(description));
	}

	/*---- Methods for progress display during initialization/resource parsing. ----*/

	public void setProgress(CWResourceFactoryFrontend.Progress progress) {
		switch (progress.getProgressType()) {
		case CHANGE:
			// Resource parsing fills only 60 of 100, e.g. 0.5 shows 30, leaving room for later
			// phases. Zero progress leaves the bar untouched.
			if (progress.getProgress() > 0) {
				mProgessBar.setVisibility(VISIBLE);
				mProgessBar.setProgress((int) (60 * progress.getProgress()));
			}
			break;
		default:
			break;
		}

		switch (progress.getJob()) {
		case LOADING_LAYOUTS:
			mProgressText.setText(mResLoadingLayouts);
			break;
		case LOADING_TEMPLATES:
			mProgressText.setText(mResLoadingTemplates);
			break;
		case LOADING_FONTS:
			mProgressText.setText(mResLoadingFonts);
			break;
		case LOADING_GRAPHICS:
			mProgressText.setText(mResLoadingGraphics);
			break;
		default:
			// Any other job clears the text.
			mProgressText.setText("");
			break;
		}
	}

	/**
	 * Hack for splash screen text progress on first start. Null arguments keep the current text.
	 */
	public void setStringResourcesForFirstStart(String loadingFonts, String loadingGraphics, String loadingLayouts, String loadingTemplates) {
		if (loadingFonts != null) {
			mResLoadingFonts = loadingFonts;
		}
		if (loadingGraphics != null) {
			mResLoadingGraphics = loadingGraphics;
		}
		if (loadingLayouts != null) {
			mResLoadingLayouts = loadingLayouts;
		}
		if (loadingTemplates != null) {
			mResLoadingTemplates = loadingTemplates;
		}
	}
}
