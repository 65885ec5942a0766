/*
 * Exposes the developer_send_deeplink layout as final fields of one holder: a ConstraintLayout
 * root with an AppBarLayout, a Toolbar, an EditText and an AppCompatTextView with the ID
 * btn_send_deeplink. The inflate overloads inflate the layout and delegate to bind. bind resolves
 * the four children in order and throws a NullPointerException naming the first one it cannot
 * find.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import de.brilaro.cewe.applib.core.R;

public final class DeveloperSendDeeplinkBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final AppBarLayout appBar;

    public final AppCompatTextView btnSendDeeplink;

    public final EditText editDeeplink;

    public final Toolbar toolbar;

    private DeveloperSendDeeplinkBinding(ConstraintLayout rootView, AppBarLayout appBar,
            AppCompatTextView btnSendDeeplink, EditText editDeeplink, Toolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.btnSendDeeplink = btnSendDeeplink;
        this.editDeeplink = editDeeplink;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeveloperSendDeeplinkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeveloperSendDeeplinkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and calling addView afterwards keeps the return value
        // as the layout root in both cases, which bind needs in order to cast it.
        View root = inflater.inflate(R.layout.developer_send_deeplink, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeveloperSendDeeplinkBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.app_bar;
            AppBarLayout appBar = rootView.findViewById(id);
            if (appBar == null) {
                break missingId;
            }

            id = R.id.btn_send_deeplink;
            AppCompatTextView btnSendDeeplink = rootView.findViewById(id);
            if (btnSendDeeplink == null) {
                break missingId;
            }

            id = R.id.edit_deeplink;
            EditText editDeeplink = rootView.findViewById(id);
            if (editDeeplink == null) {
                break missingId;
            }

            // The toolbar is searched from the root, not from appBar, so it is found wherever it
            // sits in the tree. The binding records no parent-child link between the two views.
            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            return new DeveloperSendDeeplinkBinding((ConstraintLayout) rootView, appBar,
                    btnSendDeeplink, editDeeplink, toolbar);
        }
        // getResourceName expects an ID defined in the app's resources. Here that always holds,
        // because id only ever takes R.id values.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
