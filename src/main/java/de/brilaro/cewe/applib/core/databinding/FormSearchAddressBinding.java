/*
 * Binds the address search form, a LinearLayout root with a search button and a single text input
 * for zip code or city. inflate builds the tree and passes it to bind. bind finds both children by
 * id and builds the instance only if both exist; otherwise it throws, naming the first id it could
 * not find.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

@SuppressWarnings("all")
public final class FormSearchAddressBinding {

    public @androidx.annotation.NonNull android.view.View getRoot() {
        return getRoot_2();
    }
    /**
     * Always the view passed to bind, cast to LinearLayout.
     */
    private final LinearLayout rootView;

    public final Button btSearch;

    public final EditText etZipCity;

    private FormSearchAddressBinding(
        @androidx.annotation.NonNull LinearLayout rootView,
        @androidx.annotation.NonNull Button btSearch,
        @androidx.annotation.NonNull EditText etZipCity
        ) {
        this.rootView = rootView;
        this.btSearch = btSearch;
        this.etZipCity = etZipCity;
    }

    @androidx.annotation.NonNull
    public LinearLayout getRoot_2() {
        return rootView;
    }

    public static @androidx.annotation.NonNull FormSearchAddressBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, because the view is added with
     * parent.addView after an inflate that never attaches.
     */
    public static @androidx.annotation.NonNull FormSearchAddressBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        @androidx.annotation.NonNull android.view.View root = inflater.inflate(de.brilaro.cewe.applib.core.R.layout.form_search_address, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static @androidx.annotation.NonNull FormSearchAddressBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Leaving the block reports the id of the first missing view.
        int id;
        missingId: {
            // bt_search is checked before et_zip_city, so if both are missing, the error names
            // bt_search.
            id = de.brilaro.cewe.applib.core.R.id.bt_search;
            Button btSearch = rootView.findViewById(id);
            if (btSearch == null) {
                break missingId;
            }

            id = de.brilaro.cewe.applib.core.R.id.et_zip_city;
            EditText etZipCity = rootView.findViewById(id);
            if (etZipCity == null) {
                break missingId;
            }

            // The root is cast only after both lookups succeed; a non-LinearLayout root throws
            // ClassCastException instead of the missing-view error.
            return new FormSearchAddressBinding((LinearLayout) rootView, btSearch, etZipCity);
        }
        // Resolves the int id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
