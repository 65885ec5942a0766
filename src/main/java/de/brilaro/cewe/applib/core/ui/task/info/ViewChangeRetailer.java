/*
 * Builds the retailer info page: the current retailer's logo and name, a change-retailer button,
 * and tables of countries, shipment methods and payment methods. getUI returns the inflated layout
 * at once and fills it from a worker thread. Ordering details from the XTCI service are passed
 * through main.runLater to displayRetailerDetails, then the button and logo are set up from the
 * CEWE resources. Every view update made from a worker thread goes through main.runLater or
 * main.run, and the shipment table waits for delivery types that a second forked task loads.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.task.UtilCountrySelection;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.ServiceProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponseContent;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;

public class ViewChangeRetailer extends AbsInfoView {

    public ViewChangeRetailer(Context context) {
        super(context);

    }

    @Override
    public View createView() {
        return getUI();
    }

    @Override
    public View getUI() {
        final View ret = LayoutInflater.from(getContext()).inflate(R.layout.change_retailer, null);

        final ImageView changeRetailerLogo = (ImageView) ret.findViewById(R.id.logo);
        final TextView changeRetailer = (TextView) ret.findViewById(R.id.changeRetailerButton);
        final TextView productLink = (TextView) ret.findViewById(R.id.partnerName);

        // Runs in its own thread group named after this class; the layout returned below stays
        // empty until these steps post their results.
        Forked.forkInto(new ThreadGroup(Thread.currentThread().getThreadGroup(), getClass().getName()), new Runnable() {
            @Override
            public void run() {
                try {
                    final OrderingDetailsResponseContent content = AbsApplicationCewe.getXtciService(getContext()).getOrderingDetails().getContent();
                    main.runLater(new Runnable() {
                        @Override
                        public void run() {
                            displayRetailerDetails(ret, content);
                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupt ends the task before the button and logo are set up.
                    return;
                } catch (XTCIException | XTCIServiceException e1) {
                    // A failed ordering-details request leaves the tables empty but still lets the
                    // button and logo be filled.
                    Log.i(ViewChangeRetailer.class.getSimpleName(), "Getting Ordering Details to display Retailer information not possible");
                }

                try {
                    CWResourcesFactory cewe = AbsApplicationCewe.getCeweResources(getContext());
                    handleChangeRetailerButton(changeRetailer, cewe);
                    insertRetailerInfo(changeRetailerLogo, productLink, cewe);
                } catch (Exception e) {
                    // Any failure here, including an interrupt, is rethrown on the worker thread
                    // as a RuntimeException.
                    throw new RuntimeException("Failed to get the logo partner", e);
                }
            }
        });
        return ret;
    }

    private void insertRetailerInfo(final ImageView logoImg, final TextView productLink, CWResources resources) throws EntityNotFoundException, InterruptedException {
        // Decodes the square key-account logo scaled to a height of 200.
        final Result<IBitmap, DecErr> res = UtilBitmap.decodeBitmap(AndroidGraphics.getInstance(), resources.getResources(),
                resources.getServiceProvider().getKeyaccountLogo(ServiceProvider.LogoType.Square, true),
                Scale.scaleToMatchHeight(200));
        if (!res.isOk()) {
            LoggerFactory.getLogger(getClass()).warn("failed to load menubar bitmap");
            // On a decode failure the method stops here, so the retailer name is not set either.
            return;
        }

        final Bitmap bitmap = AndroidBitmap.createAndroidBitmap(res.get()).unwrap();

        // Only images larger than one pixel in each dimension are shown; a 1x1 bitmap leaves the
        // view unchanged.
        if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            main.runLater(new Runnable() {
                @Override
                public void run() {
                    logoImg.setImageBitmap(bitmap);
                }
            });
        }

        String retailerName = resources.getServiceProvider().getKeyaccountName();

        main.run(() -> {
            productLink.setText(retailerName);
        });

    }

    /**
     * Handles and sets up the change retailer button Depending of the Customization (country and partner) either hides or
     * enables it
     */
    private void handleChangeRetailerButton(final TextView changeRetailer, CWResources cewe) throws InterruptedException, EntityNotFoundException {
        final CWMCustomization customization = AbsApplicationCewe.getCWMCustomization(getContext());
        int countries = UtilCountrySelection.getActiveCountries(getContext()).size();
        boolean multiCustomer = UtilCountrySelection.isMulticustomer(cewe, customization);

        // Outcomes: a multi-customer setup keeps the layout's button text and gets the click
        // handler. A single-customer setup with one active country hides the button and gets no
        // handler. A single-customer setup with more countries relabels the button with the
        // country-selection title and gets the handler.
        boolean changeRetailerEnabled = false;

        if (!multiCustomer) {
            if (countries == 1) {

                // Remove the Change Retailer view for a single-country and non-partner installation
                main.runLater(new Runnable() {
                    @Override
                    public void run() {
                        changeRetailer.setVisibility(View.GONE);
                    }
                });
            } else {
                main.runLater(new Runnable() {
                    @Override
                    public void run() {
                        changeRetailer.setText(R.string.choose_country_title);
                    }
                });
                changeRetailerEnabled = true;
            }
        } else {
            changeRetailerEnabled = true;
        }

        if (changeRetailerEnabled) {
            main.runLater(new Runnable() {
                @Override
                public void run() {
                    changeRetailer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the partner dialog under a waiting dialog; a missing entity is
                            // rethrown as a RuntimeException.
                            WaitingDialog.forRunnable(getContext(), false, null, () -> {
                                try {
                                    UtilPartnerSelection.openChangePartnerDialog(getContext());
                                } catch (EntityNotFoundException e) {
                                    throw new RuntimeException("Cannot open dialog to change partner", e);
                                }
                            });
                        }
                    });

                }
            });
        }
    }

    /**
     * Set up the retailer detailed information in tables
     */
    private void displayRetailerDetails(View infoContainer, OrderingDetailsResponseContent ode) {

        // Runs the then-block through main.runLater once signal is called, so the shipment table
        // is filled after the delivery types are known.
        TriggerCondition tc = new TriggerCondition(main::runLater);
        List<DeliveryType> dts = new ArrayList<>();
        Forked.forkRunIgnoreInterrupt(() -> {

            ArticleProvider articleProvider = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();
            try {
                dts.addAll(articleProvider.getDeliveryTypes());
                tc.signal();
            } catch (EntityNotFoundException e) {
                e.printStackTrace();
                // Signals in both branches so the shipment table is always filled; after a lookup
                // failure dts stays empty and no point-of-sales row is added.
                tc.signal();
            }
        });

        final TextView payMethodsDisclaimerText = (TextView) infoContainer.findViewById(R.id.payMethodsInfoText);
        final TextView shipmentMethodsDisclaimerText = (TextView) infoContainer.findViewById(R.id.shipmentMethodsInfoText);
        final LinearLayout countriesTable = (LinearLayout) infoContainer.findViewById(R.id.countriesTable);
        final LinearLayout shipmentMethodsTable = (LinearLayout) infoContainer.findViewById(R.id.shipmentMethodsTable);
        final LinearLayout payMethodsTable = (LinearLayout) infoContainer.findViewById(R.id.payMethodsTable);

        final List<String> countries = Collections.map(ode.getCountries().getCountries(), c -> c.getName());
        // Missing shipment methods give an empty list, so that table shows only its closing line.
        final List<String> methods =
                ode.getShipmentMethods() != null ? Collections.map(ode.getShipmentMethods().getMethods(), m -> m.getName()) : new ArrayList<>();
        final List<String> payments = Collections.map(ode.getPayMethods().getPaymethods(), p -> p.getName());

        final TextView partnerCountryText = (TextView) infoContainer.findViewById(R.id.partnerCountry);

        tc.then(() -> {
            // Point-of-sales delivery, when offered, goes first in the shipment list.
            if (dts.contains(DeliveryType.POINT_OF_SALES))
                methods.add(0, getContext().getString(R.string.delivery_point_of_sales));
            fillTable(methods, shipmentMethodsTable);
            addDivider(methods, shipmentMethodsTable);
        });

        fillTable(countries, countriesTable);
        addDivider(countries, countriesTable);

        fillTable(payments, payMethodsTable);
        addDivider(payments, payMethodsTable);

        // Expects at least one country; the first one is shown in parentheses as the partner's
        // country.
        partnerCountryText.setText("(" + countries.get(0) + ")");
        payMethodsDisclaimerText.setText(R.string.paymethods_disclaimer);
        shipmentMethodsDisclaimerText.setText(R.string.delivery_types_disclaimer);
    }

    /**
     * Fills a tableview (with elements) Used for setting up Delivery methods, pay methods and country list
     */
    private void fillTable(List<String> elements, LinearLayout tableView) {
        // Appends one inflated simple_txt row per element, in list order.
        for (int i = 0; i < elements.size(); i++) {
            String currentMethod = elements.get(i);
            TextView infoText = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.simple_txt, null);
            infoText.setText(currentMethod);
            tableView.addView(infoText);
        }
    }

    /**
     * Make a line in the color of R.color.light_gray above each element of the list
     */
    private void addDivider(List<String> elements, LinearLayout tableView) {

        // Assumes the table holds only the n rows from fillTable. Each pass inserts a line before
        // one row, and the offset grows by 2 because the earlier line shifted the rows. With rows
        // a, b, c the result is line, a, line, b, line, c, and the closing line goes to index 2n =
        // 6, the end.
        int offset = 0;
        for (int i = 0; i < elements.size(); i++) {
            View vi = new View(getContext());

            // One dip in pixels, truncated: a density of 2.625 gives 2 pixels.
            int dpInPix = (int) (1.f * getResources().getDisplayMetrics().density);
            vi.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpInPix));
            vi.setBackgroundColor(getResources().getColor(R.color.light_gray));
            tableView.addView(vi, offset);

            offset += 2;
        }

        // Draw a solid line at the end
        View vi = new View(getContext());
        int dpInPix = (int) (1.f * getResources().getDisplayMetrics().density);
        vi.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpInPix));
        vi.setBackgroundColor(getResources().getColor(R.color.filepicker_source_offline));
        // Index n * 2 equals the child count after the loop, so this differently colored closing
        // line is appended last.
        tableView.addView(vi, elements.size() * 2);
    }

}
