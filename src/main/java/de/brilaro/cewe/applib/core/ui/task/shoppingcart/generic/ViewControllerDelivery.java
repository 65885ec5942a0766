/*
 * Shows a centred list of radio buttons, one per delivery type and one per known shipment method,
 * each labelled with its shipping price, and reports the user's choice to a listener. The
 * constructor loads shipment methods from the XTCI ordering details on a background thread, then
 * builds the empty layout on the main thread. update then fills the buttons from the cart models
 * it is given, looks up prices and checks a default button. Each button's view id encodes what it
 * stands for (delivery id plus 10000, or shipment method id plus 20000), and the check handler
 * decodes it back. update needs the layout to have been built and the listener to be set, since a
 * pre-checked button notifies the listener at once.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart.generic;

import android.content.Context;
import android.content.res.Configuration;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import de.brilaro.android.core.api.API;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelCart;
import de.brilaro.cewe.applib.core.ui.views.RadioButtonWithTitle;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.ShipmentMethod;
import de.brilaro.cewe.xtci.model.ShipmentMethods;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.i18n.Money;
import de.brilaro.shoppingcart.CostType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Layout for selecting a delivery type. It creates a radiobutton for every delivery type and for every
 * shipment method.
 * <p/>
 * It contains price of every delivery.
 */
public class ViewControllerDelivery extends RelativeLayout {
    private final ServicePermissions<? extends AbsActivityCewe> mPermissions;

    private Context mContext;

    /**
     * Contains radiobuttons for select option
     */
    private RadioGroup mRadioGroup;

    /**
     * Contains RadioGroup and other radio buttons
     */
    private LinearLayout mLlRadioGroup;

    private LinearLayout mTopLayout;

    // Data
    private Map<DeliveryType, ModelCart> mAllAvailableModels;

    /**
     * all shipment methods from the ordering details that have a known id
     */
    private List<ShipmentMethod> mAllShipmentMethods;

    /**
     * shipping methods allowed by the available cart models
     */
    private List<ShipmentMethod> mAvailableShipmentMethods;

    /**
     * Set in the constructor to the number of orders in the cart; only used to pick the plural
     * form of the "not available" text.
     */
    private int nrOfArticlesInCart = 1;

    private UIController mController;

    private CWResources resources;

    /**
     * Next id for the generated views
     */
    private int mNid = 3333;

    /**
     * Receives onChangeDelivery whenever a button becomes checked; it is called without a null
     * check.
     */
    private IViewControllerDelivery mListener;

    /**
     * Create a view to this class.
     */
    public ViewControllerDelivery(final UIController controller, ServicePermissions<? extends AbsActivityCewe> permissions) {
        super(controller.getContext());

        this.mPermissions = permissions;

        mContext = controller.getContext();
        mController = controller;
        resources = mController.getCEWE().getModule(CWMResources.class).getFactory();
        nrOfArticlesInCart = mController.getCEWE().getModule(CWMCart.class).getCartmanager().getCart().getOrders().size();

        // The XTCI lookup runs off the main thread, and the views are built only after it has
        // finished.
        Forked.fork(new Runnable() {

            @Override
            public void run() {
                mAllShipmentMethods = new ArrayList<>();
                try {
                    final ShipmentMethods xtcShipmentMethods = controller.getCEWE().getModule(CWMXTCIService.class).getXTCI
                            ().getOrderingDetails().getContent().getShipmentMethods();
                    mAllShipmentMethods = new ArrayList<>();
                    if (xtcShipmentMethods != null) {
                        for (de.brilaro.cewe.xtci.model.ShipmentMethod method : xtcShipmentMethods.getMethods()) {
                            // Keeps only methods whose id parses to a known shipment method enum
                            // constant.
                            if (de.brilaro.cewe.xtci.enums.ShipmentMethod.fromId(Integer.valueOf(method.getId())) != null) {
                                mAllShipmentMethods.add(method);
                            }
                        }
                    }
                } catch (XTCIException e) {
                    e.printStackTrace();
                } catch (XTCIServiceException e) {
                    e.printStackTrace();
                }
                // initUI creates and attaches views, so it is posted to the main thread.
                runInControllerThread();

            }

            private void runInControllerThread() {
                main.run(new Runnable() {

                    @Override
                    public void run() {
                        initUI();
                    }
                });

            }
        });

    }

    /**
     * Count up mNid. Used for creating Layouts. Nid's will be unique.
     *
     * @return the next id
     */
    private int nid() {
        // Post-increment: the first call returns 3333, then 3334, then 3335, all below the 10000
        // and 20000 ranges used for option buttons.
        return mNid++;
    }

    /**
     * Initialize the ui.
     */
    private void initUI() {
        // Nests the radio group in a padded LinearLayout, which in turn sits in mTopLayout,
        // centred in this RelativeLayout.
        int padding = UIProperties.GetPadding();

        mRadioGroup = new RadioGroup(mContext);
        mRadioGroup.setId(nid());
        mRadioGroup.setOrientation(LinearLayout.VERTICAL);

        mLlRadioGroup = new LinearLayout(mContext);
        mLlRadioGroup.setId(nid());
        mLlRadioGroup.setPadding(padding, padding, padding, padding);
        mLlRadioGroup.addView(mRadioGroup, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTopLayout = new LinearLayout(mContext);
        mTopLayout.setId(nid());

        LayoutParams radio = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        radio.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(mTopLayout, radio);
        mTopLayout.addView(mLlRadioGroup, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Checks the button for the stored shipment method if one is stored, otherwise the button for
     * the stored delivery type. For example, a stored method with id 3 matches view id 20003. If
     * no delivery type is stored, the first enabled button is checked. If the stored choice has no
     * matching button, nothing is checked.
     */
    private void checkDefaultRadioButton() {
        DeliveryType selectedDeliveryType = mController.getCEWE().getModule(CWMCart.class).getProperties().getDeliveryType();
        de.brilaro.cewe.xtci.enums.ShipmentMethod selectedShipmentMethod = mController.getCEWE().getModule(CWMCart.class)
                .getProperties().getShipmentMethod();

        // First, search for RadioButton that match to the selected ShipmentMethod or DeliveryType
        if (mRadioGroup.getChildCount() == 0) return;

        if (selectedDeliveryType != null) {
            for (int i = 0; i < mRadioGroup.getChildCount(); i++) {

                if (selectedShipmentMethod != null) {
                    if (mRadioGroup.getChildAt(i).getId() == shipmentMethodIdToViewId(selectedShipmentMethod.getId())
                            ) {
                        ((RadioButtonWithTitle) mRadioGroup.getChildAt(i)).setChecked(true);
                    }
                } else {
                    if (mRadioGroup.getChildAt(i).getId() == deliveryIdToViewId(selectedDeliveryType.getId())
                            ) {
                        ((RadioButtonWithTitle) mRadioGroup.getChildAt(i)).setChecked(true);
                    }
                }
            }
        } else {
            // otherwise search for first check button that is enabled and select it
            for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                final View child = mRadioGroup.getChildAt(i);
                if (child instanceof RadioButtonWithTitle) {
                    RadioButtonWithTitle button = (RadioButtonWithTitle) child;
                    if (button.isEnabled()) {
                        button.setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-adds the group with WRAP_CONTENT width instead of the MATCH_PARENT width used in
        // initUI; mTopLayout must already exist.
        mTopLayout.removeAllViews();
        mTopLayout.addView(mLlRadioGroup, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }

    /**
     * Rebuilds every button from mAllAvailableModels. A delivery type button is enabled only if a
     * model exists for that type. A shipment method button is enabled only if some model allows
     * that method.
     */
    private void createRadioOptions() {
        DeliveryType selectedDeliveryType = mController.getCEWE().getModule(CWMCart.class).getProperties().getDeliveryType();

        mRadioGroup.removeAllViews();
        List<DeliveryType> allDeliveryTypes = new ArrayList<>();
        try {
            allDeliveryTypes = mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider()
                    .getDeliveryTypes();
        } catch (EntityNotFoundException e) {
            // If no delivery types are found, only the shipment method buttons are created.
            e.printStackTrace();
        }

        mAvailableShipmentMethods = new ArrayList<>();
        for (DeliveryType deliveryType : allDeliveryTypes) {
            if (deliveryType == DeliveryType.ON_SITE) {
                continue; // disable on site deliverytype
            }

            // Collects the union of allowed shipping methods over all models, de-duplicated by
            // equals. The shipment loop below depends on this list being complete.
            if (mAllAvailableModels.get(deliveryType) != null) {
                for (ShipmentMethod method : mAllAvailableModels.get(deliveryType).getAllowedShippingMethods()) {
                    // is this allowed shipping method already in the list?
                    if (!mAvailableShipmentMethods.contains(method)) {
                        mAvailableShipmentMethods.add(method);
                    }
                }
            }
            // The price lookup here passes a null method, so it does not depend on the partly
            // built mAvailableShipmentMethods.
            createRadioButton("", getTitleFromDelivery(deliveryType.getId()), deliveryIdToViewId(deliveryType.getId()), mAllAvailableModels
                    .containsKey(deliveryType), selectedDeliveryType == deliveryType);

        }

        for (de.brilaro.cewe.xtci.model.ShipmentMethod methodFromAll : mAllShipmentMethods) {
            // The method with id "0" never gets a button. Availability is matched by id string,
            // not by object equality.
            if (!methodFromAll.getId().equals("0")) {
                // methodFromAll is only enabled if one of the available models allows it
                boolean enabled = false;
                for (de.brilaro.cewe.xtci.model.ShipmentMethod methodFromWhitelist : mAvailableShipmentMethods) {
                    if (methodFromWhitelist.getId().equals(methodFromAll.getId())) {
                        enabled = true;
                    }
                }
                createRadioButton("", getTitleFromShipmentMethod(methodFromAll),
                        shipmentMethodIdToViewId(Integer.valueOf(methodFromAll.getId())), enabled, false);

            }
        }

    }

    /**
     * The listener is attached before setChecked(check), so a button created already checked
     * immediately calls mListener.onChangeDelivery.
     */
    private void createRadioButton(String description, String text, int id, boolean enabled, boolean check) {
        final RadioButtonWithTitle radio = new RadioButtonWithTitle(mContext);

        radio.setText(description);
        radio.setTitle(text);
        radio.setId(id);
        radio.setMovementMethod(LinkMovementMethod.getInstance());
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    // Uncheck all Radiobuttons exept of clicked one.
                    uncheckAllRadioButtonsExceptId(radio);

                    // Decodes the view id. An id of 20000 or more is a shipment method and is
                    // always reported with MAIL_ORDER; otherwise 10000 is subtracted to get the
                    // delivery type, with a null shipment method.
                    if (!viewHasShipmentMethodId(radio.getId())) {
                        DeliveryType type = DeliveryType.fromId(viewIdToDeliveryId(radio.getId()));
                        mListener.onChangeDelivery(type, null);
                    } else {
                        de.brilaro.cewe.xtci.enums.ShipmentMethod shipmentMethod = de.brilaro.cewe.xtci.enums.ShipmentMethod
                                .fromId(viewIdToShipmentMethodId(radio.getId()));
                        mListener.onChangeDelivery(DeliveryType.MAIL_ORDER, shipmentMethod);
                    }
                }
            }

        });

        radio.setEnabled(enabled);

        radio.setSingleLine(false);
        radio.setChecked(check);

        int padding = UIProperties.GetPadding();
        // On SDK 16 and lower the left padding is 30dp instead of the standard padding.
        if (API.getSdkVersion() <= 16) {
            radio.setPadding(UIProperties.dipToPix(30.0F), padding, padding, padding);
        } else {
            radio.setPadding(padding, padding, padding, padding);
        }

        mRadioGroup.addView(radio, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Uncheck all Radiobuttons exept of clicked one.
     *
     * @param btn invert set all Radiobuttons to false, exept this one
     */
    private void uncheckAllRadioButtonsExceptId(RadioButtonWithTitle btn) {
        // Unchecking the other buttons fires their listeners with isChecked false, which do
        // nothing, so only the clicked button reports a change.
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            final View child = mRadioGroup.getChildAt(i);
            if (child instanceof RadioButtonWithTitle) {

                if (child != btn) {
                    ((RadioButtonWithTitle) child).setChecked(false);
                }
            }
        }
    }

    /**
     * Any failure while building or checking buttons, including an unknown delivery type in
     * getTitleFromDelivery, is rethrown as a RuntimeException.
     */
    public void update(Map<DeliveryType, ModelCart> allAvailableModels) {
        try {

            mAllAvailableModels = allAvailableModels;

            createRadioOptions();
            checkDefaultRadioButton();
        } catch (Exception e) {
            throw new RuntimeException("Failed to get allowed deliverytypes", e);
        }

    }

    /**
     * Only MAIL_ORDER and POINT_OF_SALES get a formatted label with a price. ON_SITE is skipped by
     * createRadioOptions and so never reaches this method from there. Any other id throws.
     */
    private String getTitleFromDelivery(int idDelivery) {
        String somestring = "";

        if (idDelivery == DeliveryType.MAIL_ORDER.getId()) {
            somestring = getResources().getString(R.string.c_delivery_post,
                    getStringPrice(DeliveryType.fromId(idDelivery), null));

        } else if (idDelivery == DeliveryType.POINT_OF_SALES.getId()) {
            somestring = getResources().getString(R.string.c_delivery_take_store,
                    getStringPrice(DeliveryType.fromId(idDelivery), null));

        } else if (idDelivery == DeliveryType.ON_SITE.getId()) {
            // TODO: Fill information direct selling.
            somestring = "TODO: Verkauf im Laden";

        } else {
            throw new RuntimeException("No string delivery found");
        }

        return somestring;
    }

    private String getTitleFromShipmentMethod(ShipmentMethod method) {

        // Produces the formatted method name followed by its price in parentheses, or by the "not
        // available" text.
        return Formatter.formatShipmentMethod(getContext(), resources,
                de.brilaro.cewe.xtci.enums.ShipmentMethod.fromId(Integer.valueOf(method.getId())))
                + " (" + getStringPrice(DeliveryType.MAIL_ORDER, method) + ")";
    }

    /**
     * Get additional shipping costs for the delivery type
     *
     * @param delivery
     * @return additional cost or NULL (if the article fees should be used)
     */
    private Money getAdditionalDefaultDeliveryFees(DeliveryType delivery) {
        // Fee keyed by delivery type and the article provider's input source id; null when no fee
        // is defined or when the lookup throws a NullPointerException.
        Money addFees = null;
        try {
            addFees = resources.getArticleProvider().getShipmentFees(delivery, resources.getArticleProvider().getInputSource().getId());
        } catch (EntityNotFoundException | NullPointerException e) {
            // no fee defined for that article and/or shipping method. keep this is null, it then uses the article fees
            e.printStackTrace();
        }

        return addFees;
    }

    /**
     * Get additional shipping costs for the shipment method and delivery type
     *
     * @param delivery
     * @param method
     * @return additional cost or NULL (if the article fees should be used)
     */
    private Money getAdditionalShipmentMethodFees(DeliveryType delivery, ShipmentMethod method) {
        // Delivery type buttons pass a null method, so method.getId() throws a
        // NullPointerException that is caught here. This returns null and makes getStringPrice
        // fall back to the default delivery fee.
        Money addFees = null;
        try {
            addFees = resources.getArticleProvider().getShipmentFees(de.brilaro.cewe.xtci.enums.ShipmentMethod.fromId(Integer.valueOf
                            (method.getId())), delivery,
                    resources.getArticleProvider().getInputSource().getId());
        } catch (EntityNotFoundException | NullPointerException e) {
            // no fee defined for that article and/or shipping method. keep this is null, it then uses the article fees
            e.printStackTrace();
        }

        return addFees;
    }


    /**
     * Shows a price only if a model exists for the delivery type and the method is either null or
     * among the allowed methods. Otherwise it shows the plural "not available" text.
     */
    private String getStringPrice(DeliveryType delivery, ShipmentMethod method) {
        ModelCart modelCart = mAllAvailableModels.get(delivery);
        if (modelCart != null && (method == null || mAvailableShipmentMethods.contains(method))) {
            Money shippingcosts = modelCart.getCalculatedCart().getCost(CostType.SHIPPING).getGross();
            Money additionalFees = getAdditionalShipmentMethodFees(delivery, method);
            if (additionalFees == null)
                additionalFees = getAdditionalDefaultDeliveryFees(delivery);

            if (additionalFees != null) {
                // The extra fee is charged once per shipping group. For example, shipping of 4.99
                // plus a 1.00 fee over 2 groups gives 6.99.
                shippingcosts = shippingcosts.add(additionalFees.mul(modelCart.getNumberOfShippingGroups()));
            }
            return Formatter.formatMoney(mContext, shippingcosts);
        } else {
            return getContext().getResources().getQuantityString(R.plurals.cart_delivery_notavailable_because_of_articles, nrOfArticlesInCart);
        }
    }

    public void setListener(IViewControllerDelivery listener) {
        this.mListener = listener;
    }

    /**
     * The shipment method is null when a delivery type button is chosen, and set (with MAIL_ORDER)
     * when a shipment method button is chosen.
     */
    public interface IViewControllerDelivery {
        /**
         * Informed, if delivery type will changed.
         *
         * @param deliveryType
         */
        public void onChangeDelivery(DeliveryType deliveryType, de.brilaro.cewe.xtci.enums.ShipmentMethod shipmentMethod);
    }

    /**
     * Delivery ids are offset by 10000 and shipment method ids by 20000, so the two kinds of
     * button cannot share an id while delivery ids stay below 10000.
     */
    private int deliveryIdToViewId(int deliveryid) {
        return deliveryid + 10000;
    }

    private int shipmentMethodIdToViewId(int shipmentMethodId) {
        return shipmentMethodId + 20000;
    }

    private boolean viewHasShipmentMethodId(int viewId) {
        // Any id of 20000 or more counts as a shipment method button; this assumes delivery ids
        // stay below 10000.
        return viewId >= 20000;
    }

    private int viewIdToDeliveryId(int viewId) {
        return viewId - 10000;
    }

    private int viewIdToShipmentMethodId(int viewId) {
        // Reverses shipmentMethodIdToViewId. For example, view id 20005 gives shipment method id
        // 5.
        return viewId - 20000;
    }
}
