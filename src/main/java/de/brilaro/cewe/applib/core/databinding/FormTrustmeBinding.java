/*
 * Binds the trust-me form: a LinearLayout root with one check box and two nested LinearLayouts.
 * inflate builds the view tree and passes it to bind. bind finds each child by id, throws naming
 * the first one absent, and otherwise builds the instance with every field non-null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

@SuppressWarnings("all")
public final class FormTrustmeBinding {

    public @androidx.annotation.NonNull android.view.View getRoot() {
        return getRoot_2();
    }
    /**
     * Always the view passed to bind, cast to LinearLayout.
     */
    private final LinearLayout rootView;

    public final CheckBox cbTrustme;

    /**
     * The two linearLayout fields are plain containers found by id; the class keeps only
     * references to them and does nothing with their contents.
     */
    public final LinearLayout linearLayout1;

    public final LinearLayout linearLayout2;

    private FormTrustmeBinding(
        @androidx.annotation.NonNull LinearLayout rootView,
        @androidx.annotation.NonNull CheckBox cbTrustme,
        @androidx.annotation.NonNull LinearLayout linearLayout1,
        @androidx.annotation.NonNull LinearLayout linearLayout2
        ) {
        this.rootView = rootView;
        this.cbTrustme = cbTrustme;
        this.linearLayout1 = linearLayout1;
        this.linearLayout2 = linearLayout2;
    }

    @androidx.annotation.NonNull
    public LinearLayout getRoot_2() {
        return rootView;
    }

    public static @androidx.annotation.NonNull FormTrustmeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null, since attaching is done with
     * parent.addView after an inflate call that never attaches.
     */
    public static @androidx.annotation.NonNull FormTrustmeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        @androidx.annotation.NonNull android.view.View root = inflater.inflate(de.brilaro.cewe.applib.core.R.layout.form_trustme, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @androidx.annotation.NonNull FormTrustmeBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Leaving the block reports the id of the first missing view.
        int id;
        missingId: {
            // cb_trustme is checked first, then linearLayout1, then linearLayout2; the first null
            // leaves the block with that id still stored in id.
            id = de.brilaro.cewe.applib.core.R.id.cb_trustme;
            CheckBox cbTrustme = rootView.findViewById(id);
            if (cbTrustme == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.linearLayout1;
            LinearLayout linearLayout1 = rootView.findViewById(id);
            if (linearLayout1 == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.linearLayout2;
            LinearLayout linearLayout2 = rootView.findViewById(id);
            if (linearLayout2 == null) {
                break missingId;
            }

            // The root is cast only after all three lookups succeed; a root of another type gives
            // ClassCastException, not the missing-view message.
            return new FormTrustmeBinding((LinearLayout) rootView, cbTrustme, linearLayout1, linearLayout2);
        }
        // The numeric id becomes its resource name, so the message shows package:type/entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
