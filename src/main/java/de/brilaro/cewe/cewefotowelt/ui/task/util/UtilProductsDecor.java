/*
 * Builds a logo decor view for the start screen's choice page. getDecorLogo looks up the service
 * provider's menubar logo, measures it, scales it to the list header height and renders it as a
 * Bitmap. addDecorViewToPageLayout first checks two boolean resources, then obtains that bitmap,
 * inflates the decor layout and posts it to the main thread for insertion into the page layout.
 * Any failure while producing the logo makes it return false and add nothing.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewChoicePageLayout;
import de.brilaro.cewe.resources.ServiceProvider;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidGraphics;

import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

public class UtilProductsDecor {

    public static Bitmap getDecorLogo(ViewContext context) throws LogoEmptyException {
      Context androidContext = context.getContext();
        try {
            AbsApplicationCewe app = AbsApplicationCewe.getInstance(androidContext);
            Id logoId = context.getResources().getServiceProvider().getKeyaccountLogo(ServiceProvider.LogoType.Menubar);
            // Reads the logo's rotated size first, blocking on get() until it is known, so it can
            // be validated and scaled before any rendering.
            Dimension logoDim = UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), app.getVFSPool(), logoId, VFS.getCache(), false).get();

            // A logo measuring 0 x 40, for example, throws here; the catch below wraps this
            // exception as well.
            if (isLogoEmpty(logoDim.getWidth(), logoDim.getHeight()))
                throw new LogoEmptyException("Height or width of logo < 1!");

            // The target height is the header height resource in pixels, so the rendered logo fits
            // the list header.
            Dimension targetDimension = Scale.scaleToMatchHeight(androidContext.getResources().getDimensionPixelSize(R.dimen.startscreen_list_header_height))
                    .apply(logoDim);

            return AndroidGraphics.meetImageAndroid(app.getVFSPool(), logoId, targetDimension.getWidth(), targetDimension.getHeight());

        } catch (Throwable t) {
            Log.e(UtilProductsDecor.class, t);
            throw new LogoEmptyException(t);
        }
    }


    /**
     * Adds the decor view to pagelayout
     *
     * @param pageLayout            the layout receiving the decor view
     * @param onClickedCustomerCare unused
     * @return true if the decor view is added
     */

    public static boolean addDecorViewToPageLayout(ViewContext context, ViewChoicePageLayout pageLayout,
                                                   Runnable onClickedCustomerCare) {
        final Context androidContext = context.getContext();
        final Bitmap logo;

        /**
         * Check if this view should be enabled by config value
         */
        if (!androidContext.getResources().getBoolean(R.bool.startscreen_show_logo_on_teaser)
                || context.getContext().getResources().getBoolean(R.bool.startscreen_show_additional_cewe_branding))
            return false;

        // If no logo can be produced, the method returns false before anything is inflated.
        try {
            logo = UtilProductsDecor.getDecorLogo(context);
        } catch (LogoEmptyException e) {
            return false;
        }

        // The parent is passed only to resolve layout params; attachToRoot is false so the view
        // can be added later on the main thread.
        final View decorView = LayoutInflater.from(androidContext)
                .inflate(R.layout.startscreen_choice_products_decor,
                        pageLayout.getAroundTheScrollingContent(), false);

        final DecorViewBinding binding = new DecorViewBinding(decorView);
        // Runs later on the main thread, so true is returned before the view is attached.
        main.runLater(() -> {
            binding.image.setImageBitmap(logo);
            pageLayout.getAroundTheScrollingContent().addView(decorView, decorView.getLayoutParams());
        });

        return true;
    }

    /**
     * True when either side is below one pixel.
     */
    private static boolean isLogoEmpty(int width, int height) {
        return (width < 1) || (height < 1);
    }

    /**
     * Looks up the decor layout's child views once; only image is used in this class.
     */
    static class DecorViewBinding {
        TextView customer_care_headline;
        TextView customer_care_second_line;
        ImageView image;
        ViewGroup client_area;

        public DecorViewBinding(View rootView) {
            image = (ImageView) rootView.findViewById(R.id.image);
            customer_care_headline =
                    (TextView) rootView.findViewById(R.id.customer_care_first_line);
            customer_care_second_line =
                    (TextView) rootView.findViewById(R.id.customer_care_second_line);
            client_area = (ViewGroup) rootView.findViewById(R.id.client_area);
        }
    }

}
