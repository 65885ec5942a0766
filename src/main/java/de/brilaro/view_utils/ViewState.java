/*
 * Captures a view hierarchy's saved state into a SparseArray and puts it back, optionally carrying
 * the array in a Bundle under one fixed key. A null view makes the save methods return null or do
 * nothing, and a null view, array or bundle makes the restore methods do nothing.
 */
package de.brilaro.view_utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

/**
 * Allows to save and restore some view state attributes reliably.
 */
public class ViewState
{

	public static void restoreFromArray(View v, SparseArray<Parcelable> array )
	{
		if (v == null || array == null) {
			return;
		}

		// Android matches entries to views by id, so only views with ids take part.
		v.restoreHierarchyState(array);

	}

	public static SparseArray<Parcelable> saveToArray(View v)
	{
		if (v  == null) {
			return null;
		}
		SparseArray<Parcelable> array = new SparseArray<Parcelable>();
		v.saveHierarchyState(array);
		return array;
	}

	public static void save(View v, Bundle bundle)
	{
		if (v  == null) {
			return;
		}

		// The key must match the one read in restore.
		bundle.putSparseParcelableArray("__h", saveToArray(v));

	}

	public static Bundle save(View v)
	{
		if (v  == null) {
			return null;
		}
		Bundle b = new Bundle();
		save(v, b);
		return b;
	}

	public static void restore(View v, Bundle bundle)
	{
		if (v == null || bundle == null) {
			return;
		}

		// A bundle lacking the key yields null, which restoreFromArray ignores.
		restoreFromArray( v, bundle.getSparseParcelableArray("__h") );

	}
}
