/*
 * Touch helpers for RecyclerView. One builds a swipe-to-dismiss ItemTouchHelper that paints a grey
 * background with a delete icon behind the row being swiped and reports its adapter position. The
 * other adds a one-shot listener that runs a callback when the next gesture ends. The returned
 * helper only acts once the caller attaches it to a RecyclerView.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.print.R;

import std.Procedure;

public class UtilRecyclerView {


    /**
     * Creates an {@link ItemTouchHelper} for swiping items in a {@link RecyclerView} to dismiss them.
     *
     * @param onItemDismiss should be a lambda expression with an index as its parameter
     * @return the new helper
     */
    public static ItemTouchHelper createSwipeToDismissItemHandler(Context context, Procedure<Integer> onItemDismiss) {


        // No drag directions (0), so rows can't be reordered; swiping works both left and right.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                if (onItemDismiss != null) {
                    // The position may be RecyclerView.NO_POSITION (-1) while a layout is pending,
                    // so the callback must handle it.
                    onItemDismiss.apply(viewHolder.getAdapterPosition());
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Only swipe motion gets the background and icon; other states return before
                // super.onChildDraw.
                if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
                    return;
                }

                // 16dp converted to pixels, used as the icon's distance from the row edge.
                int margin = UIProperties.dipToPix(16);


                Drawable swipeBg = new ColorDrawable(Color.LTGRAY);
                Drawable deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_white_24dp);

                if (dX > 0) {
                    // Right swipe (dX > 0): the background spans from x = 0 to the row's left edge
                    // plus the swipe distance.
                    swipeBg.setBounds(0, viewHolder.itemView.getTop(), viewHolder.itemView.getLeft() + (int) dX, viewHolder.itemView.getBottom());
                    swipeBg.draw(c);

                    // icon at the left, vertically centered
                    int iconTop = viewHolder.itemView.getTop() + ((viewHolder.itemView.getBottom() - viewHolder.itemView.getTop()) / 2) - deleteIcon.getIntrinsicHeight() / 2;
                    deleteIcon.setBounds(margin, iconTop, margin + deleteIcon.getIntrinsicWidth(), iconTop + deleteIcon.getIntrinsicHeight());
                    deleteIcon.draw(c);

                } else if (dX < 0) {
                    // Left swipe (dX < 0): the background spans from the right edge moved left by
                    // |dX| to the right edge.
                    swipeBg.setBounds(viewHolder.itemView.getRight() + (int) dX, viewHolder.itemView.getTop(), viewHolder.itemView.getRight(), viewHolder.itemView.getBottom());
                    swipeBg.draw(c);

                    // icon at the right, vertically centered
                    int iconTop = viewHolder.itemView.getTop() + ((viewHolder.itemView.getBottom() - viewHolder.itemView.getTop()) / 2) - deleteIcon.getIntrinsicHeight() / 2;
                    // The icon's width is taken from its intrinsic height, integer-halved and
                    // doubled; a 48px icon sits from right - margin - 48 to right - margin.
                    deleteIcon.setBounds(viewHolder.itemView.getRight() - margin - deleteIcon.getIntrinsicHeight() / 2 * 2, iconTop, viewHolder.itemView.getRight() - margin, iconTop + deleteIcon.getIntrinsicHeight());
                    deleteIcon.draw(c);

                }


                // Called after the background is drawn, so the row, shifted by dX, is drawn over
                // it and reveals only the swiped gap.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        });

        return itemTouchHelper;

    }

    /**
     * Adds an {@link RecyclerView.OnItemTouchListener} which executes a runnable on the next touch UP or CANCEL event and automatically removes it again.
     */
    public static void interceptNextTouchUpEvent(RecyclerView rv, Runnable r) {

        rv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                // CANCEL is included so the callback also runs when the gesture is aborted instead
                // of lifted.
                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {

                    r.run();
                    // Removing itself makes the listener one-shot; returning true intercepts the
                    // event, so the row underneath doesn't get this UP or CANCEL.
                    rv.removeOnItemTouchListener(this);
                    return true;

                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

    }

}
