/*
 * View binding for the advertisement layout. It holds a content container, one image and a toolbar
 * under a LinearLayout root. inflate builds the layout and hands it to bind. bind finds the three
 * views in order and throws a NullPointerException naming the first ID it cannot find. Instances
 * come only from these factories, because the constructor is private and the fields are final.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/**
 * The Managed Binding Object for res/layout/advertisement_cmp_layout.xml
 */
public final class AdvertisementCmpLayoutBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final ImageView img1;

    @NonNull
    public final Toolbar toolbar;

    private AdvertisementCmpLayoutBinding(@NonNull final LinearLayout rootView,
            @NonNull final LinearLayout content, @NonNull final ImageView img1,
            @NonNull final Toolbar toolbar) {
        this.rootView = rootView;
        this.content = content;
        this.img1 = img1;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdvertisementCmpLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
        // Inflates with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdvertisementCmpLayoutBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated unattached. When attachToParent is true the view is added afterwards, which
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.advertisement_cmp_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdvertisementCmpLayoutBinding bind(@NonNull final View rootView) {
        int viewId;
        // Each break exits with viewId still set to the ID whose lookup returned null. For
        // example, a missing img1 yields a message naming img1 even though content was found.
        missingId:
        {
            viewId = R.id.content;
            LinearLayout content = rootView.findViewById(viewId);
            if (content == null) {
                break missingId;
            }

            viewId = R.id.img1;
            ImageView img1 = rootView.findViewById(viewId);
            if (img1 == null) {
                break missingId;
            }

            viewId = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(viewId);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only after content, img1 and toolbar were all found. The root must be a
            // LinearLayout or the cast fails.
            return new AdvertisementCmpLayoutBinding((LinearLayout) rootView, content, img1, toolbar);
        }
        // The ID is converted to its resource name so the error identifies the missing view.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
