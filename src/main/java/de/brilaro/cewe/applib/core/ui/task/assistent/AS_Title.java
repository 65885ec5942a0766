/*
 * Base LinearLayout for assistant title views. The constructor chain falls back to a default style
 * resource and stacks children vertically and centered. Touch input is swallowed while the view is
 * disabled, and subclasses receive an IListernerAssistent on which to call goToNext.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.R;

public abstract class AS_Title extends LinearLayout {

	protected IListernerAssistent mListenerAssistent;

	public AS_Title(Context context) {
		this(context, null);
	}

	public AS_Title(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AS_Title(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, R.style.MaskedFrameLayoutDefaultStyle);
	}

	public AS_Title(Context context, AttributeSet attrs, int defStyle,
			int style) {
		super(context, attrs, defStyle, style);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning false while disabled keeps any touch from reaching the children, not just this
		// view.
		if (!this.isEnabled())
			return false;

		return super.dispatchTouchEvent(event);
	}

	public interface IListernerAssistent {

		void goToNext(View view);

	}

	public void setListenerAssistent(IListernerAssistent listener) {
		mListenerAssistent = listener;
	}

}
