package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Base of the assistant's title screen: a title field that the subclass inflates and assigns to
 * {@link #editTextTitle}. An empty title gives the hint as project title.
 */
public class ViewProjectTitle extends FrameLayout {

	protected EditText editTextTitle;
	private String mHintText;

	public ViewProjectTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setTitle(String title) {
		editTextTitle.setText(title);
	}

	public void setHintText(String hint) {
		mHintText = hint;
		editTextTitle.setHint(hint);
	}

	/** The text as typed, trimmed. */
	public String getTitle() {
		return editTextTitle.getText() == null ? "" : editTextTitle.getText().toString().trim();
	}

	/** The typed title, or the hint where none is typed. */
	public String getProjectTitle() {
		final String title = getTitle();
		return title.isEmpty() && mHintText != null ? mHintText : title;
	}

	/** True while the soft keyboard covers more than 15% of the window. */
	protected boolean isKeyboardShown() {
		final Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);
		final int screenHeight = getRootView().getHeight();
		return screenHeight - r.bottom > screenHeight * 0.15;
	}
}
