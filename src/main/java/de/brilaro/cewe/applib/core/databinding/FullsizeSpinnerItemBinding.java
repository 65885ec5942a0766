/*
 * Binds a spinner item layout whose root is a single TextView. inflate builds it and passes it to
 * bind. bind casts that root and stores it both as rootView and as text1, so the item has no child
 * views to search.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

@SuppressWarnings("all")
public final class FullsizeSpinnerItemBinding {

    public @androidx.annotation.NonNull android.view.View getRoot() {
        return getRoot_2();
    }
    private final TextView rootView;

    public final TextView text1;

    private FullsizeSpinnerItemBinding(
        @androidx.annotation.NonNull TextView rootView,
        @androidx.annotation.NonNull TextView text1
        ) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    @androidx.annotation.NonNull
    public TextView getRoot_2() {
        return rootView;
    }

    public static @androidx.annotation.NonNull FullsizeSpinnerItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true the parent must be non-null, because the view is added with
     * parent.addView after detached inflation.
     */
    public static @androidx.annotation.NonNull FullsizeSpinnerItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        @androidx.annotation.NonNull android.view.View root = inflater.inflate(de.brilaro.cewe.applib.core.R.layout.fullsize_spinner_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @androidx.annotation.NonNull FullsizeSpinnerItemBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // bind performs no id lookups here, so the only explicit failure is a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other view class throws ClassCastException.
        TextView text1 = (TextView) rootView;

        // text1 and the root are one object; setting text on text1 changes the root view.
        return new FullsizeSpinnerItemBinding(text1, text1);
    }
}
