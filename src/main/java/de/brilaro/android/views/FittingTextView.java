package de.brilaro.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.core.io.UtilHash;

/**
 * can be used in 2 different way:
 * - as a TextView, similar to the basic class but with developing the font size to make the text fit inside, one line or more
 * - with a fixed maximum text width
 * <p/>
 * For the first usage a
 * usage: setFontSize(float minDp, float desiredDp, float maxDp)
 * indicate the minimum, optimal and maximum size in dips for the font
 * <p/>
 * For the second usage a
 * usage: setMaxTextWidth(float) in pixels (not dips)
 */
public class FittingTextView extends AppCompatTextView {

	/**
	 * Holds the bounds handed to UtilTextMeasure.fitText; width and height are refreshed on every
	 * fitting measure pass.
	 */
	private UtilTextMeasure.TextFitParams mTextFitParams = new UtilTextMeasure.TextFitParams();
	private String                        mOrigText;
	/**
	 * Hash of the fit params, the original text and the paint size from the last fit; fitting
	 * reruns only when this no longer matches.
	 */
	private int                           mParamHash   = 0;
	/**
	 * A value of 0 or less means no width was set by code, so the width comes from the measure
	 * spec instead.
	 */
	private float                         mUserMaxTextWidth = -1;
	private float                         mUserMaxTextHeight = -1;
	/**
	 * True only while onMeasure runs, so setText and getText can tell the view's own text swaps
	 * apart from caller calls.
	 */
	private boolean                       mMeasuring   = false;
	private boolean                       mDoFitting   = false;
	private boolean mIsSpannable=false;

	public FittingTextView(Context context) {
		this(context, null);
	}

	public FittingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FittingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.FittingTextView);
		float minSz = a.getDimension(R.styleable.FittingTextView_minSize,-1f);
		float maxSz = a.getDimension(R.styleable.FittingTextView_maxSize,-1f);
		float basicSz = super.getTextSize();

		// Fitting is switched on only when at least one of minSize and maxSize is given; a size of
		// 0 or less counts as not given.
		mDoFitting = minSz>0 || maxSz>0;

		if(mDoFitting) {
		mTextFitParams.defFontSize = basicSz;
		// Keeps the range containing the XML text size, e.g. minSize 20px with a text size of 14px
		// gives a minimum of 14px.
		mTextFitParams.minFontSize = Math.min(minSz, basicSz);
		mTextFitParams.maxFontSize = Math.max(basicSz, maxSz);
		}

	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Cleared in finally so that an exception during measuring can't leave setText ignoring
		// caller text.
		mMeasuring = true;
		try {
			if(!mIsSpannable && mDoFitting) {
				if(mUserMaxTextWidth <= 0) {// in dem fall wird es im XML gesetzt
					int mode = MeasureSpec.getMode(widthMeasureSpec);
					int sz = MeasureSpec.getSize(widthMeasureSpec);

					switch(mode) {
						case MeasureSpec.AT_MOST:
							mTextFitParams.maxWidth = sz - getPaddingLeft() - getPaddingRight();
							break;
						case MeasureSpec.UNSPECIFIED:
							// With no parent limit, 9999px acts as an unbounded width for the fit.
							mTextFitParams.maxWidth = 9999;
							break;
						case MeasureSpec.EXACTLY:
							mTextFitParams.maxWidth = sz - getPaddingLeft() - getPaddingRight();
							break;

					}
				} else {
					mTextFitParams.maxWidth = mUserMaxTextWidth;
				}

				if(mUserMaxTextHeight <=0){ // in dem fall wird es im XML gesetzt
					int mode = MeasureSpec.getMode(heightMeasureSpec);
					int sz = MeasureSpec.getSize(heightMeasureSpec);

					switch(mode) {
						case MeasureSpec.AT_MOST:
							mTextFitParams.maxHeight = sz - getPaddingTop() - getPaddingBottom();
							break;
						case MeasureSpec.UNSPECIFIED:
							mTextFitParams.maxHeight = 9999;
							break;
						case MeasureSpec.EXACTLY:
							mTextFitParams.maxHeight = sz - getPaddingTop() - getPaddingBottom();
							break;

					}
				}   else {
					mTextFitParams.maxHeight = mUserMaxTextHeight;
				}

				mTextFitParams.paint = getPaint();
				// The hash check skips refitting when the bounds, text and size are unchanged, so
				// repeated measure passes stay cheap.
				if(mOrigText != null && mParamHash != UtilHash.hashCode(mTextFitParams, mOrigText, getPaint().getTextSize())) {
					float sz;
					UtilTextMeasure.TextFit textFit = UtilTextMeasure.fitText(mOrigText, mTextFitParams);
					if(textFit != null) {
						sz = textFit.textPaint.getTextSize();
					} else {
						sz = mTextFitParams.defFontSize;
					}

					if(textFit != null) {
						// These setText calls happen while mMeasuring is true, so the fitted text
						// does not overwrite mOrigText.
						super.setText(textFit.text);
					} else {
						super.setText(mOrigText);
					}
					getPaint().setTextSize(10 + sz);
					super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz);
					// The hash is taken after the size is applied, so the next pass compares
					// against the size set here.
					mParamHash = UtilHash.hashCode(mTextFitParams, mOrigText, getPaint().getTextSize());
				}

				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				if(!mDoFitting && !mIsSpannable){
				// Without fitting, the original text is put back before measuring; while
				// mMeasuring is set, this does not change mOrigText.
				setText(mOrigText);
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} finally {
			mMeasuring = false;
		}
	}

	@Override
	public void setTextSize(float size) {
		// The desired fitting size is kept in pixels, while the super call still takes the value
		// in sp.
		mTextFitParams.defFontSize = UIProperties.dipToPix(size);
		super.setTextSize(size);
	}

	/**
	 * same as {@link #setFontSize(float, float, float)}
	 */
	public void setTextSize(float minSDp, float desSDp, float maxSDp) {
		setFontSize(minSDp, desSDp, maxSDp);
	}

	/**
	 * set all three sizes in density-independent pixels (dp)
	 */
	public void setFontSize(float minSDp, float desSDp, float maxSDp) {
		mDoFitting = true;
		mTextFitParams.minFontSize = UIProperties.dipToPix(minSDp);
		mTextFitParams.maxFontSize = UIProperties.dipToPix(maxSDp);
		setTextSize(desSDp);
	}

	public void setMaxTextWidth(float maxTextWidthPx){
		mUserMaxTextWidth = maxTextWidthPx;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if(text instanceof Spannable) {
			// dont mess around it
			mIsSpannable = true;
			super.setText(text, type);
		} else {
			mIsSpannable = false;
			if(!mMeasuring) {
				mOrigText = text == null ? "" : text.toString();
				requestLayout();
				invalidate();
			}
			super.setText(text, type);
		}


	}

	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
		// The truncation mode goes only to the fit params and is not passed on to TextView.
		mTextFitParams.setTruncateAt(where);
	}

	@Override
	public void setMaxWidth(int maxpixels) {
		// Replaces TextView's max width: the value becomes the fitting width bound, and the layout
		// limit stays unchanged.
		mUserMaxTextWidth = maxpixels;
	}

	@Override
	public void setMaxHeight(int maxpixels) {
		mUserMaxTextHeight = maxpixels;
	}



	@Override
	public CharSequence getText() {
		// Callers get the unfitted text while fitting is active, so the fitted or shortened
		// version never leaks out.
		if(!mDoFitting || mIsSpannable){
			return super.getText();
		} else {
			if(!mMeasuring) {
				// outside of measuring the original, unfitted text is reported
				return mOrigText;
			} else {
				return super.getText();
			}
		}
	}
}
