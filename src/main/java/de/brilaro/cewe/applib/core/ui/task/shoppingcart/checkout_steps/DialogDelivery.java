/*
 * Runs the delivery step of checkout. A fullscreen dialog lets the user pick a delivery type and
 * shipment method, and each choice is written into a shared CartChanges object. The outcome is
 * reported through ListenerDeliveryDialog. goToNextStep then reads that CartChanges and may show a
 * second dialog that collects and validates one extra field required by the chosen shipment
 * method. Finally it either opens a store or pickup-point finder or asks the caller to edit the
 * address. The dialogs turn auto-dismiss off and close themselves through a short delayed post on
 * the UIController.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps;

import android.content.Context;
import android.os.Bundle;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.dialog.DialogWebsite;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationFinder;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationFinderFactory;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationQuery;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.generic.ViewDelivery;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.math.Vec2i;

import java.util.Set;

import std.Optional;
import std.Procedure;

/**
 * Holds no state of its own; everything a step needs travels in the CartChanges instance passed
 * from call to call.
 */
public class DialogDelivery {

    /**
     * Shows the delivery picker and returns the shown dialog. changes is mutated in place by the
     * view listener, so the instance handed to onOk, onCancel and onError carries the user's
     * latest choice.
     */
    public static Dialog showDelivery(final UIController ctrl, final ServicePermissions servicePermissions, final CartChanges changes, final ListenerDeliveryDialog listenerDeliveryDialog) {

        ViewDelivery deliveryView = new ViewDelivery(ctrl, servicePermissions);
        final FullscreenDialogBuilder builder = UtilDialog.createOptionalFullscreenWrapped(ctrl.getContext(), deliveryView, ctrl.getResources().getString(R.string.shipping), 0.8f, new DialogDeliverySizeSpec());
        // With auto-dismiss off, the back and next handlers decide when the dialog closes, each
        // through postIn with a delay of 10 on the controller rather than a direct dismiss.
        builder.setAutoDismiss(false);
        // Back reports onCancel with the current changes first and only then schedules the
        // dismissal.
        builder.setBackButtonListener(dialog -> {
            listenerDeliveryDialog.onCancel(dialog, changes);
            ctrl.postIn(10, () -> dialog.dismiss());
        });
        builder.setNextButtonListener((dialog -> {
            ctrl.postIn(10, () -> dialog.dismiss());
            // Without a shipment method, the pickup-point id, user id and mobile phone are
            // cleared, since they only belong to a method. With a method set, the postal address
            // is cleared instead, so only one of the two groups reaches onOk.
            if (changes.getShipmentMethod() == null) {
                changes.setShipmentMethodPickupPointId(null);
                changes.setUserId(null);
                changes.setMobilePhone(null);
            } else {
                changes.setAddress(null);
            }

            listenerDeliveryDialog.onOk(dialog, changes);
        }));
        // Reports onCancel only for dismissals that the dialog flags as cancelled.
        builder.setOnDismissListener((dialog, cancelled) -> {
            if (cancelled) {
                listenerDeliveryDialog.onCancel(dialog, changes);
            }
        });

        // The view listener is attached after show() because onError must hand over the already
        // shown Dialog dlg.
        final Dialog dlg = builder.create().show();
        deliveryView.setListener(new ViewDelivery.IViewDelivery() {
            @Override
            public void onError() {
                listenerDeliveryDialog.onError(dlg, changes);
            }

            @Override
            public void onChangeDelivery(DeliveryType deliveryType, ShipmentMethod shipmentMethod) {
                if (changes != null) {
                    // A point-of-sale id only applies to POINT_OF_SALES delivery, so choosing any
                    // other type drops it. Switching back leaves posId null until a store is
                    // picked again.
                    if (deliveryType != DeliveryType.POINT_OF_SALES) {
                        changes.setPosId(null);
                    }
                    changes.setDeliveryType(deliveryType);
                    changes.setShipmentMethod(shipmentMethod);
                }
            }
        });

        return dlg;
    }

    /**
     * Shows a form for the single additional field a shipment method demands. It stores the
     * validated input in changes either as user id or as mobile phone. Invalid input keeps the
     * dialog open and marks the field.
     */
    public static Dialog showAdditionalShippingRequirements(final UIController ctrl, final de.brilaro.cewe.xtci.model.ShipmentMethod shipmentMethod, final CartChanges changes, Address usedAddress, final ListenerDeliveryDialog listenerDeliveryDialog) {
        final ViewAdditionalShippingRequirements view = new ViewAdditionalShippingRequirements(ctrl, shipmentMethod, changes, usedAddress,
                new ViewAdditionalShippingRequirements.ListenerShipmentRequirements() {
                    public void onClickRegister(String url) {
                        // Registration links from the form open in an in-app website dialog
                        // instead of leaving checkout.
                        onExternalAction(url, ctrl);
                    }
                });

        FullscreenDialogBuilder builder = UtilDialog.createOptionalFullscreenWrapped(ctrl.getContext(), view, ctrl.getResources().getString(R.string.shipping), 0.8f, new DialogDeliverySizeSpec());
        builder.setAutoDismiss(false);
        // Unlike showDelivery, back schedules the dismissal before reporting onCancel.
        builder.setBackButtonListener(dialog -> {
            ctrl.postIn(10, () -> dialog.dismiss());
            listenerDeliveryDialog.onCancel(dialog, changes);
        });
        builder.setOnDismissListener((dialog, cancelled) -> {
            if (cancelled) {
                listenerDeliveryDialog.onCancel(dialog, changes);
            }
        });

        // Created but not yet shown, so the next listener can capture this FullscreenDialog; it is
        // shown on return.
        final FullscreenDialog dialog = builder.create();
        view.setOnNextListener(v -> {
            // String.matches requires the trimmed input to match the whole pattern from the
            // shipment method. For example, pattern \d{4} accepts " 1234 " but rejects "12345".
            // The value stored below is getInput() without trimming.
            boolean fieldIsValid = view.getInput().trim().matches(shipmentMethod.getAdditionalFieldPattern());
            if (fieldIsValid) {
                ctrl.postIn(10, () -> dialog.dismiss());
                view.removeErrorMarks();
                // The key user_id routes the input to the user id and clears the phone. Any other
                // key stores it as mobile phone and clears the user id, so at most one of the two
                // is set.
                if (shipmentMethod.getAdditionalFieldKey().equals("user_id")) {
                    changes.setUserId(view.getInput());
                    changes.setMobilePhone(null);
                } else {
                    changes.setUserId(null);
                    changes.setMobilePhone(view.getInput());
                }

                listenerDeliveryDialog.onOk(dialog, changes);
            } else {
                view.markAsError();
            }
        });

        return dialog.show();
    }

    /**
     * Opens url in a DialogWebsite. Completion and cancel are ignored, and only errors are shown
     * to the user, through the shared error dialog with the internet error callback.
     */
    private static void onExternalAction(String url, UIController controller) {
        final DialogWebsite.DialogWebsiteListener listener = new DialogWebsite.DialogWebsiteListener() {

            @Override
            public void onComplete(Bundle values) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(DialogWebsite.DialogWebsiteError e) {
                Dlg.fixShowError(controller.getContext(), e, Optional.some(new DefaultSourceNameProvider()), Optional.some(new CWInternetErrorCallback()));
                e.printStackTrace();
            }
        };

        DialogWebsite d = new DialogWebsite(controller.getContext(), url, listener);
        d.show();
    }

    /**
     * Outcomes of goToNextStep: either address editing or a location picked in the finder.
     */
    public interface ListenerDeliveryNextStep {
        void onEditAdress();

        /**
         * posId is the location's numeric id, with posName null. When the location has no numeric
         * id, posId is -1 and posName holds the location's string id.
         */
        void onUpdateCheckout(long posId, String posName);
    }

    /**
     * Callbacks of the delivery dialogs, each given the dialog and the shared CartChanges.
     */
    public interface ListenerDeliveryDialog {

        void onOk(Dialog dlg, CartChanges changes);

        void onError(Dialog dlg, CartChanges changes);

        void onCancel(Dialog dlg, CartChanges changes);
    }

    /**
     * Continues checkout from the delivery choice stored in changes. The chosen enum shipment
     * method is resolved to its model among shipmentMethods, and that model tells whether an extra
     * field must be collected before the location or address step.
     */
    public static void goToNextStep(UIController controller, DialogDelivery.ListenerDeliveryNextStep listenerDeliveryNextStep, LocationFinderFactory.LocationDialogCallback listenerDeliveryPreviousStep, CartChanges changes, Set<de.brilaro.cewe.xtci.model.ShipmentMethod> shipmentMethods, Address usedAddress) {

        DeliveryType deliveryType = changes.getDeliveryType();
        ShipmentMethod shipmentMethod = changes.getShipmentMethod();
        de.brilaro.cewe.xtci.model.ShipmentMethod currentShipmentMethod = null;

        // Get the currently selected Shipment Method to get the additional field properties
        if (shipmentMethod != null && changes.getShipmentMethod() != ShipmentMethod.STANDARD_DELIVERY) {
            // Matches the model's string id against the enum id turned into a string; for example,
            // enum id 7 matches model id "7". If several match, the last one wins, and
            // STANDARD_DELIVERY never gets a model here.
            for (de.brilaro.cewe.xtci.model.ShipmentMethod s : shipmentMethods) {
                if (s.getId().equals("" + changes.getShipmentMethod().getId())) {
                    currentShipmentMethod = s;
                }
            }
        }

        // The field step runs only when additionalFieldRequired equals exactly 1. Null or any
        // other value goes straight on, and Integer.valueOf(1).equals copes with null.
        if (currentShipmentMethod != null && Integer.valueOf(1).equals(currentShipmentMethod.getAdditionalFieldRequired())) {

            // Both error and cancel close the field dialog and report back with no location and
            // cancelled true.
            showAdditionalShippingRequirements(controller, currentShipmentMethod, changes, usedAddress, new ListenerDeliveryDialog() {
                @Override
                public void onOk(Dialog dlg, CartChanges changes) {
                    dlg.dismiss();
                    // changes here is the listener argument, the same instance that was passed
                    // into showAdditionalShippingRequirements and filled there.
                    goToLocationOrAddressDialog(controller, listenerDeliveryNextStep, listenerDeliveryPreviousStep, changes, deliveryType);
                }

                @Override
                public void onError(Dialog dlg, CartChanges changes) {
                    dlg.dismiss();
                    listenerDeliveryPreviousStep.onClosed(Optional.none(), true);
                }

                @Override
                public void onCancel(Dialog dlg, CartChanges changes) {
                    dlg.dismiss();
                    listenerDeliveryPreviousStep.onClosed(Optional.none(), true);
                }
            });
        } else {
            goToLocationOrAddressDialog(controller, listenerDeliveryNextStep, listenerDeliveryPreviousStep, changes, deliveryType);
        }

    }

    private static void goToLocationOrAddressDialog(final UIController controller, final DialogDelivery.ListenerDeliveryNextStep listenerDeliveryNextStep, final LocationFinderFactory.LocationDialogCallback listenerDeliveryPreviousStep, final CartChanges changes, DeliveryType deliveryType) {
        // deliveryType is the value read when goToNextStep started, while the shipment method is
        // read again from changes.
        if ((deliveryType != null && deliveryType == DeliveryType.POINT_OF_SALES) || (changes.getShipmentMethod() != null && changes.getShipmentMethod().arePickupPointsAvailable())) {

            LocationFinderFactory.getInstance().showDialogSelectStore(controller.getContext(), true, new Procedure<LocationFinder>() {
                @Override
                public void apply(LocationFinder finder) {
                    // The configuration abstraction of the XTCI module feeds both kinds of
                    // location query.
                    CWCXTCIService cxtci = controller.getCEWE().getModule(CWMXTCIService.class).getConfigurationAbstraction();
                    // A non-standard shipment method searches its pickup points; standard delivery
                    // or no method searches stores.
                    if (changes.getShipmentMethod() != null && changes.getShipmentMethod() != ShipmentMethod.STANDARD_DELIVERY) {
                        finder.search(LocationQuery.queryPickupPoints(cxtci, changes.getShipmentMethod()));
                    } else {
                        finder.search(LocationQuery.queryStores(cxtci));
                    }
                }
            }, new LocationFinderFactory.LocationDialogCallback() {
                @Override
                public void onClosed(Optional<StoreLocation> result, boolean cancelled) {

                    // An empty result means the finder closed without a choice. It is reported
                    // back with cancelled false, unlike the field dialog's error and cancel paths.
                    if (result.isPresent()) {
                        if (result.get().getLocId() != null) {
                            listenerDeliveryNextStep.onUpdateCheckout(result.get().getLocId().getValue(), null);
                        } else {
                            listenerDeliveryNextStep.onUpdateCheckout(-1, result.get().getId().getValue());
                        }

                    } else {
                        listenerDeliveryPreviousStep.onClosed(Optional.none(), false);
                    }
                }
            });
        } else {
            listenerDeliveryNextStep.onEditAdress();
        }
    }

    /**
     * Sizes both delivery dialogs. The requested size is the full available area, and content
     * bounds are given in dip and converted to pixels: 250 to 350 wide and 100 to 700 high.
     */
    public static class DialogDeliverySizeSpec implements DialogBuilderContent.SizeSpec {
        @Override
        public Vec2i getSpec(Context context, int maxWidth, int maxHeight) {
            return new Vec2i(maxWidth, maxHeight);
        }

        @Override
        public Integer getContentMinWidth() {
            return UIProperties.dipToPix(250f);
        }

        @Override
        public Integer getContentMinHeight() {
            return UIProperties.dipToPix(100f);
        }

        public Integer getContentMaxWidth() {
            return UIProperties.dipToPix(350f);
        }

        public Integer getContentMaxHeight() {
            return UIProperties.dipToPix(700f);
        }
    }
}
