package de.brilaro.cewe.applib.core.ui.form;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.UtilSpanned;

/**
 * Form checkbox whose label is a separate text view. Link spans in the label run the link action,
 * and taps on the rest of the label toggle the box.
 */
public class CheckBoxWithLinkText extends FrameLayout implements IErrorSettable, ICheckBox {

	private LinearLayout mLayout;
	private CheckBox mCheckBox;
	private ObjectAnimator shakeAnimator;
	private Runnable mCheckedChangedAction;
	private TextView mTextView;
	private Runnable mLinkClickedAction;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public CheckBoxWithLinkText(Context context) {
		this(context, null);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public CheckBoxWithLinkText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @param defStyle
	 *            An attribute in the current theme that contains a reference to
	 *            a style resource that supplies default values for the view.
	 *            Can be 0 to not look for defaults.
	 */
	public CheckBoxWithLinkText(Context context, AttributeSet attrs,
								int defStyle) {
		super(context, attrs, defStyle);

		mLayout = new LinearLayout(context);
		mCheckBox = new AppCompatCheckBox(context);

		mCheckBox.setChecked(false);
		// This runs on every change of checked state, from the user or from setChecked. It runs
		// the checked action first and then clears the error.
		mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (mCheckedChangedAction != null) {
				mCheckedChangedAction.run();
			}
			setError(null);
		});
		mLayout.addView(mCheckBox);

		mTextView = new AppCompatTextView(context);
		// Links use the checkbox's current text color, so they match the box instead of the
		// default link color.
		mTextView.setLinkTextColor(mCheckBox.getCurrentTextColor());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		mLayout.addView(mTextView, params);

		addView(mLayout);
	}

	/**
	 * In this case, sets the text which at the relative position to the
	 * checkbox. Use {@link HtmlCompat#fromHtml(String, int)}
	 * 
	 * @param hint
	 *            the text
	 */
	public void setHint(CharSequence hint) {
		// The hint is split into clickable parts. Link parts call onClickedLink and the remaining
		// text calls onClickedText.
		Spanned s = UtilSpanned.asClickableLinkText(hint,
				this::onClickedLink, this:: onClickedText);
		mTextView.setText(s);
		// Without LinkMovementMethod the clickable spans never receive taps, so neither the link
		// nor the toggle would react.
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Callback when the link is clicked
	 */
	protected void onClickedLink() {
		if(mLinkClickedAction != null){
			mLinkClickedAction.run();
		}
	}

	/**
	 * Callback when the text is clicked
	 */
	protected void onClickedText() {
		// Toggling goes through setChecked, so the change listener still runs the checked action
		// and clears the error.
		mCheckBox.setChecked(!mCheckBox.isChecked());
	}

	@Override
	public void setError(CharSequence error) {
		// Only null is handled: it resets the inner layout's background to transparent. A non-null
		// error leaves the view unchanged.
		if (error == null) {
			mLayout.setBackgroundColor(getContext().getResources().getColor(
					R.color.transparent));
		}
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Padding goes to the inner layout rather than this frame, so the frame's own padding is
		// never changed here.
		mLayout.setPadding(left, top, right, bottom);
	}

	/**
	 * Starts the shake animation immediately
	 */
	public void shake() {
		shake(0);
	}

	/**
	 * Starts the shake animation with delay
	 * 
	 * @param delay
	 *            Sets the delay of the animation
	 */
	public void shake(int delay) {
		// The animator is built once, from the layout's position at the first call. Later calls
		// reuse that path even if the layout has moved since.
		if (shakeAnimator == null) {

			final int SHAKE_DISTANCE = 50; // in pixels
			final int SHAKE_DURATION = 500; // animation length in milliseconds
			final int SHAKE_CYCLES = 3; // repeat number
			final View parent = mLayout;
			// Example: with x = 10, the path runs 10 → 60 → -40 three times and ends at 10, all
			// within 500 ms.
			final float translationX = parent.getX();

			final Path path = new Path();
			path.moveTo(translationX, parent.getY());
			for (int i = 0; i < SHAKE_CYCLES; i++) {
				path.lineTo(translationX + SHAKE_DISTANCE, parent.getY());
				path.lineTo(translationX - SHAKE_DISTANCE, parent.getY());
			}
			path.lineTo(translationX, parent.getY());

			// X and Y both follow the path. Y stays at the starting value throughout.
			shakeAnimator = ObjectAnimator.ofFloat(mLayout, View.X, View.Y,
					path);
			shakeAnimator.setDuration(SHAKE_DURATION);
		}
		// The delay is set on every call, so shake() after shake(300) starts at once again.
		shakeAnimator.setStartDelay(delay);
		shakeAnimator.start();
	}

	/**
	 * Returns true if the checked attribute of the CheckBox is set to true,
	 * otherwise it returns false
	 */
	@Override
	public boolean isChecked() {
		return mCheckBox.isChecked();
	}

	/**
	 * Changes the checked state of this button.
	 * 
	 * @param check
	 *            true to check the CheckBox, false to uncheck it
	 */
	@Override
	public void setChecked(boolean check) {
		mCheckBox.setChecked(check);
	}

	/**
	 * Sets the action which should be run after the checked state of the
	 * checkbox is changed
	 * 
	 * @param checkedChangedAction
	 */
	public void setCheckedChangedAction(Runnable checkedChangedAction) {
		mCheckedChangedAction = checkedChangedAction;
	}

	/**
	 * Sets the action which is run when the link is clicked to something
	 * @param linkClickedAction runnable
	 */
	public void setLinkClickedAction(Runnable linkClickedAction){
		mLinkClickedAction = linkClickedAction;
	}
}
