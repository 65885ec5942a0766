/*
 * Feeds a RecyclerView of month cells from a FileSelectionProvider and keeps it in step by
 * listening to that provider. Binding reads the key at the cell's position from getAvailableKeys,
 * asks the provider for that key's selection and marks the cell. The listener callbacks map a
 * changed key back to its position with indexOf and refresh just that cell. The key list is read
 * again on every bind, count and lookup, so positions follow the provider's key order as it stands
 * at each call.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent.cal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.databinding.FileSelectionMonthAdapterViewBinding;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionKey;
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProvider;

import java.lang.ref.WeakReference;
import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * The month bar of the calendar photo selection: one cell per key of the FileSelectionProvider
 * (a month), showing its short name and a check once photos are chosen for it. Tapping a cell
 * makes its month the provider's current key; the current month's cell is shown selected.
 */
public class FileSelectionMonthAdapter extends RecyclerView.Adapter<FileSelectionMonthAdapter.MonthViewHolder>
		implements FileSelectionProvider.SelectionChangeListener {

	/**
	 * Source of the keys, their selections and the current key; every adapter position is an index
	 * into its getAvailableKeys list.
	 */
	private final FileSelectionProvider mProvider;

	public FileSelectionMonthAdapter(FileSelectionProvider provider) {
		mProvider = provider;
		// the provider holds listeners weakly; the RecyclerView holds this adapter
		mProvider.addListener(new WeakReference<>(this));
	}

	@NonNull
	@Override
	public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new MonthViewHolder(FileSelectionMonthAdapterViewBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull MonthViewHolder holder, int position) {
		FileSelectionKey key = mProvider.getAvailableKeys().get(position);
		IFileSelection selection = mProvider.fileSelection(key);
		// A key whose selection is null, or holds zero files, shows no check.
		boolean hasPhotos = selection != null && selection.getCountSelectedFiles() > 0;

		holder.binding.monthName.setText(key.getShortTitle());
		holder.binding.elementSelected.setImageResource(R.drawable.ic_check_black);
		// INVISIBLE rather than GONE keeps the check's space in the layout, so the cell's size
		// does not depend on whether photos are chosen.
		holder.binding.elementSelected.setVisibility(hasPhotos ? View.VISIBLE : View.INVISIBLE);
		// Only the cell whose key equals the provider's current key is marked selected.
		holder.itemView.setSelected(key.equals(mProvider.getCurrentKey()));
		holder.itemView.setOnClickListener(v -> {
			// The position is read at click time rather than captured at bind time, because the
			// holder may have been moved or rebound since; NO_POSITION means it is no longer bound
			// to a position.
			int pos = holder.getBindingAdapterPosition();
			if (pos != RecyclerView.NO_POSITION) {
				mProvider.setCurrentKey(mProvider.getAvailableKeys().get(pos));
			}
		});
	}

	@Override
	public int getItemCount() {
		return mProvider.getAvailableKeys().size();
	}

	@Override
	public void onFilesSelected(@NonNull FileSelectionKey key, @NonNull IFileSelection container, @NonNull List<Id> ids) {
		// Adding or removing files can only change that one month's check, so only its cell is
		// refreshed.
		notifyKeyChanged(key);
	}

	@Override
	public void onFilesDeselected(@NonNull FileSelectionKey key, @NonNull IFileSelection container, @NonNull List<Id> ids) {
		notifyKeyChanged(key);
	}

	@Override
	public void currentKeyChanged(@NonNull FileSelectionKey oldKey, @NonNull FileSelectionKey newKey) {
		// Both cells are refreshed, the old one to clear its selected state and the new one to set
		// it: moving from the key at index 2 to the one at index 5 rebinds positions 2 and 5 only.
		notifyKeyChanged(oldKey);
		notifyKeyChanged(newKey);
	}

	private void notifyKeyChanged(FileSelectionKey key) {
		// A key not in the available list gives -1 and is ignored, so events for unknown keys
		// refresh nothing.
		int position = mProvider.getAvailableKeys().indexOf(key);
		if (position >= 0) {
			notifyItemChanged(position);
		}
	}

	static class MonthViewHolder extends RecyclerView.ViewHolder {
		final FileSelectionMonthAdapterViewBinding binding;

		MonthViewHolder(FileSelectionMonthAdapterViewBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}
	}
}
