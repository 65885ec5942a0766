package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.utils.UtilJKVC;
import de.brilaro.cewe.applib.core.ui.task.startscreen.UtilStartscreenNew;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/** Utility methods to work with {@link ISelectionState}. */
public class UtilSelectionState {

    /** Returns a list of selection states that are on the same level as the given state. */
    public static List<ISelectionState> getSiblings(ViewContext ctx, ISelectionState state) {
        // An empty list is returned when the state has no parent. Siblings are the nextChoice of
        // each of the parent's choices, with null results skipped.
        List<ISelectionState> siblings = new ArrayList<>();
        ISelectionState parent = state.prevChoice();
        if (parent != null) {
            List<ISelectionState> choices = parent.getChoices(ctx);
            for (ISelectionState choice : choices) {
                ISelectionState substate = choice.nextChoice();
                if (substate != null) {
                    siblings.add(substate);
                }
            }
        }
        return siblings;
    }

    /** Clear the saved selection state. */
    public static void removeSavedSelectionState(Context ctx) {
        // The same key and class must be used in save, load and remove, or they will not find each
        // other's data.
        UtilJKVC.getInstance().removeDataTransient("savedState", UtilStartscreenNew.class);
    }

    /** Save the selection state. Use {@link #loadSelectionState} to load it. */
    public static void saveSelectionState(Context ctx, ISelectionState s) {
        UtilJKVC.getInstance().saveDataTransient("savedState", UtilStartscreenNew.class, s);
    }

    /** Load the saved selection state. Use {@link #saveSelectionState} to save it. May return null. */
    public static ISelectionState loadSelectionState(Context ctx) {
        try {
            // The load blocks on get(). An interrupt or a failed load yields null, just like
            // having no saved state.
            return (ISelectionState) UtilJKVC.getInstance().loadDataTransient("savedState", UtilStartscreenNew.class).get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }

    /** Switches to choice. The selection state is saved. */
    public static boolean switchToChoice(ViewContext ctx, ISelectionState choice) {
        // A null choice is a no-op, which lets the next/prev helpers pass a missing neighbour
        // straight through.
        if (choice == null)
            return false;
        // The state is saved before the view switch, so a later load returns the state that is
        // being shown.
        saveSelectionState(ctx.getContext(), choice);
        View v = choice.createFullView(ctx, 0);
        ctx.switchView(v);
        return true;
    }

    /** Switches to the next choice state. If the next state is null nothing is done and false is returned. */
    public static boolean switchToNextChoice(ViewContext ctx, ISelectionState state) {
        // A null state is mapped to null, so it returns false instead of throwing.
        return switchToChoice(ctx, state == null ? null : state.nextChoice());
    }

    /** Switches to the previous choice state. If the previous state is null nothing is done and false is returned. */
    public static boolean switchToPrevChoice(ViewContext ctx, ISelectionState state) {
        return switchToChoice(ctx, state == null ? null : state.prevChoice());
    }

}
