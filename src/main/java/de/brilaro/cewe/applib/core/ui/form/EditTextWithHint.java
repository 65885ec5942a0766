package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

/**
 * Vertical stack of a small hint label, the edit text and an error line that is hidden until set.
 */
public class EditTextWithHint extends LinearLayout implements IErrorSettable {
	private CharSequence mHintString = "";
	protected AppCompatEditText mMainEditText;
	protected AppCompatTextView mHintText;
	private AppCompatTextView mErrorText;

	/**
	 * Constructor
	 *
	 * @param context The Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 */
	public EditTextWithHint(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		final int padding = UIProperties.dipToPix(3);
		final int paddingBottom = UIProperties.dipToPix(12);

		mHintText = new AppCompatTextView(context);
		mHintText.setTextColor(context.getResources().getColor(R.color.text_color_standard_hint));
		mHintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		mHintText.setPadding(padding,0,0,0);

		mMainEditText = new AppCompatEditText(context);
		mMainEditText.setTextColor(context.getResources().getColor(R.color.textBlack));
		mMainEditText.setPadding(padding, padding, padding, paddingBottom);
		// With no key listener there is no typed input. Text is set only from code, and taps and
		// focus act as clicks.
		mMainEditText.setKeyListener(null);

		mErrorText = new AppCompatTextView(context);
		mErrorText.setTextColor(0xFFF4511E);
		mErrorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		mErrorText.setVisibility(GONE);
		mErrorText.setPadding(padding,0,0,0);

		addView(mHintText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mMainEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mErrorText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setOnClickListener(@Nullable final OnClickListener l) {
		super.setOnClickListener(l);
		mMainEditText.setOnClickListener(l);
		// Gaining focus also fires the click listener, so the first tap on an unfocused field is
		// not lost. This replaces any earlier focus listener.
		mMainEditText.setOnFocusChangeListener((v, hasFocus) -> {
			if(hasFocus && l!=null) l.onClick(mMainEditText);
		});
	}

	/**
	 * Sets the string, which is displayed as hint above the text once a non-empty text is set.
	 * @param hint the string that will be used.
	 */
	public void setHint(CharSequence hint) {
		// The hint is only stored here. It is shown on the next setText(String) that has non-empty
		// text.
		mHintString = hint;
	}

	/**
	 * Sets the string of the underlying EditText as a hint, which will only be visible, when the EditText is empty
	 *
	 * @param hint the string the will be used as hint
	 */
	protected void setSecondaryHint(@StringRes int hint){
		mMainEditText.setHint(hint);
	}

	/**
	 * Sets the string, which is displayed as hint. It will make the string smaller than it was and place it on the top.
	 * @param hint the string resource that will be used.
	 */
	public void setHint(@StringRes int hint){
		// This writes the label directly and does not change the stored hint used by
		// setText(String).
		mHintText.setText(hint);
	}

	/**
	 * Sets the color of the text entered in the EditText.
	 * @param color A color value in the form 0xAARRGGBB.
	 */
	public void setTextColor(@ColorInt int color){
		mMainEditText.setTextColor(color);
	}

	public void setText(String text) {
		// Only this overload updates the label, showing the stored hint for non-empty text and
		// clearing it otherwise. The other setText overloads leave the label unchanged.
		if(text != null && !text.isEmpty())
			mHintText.setText(mHintString);
		else
			mHintText.setText("");
		mMainEditText.setText(text);
	}

	public void setMinEms(int ems){
		mMainEditText.setMinEms(ems);
	}

	public void setMaxEms(int ems){
		mMainEditText.setMaxEms(ems);
	}

	public void setText(@StringRes int id) {
		mMainEditText.setText(id);
	}

	public void setText(Spanned spanned) {
		mMainEditText.setText(spanned);
	}

	public void setTextSize(int size) {
		mMainEditText.setTextSize(size);
	}

	/**
	 * @param error null to hide the error, otherwise it will show.
	 */
	@Override
	public void setError(CharSequence error) {
		// A non-null error shows the error line and sets its text. Null hides it and clears the
		// text.
		if (error != null) {
			mErrorText.setVisibility(VISIBLE);
			mErrorText.setText(error);
		} else {
			mErrorText.setVisibility(GONE);
			mErrorText.setText(null);
		}
	}

	public String getText() {
		return mMainEditText.getText().toString();
	}
}
