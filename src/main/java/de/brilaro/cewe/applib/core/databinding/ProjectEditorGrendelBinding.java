/*
 * Holds typed references to the views of the project_editor_grendel layout, so callers can reach
 * them without their own findViewById calls. Both inflate overloads build the view tree and pass
 * its root to bind. bind looks up each child by ID in a fixed order and calls the private
 * constructor only after every required view has been found. The rotated bar is the single child
 * allowed to be absent; it is stored as null in that case, and every other absence ends in a
 * NullPointerException naming the missing ID.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor_new.CustomSeekBarWithMarker;
import de.brilaro.cewe.applib.core.ui.task.editor_new.ViewNumberInACircle;
import de.brilaro.cewe.applib.core.ui.views.RotationView;
import de.brilaro.cewe.applib.core.ui.views.editor.EditorBottombar;

public final class ProjectEditorGrendelBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditorBottombar caseEditorBottomBar;

    @NonNull
    public final ImageView caseEditorDpiWarning;

    @NonNull
    public final ImageView caseEditorPageNext;

    @NonNull
    public final ImageView caseEditorPagePrev;

    @NonNull
    public final View caseEditorRenderViewPlaceholder;

    @NonNull
    public final RotationView caseEditorRenderViewRotator;

    @NonNull
    public final AppCompatImageView caseEditorResetRotation;

    @NonNull
    public final AppCompatImageView caseEditorRotate90;

    /**
     * May be null because bind looks up case_editor_rotated_bar without a null check. Every other
     * view field is non-null once bind returns, so this is the only one callers must check before
     * use.
     */
    @Nullable
    public final RotationView caseEditorRotatedBar;

    @NonNull
    public final CustomSeekBarWithMarker caseEditorSeekbar;

    @NonNull
    public final AppCompatTextView caseEditorTextPageinfo;

    @NonNull
    public final ViewNumberInACircle caseEditorTextRotation;

    /**
     * Private so that instances come only from bind, which has already checked each required
     * argument for null; nothing is validated here.
     */
    private ProjectEditorGrendelBinding(@NonNull ConstraintLayout rootView,
            @NonNull EditorBottombar caseEditorBottomBar, @NonNull ImageView caseEditorDpiWarning,
            @NonNull ImageView caseEditorPageNext, @NonNull ImageView caseEditorPagePrev,
            @NonNull View caseEditorRenderViewPlaceholder,
            @NonNull RotationView caseEditorRenderViewRotator,
            @NonNull AppCompatImageView caseEditorResetRotation,
            @NonNull AppCompatImageView caseEditorRotate90,
            @Nullable RotationView caseEditorRotatedBar,
            @NonNull CustomSeekBarWithMarker caseEditorSeekbar,
            @NonNull AppCompatTextView caseEditorTextPageinfo,
            @NonNull ViewNumberInACircle caseEditorTextRotation) {
        this.rootView = rootView;
        this.caseEditorBottomBar = caseEditorBottomBar;
        this.caseEditorDpiWarning = caseEditorDpiWarning;
        this.caseEditorPageNext = caseEditorPageNext;
        this.caseEditorPagePrev = caseEditorPagePrev;
        this.caseEditorRenderViewPlaceholder = caseEditorRenderViewPlaceholder;
        this.caseEditorRenderViewRotator = caseEditorRenderViewRotator;
        this.caseEditorResetRotation = caseEditorResetRotation;
        this.caseEditorRotate90 = caseEditorRotate90;
        this.caseEditorRotatedBar = caseEditorRotatedBar;
        this.caseEditorSeekbar = caseEditorSeekbar;
        this.caseEditorTextPageinfo = caseEditorTextPageinfo;
        this.caseEditorTextRotation = caseEditorTextRotation;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProjectEditorGrendelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so it returns the layout root itself rather than
     * the parent, while parent still supplies the layout params. Attaching is done separately by
     * addView, so parent must be non-null whenever attachToParent is true.
     */
    @NonNull
    public static ProjectEditorGrendelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.project_editor_grendel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves each child under rootView; findViewById also matches rootView itself. Works on any
     * view tree that is already inflated, not only one produced by inflate.
     */
    @NonNull
    public static ProjectEditorGrendelBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress, so after a break it still names the view that
        // was not found.
        int id;
        // A null result leaves this labelled block early and skips the return, and that is the
        // only way to reach the throw below. Lookups run in a fixed order: if both the bottom bar
        // and the seekbar are missing, only case_editor_bottom_bar is reported.
        missingId: {
            id = R.id.case_editor_bottom_bar;
            EditorBottombar caseEditorBottomBar = rootView.findViewById(id);
            if (caseEditorBottomBar == null) {
                break missingId;
            }

            id = R.id.case_editor_dpi_warning;
            ImageView caseEditorDpiWarning = rootView.findViewById(id);
            if (caseEditorDpiWarning == null) {
                break missingId;
            }

            id = R.id.case_editor_page_next;
            ImageView caseEditorPageNext = rootView.findViewById(id);
            if (caseEditorPageNext == null) {
                break missingId;
            }

            id = R.id.case_editor_page_prev;
            ImageView caseEditorPagePrev = rootView.findViewById(id);
            if (caseEditorPagePrev == null) {
                break missingId;
            }

            id = R.id.case_editor_render_view_placeholder;
            View caseEditorRenderViewPlaceholder = rootView.findViewById(id);
            if (caseEditorRenderViewPlaceholder == null) {
                break missingId;
            }

            id = R.id.case_editor_render_view_rotator;
            RotationView caseEditorRenderViewRotator = rootView.findViewById(id);
            if (caseEditorRenderViewRotator == null) {
                break missingId;
            }

            id = R.id.case_editor_reset_rotation;
            AppCompatImageView caseEditorResetRotation = rootView.findViewById(id);
            if (caseEditorResetRotation == null) {
                break missingId;
            }

            id = R.id.case_editor_rotate_90;
            AppCompatImageView caseEditorRotate90 = rootView.findViewById(id);
            if (caseEditorRotate90 == null) {
                break missingId;
            }

            // Optional in this layout, may be null
            RotationView caseEditorRotatedBar = rootView.findViewById(R.id.case_editor_rotated_bar);

            // id is not set for the optional rotated bar, so from here on it is reassigned before
            // each required lookup and the error still names the right view.
            id = R.id.case_editor_seekbar;
            CustomSeekBarWithMarker caseEditorSeekbar = rootView.findViewById(id);
            if (caseEditorSeekbar == null) {
                break missingId;
            }

            id = R.id.case_editor_text_pageinfo;
            AppCompatTextView caseEditorTextPageinfo = rootView.findViewById(id);
            if (caseEditorTextPageinfo == null) {
                break missingId;
            }

            id = R.id.case_editor_text_rotation;
            ViewNumberInACircle caseEditorTextRotation = rootView.findViewById(id);
            if (caseEditorTextRotation == null) {
                break missingId;
            }

            // The cast requires the bound root to be a ConstraintLayout; any other root type fails
            // here with ClassCastException instead of the missing-ID error.
            return new ProjectEditorGrendelBinding((ConstraintLayout) rootView, caseEditorBottomBar,
                    caseEditorDpiWarning, caseEditorPageNext, caseEditorPagePrev,
                    caseEditorRenderViewPlaceholder, caseEditorRenderViewRotator,
                    caseEditorResetRotation, caseEditorRotate90, caseEditorRotatedBar,
                    caseEditorSeekbar, caseEditorTextPageinfo, caseEditorTextRotation);
        }
        // getResourceName turns the numeric ID into its full package:type/entry name, so the
        // message shows a readable view name instead of a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
