/*
 * Country list model for the wheel spinner picker. It keeps the list and the index of the selected
 * country, and each country is shown by its name.
 */
package de.brilaro.cewe.applib.core.ui.views.wheelspinner;

import de.brilaro.cewe.applib.core.ui.views.wheelspinner.ViewWheelspinnerPicker.IModelAdapter;
import de.brilaro.cewe.xtci.model.Country;

import java.util.List;

/**
 * Model for the ModelAdapter for the Wheelspinner and the country picker.
 *
 */
public class ModelAdapterCountries implements IModelAdapter<Country> {
	private List<Country> mCountries;
	private int mSelectedPosition;

	public ModelAdapterCountries(int preSelectionPosition, List<Country> list) {
		mCountries = list;
		mSelectedPosition = preSelectionPosition;
	}

	@Override
	public Country getItem(int pos) {
		return mCountries.get(pos);
	}

	@Override
	public int getCount() {
		return mCountries.size();
	}

	@Override
	public Country getSelectedItem() {
		// The index is never range-checked, so the constructor's position must lie inside the
		// list.
		return mCountries.get(mSelectedPosition);
	}

	@Override
	public String getModelCaption(Country item) {
		return item.getName();
	}

	@Override
	public int setSelectedItem(Country item) {
		int index = mCountries.indexOf(item);
		// An unknown country keeps the old selection and returns -1.
		if (index != -1) {
			mSelectedPosition = index;
		}
		return index;
	}

	public Country getCountryByISO(String ISO2Letter) {
		for (int i = 0; i < mCountries.size(); i++) {
			// Linear scan by id; the first match wins, and null is returned if there is none.
			if (mCountries.get(i).getId().equals(ISO2Letter)) {
				return mCountries.get(i);
			}
		}
		return null;
	}

}
