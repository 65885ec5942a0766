package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import de.brilaro.android.views.RippleUtil;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;

/**
 * Checkbox with an optional info button on the right. The button stays hidden until a listener is
 * set.
 */
public class CheckboxWithInfoButton extends RelativeLayout implements ICheckBox, IErrorSettable
{
	private AppCompatImageView mInfoButton;
	private CheckBox mCheckBox;
	private Runnable mCheckedChangedAction;

	/**
	 * Constructor
	 *
	 * @param context The Context the view is running in,
	 *                through which it can access the current theme,
	 *                resources, etc.
	 */
	public CheckboxWithInfoButton(Context context)
	{
		this(context,null);
	}
	/**
	 * Constructor
	 *
	 * @param context The Context the view is running in,
	 *                through which it can access the current theme,
	 *                resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public CheckboxWithInfoButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Constructor
	 *
	 * @param context The Context the view is running in,
	 * through which it can access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyle An attribute in the current theme that contains a
	 * reference to a style resource that supplies default values for
	 * the view. Can be 0 to not look for defaults.
	 */
	public CheckboxWithInfoButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		final int CHECKBOX_ID, INFO_BUTTON_ID;
		// Generated ids let the RelativeLayout rules refer to the checkbox and the button.
		CHECKBOX_ID = Compat.generateViewId();
		INFO_BUTTON_ID = Compat.generateViewId();

		// initialize the checkbox
		mCheckBox = new AppCompatCheckBox(context);
		mCheckBox.setId(CHECKBOX_ID);
		// This runs on every checked change, including programmatic ones. It runs the action and
		// then clears the error background.
		mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(mCheckedChangedAction != null)
				mCheckedChangedAction.run();
			setError(null);
		});
		// With 0, no rules are added, so the checkbox sits at its wrap size at the top left.
		addView(mCheckBox, generateCheckboxParams(0));

		// initialize the info button
		mInfoButton = new AppCompatImageView(context);
		ImageViewCompat.setImageTintList(mInfoButton, getResources().getColorStateList(R.color.black_90percent_opaque));

		int minClickSize = (int) context.getResources().getDimension(R.dimen.minClickSize);
		// Example: with minClickSize 48 and defaultPadding 16, the icon is min(32, 32) = 32. The
		// padding is then (48 - 32) / 2 = 8, so the touch area stays 48.
		int infoButtonSize = Math.min(minClickSize -
												(int) context.getResources().getDimension(R.dimen.defaultPadding), minClickSize*2/3);
		Drawable d = UtilDrawable.getSizedDrawable(getContext(), R.drawable.ico_info, infoButtonSize);
		mInfoButton.setImageDrawable(d);
		int infoPadding = (minClickSize - infoButtonSize)/2;
		mInfoButton.setPadding(infoPadding, infoPadding, infoPadding, infoPadding);
		mInfoButton.setScaleType(ImageView.ScaleType.CENTER);
		mInfoButton.setBackgroundDrawable(RippleUtil.getAdaptiveRippleDrawable(context,
				context.getResources().getColor(R.color.black_90percent_opaque)));
		mInfoButton.setAdjustViewBounds( true ) ;
		mInfoButton.setId(INFO_BUTTON_ID);
		//align the view to the right and to the top and bottom of the checkbox
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		// Top and bottom are aligned to the checkbox, so the button spans the checkbox's row
		// height.
		params.addRule(ALIGN_TOP, CHECKBOX_ID);
		params.addRule(ALIGN_BOTTOM, CHECKBOX_ID);
		addView(mInfoButton, params);
		// make info button invisible, because we do not know yet, if we
		// need to display it or not.
		mInfoButton.setVisibility(GONE);
	}

	/**
	 * Only the inner checkbox changes state. The info button and this layout's own enabled flag
	 * are left as they are.
	 */
	@Override public void setEnabled(boolean enabled) {
		mCheckBox.setEnabled(enabled);
	}

	/**
	 * Sets the action which should be run after the checked state of the checkbox is changed
	 * @param checkedChangedAction
	 */
	public void setCheckedChangedAction(Runnable checkedChangedAction){
		mCheckedChangedAction = checkedChangedAction;
	}

	/******************************************
	 * Setter for Form
	 *****************************************/
	/**
	 * In this case, sets the text which at the relative position to the checkbox. Use {@link HtmlCompat#fromHtml(String, int)}
	 * @param s the text
	 */
	public void setHint(CharSequence s) {
		// The text is set as the checkbox's hint, not as its text.
		mCheckBox.setHint(s);
	}


	/******************************************
	 * Helper
	 *****************************************/
	private LayoutParams generateCheckboxParams(int leftOf) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
															 LayoutParams.WRAP_CONTENT);
		// A value of 0 means there is no anchor and no rules are added.
		if(leftOf!=0){
			params.addRule(ALIGN_PARENT_LEFT);
			params.addRule(LEFT_OF, leftOf);
		}
		return params;
	}


	/**
	 * Sets the listener, which will be invoked, when the user press the info button.
	 * If null is passed in as parameter, the info button will be erased.
	 */
	public void setInfoButtonListener(OnClickListener infoButtonListener) {
		mInfoButton.setOnClickListener(infoButtonListener);
		mInfoButton.setVisibility(infoButtonListener != null ? VISIBLE : GONE);
		// The params are replaced so the checkbox ends left of the visible button. When the
		// listener is null, they fall back to having no rules.
		mCheckBox.setLayoutParams(generateCheckboxParams(infoButtonListener!=null?mInfoButton.getId():0));
	}

	/**
	 * In this case, the error param will control if the background color of the view will be transparent
	 * @param error
	 */
	@Override public void setError(CharSequence error) {
		// Non-null gives a translucent red background, and null gives a transparent one. The error
		// text itself is never shown.
		if (error != null) {
			setBackgroundColor(Color.argb(150, 255, 51, 51)); // light red
		} else {
			setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		}
	}

	@Override public void setChecked(boolean checked) {
		mCheckBox.setChecked(checked);
	}

	@Override public boolean isChecked() {
		return mCheckBox.isChecked();
	}
}
