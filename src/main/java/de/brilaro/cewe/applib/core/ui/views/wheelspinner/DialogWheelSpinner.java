/*
 * Puts a wheel spinner inside a dialog titled with the hint message and lets callers set its
 * adapter, click listener and preselected entry. Both preselect methods read the adapter stored
 * here, so it has to be set before their posted work runs.
 */
package de.brilaro.cewe.applib.core.ui.views.wheelspinner;

import android.content.Context;
import android.widget.Adapter;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.DialogContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.model.AdapterArray;
import de.brilaro.android.views.MVW_Wheelspinner;
import de.brilaro.android.views.MVW_Wheelspinner.OnItemClickedListener;
import de.brilaro.cewe.applib.core.R;

public class DialogWheelSpinner<T> {
	private DialogContent mDialog;
	private MVW_Wheelspinner mWheelSpinner;
	private Adapter mAdapter;

	public DialogWheelSpinner(Context context) {
		mWheelSpinner = new MVW_Wheelspinner(context);
		mDialog = Dlg.buildContent(context)
				.setTitle(TextRes.from(R.string.message_title_hint))
				.setContent(mWheelSpinner)
				.create();
	}

	public DialogContent getDialog() {
		return mDialog;
	}

	public void setAdapter(AdapterArray<T> adapter) {
		mAdapter = adapter;
		mWheelSpinner.setAdapter(adapter);

	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mWheelSpinner.setAdapter(adapter);

	}

	public void setListenerWheelspinner(OnItemClickedListener listener) {
		mWheelSpinner.setOnItemClickedListener(listener);
	}

	public void setPreSelected(final T object) {

		// Selection is posted to the spinner's queue rather than done now, so it runs after work
		// already queued for the view and reads mAdapter at that time.
		mWheelSpinner.post(new Runnable() {
			@Override
			public void run() {
				mWheelSpinner.selectChildBy(mAdapter, indexOf(object));
			}
		});
	}

	private int indexOf(T object) {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (mAdapter.getItem(i).equals(object)) {
				return i;
			}
		}
		// Returns -1 when no item equals the object, and that value is passed on to selectChildBy
		// unchanged.
		return -1;
	}

	public void setPreSelected(final int position) {

		mWheelSpinner.post(new Runnable() {
			@Override
			public void run() {
				mWheelSpinner.selectChildBy(mAdapter, position);
			}
		});
	}

	public MVW_Wheelspinner getWheelspinner() {
		return mWheelSpinner;
	}
}
