/*
 * Builds a recycler row holder for the home-location prompt by inflating the prompt layout into a
 * new FrameLayout that becomes the row's view.
 */
package de.brilaro.cewe.applib.core.maic.views.eventselection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.core.databinding.ViewHomeSelectionPromptBinding;

public class HomeSelectionPromptViewHolder extends RecyclerView.ViewHolder {
    public HomeSelectionPromptViewHolder(Context context) {
        super(create(context));
    }

    private static View create(Context context) {
        FrameLayout frame = new FrameLayout(context);
        // Passing attachToRoot as true adds the inflated prompt as a child of frame, so the frame,
        // not the binding's root, is returned as itemView.
        ViewHomeSelectionPromptBinding.inflate(LayoutInflater.from(context), frame, true);
        return frame;
    }
}
