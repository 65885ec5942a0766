/*
 * Binds the simple overview layout: a RelativeLayout root that also serves as the preview frame,
 * with an edit button, a texture-based render view and a tap-to-edit text. inflate creates the
 * layout, optionally attaches it, and passes it to bind. bind checks the three children and fails
 * with the missing id's name if any lookup returns null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.editor.FadeoutButtonEditOverview;
import de.brilaro.cewe.grendelppm.TextureViewWidget;

/**
 * A Binding for the Layout.
 */
public final class SimpleOverviewBinding implements ViewBinding {
    private final RelativeLayout rootView;

    @NonNull
    public final FadeoutButtonEditOverview editButton;

    /**
     * Refers to the root view itself, so changes made through this field apply to the binding's
     * root.
     */
    @NonNull
    public final RelativeLayout oPreviewFrame;

    @NonNull
    public final TextureViewWidget oPreviewRenderView;

    @NonNull
    public final TextView oTapEditText;

    private SimpleOverviewBinding(
        RelativeLayout rootView,
        @NonNull FadeoutButtonEditOverview editButton,
        @NonNull RelativeLayout oPreviewFrame,
        @NonNull TextureViewWidget oPreviewRenderView,
        @NonNull TextView oTapEditText
    ) {
        this.rootView = rootView;
        this.editButton = editButton;
        this.oPreviewFrame = oPreviewFrame;
        this.oPreviewRenderView = oPreviewRenderView;
        this.oTapEditText = oTapEditText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SimpleOverviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SimpleOverviewBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflated without attaching so the attach decision below is explicit; parent only informs
        // layout params.
        final View contentView = inflater.inflate(R.layout.simple_overview, parent, false);
        if (attachToParent) {
            parent.addView(contentView);
        }
        return SimpleOverviewBinding.bind(contentView);
    }

    @NonNull
    public static SimpleOverviewBinding bind(@NonNull View rootView) {
        int id;
        // The lookups run edit button, render view, tap text. A missing edit button is reported
        // even if the others are missing too.
        missingId: {
            id = R.id.edit_button;
            FadeoutButtonEditOverview editButton = (FadeoutButtonEditOverview) rootView.findViewById(id);
            if (editButton == null) {
                break missingId;
            }

            // The preview frame is taken from the root by cast, not by id, so it needs no null
            // check. A root that is not a RelativeLayout throws ClassCastException here.
            RelativeLayout oPreviewFrame = (RelativeLayout) rootView;

            id = R.id.o_preview_render_view;
            TextureViewWidget oPreviewRenderView = (TextureViewWidget) rootView.findViewById(id);
            if (oPreviewRenderView == null) {
                break missingId;
            }

            id = R.id.o_tap_edit_text;
            TextView oTapEditText = (TextView) rootView.findViewById(id);
            if (oTapEditText == null) {
                break missingId;
            }

            return new SimpleOverviewBinding(
                (RelativeLayout) rootView,
                editButton,
                oPreviewFrame,
                oPreviewRenderView,
                oTapEditText
            );
        }
        // Reached only when a lookup broke out, with id naming the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
