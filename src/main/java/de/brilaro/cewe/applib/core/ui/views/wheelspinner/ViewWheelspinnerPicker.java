/*
 * Read-only text field that works as a picker: setModel builds a wheel spinner dialog over the
 * model, and tapping the field opens it. The field text, mSelected, the model's selected index and
 * the dialog's preselected row are kept in step by setSelection, resetSelection and the confirm
 * handler. The click listener is attached only in setModel, so the model must be set first.
 */
package de.brilaro.cewe.applib.core.ui.views.wheelspinner;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;

import de.brilaro.android.views.MVW_Wheelspinner.OnItemClickedListener;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * Edit text which opens a wheelspinner in a dialog. With the modelAdapter the values will be set which will shown in the wheel
 *
 * @param <Model>
 */

public class ViewWheelspinnerPicker<Model> extends EditText {
	private Model mSelected;

	private SelectionCallback<Model> mCallback;
	private IModelAdapter<Model> mModelAdapter;
	private DialogWheelSpinner<Model> mDialog;

	public ViewWheelspinnerPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ViewWheelspinnerPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewWheelspinnerPicker(UIController mUIController) {
		super(mUIController.getContext());
		init(mUIController);
	}

	public void init(UIController mUIController) {
		setBackgroundResource(R.drawable.global_spinner_ab_default_holo_light);
		// With no input type and no focus, a tap does not bring up the keyboard and only reaches
		// the click listener.
		setInputType(InputType.TYPE_NULL);
		setFocusable(false);
	}

	public void setSelectionCallback(SelectionCallback<Model> cb) {
		mCallback = cb;
	}

	public Model getSelectedItem() {
		return mSelected;
	}

	/**
	 * Sets the selected item. The wheelspinner will point to the selected item
	 * and the text of the EditText will be updated based on the adapter
	 *
	 * @param selected
	 */
	public void setSelection(Model selected) {
		mSelected = selected;
		if (mModelAdapter != null) {
			int position = mModelAdapter.setSelectedItem(selected);
			// If the model does not contain the item, the dialog and the model's index stay as
			// they were, though mSelected and the text still change.
			if (position != -1) {
				mDialog.setPreSelected(position);
			}
			setText(mModelAdapter.getModelCaption(selected));
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			setTextColor(Color.BLACK);
		} else {
			setTextColor(0xFFAAAAAA);
		}
	}

	public void resetSelection() {
		if (mModelAdapter != null) {
			mSelected = mModelAdapter.getSelectedItem();
		}
		if (mDialog != null) {
			mDialog.setPreSelected(mModelAdapter.getSelectedItem());
		}
		if (mModelAdapter != null) {
			setText(mModelAdapter.getModelCaption(mModelAdapter.getSelectedItem()));
		}
	}

	public IModelAdapter<Model> getModel() {
		return mModelAdapter;
	}

	public void setModel(IModelAdapter<Model> modelAdapter) {

		mModelAdapter = modelAdapter;
		// The dialog must exist before resetSelection, which posts its preselection to it; that
		// posted work runs after the adapter below is set.
		mDialog = new DialogWheelSpinner<Model>(getContext());
		resetSelection();
		mDialog.setAdapter(new AdapterSimpleText<Model>(mModelAdapter));
		mDialog.getWheelspinner().setGravity(Gravity.FILL);
		mDialog.setListenerWheelspinner(new OnItemClickedListener() {
			@Override
			public void onItemClicked(Adapter adapter, int position) {

			}

			@Override
			public void onSelectedItemClicked(Adapter adapter, int position) {
				// Confirming the row that is already selected closes the dialog and takes that
				// row's item as the new selection.
				mDialog.getDialog().dismiss();
				mSelected = (Model) adapter.getItem(position);

				setText(mModelAdapter.getModelCaption(mSelected));
				// The callback from setSelectionCallback is told about the new selection.
				mModelAdapter.setSelectedItem(mSelected);
				if (mCallback != null) {
					mCallback.onSelected(mSelected);
				}
			}
		});

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.getDialog().show();
				// The model's stored selection is restored on every open, so an earlier scroll
				// that was not confirmed is dropped.
				Model m = mModelAdapter.getSelectedItem();
				mDialog.setPreSelected(m);
				setText(mModelAdapter.getModelCaption(m));
			}
		});

		// A model with 0 or 1 items leaves the field disabled and grey.
		setEnabled(modelAdapter.getCount() > 1);
	}

	public interface SelectionCallback<AdapterItem> {
		public void onSelected(AdapterItem item);
	}

	public interface IModelAdapter<Model> {
		public Model getItem(int pos);

		public int getCount();

		public Model getSelectedItem();

		public String getModelCaption(Model item);

		/**
		 * The models shown return the item's index, or -1 when it is absent, and setSelection
		 * relies on that -1.
		 */
		public int setSelectedItem(Model item);
	}

}
