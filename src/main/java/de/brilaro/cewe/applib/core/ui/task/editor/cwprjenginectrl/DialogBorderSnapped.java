/*
 * Shows a dialog with an HTML-formatted border-snap message and a checkbox, then reports the
 * checkbox state to a listener when the dialog closes. show() only constructs an instance, and the
 * constructor does all the work. The content view is built before the dialog is created, so
 * mCheckBox already exists when the dismiss callback reads it. The OK button only dismisses the
 * dialog, so the listener is always reached through the dismiss callback.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.cewe.applib.core.R;

class DialogBorderSnapped {

	public interface IDialogBorderSnapped {
		public void onCloseDialog(boolean disableDialog);
	}

	/**
	 * Assigned in createContentView and read only in the dismiss callback.
	 */
	private CheckBox mCheckBox;

	public static void show(Context ctx, IDialogBorderSnapped listener) {
		new DialogBorderSnapped(ctx, listener);
	}

	private View createContentView(Context ctx) {
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(ctx);
		// The string resource holds markup, which Html.fromHtml turns into styled text.
		message.setText(Html.fromHtml(ctx.getString(R.string.pb_bordersnapmessage)));
		ll.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mCheckBox = new AppCompatCheckBox(ctx);
		mCheckBox.setText(R.string.dlg_snapping_border_checkbox);
		ll.addView(mCheckBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return ll;
	}

	private DialogBorderSnapped(Context ctx, final IDialogBorderSnapped listener) {
		// The dialog content width is capped at 450 dip, converted to pixels for the current
		// screen density.
		Dlg.buildContent(ctx).setSizeSpec(DialogBuilderContent.SizeSpecDlg.contentMaxWidth(UIProperties
				.dipToPix(450))).setContent(createContentView(ctx)).addButtonOk(new OnClickListener() {
			public void onClick(Dialog dlg) {
				dlg.dismiss();
			}
		}).setOnDismissListener(new Dialog.ListenerOnDismiss() {

			// The canceled flag is ignored, so the listener gets the checkbox state however the
			// dialog was closed.
			public void onDismiss(Dialog dialog, boolean canceled) {
				listener.onCloseDialog(mCheckBox.isChecked());
			}
		}).create().show();
	}
}
