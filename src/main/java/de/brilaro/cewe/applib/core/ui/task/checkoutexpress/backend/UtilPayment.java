/*
 * Builds the set of Payment choices offered at checkout from the service's ordering details.
 * getAllowedPayments reads the cart's input source, delivery type, addresses and shipment method,
 * and drops the pay methods these rule out or the order source does not permit. It then expands
 * each remaining method into one or more Payment values through createPaymentsForPaymethod, while
 * getAllPayments expands every method without those checks. Both end with filterPaymentsIfNeeded,
 * which removes blockable methods for risky or defaulting users, and a postcard order in the cart
 * adds an indicator to the caller's set as a side effect.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.model.CreditCard;
import de.brilaro.cewe.xtci.model.CreditCards;
import de.brilaro.cewe.xtci.model.OnlineTransferMethod;
import de.brilaro.cewe.xtci.model.OnlineTransferMethods;
import de.brilaro.cewe.xtci.model.OrderSource;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.PayMethod;
import de.brilaro.cewe.xtci.model.ShipmentMethodExcluded;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.cewe.xtci.model.UserResponseContent;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.collections.Collections;
import de.brilaro.projectmanager.meta.DTProjectType;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.Order;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.LoggerFactory;

/**
 * Holds no state: every method is static and works only on its arguments and the service
 * responses.
 */
public class UtilPayment {

    /**
     * Mutates the given set in place, so the caller's set reflects any removal.
     */
    public static void filterPaymentsIfNeeded(UserResponseContent userResponseContent, CartOrderpartsCalculations orderPartsCalculations, Set<Payment> payments, OrderingDetailsResponse orderingDetailsResponse) {

        // Because && binds tighter than ||, this reads as (risky cart and risky user) or a
        // defaulting flag set to true. A defaulting user therefore triggers filtering even with
        // null calculations. userResponseContent is dereferenced on every path and must not be
        // null.
        if ((orderPartsCalculations != null && (orderPartsCalculations.isRiskyCart())) &&
                userResponseContent.isRiskyUser() || (userResponseContent.getDefaultingUser() != null && userResponseContent.getDefaultingUser().isValue())) {
            filterBlockablePayments(payments, orderingDetailsResponse);
        }
    }

    /**
     * Removes every payment from the given set whose pay method is marked as blockable.
     */
    public static void filterBlockablePayments(Set<Payment> payments, OrderingDetailsResponse orderingDetailsResponse) {
        // filter payments which are not allowed
        Iterator<Payment> iter = payments.iterator();

        // Removing through the iterator keeps the traversal valid while the set shrinks.
        while (iter.hasNext()) {
            Payment pm = iter.next();
            // Matches by numeric id against the ordering details' pay method list, once per
            // payment. If the lookup gives null, the payment is kept.
            PayMethod info = Collections.first(orderingDetailsResponse.getContent().getPayMethods().getPaymethods(), p -> p.getId() == pm.getMethod().getId());
            if (info != null && info.isBlockable()) {
                iter.remove();
            }
        }
    }
    /**
     * Returns the payments allowed for the cart, considering delivery type, shipment method and the pay methods
     * permitted by the order source. Every possible payment is created for each method.
     */
    static Set<Payment> getAllowedPayments(XTCIService xtci, Cart cart, CWWorkspace cewe, Set<CartIndicator> indicators, boolean userLoggedIn, CartOrderpartsCalculations orderPartsCalculations) throws XTCIException, XTCIServiceException {
        // check orderingdetails
        final OrderingDetailsResponse orderingDetails = xtci.getOrderingDetails();

        CEWECartProperties props = new CEWECartProperties(cart.getProperties());
        // The user is fetched only when logged in. A null user means bill is offered without
        // checking the cart's orders, and the blockable filter is skipped.
        UserResponse user = userLoggedIn ? xtci.getUser() : null;

        final DeliveryType deliveryType = props.getDeliveryType();
        final List<PayMethod> paymethods = orderingDetails.getContent().getPayMethods().getPaymethods();
        if (props.getInputSource() == null) {
            throw new IllegalArgumentException("the cw cart property 'inputSource' must not be null");
        }
        if (props.getDeliveryType() == null) {
            throw new IllegalArgumentException("the cw cart property 'deliveryType' must not be null");
        }
        // The order source is keyed by input source id and delivery type id, and it supplies the
        // permitted pay method ids checked in the loop.
        final OrderSource orderSource = orderingDetails.getContent().getOrderSources().get(props.getInputSource().getId(), deliveryType.getId());
        if (orderSource == null) {
            LoggerFactory.getLogger(CEWECartManager.class).warn("no ordersource for {} " + " and {} for keyaccount {}. This means that the cart is not configured properly. Check your deliveryType.", props.getInputSource(), deliveryType, xtci.getClientData().getKeyaccountId());
            // An unconfigured combination yields an empty set rather than an exception, so the
            // caller simply sees no payment options.
            return new TreeSet<Payment>();
        }

        // Missing pay methods are fatal, unlike a missing order source, which only logs.
        if (paymethods == null) {
            throw new IllegalStateException("could not get paymethods from my orderingdetails, this is a fatal error");
        } else {
            paymethods.size();
        }

        final Set<Payment> payments = new HashSet<>();

        // Filter pay method 0 (`Barkasse`)
        final List<PayMethod> pm = deliveryType == DeliveryType.ON_SITE && props.getInputSource() == InputSource.KIOSK ? Collections.filter(paymethods, e -> e.getId() != 0) : paymethods;

        final int[] permittedPayMethods = orderSource.getPermittedPayMethodsAsArray();
        // A missing permitted list becomes an empty array, so every method fails the permission
        // check and the result is empty.
        final int[] permittedids = permittedPayMethods == null ? new int[0] : permittedPayMethods;
        for (final PayMethod p : pm) {

            // Checks run in order: delivery-type rules, then mapping and shipment exclusions, then
            // permission. A method must pass all three before it is expanded.
            switch (deliveryType) {
                case MAIL_ORDER:
                    // Filter `Barkasse`
                    if (p.getId() == 0) {
                        continue;
                    }
                    // Filter bill and cash on delivery if the shipping address differs from the billing address
                    if ((p.getId() == 3 || p.getId() == 8) && props.getShippingAddress() != null && props.getBillingAddress() != props.getShippingAddress()) {
                        continue;
                    }
                    break;
                default:
                    break;
            }

            // For every delivery type except POINT_OF_SALES, ids with no PaymentMethod constant
            // are skipped and the shipment method's exclusions apply. Point of sales relies on the
            // permission list alone.
            if (deliveryType != DeliveryType.POINT_OF_SALES) {
                if (PaymentMethod.fromId(p.getId()) == null || isPaymethodExcluded(props, orderingDetails, PaymentMethod.fromId(p.getId()))) {
                    continue;
                }
            }

            // For example, permitted ids {1, 14} with pay methods 1, 2 and 14 keep 1 and 14, and
            // method 1 then expands into one payment per listed credit card.
            if (!Arrays.contains(permittedids, p.getId())) {
                continue;
            }

            // Warnings are not ignored here, so bill and cash on delivery drop out when a
            // logged-in user's cart holds a postcard order, and an indicator is recorded.
            payments.addAll(createPaymentsForPaymethod(p, orderingDetails, user, cart, cewe, indicators));

        }

        // Filter payments if needed (blockable payments)
        if (user != null) {
            // Only a logged-in user's flags are checked, so anonymous carts keep blockable
            // methods.
            filterPaymentsIfNeeded(user.getContent(), orderPartsCalculations, payments, orderingDetails);
        }

        return payments;
    }

    /**
     * Returns true only when the cart's shipment method lists an exclusion named pay_method whose
     * value is the given method's id, and only while the cart properties already hold a payment
     * method.
     */
    private static boolean isPaymethodExcluded(CEWECartProperties props, OrderingDetailsResponse orderingDetails, PaymentMethod p) {

        final ShipmentMethod shipmentMethod = props.getShipmentMethod();

        if (shipmentMethod == null) {
            // Cannot check for exclusions without a shipment method
            return false;
        }

        for (final de.brilaro.cewe.xtci.model.ShipmentMethod method : orderingDetails.getContent().getShipmentMethods().getMethods()) {
            // Response ids are strings, so the enum's numeric id is turned into decimal text
            // before comparing; for example, shipment id 5 matches "5".
            if (method.getId().equals("" + shipmentMethod.getId())) {
                for (final ShipmentMethodExcluded excluded : method.getExcludeds()) {
                    if (props.getPaymentMethod() != null && excluded.getName().equals("pay_method") && excluded.getValue().equals("" + p.getId())) {
                        LoggerFactory.getLogger(CEWECartManager.class).warn("shipment-method {} not supported for payment-method {}", shipmentMethod.getId(), excluded.getValue());
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * This overload keeps the postcard warnings active by passing ignoreWarnings as false.
     */
    private static List<Payment> createPaymentsForPaymethod(PayMethod pm, OrderingDetailsResponse orderingDetailsResponse, UserResponse user, Cart cart,
                                                            CWWorkspace cewe, Set<CartIndicator> indicators) {
        return createPaymentsForPaymethod(pm, orderingDetailsResponse, user, cart, cewe, indicators, false);
    }

    /**
     * Creates the payments for a payment method, can be multiple for a method
     */
    static List<Payment> createPaymentsForPaymethod(PayMethod pm, OrderingDetailsResponse orderingDetailsResponse, UserResponse user, Cart cart,
                                                    CWWorkspace cewe, Set<CartIndicator> indicators, boolean ignoreWarnings) {
        // Ids not listed below fall through to the empty list at the end. Credit card and online
        // transfer also fall through when their detail lists are missing.
        switch (pm.getId()) {
            case 0:
                // Payment at store
                return Arrays.toList(new Payment(PaymentMethod.PAYMENT_AT_STORE, null, null));
            case 1:
                // Credit card
                final CreditCards creditCardResponse = orderingDetailsResponse.getContent().getCreditCards();
                if (creditCardResponse != null) {
                    final List<CreditCard> cards = creditCardResponse.getCreditCards();
                    if (cards != null) {
                        final List<Payment> result = new ArrayList<>();
                        // Adds one payment per card entry, each carrying the card type mapped from
                        // its id, so an empty card list yields an empty result.
                        for (int i1 = 0, cardsSize = cards.size(); i1 < cardsSize; i1++) {
                            final de.brilaro.cewe.xtci.enums.CreditCard c = createCreditCard(cards.get(i1));
                            result.add(new Payment(PaymentMethod.CREDIT_CARD, c, null));
                        }
                        return result;
                    }
                }
                break;
            case 2:
                // Debit note
                return Arrays.toList(new Payment(PaymentMethod.DEBIT_NOTE, null, null));
            case 3:
                // Bill
                if (user == null) {
                    return Arrays.toList(new Payment(PaymentMethod.BILL, null, null));
                } else {
                    boolean contains = cartContainsDirectArticle(cart, cewe);
                    if (contains) {
                        // The indicator is added even when ignoreWarnings lets bill through, so
                        // the caller learns of the restriction either way.
                        indicators.add(CartIndicator.PYMT_BILL_NA_DUE_TO_DIRECTARTICLE);
                    }
                    if (ignoreWarnings || !contains) {
                        return Arrays.toList(new Payment(PaymentMethod.BILL, null, null));
                    }
                }
                break;
            case 8:
                // Cash on delivery
                boolean contains = cartContainsDirectArticle(cart, cewe);
                if (contains) {
                    indicators.add(CartIndicator.PYMT_BILL_NA_DUE_TO_DIRECTARTICLE);
                }
                if (!contains) {
                    return Arrays.toList(new Payment(PaymentMethod.CASH_ON_DELIVERY, null, null));
                }
                break;
            case 9:
                // Online transfer
                final OnlineTransferMethods methods = orderingDetailsResponse.getContent().getOnlineTransferMethods();
                if (methods != null) {
                    final List<OnlineTransferMethod> onlineTransferMethods = methods.getOnlineTransferMethods();
                    if (onlineTransferMethods != null) {
                        final List<Payment> payments = new ArrayList<>();
                        // Adds one payment per listed online transfer method, with the transfer
                        // type in the third slot and no card.
                        for (int i1 = 0, cardsSize = onlineTransferMethods.size(); i1 < cardsSize; i1++) {
                            final de.brilaro.cewe.xtci.enums.OnlineTransferMethod c = createOnlineTransferMethod
                                    (onlineTransferMethods.get(i1));
                            payments.add(new Payment(PaymentMethod.ONLINE_TRANSFER, null, c));
                        }
                        return payments;
                    }
                }
                break;
            case 14:
                // PayPal
                return Arrays.toList(new Payment(PaymentMethod.PAYPAL, null, null));
            case 16:
                // PayU
                return Arrays.toList(new Payment(PaymentMethod.PAYU, null, null));
            case 17:
                // Trustly
                return Arrays.toList(new Payment(PaymentMethod.TRUSTLY, null, null));
            case 18:
                // Sofort
                return Arrays.toList(new Payment(PaymentMethod.SOFORTUEBERWEISUNG, null, null));
            case 21:
                // Payroll
                return Arrays.toList(new Payment(PaymentMethod.PAYROLL, null, null));
            case 19:
                // BrazilianCheckcard
                return Arrays.toList(new Payment(PaymentMethod.BRAZILIANCHECKCARD, null, null));
            case 24:
                // PayDirekt
                return Arrays.toList(new Payment(PaymentMethod.PAYDIREKT, null, null));
        }
        // Ids with no mapping, or with missing detail data, get a fresh empty list, which adds
        // nothing to the caller's set.
        return new ArrayList<>(0);
    }

    private static boolean cartContainsDirectArticle(Cart cart, CWWorkspace cewe) {
        // Looks up each order's project type by its content id in the workspace and returns at the
        // first one equal to the postcard type's id. An empty cart returns false.
        for (int i = 0; i < cart.getOrders().size(); i++) {
            final String type = CEWECartManager.get(cewe, cart.getOrders().get(i).getContentId(), DTProjectType.class);
            if (type != null && type.equals(ProjectType.POSTCARD.getId())) {
                return true;
            }
        }
        return false;
    }

    private static de.brilaro.cewe.xtci.enums.CreditCard createCreditCard(CreditCard creditCard) {
        // Converts the response's numeric id into the matching enum constant through fromId, as
        // createOnlineTransferMethod does for transfer methods.
        return de.brilaro.cewe.xtci.enums.CreditCard.fromId(creditCard.getId());
    }

    private static de.brilaro.cewe.xtci.enums.OnlineTransferMethod createOnlineTransferMethod(de.brilaro.cewe.xtci.model.OnlineTransferMethod creditCard) {
        return de.brilaro.cewe.xtci.enums.OnlineTransferMethod.fromId(creditCard.getId());
    }

    /**
     * Returns the payments for every pay method of the ordering details, ignoring warnings.
     * Multiple payments of the same method are possible.
     *
     * @param orderPartsCalculations Needed since it may filter payment methods if customer is risky or has defaulted before
     */
    public static Set<Payment> getAllPayments(XTCIService xtci, Cart cart, CWWorkspace cewe, Set<CartIndicator> indicators, CartOrderpartsCalculations orderPartsCalculations)
            throws XTCIException, XTCIServiceException {
        final OrderingDetailsResponse orderingDetails = xtci.getOrderingDetails();
        // The user is fetched unconditionally and its content is dereferenced below, so this path
        // expects a user response to be present.
        UserResponse ur = xtci.getUser();
        List<PayMethod> paymentMethods = orderingDetails.getContent().getPayMethods().getPaymethods();
        Set<Payment> paymentSet = new HashSet<>();
        // No delivery type, order source, exclusion or permission checks apply here. Every method
        // is expanded with ignoreWarnings true, so bill stays with a postcard order while its
        // indicator is still recorded, but cash on delivery still drops.
        for (PayMethod paymentMethod : paymentMethods) {
            paymentSet.addAll(createPaymentsForPaymethod(paymentMethod, orderingDetails, ur, cart, cewe, indicators, true));
        }

        // Filter payments if needed (blockable payments)
        filterPaymentsIfNeeded(ur.getContent(), orderPartsCalculations, paymentSet, orderingDetails);

        // The HashSet keeps a single entry for payments that Payment.equals treats as equal.
        return paymentSet;
    }



}
