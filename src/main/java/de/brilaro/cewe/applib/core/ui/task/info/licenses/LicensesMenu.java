/*
 * Shows the licenses list as an expandable view backed by AdapterLicenses. The listener is set
 * before the adapter is attached, so that rows get their "show" links. Clicking one opens a
 * message dialog with the license text.
 */
package de.brilaro.cewe.applib.core.ui.task.info.licenses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ExpandableListView;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;

public class LicensesMenu extends ExpandableListView {


    public LicensesMenu(final Context context) {
        super(context);

        AdapterLicenses adapter = new AdapterLicenses(getContext());

        adapter.setListener(licenseText -> {
            // Blank or null text opens no dialog. Otherwise the text is passed as both text
            // arguments of the dialog.
            if (licenseText != null && licenseText.trim().length() > 0) {
                DialogBuilderFactory.showMessageDialog(context,
                        TextRes.from(licenseText),
                        TextRes.from(licenseText));
            }
        });

        setAdapter(adapter);

        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(UIProperties.GetMargin());
        // Removes the default group indicator; MView draws its own arrow.
        setGroupIndicator(null);
    }


}
