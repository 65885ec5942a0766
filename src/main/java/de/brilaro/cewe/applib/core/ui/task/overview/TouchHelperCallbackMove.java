/*
 * Drives drag-to-reorder of groups on a DnDAbleOverview's RecyclerView through ItemTouchHelper.
 * While a drag runs, onMove only animates the adapter and records the source and latest target as
 * position/group pairs. The reorder is committed through moveGroups when the finger lifts, or
 * earlier when a drag step starts from a group other than the recorded target. Both pairs are
 * shared between onMove and onTouch and are guarded by synchronizing on this callback. attach
 * builds the callback, which installs the touch listener, and attaches the helper to the same
 * RecyclerView.
 */
package de.brilaro.cewe.applib.core.ui.task.overview;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.wdyppm.v1.GroupId;

public class TouchHelperCallbackMove extends ItemTouchHelper.Callback {

	private final DnDAbleOverview mOverview;

	private Pair<Integer, GroupId> currentMoving = null;
	private Pair<Integer, GroupId> currentTarget = null;

	public TouchHelperCallbackMove(DnDAbleOverview overview) {
		mOverview = overview;
		// Replaces any touch listener already set on the RecyclerView; onTouch returns false, so
		// normal touch handling still runs.
		mOverview.getRecyclerView().setOnTouchListener(this::onTouch);
	}

	public static void attach(DnDAbleOverview overview) {
		new ItemTouchHelper(new TouchHelperCallbackMove(overview)).attachToRecyclerView(overview.getRecyclerView());
	}

	/**
	 * Commits one recorded move by handing only the source and target groups to the overview.
	 */
	private void internalMove(int oldPosition, int targetPosition, GroupId oldGroup, GroupId targetGroup) {
		mOverview.moveGroups(oldGroup, targetGroup);
	}

	@Override
	public int getMovementFlags(@NonNull RecyclerView recyclerView,
								@NonNull RecyclerView.ViewHolder viewHolder) {
		// Non-movable items get 0 flags, so no drag starts on them; swipe flags are always 0.
		if (mOverview.isMoveable(viewHolder.getAdapterPosition())) {
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			return makeMovementFlags(dragFlags, 0);
		}
		return 0;
	}

	@Override
	public boolean onMove(@NonNull RecyclerView recyclerView,
						  @NonNull RecyclerView.ViewHolder viewHolder,
						  @NonNull RecyclerView.ViewHolder target) {
		int fromPosition = viewHolder.getAdapterPosition();
		int toPosition = target.getAdapterPosition();
		// The step is refused if either end is not movable, and further below if either position
		// has no group.
		if (!mOverview.isMoveable(fromPosition) || !mOverview.isMoveable(toPosition))
			return false;

		GroupId oldGroup = mOverview.getGroupForPosition(fromPosition);
		GroupId targetGroup = mOverview.getGroupForPosition(toPosition);

		if (oldGroup != null && targetGroup != null) {
			RecyclerView.Adapter adapter = mOverview.getRecyclerView().getAdapter();
			if (adapter != null) {
				// Only the on-screen move happens here; the data change waits until the step is
				// committed.
				adapter.notifyItemMoved(fromPosition, toPosition);
				synchronized (this) {
					// Groups are compared by reference. Dragging A (position 0) over B (1) records
					// (0,A) and (1,B). The next step starts at 1, whose group is still B because
					// the data has not moved, so only the target becomes (2,C); on release
					// moveGroups(A, C) runs.
					if (currentTarget == null || oldGroup != currentTarget.second) {
						if (currentTarget != null && currentMoving != null) {
							// A step from any other group starts a new move, so the pending one is
							// committed first.
							internalMove(currentMoving.first, currentTarget.first, currentMoving.second,
									currentTarget.second);
						}
						currentMoving = new Pair<>(fromPosition, oldGroup);
						currentTarget = new Pair<>(toPosition, targetGroup);
					} else {
						currentTarget = new Pair<>(toPosition, targetGroup);
					}
				}
				// Returns false even after animating, so ItemTouchHelper does not treat the step
				// as a finished move.
				return false;
			}
		}
		return false;
	}

	@Override
	public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

	}

	/**
	 * On ACTION_UP, commits the pending move if both pairs are set, then clears them so the next
	 * drag starts fresh.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			synchronized (this) {
				if (currentMoving != null && currentTarget != null) {
					internalMove(currentMoving.first, currentTarget.first, currentMoving.second, currentTarget.second);
				}
				currentMoving = null;
				currentTarget = null;
			}
		}
		return false;
	}
}
