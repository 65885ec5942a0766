/*
 * List adapter that shows each item of an IModelAdapter as one line of text. Count and items are
 * read straight from the model, and every row is a TextView holding the model's caption for that
 * item.
 */
package de.brilaro.cewe.applib.core.ui.views.wheelspinner;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.views.wheelspinner.ViewWheelspinnerPicker.IModelAdapter;

public class AdapterSimpleText<Model> extends BaseAdapter {

	private IModelAdapter<Model> mModelAdapter;

	public AdapterSimpleText(IModelAdapter<Model> modelAdapter) {
		mModelAdapter = modelAdapter;
	}

	@Override
	public int getCount() {
		return mModelAdapter.getCount();
	}

	@Override
	public Model getItem(int position) {
		return mModelAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they follow the model's current order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		// Rows are built only here, so a recycled convertView is always one of these TextViews and
		// the cast holds.
		if (convertView == null) {

			view = new TextView(parent.getContext());
			view.setTextSize(18f);
			view.setGravity(Gravity.CENTER_VERTICAL);
			final int p = UIProperties.GetPadding();
			view.setPadding(0, p, 0, p);
		} else {
			view = (TextView) convertView;
		}

		Model m = getItem(position);

		view.setText(mModelAdapter.getModelCaption(m));
		return view;
	}

}
