/*
 * Builds action-bar content with optional left and right image views, like the other action bars
 * but with fixed drawables and no module lookups. Each factory decides which sides are attached
 * and sets the same two drawables on whichever sides it includes.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.widget.RelativeLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;

public class ViewActionbarCustomSC extends RelativeLayout {
    private ViewImage mLeft = new ViewImage(getContext());
    /**
     * Both views exist in every instance. Only the sides passed as true are added to the layout.
     */
    private ViewImage mRight = new ViewImage(getContext());

    public ViewActionbarCustomSC(final Context context, boolean hasLeft, boolean hasRight) {
        super(context);
        if (hasLeft) {
            final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The left image sits flush against the edge, unlike the 16 dp margin in the other
            // action bars.
            lp.setMargins(0, 0, 0, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(mLeft, lp);
        }
        if (hasRight) {
            final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(0, 0, UIProperties.GetPadding(), UIProperties.GetPadding());
            // The margins in effect are 1 px left and -1 px top; right and bottom are zero.
            lp.setMargins(1, -1, 0, 0);
            addView(mRight, lp);
        }
    }

    public static ViewActionbarCustomSC createDefault(final UIController uiController) {
        final ViewActionbarCustomSC ret = new ViewActionbarCustomSC(uiController.getContext(), true, true);
        ret.mLeft.setBitmap(R.drawable.start_logo_corporate_topbar);
        ret.mRight.setBitmap(R.drawable.pixum_quality);
        return ret;
    }

    public static ViewActionbarCustomSC createWithoutRightLogo(final UIController uiController) {
        final ViewActionbarCustomSC ret = new ViewActionbarCustomSC(uiController.getContext(), true, false);
        ret.mLeft.setBitmap(R.drawable.start_logo_corporate_topbar);
        return ret;
    }

    public static ViewActionbarCustomSC createWithoutLeftLogo(final UIController uiController) {
        final ViewActionbarCustomSC ret = new ViewActionbarCustomSC(uiController.getContext(), false, true);
        ret.mRight.setBitmap(R.drawable.pixum_quality);
        return ret;
    }

    /**
     * Returns an empty bar with neither image view attached.
     */
    public static ViewActionbarCustomSC createWithoutLogos(final UIController uiController) {
        final ViewActionbarCustomSC ret = new ViewActionbarCustomSC(uiController.getContext(), false, false);
        return ret;
    }
}
