/*
 * Builds a number-picking dialog by placing a NumberPicker inside a content dialog from
 * DefaultDialogBuilderContent. onCreate must run first, because it creates the content builder
 * that setCancelable and create forward to. The setters only store the range, start value and
 * listener. create builds the picker from them, hands it to the content builder and creates the
 * content dialog at once. The returned DialogNumber forwards showing, dismissing and dismiss
 * listeners to that content dialog, and reports itself to callers in place of the content dialog.
 */
package de.brilaro.android.core.ui.dialogs.androidstandard;

import android.content.Context;
import android.view.Gravity;
import android.widget.NumberPicker;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.ContextContainer;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilder;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderNumber$ListenerOnValueChanged;
import de.brilaro.android.core.ui.dialogs.DialogContent;
import de.brilaro.android.core.ui.dialogs.DialogNumber;

public class DefaultDialogBuilderNumber extends AbsDefaultBuilder<DefaultDialogBuilderNumber, DialogNumber> implements ContextContainer {

	/**
	 * Null until onCreate runs, so calling setCancelable or create before then throws a
	 * NullPointerException.
	 */
	private DefaultDialogBuilderContent mBuilderContent;
	private DialogBuilderNumber$ListenerOnValueChanged mListenerOnValueChanged;

	/**
	 * With no setter calls, these defaults give a picker from 0 to 1000 that starts at 0.
	 */
	private int mMinValue = 0;
	private int mMaxValue = 1000;
	private int mValue = 0;
	private boolean mWrapSelectorWheel = true;


	@Override
	public void onCreate(Context ctx) {
		mBuilderContent = new DefaultDialogBuilderContent();
		mBuilderContent.onCreate(ctx);
	}

	@Override
	public DefaultDialogBuilderNumber setCancelable(final boolean cancelable) {
		mBuilderContent.setCancelable(cancelable);
		return this;
	}

	public DefaultDialogBuilderNumber setMinValue(final int minValue) {
		mMinValue = minValue;
		return this;
	}

	public DefaultDialogBuilderNumber setMaxValue(final int maxValue) {
		mMaxValue = maxValue;
		return this;
	}

	public DefaultDialogBuilderNumber setValue(final int value) {
		mValue = value;
		return this;
	}

	public DefaultDialogBuilderNumber setOnValueChangedListener(final DialogBuilderNumber$ListenerOnValueChanged listener) {
		mListenerOnValueChanged = listener;
		return this;
	}

	@Override
	public DialogNumber create() {

		return new DialogNumber() {

			NumberPicker mNumberPicker;
			DialogContent dialogContent;

			{
				// Runs once for each create call. The range is applied before the value so that
				// the picker already has its bounds when the start value is set.
				mNumberPicker = new NumberPicker(mBuilderContent.getContext());
				mNumberPicker.setMinValue(mMinValue);
				mNumberPicker.setMaxValue(mMaxValue);
				mNumberPicker.setWrapSelectorWheel(mWrapSelectorWheel);
				mNumberPicker.setValue(mValue);
				mNumberPicker.setGravity(Gravity.CENTER);

				if(mListenerOnValueChanged != null) {
					// Captured so that the listener receives this dialog wrapper rather than the
					// NumberPicker.
					final DialogNumber thiz = this;
					mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
							mListenerOnValueChanged.onValueChanged(thiz, oldVal, newVal);
						}
					});
				}


				mBuilderContent.setContent(mNumberPicker, Gravity.FILL);
				// Keeps the dialog at least 90 density-independent pixels wide, converted to
				// pixels for the current display.
				mBuilderContent.setSizeSpec(DialogBuilderContent.SizeSpecDlg.contentMinWidth(UIProperties.dipToPix(90)));

				dialogContent = mBuilderContent.create();
			}

			@Override
			public boolean isShowing() {
				return dialogContent.isShowing();
			}

			@Override
			public DialogNumber show() {
				dialogContent.show();
				return this;
			}

			@Override
			public DialogNumber dismiss() {
				dialogContent.dismiss();
				return this;
			}

			@Override
			public void setOnDismissListener(final Dialog.ListenerOnDismiss<DialogNumber> dismiss) {
				final DialogNumber o = this;
				// Adapts the content dialog's callback so that the listener receives this number
				// dialog together with the unchanged canceled flag.
				dialogContent.setOnDismissListener((intdialog,canceled) -> dismiss.onDismiss(o,canceled));
			}
		};
	}

}
