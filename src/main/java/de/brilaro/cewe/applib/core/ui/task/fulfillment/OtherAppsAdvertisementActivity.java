/*
 * Shows an advertisement for other apps after an order, with an app store link and a button back
 * to the start screen. init builds the advertisement view and adds it to an inflated layout, which
 * becomes the content. It then styles the toolbar and appends a bottom bar sized by orientation.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.ordersuccess.ViewOtherAppsAdvertisement;
import de.brilaro.cewe.applib.core.ui.views.ViewSingleBigButtonBottomBar;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.utils.Compat;

public class OtherAppsAdvertisementActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init()
    {
        ViewOtherAppsAdvertisement view = new ViewOtherAppsAdvertisement(this);
        // The string resource is formatted with an empty string as its argument.
        view.setLinkText(getResources().getString(R.string.pure_photoworld_advertisement_link_text, ""));
        view.setLinkClickListener(v -> {Compat.openAppStore(this);});
        view.setHeaderImageForeground(R.drawable.uis_other_apps_advertisement_header_foreground);
        // One eighth of the header height is used on all four sides, so a 400 px header gets 50 px
        // of padding.
        int headerImageForegroundPadding = view.getHeaderViewHeight() / 8;
        view.setHeaderViewImageForegroundPadding(headerImageForegroundPadding, headerImageForegroundPadding, headerImageForegroundPadding, headerImageForegroundPadding);

        LinearLayout layout = (LinearLayout) LinearLayout.inflate(this, R.layout.other_apps_advertisement_layout, null);
        layout.addView(view);
        layout.setBackgroundColor(getResources().getColor(R.color.light_background));

        setContentView(layout);

        // Found only after setContentView, because the toolbar comes from the inflated layout.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.pure_photoworld_advertisement_header));
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);

        ViewSingleBigButtonBottomBar bottomBar;
        boolean landscape = UtilOrientation.isDeviceInLandscapeMode(this);
        // Portrait uses the default bar. Landscape passes a quarter of the screen width, so 2400
        // px gives 600.
        if(!landscape) {
            bottomBar = new ViewSingleBigButtonBottomBar(this);
        }
        else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            bottomBar = new ViewSingleBigButtonBottomBar(this, metrics.widthPixels / 4);
        }
        bottomBar.setText(getResources().getString(R.string.pure_back_to_start));
        bottomBar.setBarBackgroundColor(Color.TRANSPARENT);
        bottomBar.setOnClickActionButton(v -> goToPhotoworldAgain());
        bottomBar.show();
        // Added after the advertisement view, so the bar comes last in the layout.
        layout.addView(bottomBar);
    }


    private void goToPhotoworldAgain()
    {
        // Unlike the success screen's forward routes, this calls no finish; ProjectSpecifics
        // handles the return to the start screen.
        ProjectSpecifics.backToStartAfterCheckout(this, AbsActivityCewe.TabStrategy.CLEAR);
    }

    public static void launch(Context c) {
        c.startActivity(getLaunchIntent(c));
    }

    public static Intent getLaunchIntent(Context c){
        return new Intent(c, OtherAppsAdvertisementActivity.class);
    }

}
