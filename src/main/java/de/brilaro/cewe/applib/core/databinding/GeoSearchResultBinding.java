/*
 * Binds a single geo search result row, whose root is just a TextView. inflate builds the view and
 * passes it to bind. bind casts the root and keeps it as both rootView and geoSearchResultText, so
 * both getters and the field refer to the same view.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

@SuppressWarnings("all")
public final class GeoSearchResultBinding {

    public @androidx.annotation.NonNull android.view.View getRoot() {
        return getRoot_2();
    }
    private final TextView rootView;

    public final TextView geoSearchResultText;

    private GeoSearchResultBinding(
        @androidx.annotation.NonNull TextView rootView,
        @androidx.annotation.NonNull TextView geoSearchResultText
        ) {
        this.rootView = rootView;
        this.geoSearchResultText = geoSearchResultText;
    }

    @androidx.annotation.NonNull
    public TextView getRoot_2() {
        return rootView;
    }

    public static @androidx.annotation.NonNull GeoSearchResultBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true needs a non-null parent, because attaching is done afterwards with
     * parent.addView.
     */
    public static @androidx.annotation.NonNull GeoSearchResultBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        @androidx.annotation.NonNull android.view.View root = inflater.inflate(de.brilaro.cewe.applib.core.R.layout.geo_search_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @androidx.annotation.NonNull GeoSearchResultBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // With no child lookups, a null root is the only failure this method checks for
        // explicitly.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a TextView fails here with ClassCastException.
        TextView geoSearchResultText = (TextView) rootView;

        // The same view fills both constructor parameters.
        return new GeoSearchResultBinding(geoSearchResultText, geoSearchResultText);
    }
}
