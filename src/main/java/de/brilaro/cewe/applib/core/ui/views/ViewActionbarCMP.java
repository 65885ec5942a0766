/*
 * Builds action-bar content with at most one image view, pinned to the left edge with a 16 dp
 * margin. Its single factory attaches that view and gives it a fixed drawable.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.widget.RelativeLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;

public class ViewActionbarCMP extends RelativeLayout {
    /**
     * The view is created even when it is not attached, so setting a bitmap on an instance built
     * with hasLeft false shows nothing.
     */
    private ViewImage mLeft = new ViewImage(getContext());

    public ViewActionbarCMP(final Context context,final boolean hasLeft) {
        super(context);
        if (hasLeft) {
            final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.setMargins(UIProperties.dipToPix(16f), 0, 0, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(mLeft, lp);
        }
    }

    public static ViewActionbarCMP createOnlyLeftLogo(final UIController uiController) {
        final ViewActionbarCMP ret = new ViewActionbarCMP(uiController.getContext(), true);
        ret.mLeft.setBitmap(R.drawable.ic_projects_myphotos);
        return ret;
    }


}
