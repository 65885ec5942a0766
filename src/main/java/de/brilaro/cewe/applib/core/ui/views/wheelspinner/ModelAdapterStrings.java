/*
 * String list model for the wheel spinner picker. It holds the strings and the index of the
 * selected one, and each string is its own caption.
 */
package de.brilaro.cewe.applib.core.ui.views.wheelspinner;

import de.brilaro.cewe.applib.core.ui.views.wheelspinner.ViewWheelspinnerPicker.IModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ModelAdapter for the Wheelspinner and the picker of the {@link ViewWheelspinnerPicker}.
 *
 */
public class ModelAdapterStrings implements IModelAdapter<String> {
	private List<String> mStrings;
	private int mSelectedPosition;

	public ModelAdapterStrings(int preSelectionPosition, List<String> strings) {
		// The caller's list is kept as is, so later changes to it show up here.
		mStrings = strings;
		mSelectedPosition = preSelectionPosition;
	}


	public ModelAdapterStrings(String preSelectedString, String... strings) {

		ArrayList<String> stringList = new ArrayList<>(strings.length);
		for (String s : strings) {
			stringList.add(s);
		}
		mStrings = stringList;

		// For example ("b", "a", "b", "c") selects index 1, while ("x", "a", "b") finds nothing
		// and falls back to 0.
		int posOfPreSelectedString =  mStrings.indexOf(preSelectedString);
		if (posOfPreSelectedString >= 0) {
			mSelectedPosition = posOfPreSelectedString;
		} else {
			mSelectedPosition = 0;
		}

	}

	public ModelAdapterStrings(int preSelectionPosition, String... strings) {

		ArrayList<String> stringList = new ArrayList<>(strings.length);
		for (String s : strings) {
			stringList.add(s);
		}
		mStrings = stringList;
		mSelectedPosition = preSelectionPosition;

	}

	@Override
	public String getItem(int pos) {
		return mStrings.get(pos);
	}

	@Override
	public int getCount() {
		return mStrings.size();
	}

	@Override
	public String getSelectedItem() {
		return mStrings.get(mSelectedPosition);
	}

	@Override
	public int setSelectedItem(String item) {
		// indexOf takes the first equal string, so with duplicates the earliest one is selected;
		// an unknown string returns -1 and keeps the selection.
		int index = mStrings.indexOf(item);
		if (index != -1) {
			mSelectedPosition = index;
		}
		return index;
	}

	@Override
	public String getModelCaption(String item) {
		return item;
	}
}
