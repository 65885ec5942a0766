/*
 * Hosts the price list screen: the layout's ViewPricelist receives its setup from a "settings"
 * bundle carried in the starting intent or in any later intent, and both the toolbar's navigation
 * icon and the back button go through the price list's own back handling before the activity may
 * close. The static launch method builds that bundle, so callers normally start the screen through
 * it.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.ui.views.sidemenu.StandardSideMenu;
import de.brilaro.cewe.applib.core.ui.views.sidemenu.UtilSideMenu;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.List;

public class PricelistActivity extends AppCompatActivity {

    ViewPricelist mPricelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pricelist_activity);

        mPricelist = findViewById(R.id.view_pricelist);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                backNavigation();
            }
        });

        // Settings are applied only on a fresh start; when the activity is recreated with saved
        // state, the intent's settings are not applied again.
        if (savedInstanceState == null) {
            applySettings(getIntent().getBundleExtra("settings"));
        }

        Tracking.logAction(new TrackingAction("on_pricelist", ActionType.LOG_ONLY));
        UtilSideMenu.addSideMeu(this, StandardSideMenu.getDefaultSideMenu(this));
    }

    /**
     * Passes finish as a callback, so the activity closes only when the price list invokes it; if
     * the view was not found, back presses do nothing.
     */
    private void backNavigation() {
        if (mPricelist != null) {
            mPricelist.dispatchBackButtonClick(this::finish);
        }
    }

    /**
     * The superclass is not called, so the default finish happens only through the callback in
     * backNavigation.
     */
    @Override
    public void onBackPressed() {
        // Let the price list handle the back navigation before the activity is finished
        backNavigation();
    }

    /**
     * Without a bundle every category is shown with no preselected article category; otherwise the
     * bundle alone drives the setup.
     */
    void applySettings(Bundle pSettings) {

        if (pSettings == null) {
            mPricelist.setup(PriceListCategories.allCategories(), null);
        } else {
            mPricelist.setup(pSettings);

        }
    }

    @Override
    protected void onNewIntent(final Intent pIntent) {
        super.onNewIntent(pIntent);
        // Each intent delivered to the running activity is applied to the existing view, with the
        // same fallback to all categories when it has no settings.
        applySettings(pIntent.getBundleExtra("settings"));
    }

    public static void launch(final Context pContext, List<PriceListCategories> pVisibleCategories, ArticleCategory articleCategory) {
        final Intent intent = new Intent(pContext, PricelistActivity.class);
        // Stores the visible categories and the article category under the "settings" key that
        // onCreate and onNewIntent read back; the first argument is passed as null.
        intent.putExtra("settings", AbsViewPriceList.bundleViewSettings(null, pVisibleCategories, articleCategory));
        pContext.startActivity(intent);
    }
}
