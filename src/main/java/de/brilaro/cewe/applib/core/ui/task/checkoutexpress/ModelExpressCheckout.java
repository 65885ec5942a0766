/*
 * Immutable bundle of the sub-models the express checkout screen shows: cart, login, billing and
 * shipping addresses, payment, store, pickup point, last-used data, loyalty program, customer
 * card, cart state and a binding flag. The constructor stores each argument exactly as given, and
 * each getter returns its field unchanged. Nothing is validated, so any reference is null if the
 * caller passed null. The screen receives an instance through onCheckoutChanged, hands it to the
 * view, and reads its cart and cart state to decide on tracking.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelAddress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelCustomerCard;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLastUsed;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLogin;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLoyaltyProgram;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelPayment;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelPickupPoint;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelStore;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelCart;

public class ModelExpressCheckout
{
    private final ModelCart mModelCart;
    private final ModelLogin mLogin;

    private final ModelAddress mAddressBilling;
    private final ModelPayment mPayment;
    private final ModelAddress mAddressShipping;
    /**
     * Although declared here, it is the first constructor argument (sendState); the screen reads
     * its recommendation types to decide whether cart confirmation is tracked.
     */
    private final CartState    mCartState;
    private final ModelStore mModelStore;

    private final ModelPickupPoint mModelPickupPoint;


    private final ModelLastUsed   mModelLastUsed;
    private final ModelLoyaltyProgram mModelLoyaltyProgram;
    private final ModelCustomerCard mModelCustomerCard;

    /**
     * Plain flag taken from the last constructor argument and exposed only through
     * isOrderAtHomeBinding.
     */
    private final boolean mOrderAtHomeIsBinding;

    /**
     * Billing and shipping are both ModelAddress, so swapping those two arguments still compiles
     * and silently exchanges the addresses; keep this argument order in step with every caller.
     */
    public ModelExpressCheckout(CartState sendState, ModelCart modelCart, ModelLogin loginModel, ModelAddress addressBillingModel, ModelPayment paymentModel, ModelAddress addressShippingModel, ModelStore storeModel, ModelPickupPoint pickupPointModel, ModelLastUsed lastUsedModel, ModelLoyaltyProgram loyaltyProgramModel, ModelCustomerCard customerCardModel, boolean orderAtHomeIsBindingModel)
    {
        mModelCart = modelCart;
        mCartState = sendState;
        mLogin = loginModel;
        mAddressBilling = addressBillingModel;
        mPayment = paymentModel;
        mAddressShipping = addressShippingModel;
        mModelStore = storeModel;
        mModelPickupPoint = pickupPointModel;
        mModelLastUsed = lastUsedModel;
        mModelLoyaltyProgram = loyaltyProgramModel;
        mModelCustomerCard = customerCardModel;
        mOrderAtHomeIsBinding = orderAtHomeIsBindingModel;
    }

    public ModelCart getModelCart()
    {
        return mModelCart;
    }

    public ModelLogin getLogin()
    {
        return mLogin;
    }

    public ModelAddress getAddressBilling()
    {
        return mAddressBilling;
    }

    public ModelPayment getPayment()
    {
        return mPayment;
    }

    public ModelAddress getAddressShipping()
    {
        return mAddressShipping;
    }

    public CartState getCartState()
    {
        return mCartState;
    }

    public ModelLastUsed getLastUsed()
    {
        return mModelLastUsed;
    }

    /**
     * Returns the store model passed as storeModel, under a getter name that differs from the
     * field.
     */
    public ModelStore getStoreLocation() { return mModelStore; }

    /**
     * The getter name keeps the field's m prefix, so callers must use getmModelPickupPoint exactly
     * as spelled.
     */
    public ModelPickupPoint getmModelPickupPoint()
    {
        return mModelPickupPoint;
    }

    public ModelLoyaltyProgram getModelLoyaltyProgram()
    {
        return mModelLoyaltyProgram;
    }

    public ModelCustomerCard getModelCustomerCard() { return mModelCustomerCard; }

    public boolean isOrderAtHomeBinding() { return mOrderAtHomeIsBinding; }
}
