/*
 * Shows SideMenuItem objects and derives view types from each item's view class: getItemViewType
 * registers the class and returns its index, onCreateViewHolder builds that class reflectively
 * from the parent's Context, and onBindViewHolder lets the item at that position bind the created
 * view.
 */
package de.brilaro.cewe.applib.core.ui.views.sidemenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class SideMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<SideMenuItem<? extends View>> mItems = new ArrayList<>();
	/**
	 * The index in this list is the view type; classes are only appended, never removed, so an
	 * index stays valid across setItems calls.
	 */
	private ArrayList<Class<? extends View>> mViewHolderTypes = new ArrayList<>();

	public SideMenuAdapter(@NonNull List<SideMenuItem<? extends View>> items) {
		mItems.addAll(items);
	}

	public void setItems(@NonNull List<SideMenuItem<? extends View>> items) {
		mItems.clear();
		mItems.addAll(items);
		notifyDataSetChanged();
	}
	
	public ArrayList<SideMenuItem<? extends View>> getItems() {
		// Returns a new list, so adding or removing entries on it does not change the adapter.
		return new ArrayList<>(mItems);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		try {
			// The view class needs a public constructor taking only a Context; otherwise
			// getConstructor or newInstance fails and the RuntimeException below is thrown.
			Constructor<? extends View> constructor = mViewHolderTypes.get(viewType).getConstructor(Context.class);
			View v = constructor.newInstance(parent.getContext());
			return new RecyclerView.ViewHolder(v) {
			};
		} catch (Exception ex) {
			throw new RuntimeException("Faulty or no default constructor for view", ex);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		mItems.get(position).bindView(holder.itemView);
	}

	@Override
	public int getItemViewType(int position) {
		Class<? extends View> type = mItems.get(position).getViewClass();

		if (!mViewHolderTypes.contains(type)) {
			mViewHolderTypes.add(type);
		}

		return mViewHolderTypes.indexOf(type);
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}
}
