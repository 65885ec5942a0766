/*
 * Info page that shows the licenses menu inside the standard UI padding.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.task.info.licenses.LicensesMenu;

public class ViewAbout extends AbsInfoView {

    public ViewAbout(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        View ret = getUI();

        final int padding = UIProperties.GetPadding();
        ret.setPadding(padding, padding, padding, padding);

        return ret;
    }

    /**
     * Padding is not clipped and scroll bars overlay outside it, so the content scrolls through
     * the padded border that createView sets.
     */
    @Override
    protected View getUI() {
        LicensesMenu mLicences = new LicensesMenu(getContext());
        mLicences.setClipToPadding(false);
        mLicences.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        return mLicences;
    }
}
