/*
 * Declares what a drag-to-reorder list provides: per-position movability, group lookup, its
 * RecyclerView and group reordering.
 */
package de.brilaro.cewe.applib.core.ui.task.overview;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.wdyppm.v1.GroupId;

public interface DnDAbleOverview {
	boolean isMoveable(int position);

	GroupId getGroupForPosition(int position);

	RecyclerView getRecyclerView();

	void moveGroups(GroupId start, GroupId target);
}
