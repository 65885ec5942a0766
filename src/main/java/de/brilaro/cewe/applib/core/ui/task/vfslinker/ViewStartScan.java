/*
 * Vertical layout with a message line and one checkbox for each data source id that SourceManager
 * can resolve, labelled from the source's getResIdName(). getSelection and setSelection translate
 * between the checkbox states and lists of ids.
 */
package de.brilaro.cewe.applib.core.ui.task.vfslinker;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;

import java.util.ArrayList;
import java.util.List;

import std.Optional;

class ViewStartScan extends LinearLayout {
	private final TextView mMessage;
	private final List<MyCheckbox> mCheckBoxes;

	public ViewStartScan(Context context, List<String> dataSourceUids) {
		super(context);
		setOrientation(VERTICAL);
		mMessage = new TextView(getContext());
		addView(mMessage);

		mCheckBoxes = new ArrayList<>();
		// Ids with no resolvable source get no checkbox, so they never appear in getSelection and
		// setSelection ignores them.
		for (String dsuid : dataSourceUids) {
			Optional<ISourceManager.ISource> sourceByDataSourceId =
					SourceManager.get().guessSourceByDataSourceId(dsuid);
			if (sourceByDataSourceId.isPresent()) {
				MyCheckbox cb = new MyCheckbox(getContext(), dsuid);
				cb.setText(sourceByDataSourceId.get().getResIdName());
				mCheckBoxes.add(cb);
				addView(cb);
			}
		}
	}

	public void setMessage(String text) {
		mMessage.setText(text);
	}

	public List<String> getSelection() {
		ArrayList<String> uids = new ArrayList<>();
		for (MyCheckbox cb : mCheckBoxes) {
			if (cb.isChecked()) {
				uids.add(cb.getUID());
			}
		}
		return uids;
	}

	/**
	 * Every box is cleared first, so ids left out of the list end unchecked. A duplicate id in the
	 * constructor list yields two boxes, and both get checked here.
	 */
	public void setSelection(List<String> dataSourceUids) {
		for (CheckBox cb : mCheckBoxes) {
			cb.setChecked(false);
		}
		for (String dsu : dataSourceUids) {
			for (MyCheckbox cb : mCheckBoxes) {
				if (cb.getUID().equals(dsu)) {
					cb.setChecked(true);
				}
			}
		}
	}

	/**
	 * CheckBox that carries the data source id it stands for.
	 */
	private static class MyCheckbox extends CheckBox {
		private final String mUID;

		public MyCheckbox(Context context, String uuid) {
			super(context);
			mUID = uuid;
		}

		public String getUID() {
			return mUID;
		}
	}
}
