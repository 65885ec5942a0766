/*
 * View binding for a generic settings row whose root LinearLayout is also exposed as
 * appSettingsRow. bind takes the root as the row, then looks up two custom checkbox views, a
 * switch and an info text by ID in a fixed order. It throws a NullPointerException naming the
 * first ID it cannot find. inflate builds the layout and passes it through bind, so every instance
 * has all five views present.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.appsettings.ViewPushCheckboxCommercial;
import de.brilaro.cewe.applib.core.ui.task.appsettings.ViewPushCheckboxOrderStatus;

/**
 * The Managed Binding Object for res/layout/app_settings_row.xml
 */
public final class AppSettingsRowBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * The same object as rootView, assigned from the root in bind instead of found by ID.
     */
    @NonNull
    public final LinearLayout appSettingsRow;

    /**
     * Declared as ViewPushCheckboxCommercial, so the view with this ID must be of that class or
     * the assignment in bind fails.
     */
    @NonNull
    public final ViewPushCheckboxCommercial newsCheckbox;

    @NonNull
    public final ViewPushCheckboxOrderStatus orderStatusCheckbox;

    @NonNull
    public final SwitchCompat settingSwitch;

    @NonNull
    public final TextView settingsInfo;

    private AppSettingsRowBinding(@NonNull final LinearLayout rootView,
            @NonNull final LinearLayout appSettingsRow,
            @NonNull final ViewPushCheckboxCommercial newsCheckbox,
            @NonNull final ViewPushCheckboxOrderStatus orderStatusCheckbox,
            @NonNull final SwitchCompat settingSwitch, @NonNull final TextView settingsInfo) {
        this.rootView = rootView;
        this.appSettingsRow = appSettingsRow;
        this.newsCheckbox = newsCheckbox;
        this.orderStatusCheckbox = orderStatusCheckbox;
        this.settingSwitch = settingSwitch;
        this.settingsInfo = settingsInfo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppSettingsRowBinding
    inflate(@NonNull final LayoutInflater inflater) {
        // Detached inflation with no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppSettingsRowBinding
    inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // Inflated detached. A true attachToParent adds the root to parent afterwards, which then
        // has to be non-null.
        View root = inflater.inflate(R.layout.app_settings_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppSettingsRowBinding
    bind(@NonNull final View rootView) {
        int viewId;
        // Declared up front so the labeled block can fill them before the constructor call.
        LinearLayout appSettingsRow;
        ViewPushCheckboxCommercial newsCheckbox;
        ViewPushCheckboxOrderStatus orderStatusCheckbox;
        SwitchCompat settingSwitch;
        TextView settingsInfo;

        // The row is the root itself, so it is never searched for by ID and cannot cause the
        // missing-view error.
        appSettingsRow = (LinearLayout) rootView;

        // viewId is set before each lookup, so a break keeps the ID that failed. For example, if
        // news_checkbox is found but order_status_checkbox is not, the error names
        // order_status_checkbox and the last two lookups are skipped.
        missingId:
        {
            viewId = R.id.news_checkbox;
            newsCheckbox = rootView.findViewById(viewId);
            if (newsCheckbox == null) {
                break missingId;
            }

            viewId = R.id.order_status_checkbox;
            orderStatusCheckbox = rootView.findViewById(viewId);
            if (orderStatusCheckbox == null) {
                break missingId;
            }

            viewId = R.id.setting_switch;
            settingSwitch = rootView.findViewById(viewId);
            if (settingSwitch == null) {
                break missingId;
            }

            viewId = R.id.settings_info;
            settingsInfo = rootView.findViewById(viewId);
            if (settingsInfo == null) {
                break missingId;
            }

            // Reached only when all four children were found. The same view is passed for both
            // rootView and appSettingsRow.
            return new AppSettingsRowBinding((LinearLayout) rootView, appSettingsRow, newsCheckbox, orderStatusCheckbox, settingSwitch, settingsInfo);
        }
        // Resolves the failing numeric ID to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
