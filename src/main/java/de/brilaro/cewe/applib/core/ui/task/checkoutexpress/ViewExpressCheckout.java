/*
 * Builds and drives the express checkout screen: setModel lays out an overview panel and a cart
 * panel, side by side or stacked, then reads the cart state's recommendation types and acts on the
 * first case that matches. A case is handled either by writing values into the cart module's
 * properties and calling update on the parent ExpressCheckout, or by opening a dialog (login,
 * billing or shipping address, delivery, payment, loyalty, customer card) whose callbacks end in
 * update or in switching back to the prior UI state. Only one recommendation is handled per call
 * to setModel. The fields mDialogDelivery and mDialogShipping act as guards so only one delivery
 * dialog and one address dialog can be open, and onPause clears them. Loading the shipping address
 * goes through a worker thread wrapped in doWithRetry, and the dialog it opens is shown through
 * main.run.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.util.Pair;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.OrderAction;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address.DialogAddress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CouponRecommendation;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.OrderCalculationRecommendation;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.OrderRecommendation;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Recommendation;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.RecommendationType;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.cart.ViewExpressCheckoutShoppingCart;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.cart.ViewTotalNTerms;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.customercard.DialogCustomerCard;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.LoginController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.loyalty.DialogLoyalty;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ViewExpressOverview;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment.DialogPayment;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps.CartChanges;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps.DialogDelivery;
import de.brilaro.cewe.applib.core.ui.views.ObservableScrollView;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.project.DTStoreLocation;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.enums.ShippingGroup;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.cewe.xtci.model.LoyaltyPartnerData;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.log.Log;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.CostType;
import de.brilaro.shoppingcart.Order;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Err;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

/**
 * Root view of the checkout screen; it implements the terms-and-buy callback so the cart's total
 * view can trigger onBuy.
 */
public class ViewExpressCheckout extends RelativeLayout implements ViewTotalNTerms.TermsAndBuyListener
{

	/**
	 * Width in pixels that setModel requires, together with landscape orientation, for the
	 * side-by-side layout: 1280x800 picks horizontal, 720x1280 picks vertical, and 780x500 stays
	 * vertical even though it is landscape.
	 */
	public static final int MIN_SCREEN_WIDTH_FOR_HORIZONTAL_LAYOUT = 800;
	/**
	 * True until setModel runs the branch that restores last-used payment and address values; the
	 * Dfm pay-at-store paths clear it first so that restore branch is skipped for them.
	 */
	private       boolean   mFirstStart                            = true;

	/**
	 * Set once a billing or shipping address dialog completes, or from the start when firstStart
	 * is false; while set, the unverified-and-untrusted address recommendations no longer reopen
	 * the dialog.
	 */
	private boolean mBillingAlreadyEditedPerSession  = false;
	private boolean mShippingAlreadyEditedPerSession = false;
	/**
	 * Computed in setModel for Dfm carts whose stored payment method is pay-at-store; while true,
	 * needsBillingAddress returns false and billing prompts are skipped.
	 */
	private boolean mIsDfmCartPayAtStore;

	private UIController                       mController;
	private ExpressCheckout                    mExpressCheckout;
	private ModelExpressCheckout               mModel;
	private ViewExpressOverview                mViewOverview;
	private ViewExpressCheckoutShoppingCart    mViewCheckoutCart;
	private LinearLayout                       mContentView;
	private ViewButtonNavigationBottomBar      mViewBottomActionBar;
	private ObservableScrollView               mCartScrollView;
	private BuyListener                        mBuyListener;
	private ViewExpressCheckoutListener        mListener;
	/**
	 * Non-null while a delivery dialog is showing; editDeliveryMethod and editPayment return early
	 * while it is set, and each delivery callback resets it before doing anything else.
	 */
	private Dialog                             mDialogDelivery;
	/**
	 * Holds whichever address dialog is open, billing or shipping, so only one of them can show;
	 * editPayment also refuses to open while it is set.
	 */
	private Dialog                             mDialogShipping;
	/**
	 * Last vertical scroll offset reported by the cart scroll view, compared with getMaxCartScroll
	 * to detect the bottom.
	 */
	private int                                scrollPositionY;
	/**
	 * True between scrollDown starting a full scroll and the scroll reaching the bottom or the
	 * user touching the view.
	 */
	private boolean                            isAutoScrolling;
	/**
	 * Set when a delivery step or shipping address change completes, so the next payment dialog
	 * opened from setModel gets goBackToLastDialog and its cancel returns to the delivery step;
	 * setModel resets it after use.
	 */
	private boolean								mDeliveryDialogStarted;
	private boolean                            mIsDfmCart;
	/**
	 * Worker thread that loads the shipping address; editShipping ignores new calls while it is
	 * alive.
	 */
	Thread                                     mEditShipping;

	/**
	 * A firstStart of false marks both addresses as already edited, so re-entering checkout does
	 * not prompt again for unverified addresses.
	 */
	public ViewExpressCheckout(UIController ctrl, ExpressCheckout expressCheckoutParent, boolean firstStart)
	{
		super(ctrl.getContext());
		setId(R.id.view_checkout_cart_confirmation);
		mController = ctrl;
		mExpressCheckout = expressCheckoutParent;
		mBillingAlreadyEditedPerSession = mShippingAlreadyEditedPerSession = !firstStart;
		mFirstStart = firstStart;
	}

	public void setModel(ModelExpressCheckout model)
	{
		mModel = model;
		if (mModel != null)
		{
			Logger logger = LoggerFactory.getLogger(ViewExpressCheckout.class);
			logger.debug("cartState is {}", mModel.getCartState());
		}
		// The screen is rebuilt from scratch; both layout methods get newInstance true so the
		// overview and cart views are recreated for the new model instead of reused.
		removeAllViews();
		// Example: 1920x1080 picks the horizontal layout, while 1080x1920 and 790x600 pick the
		// vertical one.
		if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels
				&& getResources().getDisplayMetrics().widthPixels >= MIN_SCREEN_WIDTH_FOR_HORIZONTAL_LAYOUT)
		{
			setLayoutHorizontal(model, true);
		}
		else
		{
			setLayoutVertical(model, true);
		}

		// The current cart settings are copied into CartChanges, which the delivery and shipping
		// dialogs edit and later commit with applyChanges.
		final CEWECartProperties prop = new CEWECartProperties(mController.getCEWE().getModule(CWMCart.class).getProperties().getProperties());
		final CartChanges changes = new CartChanges(
				mController,
				prop.getPaymentMethod(),
				prop.getCreditCardType(), prop.getOnlineTransferMethod(),
				prop.getShippingAddress(),
				prop.getDeliveryType(),
				prop.getPointOfSalesLocationId(),
				prop.getShipmentMethod(), prop.getShipmentMethodUserId(), prop.getShipmentMethodMobilePhone(), prop.getShipmentMethodPickupPointId());
		// For Dfm carts, a stored or last-used pay-at-store method clears mFirstStart so last-used
		// values are not restored over it.
		mIsDfmCart = UtilCheckout.isDfmCart(mModel.getCartState());
		if(mIsDfmCart)
		{
			PaymentMethod prevPaymentMethod = mController.getCEWE().getModule(CWMCart.class).getProperties().getPaymentMethod();
			if(prevPaymentMethod == PaymentMethod.PAYMENT_AT_STORE)
			{
				mIsDfmCartPayAtStore=true;
				mFirstStart = false;
			}
			else
			{
				mIsDfmCartPayAtStore = false;
				PaymentMethod method = model.getLastUsed().getPaymentMethod();
				if(method==PaymentMethod.PAYMENT_AT_STORE)
				{
					mFirstStart = false;
				}
			}
		}

		// The chain below handles one recommendation per call in priority order: restore last-used
		// values on the first start, then login, billing address, delivery, shipping method,
		// payment, removals, point of sale, and finally coupons, articles, transfer coupon,
		// customer card and crash cases.
		if(recommendations() > 0 && mFirstStart)
		{
			mFirstStart = false;

			// Payment method and card type are restored only if the cart still offers that method;
			// transfer method and shipping address are restored unconditionally, and the point of
			// sale only if none is set and delivery is not on-site.
			if (model.getLastUsed().getPaymentMethod() != null && mModel.getCartState().hasPaymentMethodAvailable(model.getLastUsed().getPaymentMethod()))
			{
				mController.getCEWE().getModule(CWMCart.class).getProperties().setPaymentMethod(model.getLastUsed().getPaymentMethod());
				mController.getCEWE().getModule(CWMCart.class).getProperties().setCreditCardType(model.getLastUsed().getCreditCard());
			}
			mController.getCEWE().getModule(CWMCart.class).getProperties().setOnlineTransferMethod(model.getLastUsed().getOnlineTransferMethod());
			mController.getCEWE().getModule(CWMCart.class).getProperties().setShippingAddress(model.getLastUsed().getShippingAddress());
			if (mModel.getCartState().getSettings().getPointOfSalesLocationId() == null && mModel.getCartState().getSettings().getDeliveryType() != DeliveryType.ON_SITE)
			{
				mController.getCEWE().getModule(CWMCart.class).getProperties().setPointOfSalesLocationId(model.getLastUsed().getPointOfSalesLocationId());
			}
			mExpressCheckout.update();
		}
		else if (recommends(RecommendationType.LOGIN_USER))
		{
			editLogin();
		}
		else if (recommends(RecommendationType.ADD_BILLING_ADDRESS) && needsBillingAddress())
		{
			editBillingAddress();
		}
		else if (recommends(RecommendationType.SET_BILLING_ADDRESS))
		{
			// The cart's available billing address is selected directly, without showing a dialog.
			mController.getCEWE().getModule(CWMCart.class).getProperties().setBillingAddress(model.getCartState().getAvailableBillingAddress().getId());
			mExpressCheckout.update();
		}
		else if (recommends(RecommendationType.EDIT_UNVERIFIED_AND_UNTRUSTED_BILLING_ADDRESS) && !mBillingAlreadyEditedPerSession && needsBillingAddress())
		{
			editBillingAddress();
		}
		else if (recommends(RecommendationType.SET_DELIVERY))
		{
			// When isCustCardiety is true, delivery is forced to mail order instead of asking the
			// user.
			if (mController.getCEWE().getModule(CWMCustomization.class).isCustCardiety())
			{
				mController.getCEWE().getModule(CWMCart.class).getProperties().setDeliveryType(DeliveryType.MAIL_ORDER);
				mExpressCheckout.update();
			}
			else
			{
				editDeliveryMethod(changes);
			}
		}
		else if (recommends(RecommendationType.SET_DELIVERY_TO_MAIL))
		{
			mController.getCEWE().getModule(CWMCart.class).getProperties().setDeliveryType(DeliveryType.MAIL_ORDER);
			mExpressCheckout.update();
		}
		else if (recommends(RecommendationType.SET_DELIVERY_TO_POS))
		{
			mController.getCEWE().getModule(CWMCart.class).getProperties().setDeliveryType(DeliveryType.POINT_OF_SALES);
			mExpressCheckout.update();
		}
		else if (recommends(RecommendationType.SET_SHIPPING_METHOD_TO_STANDARD_DELIVERY))
		{
			// Switching to standard delivery also clears the pickup point, mobile phone and user
			// id that only other shipment methods use.
			mController.getCEWE().getModule(CWMCart.class).getProperties().setShipmentMethod(ShipmentMethod.STANDARD_DELIVERY);
			mController.getCEWE().getModule(CWMCart.class).getProperties().setShipmentMethodPickupPointId(null);
			mController.getCEWE().getModule(CWMCart.class).getProperties().setShipmentMethodMobilePhone(null);
			mController.getCEWE().getModule(CWMCart.class).getProperties().setShipmentMethodUserId(null);
			mExpressCheckout.update();
		}
		else if (recommends(RecommendationType.REMOVE_SHIPPING_METHOD))
		{
			mController.getCEWE().getModule(CWMCart.class).getProperties().setShipmentMethod(null);
			mController.getCEWE().getModule(CWMCart.class).getProperties().setShipmentMethodPickupPointId(null);
			mController.getCEWE().getModule(CWMCart.class).getProperties().setShipmentMethodMobilePhone(null);
			mController.getCEWE().getModule(CWMCart.class).getProperties().setShipmentMethodUserId(null);
			mExpressCheckout.update();
		}
		else if (recommends(RecommendationType.SET_SHIPPING_METHOD))
		{
			editDeliveryMethod(changes);
		}
		else if (recommends(RecommendationType.SET_PAYMENT) || recommends(RecommendationType.SET_CREDIT_CARD) || recommends(RecommendationType.SET_ONLINE_TRANSFER_METHOD))
		{
			// Order of attempts: reuse the last credit card if both its method and card are still
			// offered, else reuse the last transfer method on the same terms, else apply a sole
			// available payment, else handle a zero total, else open the payment dialog.
			if (recommends(RecommendationType.SET_CREDIT_CARD)
					&& mModel.getLastUsed().getPaymentMethod() != null
					&& mModel.getCartState().hasPaymentMethodAvailable(mModel.getLastUsed().getPaymentMethod())
					&& mModel.getLastUsed().getCreditCard() != null
					&& mModel.getCartState().hasCreditCardAvailable(mModel.getLastUsed().getCreditCard()))
			{
				mController.getCEWE().getModule(CWMCart.class).getProperties().setPaymentMethod(mModel.getLastUsed().getPaymentMethod());
				mController.getCEWE().getModule(CWMCart.class).getProperties().setCreditCardType(mModel.getLastUsed().getCreditCard());
				mController.getCEWE().getModule(CWMCart.class).getProperties().setOnlineTransferMethod(null);
				mExpressCheckout.update();
			}
			else if (recommends(RecommendationType.SET_ONLINE_TRANSFER_METHOD)
					&& mModel.getLastUsed().getPaymentMethod() != null
					&& mModel.getCartState().hasPaymentMethodAvailable(mModel.getLastUsed().getPaymentMethod())
					&& mModel.getLastUsed().getOnlineTransferMethod() != null
					&& mModel.getCartState().hasOnlineTransferMethodAvailable(mModel.getLastUsed().getOnlineTransferMethod()))
			{
				mController.getCEWE().getModule(CWMCart.class).getProperties().setPaymentMethod(mModel.getLastUsed().getPaymentMethod());
				mController.getCEWE().getModule(CWMCart.class).getProperties().setCreditCardType(null);
				mController.getCEWE().getModule(CWMCart.class).getProperties().setOnlineTransferMethod(mModel.getLastUsed().getOnlineTransferMethod());
				mExpressCheckout.update();
			}
			else if (mModel.getCartState().getAvailablePayments().size() == 1)
			{
				try
				{
					if (mModel.getCartState().getAvailablePayments().iterator().next().getMethod() == PaymentMethod.BILL
							&& mController.getCEWE().getModule(CWMXTCIService.class).getXTCI().getUser().getContent().getDefaultingUser().isValue())
					{
						// Passing mDeliveryDialogStarted lets cancelling the payment dialog return
						// to the delivery step; the flag is consumed here.
						editPayment(false, mDeliveryDialogStarted, changes);
						mDeliveryDialogStarted = false;
						return;
					}
				}
				catch (final Exception e)
				{
					throw new RuntimeException(e);
				}

				mController.getCEWE().getModule(CWMCart.class).getProperties().setPaymentMethod(mModel.getCartState().getAvailablePayments().iterator().next().getMethod());
				mController.getCEWE().getModule(CWMCart.class).getProperties().setCreditCardType(mModel.getCartState().getAvailablePayments().iterator().next().getCreditCard());
				mController.getCEWE().getModule(CWMCart.class).getProperties().setOnlineTransferMethod(mModel.getCartState().getAvailablePayments().iterator().next().getOnlineTransferMethod());
				mExpressCheckout.update();
			}
			else if (mModel.getModelCart() != null && mModel.getModelCart().getCalculatedCart().getCost(CostType.TOTAL).getGross().getValue() == 0L &&
					mModel.getCartState().hasPaymentMethodAvailable(PaymentMethod.CREDIT_CARD))
			{
				mController.getCEWE().getModule(CWMCart.class).getProperties().setPaymentMethod(PaymentMethod.CREDIT_CARD);
				boolean updateDone = false;
				for(Payment p: mModel.getCartState().getAvailablePayments())
				{
					if(p.getCreditCard() != null)
					{
						mController.getCEWE().getModule(CWMCart.class).getProperties().setCreditCardType(p.getCreditCard());
						updateDone=true;
						break;
					}
				}
				if(updateDone)
				{
					mExpressCheckout.update();
				}
				else
				{
					editPayment(false, mDeliveryDialogStarted, changes);
					mDeliveryDialogStarted = false;
				}
			}
			else
			{
				editPayment(false, mDeliveryDialogStarted, changes);
				mDeliveryDialogStarted = false;
			}
		}

		else if (recommends(RecommendationType.REMOVE_CREDIT_CARD))
		{
			mController.getCEWE().getModule(CWMCart.class).getProperties().setCreditCardType(null);
			mExpressCheckout.update();
		}
		else if (recommends(RecommendationType.REMOVE_ONLINE_TRANSFER_METHOD))
		{
			mController.getCEWE().getModule(CWMCart.class).getProperties().setOnlineTransferMethod(null);
			mExpressCheckout.update();
		}
		else if (recommends(RecommendationType.REMOVE_SHIPPING_ADDRESS))
		{
			mController.getCEWE().getModule(CWMCart.class).getProperties().setShippingAddress(null);
			mExpressCheckout.update();
		}
		else if (recommends(RecommendationType.EDIT_UNVERIFIED_AND_UNTRUSTED_SHIPPING_ADDRESS) && !mShippingAlreadyEditedPerSession)
		{
			editShipping(false, changes);
		}

		else if (recommends(RecommendationType.SET_POINT_OF_SALES_LOCATION))
		{
			// For on-site delivery, every project must be in the on-site shipping group and carry
			// a store location id, and all ids must match; ids 5 and 5 give posId 5, ids 5 and 7
			// throw, and with no projects posId 0 is applied.
			if (prop.getDeliveryType() == DeliveryType.ON_SITE)
			{
				DataSource ds = mController.getCEWE().getModule(CWMWorkspace.class).getWorkspace().getIndex().get();
				long storeId = 0;
				for (ModelProject p : mModel.getModelCart().getProjects())
				{
					// The project's shipping group is held as a string, so the enum id is turned
					// into a string before comparing.
					if (!(ShippingGroup.ON_SITE.getId() + "").equals(p.getShippingGroup()))
					{
						throw new RuntimeException("bad shipping group for delivery 'on-site'");
					}

					// The store location is read from the project's entry in the workspace index;
					// a missing entry falls back to an empty StoreLocation, which then fails the
					// loc id check.
					DTO dto = DS.get(ds, Id.create(ds.getId(), p.getProjectId())).get();
					StoreLocation storeLocation = dto.get(DTStoreLocation.class).get(new StoreLocation());
					if(storeLocation.getLocId() == null)
					{
						throw new RuntimeException("no locid set in project");
					}
					if (storeId == 0)
					{
						storeId = storeLocation.getLocId().getValue();
					}
					else if (storeId != storeLocation.getLocId().getValue())
					{
						throw new RuntimeException("found differing StoreLocations in projects");
					}
				}


				changes.setPosId(storeId);
				changes.applyChanges();

				mExpressCheckout.update();
				if (mListener != null)
				{
					mListener.onActionBarNeedsReset();
				}
			}
			else
			{
				// Otherwise the next-step dialog lets the user pick a point of sale or pickup
				// point, or edit the address; its third callback, fired on close, returns to the
				// prior UI state.
				DialogDelivery.goToNextStep(mController, new DialogDelivery.ListenerDeliveryNextStep()
				{
					@Override
					public void onEditAdress()
					{
						// The pickup point is cleared because a new address can make the
						// previously chosen one invalid.
						if (changes != null)
						{
							changes.setShipmentMethodPickupPointId(null);
						}
						editShipping(false, null);
						if (mListener != null)
						{
							mListener.onActionBarNeedsReset();
						}
					}

					@Override
					public void onUpdateCheckout(long clickedPositionValue, String clickedPickupPointId)
					{
						if (changes != null)
						{
							changes.setPosId(clickedPositionValue);
							changes.setShipmentMethodPickupPointId(clickedPickupPointId);
							changes.applyChanges();
						}
						mExpressCheckout.update();

						if (mListener != null)
						{
							mListener.onActionBarNeedsReset();
						}
					}
				}, (dialogBox, editAddress) -> {
					   mController.switchToPriorState(UIStates.UIDirection.Backward);
				   }, changes,
				   mModel.getCartState().getAvailableShipmentMethods()
					   , mModel.getAddressBilling().getAddress());
			}
		}
		else if (recommends(RecommendationType.REMOVE_POINT_OF_SALES_LOCATION))
		{
			mController.getCEWE().getModule(CWMCart.class).getProperties().setPointOfSalesLocationId(null);
			mExpressCheckout.update();
		}
		else
		{
			// Coupon removals are handled first; the runnable runs right after the message dialog
			// is shown, not on its dismissal, and the checks below still run in the same call.
			handleCouponRecommendation(() -> mExpressCheckout.update());

			if (recommends(RecommendationType.REMOVE_ARTICLE))
			{
				// The order ids come from every REMOVE_ARTICLE recommendation, each cast to
				// OrderRecommendation.
				List<Long> orderIds = new ArrayList<>();
				for (final Recommendation r : mModel.getCartState().getRecommendations())
				{
					if (r.getRecommendationType() == RecommendationType.REMOVE_ARTICLE)
					{
						long orderId = (((OrderRecommendation) r).getOrderId());
						orderIds.add(orderId);
					}
				}

				Cart cart = mController.getCEWE().getModule(CWMCart.class).getCartmanager().getCart();
				// The cart is committed after each removed order; a failed commit is only logged
				// and the loop goes on with the next order.
				for (Order o : new ArrayList<>(cart.getOrders()))
				{
					if (orderIds.contains(o.getId()))
					{
						// This removes from the list while a for-each loop walks a copy of it.
						cart.getOrders().remove(o);
						try
						{
							cart.commit();
						}
						catch (IOException e)
						{
							Log.d(getClass(), e.getMessage());
						}
					}
				}
				mExpressCheckout.update();
				return;
			}
			// Only the first OrderCalculationRecommendation found supplies the order hashes that
			// the transfer coupon applies to.
			if (recommends(RecommendationType.SET_TRANSFER_COUPON))
			{
				for (final Recommendation r : mModel.getCartState().getRecommendations())
				{
					if (r instanceof OrderCalculationRecommendation)
					{
						mController.getCEWE().getModule(CWMCart.class).getProperties().setOrdersApplicableForTransferCoupon(((OrderCalculationRecommendation) r).getOrderCalculationHashes());
						mExpressCheckout.update();
						return;
					}
				}
			}
			if (recommends(RecommendationType.REMOVE_TRANSFER_COUPON))
			{
				mController.getCEWE().getModule(CWMCart.class).getProperties().setOrdersApplicableForTransferCoupon(null);
				mExpressCheckout.update();
				return;
			}
			if (recommends(RecommendationType.SET_CUSTOMER_CARD))
			{
				editCustomerCard(false);
				return;
			}
			// The first MisconfigurationRecommendation's description is shown as an exception
			// dialog, and closing that dialog returns to the prior UI state.
			if(recommends(RecommendationType.SHOW_CRASH_DIALOG))
			{
				for(Recommendation r: mModel.getCartState().getRecommendations())
				{
					if(r instanceof MisconfigurationRecommendation)
					{
						Throwable t = new RuntimeException(((MisconfigurationRecommendation) r).getDescription());
						DefaultFutureManager.showExceptionDialog(getContext(), t, null, null, (dialogBox, editAddress) -> {
							mController.switchToPriorState(UIStates.UIDirection.Backward);
						});
						return;
					}
				}
			}
			// Without a cart model there is nothing to order, so the screen goes back.
			if ( mModel.getModelCart() == null)
			{
				mController.switchToPriorState(UIStates.UIDirection.Backward);
			}

			mDeliveryDialogStarted=false;
		}
	}





	/**
	 * Runs only when some recommendation type name starts with REMOVE_COUPON; it picks a message
	 * by checking specific removal reasons in a fixed order, shows it, removes the coupon from the
	 * cart properties and then runs onDismiss.
	 */
	private void handleCouponRecommendation(Runnable onDismiss)
	{
		if (recommendsStartsWith("REMOVE_COUPON"))
		{
			final CEWECartProperties cartProperties = mController.getCEWE().getModule(CWMCart.class).getProperties();

			TextRes errorText;
			String couponcode = null;
			Integer maxAllowedCoupons = null;
			// Code and coupon limit come from the first REMOVE_COUPON recommendation only, which
			// is cast to CouponRecommendation.
			for (final Recommendation r : mModel.getCartState().getRecommendations())
			{
				if (r.getRecommendationType().name().toLowerCase().startsWith("REMOVE_COUPON".toLowerCase()))
				{
					CouponRecommendation couponrecommendation = (CouponRecommendation) r;
					couponcode = couponrecommendation.getCouponCode();
					maxAllowedCoupons = couponrecommendation.getMaxAllowedDiscountCoupons();
					break;
				}
			}
			if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ONLY_VALID_FOR_CUSTOMERS_WITH_CARD))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_66);
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NOT_VALID_FOR_CURRENT_CLIENT))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_67);
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NOT_AVAILABLE))
			{
				// When partner name and country can be resolved they fill the detailed message,
				// otherwise the generic text is used.
				Result<Pair<String, String>, Exception> broch = UtilPartnerSelection.getPartnerNameAndCountry(getContext());
				if(broch.isOk())
				{
					errorText = TextRes.from(getResources().getString(R.string.libcewe_error_xtci_70_new, broch.get().first, broch.get().second));
				}
				else
				{
					errorText = TextRes.from(R.string.libcewe_error_xtci_70);
				}
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NEEDS_MINIMUM_QUANTITY))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_71);
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ALREADY_EXPIRED))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_72);
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NEEDS_MINIMUM_VALUE))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_73);
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NOT_VALID_FOR_CURRENT_ARTICLES))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_74);
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ONLY_VALID_FOR_NEW_CUSTOMERS))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_73);
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_NOT_VALID_FOR_CURRENT_DELIVERY_TYPE))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_77);
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ONLY_VALID_FOR_EXISTING_CUSTOMERS))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_78);
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ALREADY_CASHED))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_79);
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_COUPONS_CANNOT_BE_COMBINED))
			{
				// The plural form needs a count; without a limit from the recommendation it falls
				// back to 1, and a limit of 3 selects the plural text for 3.
				int allowed = 1;
				if (maxAllowedCoupons != null)
				{
					allowed = maxAllowedCoupons;
				}
				errorText = TextRes.from(getContext().getResources().getQuantityString(R.plurals.libcewe_error_xtci_65, allowed, allowed));
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_ALREADY_ENTERED))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_79);
			}
			else if(recommends(RecommendationType.REMOVE_COUPON_BECAUSE_THESE_COUPONS_CANNOT_BE_COMBINED))
			{
				errorText = TextRes.from(R.string.libcewe_error_xtci_63);
			}
			else
			{
				errorText = null;
			}
			DialogBuilderFactory.showMessageDialog(getContext(), null, errorText).show();
			// Without a coupon code all coupon data is cleared; with one, only the first coupon
			// whose campaign code matches is removed.
			if(couponcode==null)
			{
				cartProperties.setCouponData(null);
			}
			else
			{
				if(cartProperties.getCouponData()!=null)
				{
					for (CouponData couponData : cartProperties.getCouponData())
					{
						if (couponData.getCampaign().getCode().equals(couponcode))
						{
							ArrayList<CouponData> couponData1 = cartProperties.getCouponData();
							// The loop breaks right after removing from the list it walks, so
							// iteration does not continue over the changed list.
							couponData1.remove(couponData);
							cartProperties.setCouponData(couponData1);
							break;
						}
					}
				}
			}
			if (onDismiss!=null)
			{
				onDismiss.run();
			}
		}
	}


	/**
	 * Checks membership in the cart state's set of recommendation types, so duplicates of one type
	 * count once.
	 */
	private boolean recommends(final RecommendationType r)
	{
		return mModel.getCartState().getRecommendationTypes().contains(r);
	}

	/**
	 * Case-insensitive prefix test over the type names; "remove_coupon" matches
	 * REMOVE_COUPON_BECAUSE_ALREADY_EXPIRED.
	 */
	private boolean recommendsStartsWith(final String s)
	{
		for (final RecommendationType r : mModel.getCartState().getRecommendationTypes())
		{
			if (r.name().toLowerCase().startsWith(s.toLowerCase()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts distinct recommendation types, not recommendations; readyToOrder counts the
	 * recommendation list instead.
	 */
	private int recommendations()
	{
		return mModel.getCartState().getRecommendationTypes().size();
	}

	/**
	 * On rotation the layout is rebuilt reusing the existing overview and cart views (newInstance
	 * false); only orientation is checked here, so 700x400 goes horizontal although setModel would
	 * stack it.
	 */
	@Override
	protected void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mModel == null)
		{
			return;
		}

		removeAllViews();
		if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels)
		{
			setLayoutHorizontal(mModel, false);
		}
		else
		{
			setLayoutVertical(mModel, false);
		}
	}

	/**
	 * The cart view is created once per model; on reuse it is first detached from its old parent,
	 * because Android refuses to add a view that already has a parent.
	 */
	private ViewExpressCheckoutShoppingCart getViewCart(final ModelExpressCheckout model)
	{
		if (mViewCheckoutCart == null)
		{
			mViewCheckoutCart = new ViewExpressCheckoutShoppingCart(mController, mExpressCheckout, model.isOrderAtHomeBinding());
			mViewCheckoutCart.setModel(model.getModelCart(), this);
		}
		else
		{
			ViewGroup parent = (ViewGroup) mViewCheckoutCart.getParent();
			parent.removeView(mViewCheckoutCart);
		}
		return mViewCheckoutCart;
	}

	/**
	 * Same create-or-detach rule as getViewCart; in addition a fresh CartChanges snapshot and
	 * listener are installed on every call, so click handlers see the current cart settings.
	 */
	private View getViewOverview(final ModelExpressCheckout model)
	{
		if (mViewOverview == null)
		{
			mViewOverview = new ViewExpressOverview(mController);
			mViewOverview.setModel(model, mController.getCEWE().getModule(CWMResources.class).getFactory(), mController.getCEWE().getModule(CWMCustomization.class).isSingleCustomer());
		}
		else
		{
			ViewGroup parent = (ViewGroup) mViewOverview.getParent();
			parent.removeView(mViewOverview);
		}

		final CEWECartProperties prop = new CEWECartProperties(mController.getCEWE().getModule(CWMCart.class).getProperties().getProperties());
		final CartChanges changes = new CartChanges(
				mController,
				prop.getPaymentMethod(),
				prop.getCreditCardType(), prop.getOnlineTransferMethod(),
				prop.getShippingAddress(),
				prop.getDeliveryType(),
				prop.getPointOfSalesLocationId(),
				prop.getShipmentMethod(), prop.getShipmentMethodUserId(), prop.getShipmentMethodMobilePhone(), prop.getShipmentMethodPickupPointId());

		mViewOverview.setListener(new ViewExpressOverview.OverviewListener()
		{
			@Override
			public void onClickPerson()
			{
				editLogin();
			}

			@Override
			public void onClickAddressBilling()
			{
				editBillingAddress();
			}

			@Override
			public void onClickPayment()
			{
				editPayment(true, false, changes);
			}

			@Override
			public void onClickAddressShipping()
			{
				editDeliveryMethod(changes);
			}

			// Clears the stored pickup point and recalculates so an invalid location is dropped
			// from the checkout.
			@Override
			public void onInvalidPickupLocation()
			{
				CEWECartProperties prop = new CEWECartProperties(mController.getCEWE().getModule(CWMCart.class).getProperties().getProperties());
				prop.setShipmentMethodPickupPointId(null);
				mExpressCheckout.update();
			}

			@Override
			public void onClickPayback()
			{
				editLoyaltyData();
			}

			@Override
			public void onClickCustomerCard()
			{
				editCustomerCard(true);
			}
		});

		return mViewOverview;
	}

	/**
	 * The selection callback runs updateUser in the background only when a partner type is set,
	 * shows a non-cancelable progress dialog, and calls update on the main thread when the task
	 * ends, whether it succeeded or failed; cancelling the selection does nothing.
	 */
	private void editLoyaltyData()
	{
		DialogLoyalty.showLoyaltySelection(mController, mModel.getModelLoyaltyProgram(),
											   (final LoyaltyPartnerData loyaltyPartnerData) -> {
												   Task<None> task = Task
													   .create(Exec.inBackground(), () -> {
														   try
														   {
															   if (loyaltyPartnerData.getType() != null)
															   {
																   mController
																	   .getCEWE()
																	   .getModule(CWMXTCIService.class)
																   .
																		   getXTCI()
																	   .updateUser(
																		   loyaltyPartnerData);
															   }
														   }
														   catch (final Exception e)
														   {
															   // Only error code 89 shows the invalid-ID message,
															   // on the main thread; every failure is logged and
															   // returned as a failed result.
															   if (e instanceof XTCIException)
															   {
																   XTCIException xTCIException = (XTCIException) e;
																   if (xTCIException.getErrorcode() == 89)
																   {
																	   main.runNow(() -> Dlg.buildMessage(getContext())
																						.setMessage(R.string.loyaltyID_invalid)
																						.addButtonOk(Dialog::dismiss).create()
																						.show());
																   }
															   }
															   LoggerFactory.getLogger(getClass()).error("Error loyalty data", e);
															   return AsyncErr.failed(new Err<>(Throwable.class, e));
														   }
														   return Result.none();

													   }).whenDone(Exec.inMain(),result -> {
														   mExpressCheckout.update();
														   return Result.none();
													   });
													   Dlg.showTask(getContext(), Optional.none(),
																	ViewProgressTaskList.TaskType.NOT_CANCELABLE, task);

												   },
												   () -> {
												   });
	}

	/**
	 * Like editLoyaltyData, but the selection dialog is dismissed shortly after a successful
	 * update, update runs only on success, and cancelling leaves checkout unless the dialog was
	 * opened by tapping the customer card.
	 */
	private void editCustomerCard(boolean cardContext)
	{
		DialogCustomerCard.showCustomerCardOptions(mController, mModel.getModelCustomerCard(),
													   (String customerCard, Dialog dialog) -> {
														   Task<None> task = Task
															   .create(Exec.inBackground(),() -> {
															   try
															   {
																   mController
																	   .getCEWE()
																	   .getModule(CWMXTCIService.class)
																   .
																		   getXTCI()
																	   .updateUser(
																		   customerCard);
																   mController.postIn(10,() -> {
																   	dialog.dismiss();
																   });
															   }

															   catch (final Exception e)
															   {
																   if (e instanceof XTCIException)
																   {
																	   XTCIException xTCIException = (XTCIException) e;
																	   // Only error code 87 shows the invalid-ID message;
																	   // other failures are only logged and reported as a
																	   // failed result.
																	   if (xTCIException.getErrorcode() == 87)
																	   {
																		   main.runNow(() -> Dlg.buildMessage(getContext())
																							.setMessage(R.string.loyaltyID_invalid)
																							.addButtonOk(Dialog::dismiss)
																							.create().show());
																	   }
																   }
																   LoggerFactory.getLogger(getClass()).error("Error updating customer card", e);
																   return AsyncErr.failed(new Err<>(Throwable.class, e));
															   }
															   return Result.none();
														   }).whenDone(Exec.inMain(),result -> {
														   if (result.isOk()) {
															   mExpressCheckout.update();
														   } return Result.none();
														   });
														   Dlg.showTask(getContext(), Optional.none(),
																		ViewProgressTaskList.TaskType.NOT_CANCELABLE,
																		task);
													   },
												   () -> {
												   	if (!cardContext)
												   	{
												   		mController.switchToPriorState(UIStates.UIDirection.Backward);
												   	}

												   });
	}

	/**
	 * Refuses to open while a delivery or address dialog is showing; cancelable is true when the
	 * user opened it from the overview, and goBackToLastDialog when a delivery step just
	 * completed.
	 */
	private void editPayment(final boolean cancelable, final boolean goBackToLastDialog,
							 final CartChanges changes)
	{
		if(mDialogDelivery != null || mDialogShipping != null)
		{
			return;
		}

		final Payment p = mModel.getPayment() != null ? mModel.getPayment().getPayment() : null;
		Tracking.logAction(new TrackingAction(OrderAction.PAYMETHOD_STARTED.name(), ActionType.LOG_ONLY));
		DialogPayment.show(getContext(), mModel.getCartState(), p, new DialogPayment.ListenerPayment()
		{
			@Override
			public void onValid()
			{
				Tracking.logAction(new TrackingAction(OrderAction.PAYMETHOD_SUCCESSFUL.name(), ActionType.LOG_ONLY));
				mExpressCheckout.update();
			}

			@Override
			public void onCancel()
			{
				// Cancelling after a delivery step reopens the next-step dialog; cancelling a
				// forced, non-cancelable prompt leaves checkout instead.
				if (goBackToLastDialog)
				{
					DialogDelivery.goToNextStep(
						mController,
						new DialogDelivery.ListenerDeliveryNextStep()
						{
							@Override
							public void onEditAdress()
							{
								// Carts holding only postcards skip the shipping address dialog
								// and commit a null address id straight away.
								if (ViewExpressOverview.onlyPostcards(mModel))
								{
									onShippingAddressChanged(null, changes);
								}
								else
								{
									editShipping(true, changes);
								}

								if (mListener != null)
								{
									mListener.onActionBarNeedsReset();
								}
							}

							@Override
							public void onUpdateCheckout(long clickedPositionValue, String clickedPickupPointId)
							{
								if (changes != null)
								{
									changes.setPosId(clickedPositionValue);
									changes.setShipmentMethodPickupPointId(clickedPickupPointId);
									changes.applyChanges();
								}
								mExpressCheckout.update();

								if (mListener != null)
								{
									mListener.onActionBarNeedsReset();
								}
							}
						},
						(dialogBox, editAddress) -> {
							// When the next-step dialog closes without a dialog box, the delivery
							// selection is opened again.
							if (!dialogBox.isPresent())
							{
								editDeliveryMethod(changes);

								if (mListener != null)
								{
									mListener.onActionBarNeedsReset();
								}
							}
						},
						changes,
						mModel.getCartState().getAvailableShipmentMethods(),
						mModel.getAddressBilling().getAddress());

				}
				else if (!cancelable)
				{
					mController.switchToPriorState(UIStates.UIDirection.Backward);
				}
			}
		}, mExpressCheckout);
	}

	/**
	 * Maps the login outcome: a cancel while still logged out or an explicit logout exits
	 * checkout, a login recalculates, and a new registration restarts the whole express checkout.
	 */
	private void editLogin()
	{
		LoginController.launchOrAttachListener(this.getContext(), false, (loginState) -> {
			switch (loginState)
			{
				case Canceled:
					if (this.mExpressCheckout.isLoggedOut())
					{
						LoggerFactory.getLogger(this.getClass().getSimpleName()).info("Cancel: User is not logged in!");
						this.mListener.onCancelLogin();
						return Unit.INSTANCE;
					}
					LoggerFactory.getLogger(this.getClass().getSimpleName()).info("Cancel: User is still logged in!");
					break;
				case LoggedIn:
					mExpressCheckout.update();
					break;
				case RegisteredAndLoggedIn:
					mListener.reenterExpressCheckout();
					break;
				case LoggedOut:
					mListener.onCancelLogin();
					break;
			}
			return Unit.INSTANCE;
		});

	}

	/**
	 * A billing address counts as present whenever the backend does not ask to add one.
	 */
	private boolean hasUserBillingAddress()
	{
		return !recommends(RecommendationType.ADD_BILLING_ADDRESS);
	}

	/**
	 * Only one delivery dialog at a time; every callback clears mDialogDelivery before dismissing,
	 * so a later call can open a new one.
	 */
	private void editDeliveryMethod(final CartChanges changes)
	{
		if (mDialogDelivery != null)
		{
			return;
		}


		mDialogDelivery =
			DialogDelivery.showDelivery(mController,
												 mController.getServicePermissions(),
												 changes,
												 new DialogDelivery.ListenerDeliveryDialog()
												 {
													 @Override
													 public void onOk(final Dialog dlg, final CartChanges changes)
													 {
														 mDialogDelivery = null;
														 if (dlg != null)
														 {
														 	// Dismissal is posted with a short delay rather than
														 	// run at once, and the next-step dialog is opened
														 	// meanwhile.
														 	mController.postIn(10,() ->{
																dlg.dismiss();
															});
														 }
														 DialogDelivery.goToNextStep(
														 	mController,
														 	new DialogDelivery.ListenerDeliveryNextStep()
															{
																@Override
																public void onEditAdress()
																{
																	if (changes != null)
																	{
																		changes.setShipmentMethodPickupPointId(null);
																	}
																	if (ViewExpressOverview.onlyPostcards(mModel))
																	{
																		onShippingAddressChanged(null, changes);
																	}
																	else
																	{
																		editShipping(true, changes);
																	}

																	if (mListener != null)
																	{
																		mListener.onActionBarNeedsReset();
																	}
																}

																@Override
																public void onUpdateCheckout(long clickedPositionValue, String clickedPickupPointId)
																{
																	// Marks that delivery was just set, so a following
																	// payment prompt can lead back to this step on
																	// cancel.
																	mDeliveryDialogStarted = true;
																	if (changes != null)
																	{
																		changes.setPosId(clickedPositionValue);
																		changes.setShipmentMethodPickupPointId(clickedPickupPointId);
																		changes.applyChanges();
																	}
																	mExpressCheckout.update();
																	if (mListener != null)
																	{
																		mListener.onActionBarNeedsReset();
																	}
																}
															},
															(dialogBox, editAddress) -> {
																if (!dialogBox.isPresent())
																{
																	editDeliveryMethod(changes);

																	if (mListener != null)
																	{
																		mListener.onActionBarNeedsReset();
																	}
																}
															},
															changes,
															mModel.getCartState().getAvailableShipmentMethods(),
															mModel.getAddressBilling().getAddress());
												 }

			@Override public void onCancel(final Dialog dlg, final CartChanges changes)
			{								//Klicken von Cancel... synchron mit Orderrecommendations!!!

				// Cancelling is allowed only when the backend no longer asks for delivery or
				// shipping method; otherwise checkout cannot continue and the screen goes back.
				if (!recommends(RecommendationType.SET_DELIVERY) && !recommends(RecommendationType.SET_SHIPPING_METHOD))
				{
				 mDialogDelivery = null;
														 if (dlg != null)
														 {
														 	mController.postIn(10,() ->{
																dlg.dismiss();
															});
														 }
														mExpressCheckout.update();
				}
				else
				{
					mDialogDelivery = null;
					if (dlg != null)
					{
						mController.postIn(10,() ->{
							dlg.dismiss();
						});
					}
					mController.switchToPriorState(UIStates.UIDirection.Backward);
				}
														}

														// On an error the dialog is closed and the checkout
														// is recalculated, which lets the recommendations
														// decide again.
														@Override public void onError(Dialog dlg, CartChanges changes)
														{
															mDialogDelivery = null;
															if (dlg != null)
															{
																mController.postIn(10,() ->{
																	dlg.dismiss();
																});
															}
															mExpressCheckout.update();
														}
													}
		);


	}

	/**
	 * Opens the add page when no billing address exists or an unverified one has not been edited
	 * this session; otherwise it fetches the current billing address asynchronously and opens it
	 * for editing, falling back to update if the fetch fails.
	 */
	private void editBillingAddress()
	{
		final Set<RecommendationType> recommendationTypes = mModel.getCartState().getRecommendationTypes();
		final boolean addPage =
			recommendationTypes.contains(RecommendationType.ADD_BILLING_ADDRESS) ||
				(recommendationTypes.contains(RecommendationType.EDIT_UNVERIFIED_AND_UNTRUSTED_BILLING_ADDRESS) && !mBillingAlreadyEditedPerSession);
		if (addPage)
		{
			showBillingDialog(mModel.getCartState().getAvailableBillingAddress() != null ? mModel.getCartState()
				.getAvailableBillingAddress() : null, true);
		}
		else
		{
			mController.getCEWE().getModule(CWMXTCIService.class).getXTCI().getBillingAddressAsync().addCallback(new PostFutureCallback<Address>(){
				@Override protected void onFailed(Throwable t)
				{
					mExpressCheckout.update();
				}

				@Override protected void onCompleted(Address address)
				{
					showBillingDialog(address, false);
				}
			});
		}
	}

	/**
	 * Guarded by mDialogShipping, which billing and shipping share; a successful change marks
	 * billing as edited this session, and cancelling the add page exits through onCancelLogin
	 * because checkout needs the address.
	 */
	private void showBillingDialog(final Address adr, final boolean add)
	{
		if (mDialogShipping != null)
		{
			return;
		}
		Tracking.logAction(new TrackingAction(OrderAction.BILLING_STARTED.name(), ActionType.LOG_ONLY));
		mDialogShipping = DialogAddress.showBilling(getContext(), adr, new DialogAddress.ListenerAddress()
		{
			@Override
			public void onAddressChanged(final Long cartChanges)
			{
				Tracking.logAction(new TrackingAction(OrderAction.BILLING_SUCCESSFULL.name(), ActionType.LOG_ONLY));
				mExpressCheckout.update();
				mDialogShipping = null;
				mBillingAlreadyEditedPerSession = true;
			}

			@Override
			public void onDelete(final Address adr, final Dialog dlg)
			{

			}

			@Override
			public void onCancel(final Dialog dlg)
			{
				if (add)
				{
					mListener.onCancelLogin();
				}
				mDialogShipping = null;
				if (dlg != null)
				{
					dlg.dismiss();
				}
			}
		});
	}

	/**
	 * Repeats the action until it succeeds; an interrupt retries at once, while any other
	 * exception shows an error dialog on the main thread and waits for the user's choice.
	 */
	private void doWithRetry(final Retryable runnable)
	{
		boolean again = true;
		while(again)
		{
			try
			{
				runnable.run();
				again=false;
			}
			catch (InterruptedException e)
			{
				again = true;
			}
			catch (Exception e)
			{
				// The first dialog callback sets true (retry); the second sets false only if
				// nothing was chosen yet, and false leads to onCritFail on the main thread.
				ConditionalBoolean cb = new ConditionalBoolean();
				AtomicReference<Dialog> dlgRef = new AtomicReference<>();
				main.run(() -> {
					dlgRef.set(Dlg.fixShowError(getContext(), DSErr.auto(e), () -> {
						cb.set(true);
					}, check -> {
						if (!cb.isSet())
						{
							cb.set(false);
						}
					}, Optional.none()));
				});
				try
				{
					// cb.get waits for the user's choice, which is why editShipping calls this
					// method from its worker thread, not the main thread.
					again = cb.get();
					if (!again)
					{
						main.run(() -> {
							mExpressCheckout.onCritFail(e);
						});
					}
				}
				catch (InterruptedException e2)
				{
					// Being interrupted while waiting dismisses the error dialog and ends the loop
					// without retrying.
					if (dlgRef.get() != null)
					{
						dlgRef.get().dismiss();
					}
					again = false;
				}
			}
		}
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so doWithRetry can catch them and
	 * offer a retry.
	 */
	interface Retryable
	{
		void run() throws Exception;
	}

	/**
	 * Synchronized with the alive check so two calls cannot both start a loading thread.
	 */
	private synchronized void editShipping(final boolean goBackToLastDialog, final CartChanges changes)
	{

		if (mEditShipping != null && mEditShipping.isAlive())
		{
			return;
		}

		mEditShipping = ThreadUtils.switchThread(mEditShipping, () -> {
			doWithRetry(() -> {
				// The address future is awaited on the worker thread; the dialog itself must be
				// created on the main thread.
				Address address = mController.getCEWE().getModule(CWMXTCIService.class).getXTCI().getShippingAddressAsync().get();
				main.run(() -> {
					showShippingDialog(address, goBackToLastDialog, changes);
				});

			});
		});
	}

	/**
	 * Shares the mDialogShipping guard with the billing dialog, so a second address dialog is
	 * never stacked on an open one.
	 */
	private void showShippingDialog(Address adr, final boolean goBackToLastDialog, final CartChanges changes)
	{
		if (mDialogShipping != null)
		{
			return;
		}

		Tracking.logAction(new TrackingAction(OrderAction.SHIPPING_STARTED.name(), ActionType.LOG_ONLY));
		mDialogShipping = DialogAddress.showShipping(getContext(), adr, new DialogAddress.ListenerAddress()
		{
			@Override
			public void onAddressChanged(final Long addressId)
			{
				onShippingAddressChanged(addressId, changes);
			}

			// Deleting the shown address also clears it from the cart properties before
			// recalculating.
			@Override
			public void onDelete(final Address adr, final Dialog dlg)
			{
				mDialogShipping = null;
				dlg.dismiss();
				mController.getCEWE().getModule(CWMCart.class).getProperties().setShippingAddress(null);
				mExpressCheckout.update();
			}

			// When reached from the delivery flow, cancelling reopens delivery selection so the
			// user is not left without a shipping choice.
			@Override
			public void onCancel(final Dialog dlg)
			{
				mDialogShipping = null;
				if (goBackToLastDialog)
				{
					editDeliveryMethod(changes);
				}
				dlg.dismiss();
			}
		});
	}

	/**
	 * A null addressId comes from the postcards-only path; the id is committed through CartChanges
	 * when present, and the flags mark the shipping step as done for this session.
	 */
	private void onShippingAddressChanged(final Long addressId, final CartChanges changes)
	{
		mDialogShipping = null;
		mDeliveryDialogStarted=true;
		Tracking.logAction(new TrackingAction(OrderAction.SHIPPING_SUCCESSFULL.name(), ActionType.LOG_ONLY));
		if (changes != null)
		{
			changes.setAddress(addressId);
			changes.applyChanges();
		}
		mExpressCheckout.update();
		mShippingAlreadyEditedPerSession = true;
	}

	/**
	 * Stacks the overview above the cart inside one scroll view, so the cart scroll view scrolls
	 * both.
	 */
	private void setLayoutVertical(final ModelExpressCheckout model, final boolean newInstance)
	{
		makeContentView(LinearLayout.VERTICAL);

		if (newInstance)
		{
			mViewOverview = null;
			mViewCheckoutCart = null;
		}

		mCartScrollView = new ObservableScrollView(getContext());
		final LinearLayout scrollViewContent = new LinearLayout(getContext());
		scrollViewContent.setOrientation(LinearLayout.VERTICAL);
		mCartScrollView.addView(scrollViewContent);

		final ViewExpressCheckoutShoppingCart viewCart = getViewCart(model);
		final View viewOverview = getViewOverview(model);

		final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scrollViewContent.addView(viewOverview, params);
		scrollViewContent.addView(viewCart, params);

		mContentView.addView(mCartScrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addListeners();
	}

	/**
	 * Overview and cart get separate scroll views split by a 1dp divider, with weights 0.66 and
	 * 0.33 on tablets and 0.5 each otherwise; only the cart side is observed for scrolling.
	 */
	private void setLayoutHorizontal(final ModelExpressCheckout model, final boolean newInstance)
	{
		makeContentView(LinearLayout.HORIZONTAL);

		if (newInstance)
		{
			mViewOverview = null;
			mViewCheckoutCart = null;
		}

		LinearLayout.LayoutParams lpOverview = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final LinearLayout overviewContainer = new LinearLayout(getContext());
		overviewContainer.setOrientation(LinearLayout.VERTICAL);
		final View viewOverview = getViewOverview(model);
		overviewContainer.addView(viewOverview,lpOverview);

		LinearLayout.LayoutParams lpOverviewContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (UIProperties.IsScreenTablet()) {
			lpOverviewContainer.weight = (float) 0.66;
		}
		else {
			lpOverviewContainer.weight = (float) 0.5;
		}

		ScrollView scrollViewOverview = new ScrollView(getContext());
		scrollViewOverview.addView(overviewContainer);
		mContentView.addView(scrollViewOverview,lpOverviewContainer);

		final View divider = new View(getContext());
		divider.setBackgroundColor(0xaaaaaaaa);
		LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(UIProperties.dipToPix(1),LayoutParams.MATCH_PARENT);
		mContentView.addView(divider,lpDivider);

		LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (UIProperties.IsScreenTablet()) {
			lpContent.weight = (float) 0.33;
		}
		else {
			lpContent.weight = (float) 0.5;
		}
		mCartScrollView = new ObservableScrollView(getContext());
		final ViewExpressCheckoutShoppingCart viewCart = getViewCart(model);
		mCartScrollView.addView(viewCart);

		mContentView.addView(mCartScrollView, lpContent);

		addListeners();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The bottom bar gets a generated id so the content can be placed ABOVE it; hooking the bar
	 * into the total view is posted because the cart view is only created after this method,
	 * inside the layout methods.
	 */
	private void makeContentView(int orientation)
	{
		mContentView = new LinearLayout(getContext());
		mContentView.setOrientation(orientation);
		mContentView.setId(Compat.generateViewId());

		mViewBottomActionBar = new ViewButtonNavigationBottomBar(getContext());
		mViewBottomActionBar.setNextButtonText(getContext().getString(R.string.button_buy));
		mViewBottomActionBar.setId(Compat.generateViewId());

		post(() -> {
			if (mViewCheckoutCart.getViewTotal() != null)
			{
				mViewCheckoutCart.getViewTotal().setBottomActionBar(mViewBottomActionBar);
			}
		});

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, mViewBottomActionBar.getId());
		addView(mContentView, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(mViewBottomActionBar, params);
	}

	/**
	 * When an auto scroll started by scrollDown reaches the bottom, the terms checkboxes shake
	 * once; any touch cancels the auto scroll, and returning false lets the scroll view still
	 * handle the touch.
	 */
	private void addListeners()
	{
		mCartScrollView.setScrollListener((scrollView, x, y, oldX, oldY) -> {
			scrollPositionY = y;
			if (scrollPositionY >= getMaxCartScroll() && isAutoScrolling)
			{
				mViewCheckoutCart.getViewTotal().shakeCheckBoxes();
				isAutoScrolling = false;
			}
		});

		mCartScrollView.setOnTouchListener((view, event) -> {
			isAutoScrolling = false;
			return false;
		});

		scrollPositionY = 0;
		isAutoScrolling = false;
	}

	/**
	 * Ready when the backend has no recommendations left or only asks to re-check unverified
	 * addresses, and a calculated cart exists.
	 */
	public boolean readyToOrder()
	{
		return  mModel != null &&
			    (mModel.getCartState().getRecommendations().size() == 0 || addressesAreNotVerifiedAndNotTrustedButRestIsOk()) &&
				mModel.getModelCart() != null &&
				mModel.getModelCart().getCalculatedCart() != null;
	}

	/**
	 * True for exactly one recommendation of either unverified type, or exactly two covering both;
	 * {unverified billing, unverified shipping} passes, {unverified billing, SET_PAYMENT} does
	 * not.
	 */
	public boolean addressesAreNotVerifiedAndNotTrustedButRestIsOk()
	{
		return mModel != null &&
			((mModel.getCartState().getRecommendations().size() == 1 &&
				 (mModel.getCartState().getRecommendationTypes().contains(RecommendationType.EDIT_UNVERIFIED_AND_UNTRUSTED_BILLING_ADDRESS) ||
				mModel.getCartState().getRecommendationTypes().contains(RecommendationType.EDIT_UNVERIFIED_AND_UNTRUSTED_SHIPPING_ADDRESS))
			) || (
				mModel.getCartState().getRecommendations().size() == 2 &&
			  mModel.getCartState().getRecommendationTypes().contains(RecommendationType.EDIT_UNVERIFIED_AND_UNTRUSTED_BILLING_ADDRESS)&&
				mModel.getCartState().getRecommendationTypes().contains(RecommendationType.EDIT_UNVERIFIED_AND_UNTRUSTED_SHIPPING_ADDRESS)));
	}

	/**
	 * Hands the calculated cart to the listener; without a listener the buy tap is ignored.
	 */
	@Override
	public void onBuy()
	{
		if (mBuyListener != null)
		{
			mBuyListener.onBuyNow(mModel.getModelCart().getCalculatedCart());
		}
	}

	public void setOnBuyNowClickListener(final BuyListener buyListener)
	{
		mBuyListener = buyListener;
	}

	/**
	 * At the bottom the checkboxes shake at once; otherwise a full scroll starts and the scroll
	 * listener shakes them when the bottom is reached.
	 */
	public void scrollDown()
	{
		if (scrollPositionY >= getMaxCartScroll())
		{
			mViewCheckoutCart.getViewTotal().shakeCheckBoxes();
		}
		else if (mCartScrollView != null && !isAutoScrolling)
		{
			mCartScrollView.fullScroll(FOCUS_DOWN);
			isAutoScrolling = true;
		}
	}

	/**
	 * Scroll range of the cart scroll view: content 2000 px high in a 1200 px view gives 800;
	 * shorter content gives a negative value, so any position counts as the bottom.
	 */
	private int getMaxCartScroll()
	{
		return mCartScrollView.getChildAt(0).getHeight() - mCartScrollView.getHeight();
	}

	public interface BuyListener
	{
		void onBuyNow(CartOrderpartsCalculations cart);
	}

	public interface ViewExpressCheckoutListener
	{
		void onUpdate();
		void onCancelLogin();
		void reenterExpressCheckout();
		void onActionBarNeedsReset();
	}

	public void setListener(ViewExpressCheckoutListener mListener) { this.mListener = mListener; }

	/**
	 * The wait indicator may hide once a billing address exists or none is needed.
	 */
	public boolean canHideWait()
	{
		return hasUserBillingAddress() || !needsBillingAddress();
	}

	public void enableBtnBuy()
	{
		mViewCheckoutCart.enableBtnBuy();
	}

	private boolean needsBillingAddress()
	{
		return !mIsDfmCartPayAtStore;
	}


	/**
	 * Only forgets the dialog references so the open-once guards do not block new dialogs after
	 * resuming; the dialogs themselves are not dismissed here.
	 */
	void onPause()
	{
		mDialogDelivery = null;
		mDialogShipping = null;
	}

}
