package de.brilaro.android.core.ui.lifecycle;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;

/**
 * This is a view with a centered progressbar and a textview underneath. By default the progressbar is centered in its parent
 * and has a height and width of wrap_content.
 * <p/>
 * The textview underneath the progressbar is hidden by default and will be added dynamically if the text or the progress
 * is set.
 */
public class ViewPleaseWait extends RelativeLayout
{
	TextView mDescriptionText = null;
	ProgressBar mProgressBar = null;
	Integer mCustomProgressbarColor = null;

	public ViewPleaseWait(Context context)
	{
		super(context);
		init(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, CENTER_IN_PARENT, null);
	}

	public ViewPleaseWait(Context context, int width, int height, int relation)
	{
		super(context);
		init(width, height, relation, null);
	}

	public ViewPleaseWait(Context context, Integer customProgressbarColor)
	{
		super(context);
		init(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, CENTER_IN_PARENT, customProgressbarColor);
	}

	private void init(int width, int height, int relation, Integer customProgressbarColor)
	{
		mProgressBar = new ProgressBar(getContext());
		// Fixed id so the description text can be laid out BELOW the progress bar; it only has to
		// be unique inside this layout.
		mProgressBar.setId(123);
		LayoutParams layoutProgress = new LayoutParams(width, height);
		// relation is a RelativeLayout rule verb such as CENTER_IN_PARENT, applied without an
		// anchor view.
		layoutProgress.addRule(relation);
		addView(mProgressBar, layoutProgress);

		// Kept so a description text created later gets the same color as the progress bar.
		mCustomProgressbarColor = customProgressbarColor;

		if (customProgressbarColor != null)
		{
			// Tints the shared indeterminate drawable, so other progress bars using that drawable
			// may be tinted as well.
			mProgressBar.getIndeterminateDrawable().setTint(customProgressbarColor);
		}
	}

	/**
	 * Sets the text which will be shown underneath the progressbar. The textview is created and added
	 * dynamically if it does not exist yet. A null text is ignored.
	 */
	public void setText(final CharSequence text)
	{
		if (text == null)
		{
			return;
		}
		// Runs on the main thread, so callers may update the text from background threads.
		main.runNow(() ->
		{
			createTextFieldIfNeeded();

			mDescriptionText.setText(text);
			invalidate();
		});
	}

	/**
	 * Shows the progress as a percentage in the textview underneath the progressbar.
	 *
	 * @param progress A float value between 0 and 1 indicating the current progress value. A value less than 0 removes the textview.
	 */
	public void setProgress(final float progress)
	{
		main.runNow(() ->
		{
			// Created even for a negative value, so that it is then removed along with any earlier
			// text.
			createTextFieldIfNeeded();
			if (progress >= 0)
			{
				// Truncates toward zero, so 0.999 shows "99%"; values above 1 are not clamped, so
				// 1.5 shows "150%".
				mDescriptionText.setText((int) (progress * 100) + "%");
			} else
			{
				removeView(mDescriptionText);
				mDescriptionText = null;
			}
			invalidate();
		});
	}

	/**
	 * Throws NullPointerException if no text or progress has been set yet, or after a negative
	 * progress removed the textview.
	 */
	public void setTextColor(final int color)
	{
		main.runNow(() ->
		{
			mDescriptionText.setTextColor(color);
		});
	}

	private void createTextFieldIfNeeded()
	{
		if (mDescriptionText == null)
		{
			mDescriptionText = new TextView(getContext());
			if (mCustomProgressbarColor != null)
			{
				mDescriptionText.setTextColor(mCustomProgressbarColor);
			}
			// Top padding is 10 dip, while the other sides use the default padding.
			mDescriptionText.setPadding(UIProperties.GetPadding(), UIProperties.dipToPix(10), UIProperties.GetPadding(), UIProperties.GetPadding());
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, UIProperties.GetMargin(), 0, 0);
			layoutParams.addRule(CENTER_HORIZONTAL);
			layoutParams.addRule(BELOW, mProgressBar.getId());
			addView(mDescriptionText, layoutParams);
		}
	}

}
