/*
 * View binding for the home-address settings row. The root LinearLayout doubles as the
 * appSettingsRow field, and bind looks up two buttons and two text views by ID. inflate builds the
 * layout, then bind checks each child in turn and throws on the first missing one. Because the row
 * is the root itself, the root is never searched for by ID and cannot be reported as missing.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/**
 * The Managed Binding Object for res/layout/app_settings_home_address.xml
 */
public final class AppSettingsHomeAddressBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Holds the same object as rootView, set from the root in bind rather than found by ID.
     */
    @NonNull
    public final LinearLayout appSettingsRow;

    @NonNull
    public final Button btnChoose;

    @NonNull
    public final Button btnDelete;

    @NonNull
    public final TextView homeAddress;

    @NonNull
    public final TextView settingsInfo;

    private AppSettingsHomeAddressBinding(@NonNull final LinearLayout rootView,
            @NonNull final LinearLayout appSettingsRow, @NonNull final Button btnChoose,
            @NonNull final Button btnDelete, @NonNull final TextView homeAddress,
            @NonNull final TextView settingsInfo) {
        this.rootView = rootView;
        this.appSettingsRow = appSettingsRow;
        this.btnChoose = btnChoose;
        this.btnDelete = btnDelete;
        this.homeAddress = homeAddress;
        this.settingsInfo = settingsInfo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppSettingsHomeAddressBinding inflate(@NonNull final LayoutInflater inflater) {
        // Builds the layout with no parent and leaves it detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppSettingsHomeAddressBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated detached. When attachToParent is true the root is added to parent afterwards,
        // which then must not be null.
        View root = inflater.inflate(R.layout.app_settings_home_address, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppSettingsHomeAddressBinding bind(@NonNull final View rootView) {
        int viewId;
        // Locals are declared before the labeled block so the block can assign them and the
        // constructor call can use them.
        LinearLayout appSettingsRow;
        Button btnChoose;
        Button btnDelete;
        TextView homeAddress;
        TextView settingsInfo;

        // The row is the root itself. The cast fails with ClassCastException if the root is not a
        // LinearLayout.
        appSettingsRow = (LinearLayout) rootView;

        // Each lookup records its ID in viewId before searching. A break leaves the first missing
        // ID in viewId; for example, a missing btn_delete is reported even though btn_choose was
        // found.
        missingId:
        {
            viewId = R.id.btn_choose;
            btnChoose = rootView.findViewById(viewId);
            if (btnChoose == null) {
                break missingId;
            }

            viewId = R.id.btn_delete;
            btnDelete = rootView.findViewById(viewId);
            if (btnDelete == null) {
                break missingId;
            }

            viewId = R.id.home_address;
            homeAddress = rootView.findViewById(viewId);
            if (homeAddress == null) {
                break missingId;
            }

            viewId = R.id.settings_info;
            settingsInfo = rootView.findViewById(viewId);
            if (settingsInfo == null) {
                break missingId;
            }

            // rootView and appSettingsRow are passed as the same view, so both fields refer to one
            // object.
            return new AppSettingsHomeAddressBinding((LinearLayout) rootView, appSettingsRow, btnChoose, btnDelete, homeAddress, settingsInfo);
        }
        // The numeric ID is turned into its resource name for a readable error.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
