/*
 * Binds a three-part RelativeLayout with a header, a content and a footer FrameLayout. inflate
 * builds the view tree and passes it to bind. bind finds the three frames by id and throws at the
 * first one missing, naming it in the message. Only when all three exist is the instance built, so
 * callers can place views into any frame without null checks.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.brilaro.cewe.applib.core.R;

@SuppressWarnings("all")
public final class HeaderContentFooterBinding {

    public @androidx.annotation.NonNull android.view.View getRoot() {
        return getRoot_2();
    }
    /**
     * The view passed to bind, cast to RelativeLayout; the three frames were found beneath it.
     */
    private final RelativeLayout rootView;

    /**
     * These fields are only references into the tree; the class puts nothing into the frames
     * itself.
     */
    public final FrameLayout contentFrame;

    public final FrameLayout footerFrame;

    public final FrameLayout headerFrame;

    private HeaderContentFooterBinding(
        @androidx.annotation.NonNull RelativeLayout rootView,
        @androidx.annotation.NonNull FrameLayout contentFrame,
        @androidx.annotation.NonNull FrameLayout footerFrame,
        @androidx.annotation.NonNull FrameLayout headerFrame
        ) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.footerFrame = footerFrame;
        this.headerFrame = headerFrame;
    }

    @androidx.annotation.NonNull
    public RelativeLayout getRoot_2() {
        return rootView;
    }

    public static @androidx.annotation.NonNull HeaderContentFooterBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent supplies layout params only, and attaching happens through parent.addView, so
     * attachToParent true with a null parent throws.
     */
    public static @androidx.annotation.NonNull HeaderContentFooterBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        @androidx.annotation.NonNull android.view.View root = inflater.inflate(de.brilaro.cewe.applib.core.R.layout.header_content_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @androidx.annotation.NonNull HeaderContentFooterBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Leaving the block reports the id of the first missing view.
        int id;
        missingId: {
            // Lookups run content, footer, header; if the footer and header are both missing, only
            // footer_frame is named in the error.
            id = R.id.content_frame;
            FrameLayout contentFrame = rootView.findViewById(id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.footer_frame;
            FrameLayout footerFrame = rootView.findViewById(id);
            if (footerFrame == null) {
                break missingId;
            }

            id = R.id.header_frame;
            FrameLayout headerFrame = rootView.findViewById(id);
            if (headerFrame == null) {
                break missingId;
            }

            // The cast happens after all three lookups succeed, so a root that is not a
            // RelativeLayout throws ClassCastException rather than the missing-view error.
            return new HeaderContentFooterBinding((RelativeLayout) rootView, contentFrame, footerFrame,
                    headerFrame);
        }
        // The id still held in id is the first not found, turned into its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
