/*
 * Binds the editor_bottombar layout, whose ConstraintLayout root carries five ImageButtonWithText
 * buttons and five Guideline views, into one holder. The inflate overloads inflate the layout and
 * call bind. bind treats the buttons and three of the guidelines as required views and the other
 * two guidelines as optional. A missing required view ends binding with a NullPointerException
 * naming its ID, while a missing optional one is stored as null. The root is exposed twice:
 * through getRoot and as caseEditorBottomBar.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.editor.ImageButtonWithText;

public final class EditorBottombarBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView: bind assigns the cast root to both, so there is no separate child
     * lookup for it.
     */
    public final ConstraintLayout caseEditorBottomBar;

    public final ImageButtonWithText caseEditorButtonCancel;

    public final ImageButtonWithText caseEditorButtonDone;

    public final ImageButtonWithText caseEditorButtonRotate;

    public final ImageButtonWithText caseEditorButtonShowhideOverlay;

    public final ImageButtonWithText caseEditorButtonSwap;

    /**
     * Null whenever the inflated layout has no view with case_editor_guide_end, so callers must
     * check before use.
     */
    @Nullable
    public final Guideline caseEditorGuideEnd;

    public final Guideline caseEditorGuideFirst;

    public final Guideline caseEditorGuideSecond;

    /**
     * Same rule as caseEditorGuideEnd, applied to case_editor_guide_start.
     */
    @Nullable
    public final Guideline caseEditorGuideStart;

    public final Guideline caseEditorGuideThird;

    private EditorBottombarBinding(ConstraintLayout rootView, ConstraintLayout caseEditorBottomBar,
            ImageButtonWithText caseEditorButtonCancel, ImageButtonWithText caseEditorButtonDone,
            ImageButtonWithText caseEditorButtonRotate,
            ImageButtonWithText caseEditorButtonShowhideOverlay,
            ImageButtonWithText caseEditorButtonSwap, Guideline caseEditorGuideEnd,
            Guideline caseEditorGuideFirst, Guideline caseEditorGuideSecond,
            Guideline caseEditorGuideStart, Guideline caseEditorGuideThird) {
        this.rootView = rootView;
        this.caseEditorBottomBar = caseEditorBottomBar;
        this.caseEditorButtonCancel = caseEditorButtonCancel;
        this.caseEditorButtonDone = caseEditorButtonDone;
        this.caseEditorButtonRotate = caseEditorButtonRotate;
        this.caseEditorButtonShowhideOverlay = caseEditorButtonShowhideOverlay;
        this.caseEditorButtonSwap = caseEditorButtonSwap;
        this.caseEditorGuideEnd = caseEditorGuideEnd;
        this.caseEditorGuideFirst = caseEditorGuideFirst;
        this.caseEditorGuideSecond = caseEditorGuideSecond;
        this.caseEditorGuideStart = caseEditorGuideStart;
        this.caseEditorGuideThird = caseEditorGuideThird;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditorBottombarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorBottombarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the layout root as the return value, which bind casts
        // twice. When attachToParent is true, parent must be non-null because addView is called on
        // it.
        View root = inflater.inflate(R.layout.editor_bottombar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditorBottombarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast runs before any lookup, so a root that is not a ConstraintLayout fails at
            // once with a ClassCastException, not the missing-view message.
            ConstraintLayout caseEditorBottomBar = (ConstraintLayout) rootView;

            id = R.id.case_editor_button_cancel;
            ImageButtonWithText caseEditorButtonCancel = rootView.findViewById(id);
            if (caseEditorButtonCancel == null) {
                break missingId;
            }

            id = R.id.case_editor_button_done;
            ImageButtonWithText caseEditorButtonDone = rootView.findViewById(id);
            if (caseEditorButtonDone == null) {
                break missingId;
            }

            id = R.id.case_editor_button_rotate;
            ImageButtonWithText caseEditorButtonRotate = rootView.findViewById(id);
            if (caseEditorButtonRotate == null) {
                break missingId;
            }

            id = R.id.case_editor_button_showhide_overlay;
            ImageButtonWithText caseEditorButtonShowhideOverlay = rootView.findViewById(id);
            if (caseEditorButtonShowhideOverlay == null) {
                break missingId;
            }

            id = R.id.case_editor_button_swap;
            ImageButtonWithText caseEditorButtonSwap = rootView.findViewById(id);
            if (caseEditorButtonSwap == null) {
                break missingId;
            }

            // Optional: this guideline may be absent in some layout variants
            Guideline caseEditorGuideEnd = rootView.findViewById(R.id.case_editor_guide_end);

            // id must be set again here because the optional lookup above never assigned it and it
            // still holds the swap button's ID. If this guideline is missing, the message names
            // case_editor_guide_first.
            id = R.id.case_editor_guide_first;
            Guideline caseEditorGuideFirst = rootView.findViewById(id);
            if (caseEditorGuideFirst == null) {
                break missingId;
            }

            id = R.id.case_editor_guide_second;
            Guideline caseEditorGuideSecond = rootView.findViewById(id);
            if (caseEditorGuideSecond == null) {
                break missingId;
            }

            // Optional: this guideline may be absent in some layout variants
            Guideline caseEditorGuideStart = rootView.findViewById(R.id.case_editor_guide_start);

            // Only the five buttons and these three guidelines can trigger the error. For example,
            // a layout lacking both case_editor_guide_start and case_editor_guide_end still binds,
            // with those two fields null.
            id = R.id.case_editor_guide_third;
            Guideline caseEditorGuideThird = rootView.findViewById(id);
            if (caseEditorGuideThird == null) {
                break missingId;
            }

            return new EditorBottombarBinding((ConstraintLayout) rootView, caseEditorBottomBar,
                    caseEditorButtonCancel, caseEditorButtonDone, caseEditorButtonRotate,
                    caseEditorButtonShowhideOverlay, caseEditorButtonSwap, caseEditorGuideEnd,
                    caseEditorGuideFirst, caseEditorGuideSecond, caseEditorGuideStart,
                    caseEditorGuideThird);
        }
        // At this point id can only hold a required ID, because the optional guidelines are looked
        // up with constant IDs and never assigned to it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
