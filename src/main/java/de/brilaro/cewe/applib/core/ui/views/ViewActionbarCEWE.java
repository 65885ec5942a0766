/*
 * Builds action-bar content with image views that can be pinned to the left and right edges. The
 * constructor attaches only the sides requested, and the static factories then choose the images.
 * Each of two customization flags selects a fixed drawable. Otherwise, if the finish module is
 * ready, a partner logo is fetched off the main thread and set back on the main thread. If neither
 * applies, that side stays attached but shows no image.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.widget.RelativeLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMFinish;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.wdg.android.AndroidBitmap;

public class ViewActionbarCEWE extends RelativeLayout {
    /**
     * Both image views are created for every instance, even when the constructor does not attach
     * them, so the factories can set bitmaps without null checks.
     */
    private ViewImage mLeft = new ViewImage(getContext());
    private ViewImage mRight = new ViewImage(getContext());

    public ViewActionbarCEWE(final Context context, boolean hasLeft, boolean hasRight) {
        super(context);
        if (hasLeft) {
            final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.setMargins(UIProperties.dipToPix(16f), 0, 0, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(mLeft, lp);
        }
        if (hasRight) {
            final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // These margins are raw pixels, unlike the dp margin on the left side. The negative
            // top value lifts the right image by 7 px.
            lp.setMargins(1, -7, 0, 0);
            addView(mRight, lp);

        }
    }

    public static ViewActionbarCEWE createDefault(final UIController uiController) {
        final ViewActionbarCEWE ret = new ViewActionbarCEWE(uiController.getContext(), true, true);
        final CWMCustomization mCustomization = uiController.getCEWE().getModule(CWMCustomization.class);
        // Only the right image depends on the customization here; the left image is always the
        // same drawable.
        ret.mLeft.setBitmap(R.drawable.start_logo_corporate_topbar);
        if (mCustomization.isCustPixum()) {
            ret.mRight.setBitmap(R.drawable.pixum_quality);
        } else if(mCustomization.isCustHartlauer()) {
            ret.mRight.setBitmap(R.drawable.cewe_logo_topbar_right);
        } else if (uiController.getCEWE().isModuleReady(CWMFinish.ID)) {
            // The logo is fetched in a background fork and posted with main.run, because views may
            // only be changed on the main thread. An interruption leaves the image empty.
            Forked.fork(() -> {
                try {
                    final AndroidBitmap bitmap = AndroidBitmap.wrap(uiController.getCEWE()
                            .getModule(CWMFinish.class).getMenubarPartnerLogo());
                    main.run(() -> ret.mRight.setBitmap(bitmap));
                } catch (InterruptedException e) {
                }
            });


        }
        return ret;
    }

    /**
     * Makes the same choice as createDefault, with no left view. The second customization flag
     * uses the corporate topbar drawable instead.
     */
    public static ViewActionbarCEWE createWithoutLeftLogo(final UIController uiController) {
        final ViewActionbarCEWE ret = new ViewActionbarCEWE(uiController.getContext(), false, true);
        final CWMCustomization mCustomization = uiController.getCEWE().getModule(CWMCustomization.class);
        if (mCustomization.isCustPixum()) {
            ret.mRight.setBitmap(R.drawable.pixum_quality);
        } else if(mCustomization.isCustHartlauer()) {
            ret.mRight.setBitmap(R.drawable.start_logo_corporate_topbar);
        } else if (uiController.getCEWE().isModuleReady(CWMFinish.ID)) {
            Forked.fork(() -> {
                try {
                    final AndroidBitmap bitmap = AndroidBitmap.wrap(uiController.getCEWE()
                            .getModule(CWMFinish.class).getMenubarPartnerLogo());
                    main.run(() -> ret.mRight.setBitmap(bitmap));
                } catch (InterruptedException e) {
                }
            });

        }
        return ret;
    }

    /**
     * Applies the same selection to the left view only. No right view is attached.
     */
    public static ViewActionbarCEWE createOnlyLeftLogo(final UIController uiController) {
        final ViewActionbarCEWE ret = new ViewActionbarCEWE(uiController.getContext(), true, false);
        final CWMCustomization mCustomization = uiController.getCEWE().getModule(CWMCustomization.class);
        if (mCustomization.isCustPixum()) {
            ret.mLeft.setBitmap(R.drawable.pixum_quality);
        } else if(mCustomization.isCustHartlauer()) {
            ret.mLeft.setBitmap(R.drawable.start_logo_corporate_topbar);
        } else if (uiController.getCEWE().isModuleReady(CWMFinish.ID)) {
            Forked.fork(() -> {
                try {
                    final AndroidBitmap bitmap = AndroidBitmap.wrap(uiController.getCEWE()
                            .getModule(CWMFinish.class).getMenubarPartnerLogo());
                    main.run(() -> ret.mLeft.setBitmap(bitmap));
                } catch (InterruptedException e) {
                }
            });

        }
        return ret;
    }

    public static ViewActionbarCEWE createWithoutLogos(final UIController uiController) {
        final ViewActionbarCEWE ret = new ViewActionbarCEWE(uiController.getContext(), false, false);

        return ret;
    }
}
