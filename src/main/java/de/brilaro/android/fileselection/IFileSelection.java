package de.brilaro.android.fileselection;

import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import std.datasource.abstractions.dao.Id;

/**
 * Selection of files, identified by their Id.
 */
public interface IFileSelection {

	/**
	 * Defines whether an Id may be selected only once (Single) or repeatedly.
	 */
	enum SelectionType {
		/**
		 * Mutliple is the enum constant name and is also what saveInstanceState writes and valueOf
		 * reads back.
		 */
		Single, Mutliple
	}

	void setSelectionType(SelectionType selectionType);
	boolean select(Id file);
	List<Id> select(List<Id> selection);
	boolean deselect(Id file);
	List<Id> deselect(List<Id> deselection);

	/** Removes all entries from the FileSelection. */
	void deselectAll();
	Set<Id> getSelectedFiles();
	Set<Id> getSelectedFiles(Id folder);
	int getCountSelectedFiles();
	boolean isEmpty();
	boolean has(Id file);

	Parcelable saveInstanceState();
	void restoreInstanceState(Parcelable state);
	void allowFurtherSelection(boolean grayout);
	void destroy();
	SelectionType getSelectionType();

	/** This will add a listener to a reference, therefore the user should provide some sort of
	 * unchanged reference where the instance can be retrieved from. In case this instance
	 * is no longer present, it is implicitly assumed, that the user is not interested in further
	 * notifications on changes. So if e.g. an anonymous instance is created, it will disappear
	 * as soon as any gc operation will be performed */
	void addSelectionListener(WeakReference<SelectionChangeListener> listener);

	/**
	 * Callbacks receive the changed files only, never the full selection.
	 */
	interface SelectionChangeListener {

		void onFilesSelected(IFileSelection selection, List<Id> selected);
		void onFilesDeselected(IFileSelection selection, List<Id> deselected);
	}

}
