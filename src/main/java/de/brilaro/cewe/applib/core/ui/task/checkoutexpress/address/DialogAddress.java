/*
 * Builds the express-checkout address dialogs: a billing form, a shipping form with a choice
 * between the billing address and another address, and a confirmation message for an edited
 * address that needs cross-country registration. The billing and shipping dialogs wrap a
 * ViewAddress in a fullscreen dialog whose next button asks the view to save. The view later
 * reports the saved id through its listener, which dismisses the dialog after a delay and calls
 * ListenerAddress. Each form starts transparent and fades in once a background task has waited for
 * the view to finish loading. getFlatAddress renders an address as text off the main thread
 * through UtilAddress.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.util.Pair;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.android.core.ui.layouts.LayoutLinear;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.UtilCountrySelection;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps.DialogDelivery;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;

public class DialogAddress {
    /**
     * Delay handed to UIController.postIn between a successful save and dismissing the dialog;
     * both address dialogs use it.
     */
    static final int HIDE_DELAY_FRAMES = 90;

    /**
     * Runs on a background executor because building the text loads an address layout and may
     * block. Any exception, including the checked IOException and InterruptedException, becomes a
     * Failed AsyncErr inside the task instead of escaping it.
     */
    public static Task<String> getFlatAddress(final UIController ctrl, Address address, AddressType addressType) {
        return Task.create(Exec.inBackground(), () -> {
            // The same resource factory also supplies the key account id, which takes part in
            // choosing the layout.
            CWResources factory = ctrl.getCEWE().getModule(CWMResources.class).getFactory();

            try {
                return Result.ok(UtilAddress.makeFlatAddress(factory.getAddressLayoutProvider(), address, addressType,
                        factory.getServiceProvider().getKeyaccount()));
            } catch (Exception e) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
            }
        });
    }

    /**
     * Shows the billing form for addressToDisplay, or an empty form when it is null, and returns
     * the dialog already shown. Auto-dismiss is off, so the dialog stays open while a save runs
     * and after a save that yields null; it closes through back, cancel, or the view listener once
     * an id arrives.
     */
    public static Dialog showBilling(final Context ctx, Address addressToDisplay, final ListenerAddress listener) {
        final ViewAddress view = new ViewAddress(ctx, addressToDisplay, AddressType.BILLING_PRIVATE_MAIL);

        // Starts invisible; the fade task below raises the alpha once the form holds its data.
        view.setAlpha(0f);
        FullscreenDialogBuilder builder = UtilDialog.createFullscreenWrapped(ctx, view, ctx.getString(R.string.bill_adress), 0.8f);
        builder.setAutoDismiss(false);
        builder.setBackButtonListener(listener::onCancel);
        // Saving is asynchronous: the result arrives later through the view listener set below,
        // not here.
        builder.setNextButtonListener(dialog -> {
            view.onSaveAlterations(AddressEnums.Type.Billing);
        });

        // Only dismissals flagged as cancel reach onCancel.
        builder.setOnDismissListener((dialog, cancel) -> {
            if (cancel) {
                listener.onCancel(dialog);
            }
        });

        // fade the form in once it is fully loaded
        final Dialog dialog = builder.create().show();
        // isFullyLoaded blocks until the form is filled, so the wait runs in the background and
        // the animation is started back on the main thread.
        Task.create(Exec.inBackground(), () -> {
            view.isFullyLoaded();
            return Result.none();
        }).whenDone(Exec.inMain(), r -> {
            // Waits a further 300 / 2 = 150 in runDelayed's units, then fades alpha from 0 to 1
            // over the platform's short animation duration.
            main.runDelayed(300 / 2, () -> ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
                    .setDuration(ctx.getResources().getInteger(android.R.integer.config_shortAnimTime)).start());
            return Result.none();
        });

        // Records the id as the cart's billing address before the null check. A non-null id then
        // schedules dismissal after HIDE_DELAY_FRAMES and calls onAddressChanged with null rather
        // than the id.
        view.setListener(id -> {
            CEWECartProperties cartProperties = UIController.getInstance(ctx).getCEWE().getModule(CWMCart.class).getProperties();

            cartProperties.setBillingAddress(id);

            if (id == null) {
                return;
            }
            UIController.getInstance(ctx).postIn(HIDE_DELAY_FRAMES, () -> dialog.dismiss());
            listener.onAddressChanged(null);
        });

        return dialog;
    }

    /**
     * Shows the shipping form below two radio options, send to the billing address or to another
     * address. The billing option hides the form, and the next button then only closes the dialog
     * and reports null. The other option shows the form, and the next button saves it and reports
     * the saved id.
     */
    public static Dialog showShipping(final Context ctx, final Address addressToDisplay, final ListenerAddress listener) {
        LinearLayout mainLayout = new LinearLayout(ctx);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setAlpha(0f);

        final ViewAddress view = new ViewAddress(ctx, addressToDisplay, AddressType.SHIPPING_PRIVATE_MAIL);

        // Create RadioGroup for alternative
        final int padding = UIProperties.GetPadding();
        // The group gets twice the standard padding; each button gets the standard padding.
        int sidePadding = padding * 2;
        RadioGroup radioGroup = new RadioGroup(ctx);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        radioGroup.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);

        RadioButton sendToBilling = new AppCompatRadioButton(ctx);
        sendToBilling.setText(ctx.getString(R.string.checkout_send_to_billing_address));
        // Lets links inside the button text respond to taps.
        sendToBilling.setMovementMethod(LinkMovementMethod.getInstance());
        sendToBilling.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                view.setVisibility(View.GONE);
            }
        });
        // Stays disabled unless the background check below finds a usable billing address.
        sendToBilling.setEnabled(false);
        sendToBilling.setSingleLine(false);
        sendToBilling.setPadding(padding, padding, padding, padding);

        radioGroup.addView(sendToBilling, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        RadioButton sendToOther = new AppCompatRadioButton(ctx);
        sendToOther.setText(ctx.getString(R.string.checkout_send_to_other_address));
        sendToOther.setMovementMethod(LinkMovementMethod.getInstance());
        sendToOther.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                view.setVisibility(View.VISIBLE);
            }
        });
        sendToOther.setEnabled(true);
        sendToOther.setSingleLine(false);
        sendToOther.setPadding(padding, padding, padding, padding);

        radioGroup.addView(sendToOther, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        // "Other address" is the default, so the form starts out visible.
        sendToOther.setChecked(true);

        // Fetches the billing address off the main thread. If it is non-empty and either equals
        // the displayed address or has a country listed in the ordering details, the billing
        // option is enabled and checked on the main thread, which hides the form. A failure is
        // only logged, leaving "other address" selected.
        Forked.forkRunIgnoreInterrupt(() -> {
            try {
                XTCIService xtciService = AbsApplicationCewe.getXtciService(ctx);
                Address billingAddress = xtciService.getBillingAddressAsync().get();

                if (!billingAddress.isEmpty()) {
                    if (billingAddress.equals(addressToDisplay)) {
                        main.runNow(() -> {
                            sendToBilling.setEnabled(true);
                            sendToBilling.setChecked(true);
                        });
                        return;
                    }

                    List<Country> countries = xtciService.getOrderingDetails().getContent().getCountries().getCountries();
                    for (Country country : countries) {
                        // Matches the country id against the billing address's ISO country code;
                        // the first match is enough.
                        if (country.getId().equals(billingAddress.getIsoCountry())) {
                            main.runNow(() -> {
                                sendToBilling.setEnabled(true);
                                sendToBilling.setChecked(true);
                            });
                            break;
                        }
                    }
                }
            } catch (Exception err) {
                LoggerFactory.getLogger(DialogAddress.class).warn(err.getMessage());
            }
        });

        mainLayout.addView(radioGroup, new LayoutLinear.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(view);

        FullscreenDialogBuilder builder = UtilDialog.createOptionalFullscreenWrapped(ctx, mainLayout, ctx.getString(R.string.sc_title_shipping_address), 0.8f, new DialogDelivery.DialogDeliverySizeSpec());
        builder.setAutoDismiss(false);
        builder.setBackButtonListener(listener::onCancel);
        builder.setNextButtonListener(dialog -> {
            // The form's visibility records which radio option is checked.
            if (view.getVisibility() == View.VISIBLE) {
                view.onSaveAlterations(AddressEnums.Type.Shipping);
            } else {
                UIController.getInstance(ctx).postIn(HIDE_DELAY_FRAMES, () -> dialog.dismiss());
                listener.onAddressChanged(null);
            }
        });

        final Dialog dialog = builder.create().show();

        // Unlike the billing dialog, the saved shipping id is passed on to onAddressChanged and
        // nothing is written to the cart here.
        view.setListener(id -> {
            if (id == null) {
                return;
            }
            UIController.getInstance(ctx).postIn(HIDE_DELAY_FRAMES, () -> dialog.dismiss());
            listener.onAddressChanged(id);
        });

        // fade the layout in once the form is fully loaded
        Task.create(Exec.inBackground(), () -> {
            view.isFullyLoaded();
            return Result.none();
        }).whenDone(Exec.inMain(), r -> {
            main.runDelayed(300 / 2, () -> ObjectAnimator.ofFloat(mainLayout, View.ALPHA, 0f, 1f)
                    .setDuration(mainLayout.getResources().getInteger(android.R.integer.config_shortAnimTime)).start());
            return Result.none();
        });

        return dialog;
    }

    /**
     * Shows the EFTA cross-country registration dialog for an edited address.
     */
    public static void showEFTACrossCountryRegistrationDialog(final Context ctx, Runnable okAction, Runnable cancelAction) {
        // Gathers the cart, customization and resources inside a waiting dialog, then builds the
        // message on the main thread. When the partner lookup succeeds the text names them as
        // "name, country"; otherwise a generic text is shown.
        WaitingDialog.forRunnable(ctx, false, null, () -> {
            try {
                CWMCart cart = AbsApplicationCewe.getMCart(ctx);
                CWMCustomization cfg = AbsApplicationCewe.getCWMCustomization(ctx);
                CWResources res = AbsApplicationCewe.getCeweResources(ctx);
                main.runNow(() -> {
                    DialogBuilderMessage builder = Dlg.buildMessage(ctx);
                    Result<Pair<String, String>, Exception> partnerNameAndCountry = UtilPartnerSelection.getPartnerNameAndCountry(ctx);
                    String otherPartner = ctx.getString(R.string.other_unknown);
                    builder.setMessage(partnerNameAndCountry.isOk() ? ctx.getString(R.string.dialog_partner_shipping, partnerNameAndCountry.get().first + ", " + partnerNameAndCountry.get().second) : otherPartner);
                    // Dismisses the message and then runs okAction if one was given.
                    builder.addButton(R.string.button_okay, dlgHandler -> {
                        dlgHandler.dismiss();
                        CEWECartProperties cloneProperties = new CEWECartProperties(cart.getProperties().getProperties());
                        cloneProperties.setShippingAddress(null);
                        cloneProperties.setDeliveryType(null);
                        cart.commit();

                        if (okAction != null) {
                            okAction.run();
                        }
                    });

                    // The change-country button appears only for multi-customer setups and resets
                    // the partner selection.
                    if (UtilCountrySelection.isMulticustomer(res, cfg)) {
                        builder.addButton(R.string.dialog_partner_country_change, dialog -> {
                            dialog.dismiss();
                            UtilPartnerSelection.resetPartner(ctx);
                        });
                    }

                    Dialog dlg = builder.create();
                    // cancelAction runs from the dismiss listener without looking at the canceled
                    // flag.
                    if (cancelAction != null) {
                        dlg.setOnDismissListener((Dialog.ListenerOnDismiss<DialogMessage>) (dialog, canceled) -> {
                            cancelAction.run();
                        });
                    }
                    dlg.show();
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Callbacks from the address dialogs; neither dialog in this class calls onDelete.
     */
    public interface ListenerAddress {
        void onDelete(Address selectedId, Dialog dlg);

        void onAddressChanged(Long id);

        void onCancel(Dialog dialog);
    }

}
