/*
 * Builds the express-checkout summary as a vertical list of tappable rows, one per checkout step,
 * and forwards taps to an OverviewListener. setModel clears the layout and rebuilds it in a fixed
 * order: signed-in person, billing, shipping, payment, an optional transfer hint, loyalty program
 * and customer card. Every row except the hint is a ViewEntry created through the addEntry
 * overloads. The billing row and the mail-order shipping row are added with an empty title first,
 * and their text is filled in on the main thread once the flat-address tasks complete. The
 * listener is read at click or callback time and is cleared on detach.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.ModelExpressCheckout;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.OrderPart;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.loyalty.LoyaltyProgram;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.loyalty.ViewLoyalty;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment.PaymentSelectionAdapter;
import de.brilaro.cewe.applib.core.ui.task.my_account.ViewMyAccountChangeBilling;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.project.DTStoreLocation;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.LoyaltyPartner;
import de.brilaro.core.text.UtilText;

import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DTO;

public class ViewExpressOverview extends LinearLayout {

	/**
	 * Used only to look up strings for the customer-card row.
	 */
	private UIController		mController;
	/**
	 * May be null; every click handler and the async pickup check test for null, so taps before
	 * setListener or after detach do nothing.
	 */
	private OverviewListener	mListener;

	public ViewExpressOverview(UIController controller) {
		super(controller.getContext());
		mController = controller;
	}

	/**
	 * Views are removed before the checks, so a model without cart or login leaves the overview
	 * empty rather than showing stale rows.
	 */
	public void setModel(final ModelExpressCheckout modelExpressCheckout, CWResources resources,
	                     boolean alternativeHeader) {
		setOrientation(VERTICAL);
		removeAllViews();

		if (modelExpressCheckout.getModelCart() == null) {
			LoggerFactory.getLogger(getClass()).warn("no modelCart");
			return;
		}

		if (modelExpressCheckout.getLogin() == null) {
			LoggerFactory.getLogger(getClass()).warn("no loginData");
			return;
		}

		// With alternativeHeader the person row shows only the login name, because a null subtext
		// adds no second line.
		String name = alternativeHeader ? null : modelExpressCheckout.getLogin().getPartnerName();

		addEntry(true, true, R.drawable.global_ic_action_person, getContext().getString(R.string.sc_title_item_signed_as),
				modelExpressCheckout.getLogin().getLoginName(), name, true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onClickPerson();
						}
					}
		});

		setupBillingAddressEntry(modelExpressCheckout);
		setupShippingAddressEntry(modelExpressCheckout, resources);
		setupPaymentEntry(modelExpressCheckout);
		setupApexEntry(modelExpressCheckout);
		setupLoyaltyProgramEntry(modelExpressCheckout);
		setupCustomerCardEntry(modelExpressCheckout);
	}

	/**
	 * The loop does not stop at the first match, so the summary used is the last PHOTODESK_OMS
	 * project in the cart. Without such a project, no hint is added.
	 */
	protected void setupApexEntry(ModelExpressCheckout modelExpressCheckout) {
		DTO summary = null;
		for (ModelProject modelProject : modelExpressCheckout.getModelCart().getProjects()) {
			if(modelProject.getType() == PhotoworldProjectType.PHOTODESK_OMS){
				summary = modelProject.getProjectSummary();
			}
		}
		if(summary == null){
			return;
		}
		
		// The store location is read with get() directly, so an OMS summary is expected to carry
		// one.
		if (summary.get(DTStoreLocation.class).get().getOnSitePrinter().isApexEnabled()) {
			HtmlTextView hint = new HtmlTextView(getContext());

			hint.setText(R.string.dfm_choose_transfer_apex_hint);
			// Example: a margin of 8 gives 16 px of side padding on tablets and 8 on phones, while
			// the bottom padding stays at the plain margin.
			int padding = UIProperties.GetMargin();
			if (UIProperties.IsScreenTablet()) {
				padding *= 2;
			}
			hint.setPadding(padding, 0, padding, UIProperties.GetMargin());
			addView(hint);

			hint.setBackgroundColor(getContext().getResources().getColor(de.brilaro.cewe.applib.core.R.color.light_background));
		}
	}

	/**
	 * Without a payment method, a row marked invalid with an empty title is added, and it stays
	 * tappable so a method can be chosen.
	 */
	protected void setupPaymentEntry(final ModelExpressCheckout modelExpressCheckout) {
		if ((modelExpressCheckout.getPayment() != null) && (modelExpressCheckout.getPayment().getPayment()
				.getMethod() != null)) {
			String subtext = null;

			String paymethod = modelExpressCheckout.getPayment().getName();

			int icon = PaymentSelectionAdapter.icon(modelExpressCheckout.getPayment().getPayment());
			boolean clickable = true;

			// A zero total locks the row. Unless the method id is 0, the label is swapped for the
			// coupon text; for example, total 0 with method id 5 shows the coupon string.
			if (modelExpressCheckout.getModelCart().getTotal().getValue() == 0) {
				clickable = false;
				paymethod = (modelExpressCheckout.getPayment().getPayment().getMethod().getId() == 0 ? paymethod :
						getResources().getString(R.string.cart_compact_coupon));
			} else if ((modelExpressCheckout.getModelCart().getNumberOfShippingGroups() > 1) && (modelExpressCheckout
					.getPayment().getPayment().getMethod().isFormbased())) {
				subtext = getContext().getResources()
						.getString(R.string.ec_summary_paymethod_splitted_product_group_pay);
			}

			// This overload does not call setEnabled, so clickability is applied afterwards on the
			// returned entry.
			addEntry(true, clickable, R.drawable.uis_checkout_icon_money, getContext().getString(R.string.payment),
					paymethod, subtext, true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mListener != null) {
								mListener.onClickPayment();
							}
						}
			}, icon).setClickable(clickable);
		} else {
			addEntry(false, true, R.drawable.uis_checkout_icon_money, getContext().getString(R.string.payment), "",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mListener != null) {
								mListener.onClickPayment();
							}
						}
			});
		}
	}

	/**
	 * Only the first supported partner is shown. The row counts as valid only once partner data
	 * has been entered.
	 */
	protected void setupLoyaltyProgramEntry(ModelExpressCheckout modelExpressCheckout) {
		ModelLoyaltyProgram modelLoyaltyProgram = modelExpressCheckout.getModelLoyaltyProgram();
		if (modelLoyaltyProgram != null) {
			if (modelLoyaltyProgram.getSupportedLoyaltyPartners().size() > 0) {
				LoyaltyPartner partner = modelLoyaltyProgram.getSupportedLoyaltyPartners().get(0);
				LoyaltyProgram program = LoyaltyProgram.findProgram(partner.getId(), null);
				// A partner unknown to LoyaltyProgram gets no row, as ViewLoyalty offers it no choice.
				if (program == null) {
					return;
				}
				addEntry(modelLoyaltyProgram.getLoyaltyPartnerData() != null, true,
						R.drawable.uis_checkout_icon_van, getContext().getResources()
								.getString(program.getNameRes()),
						ViewLoyalty.getProgramOptionString(getContext(), modelLoyaltyProgram),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mListener != null) {
									mListener.onClickPayback();
								}
							}
				});
			}
		}

	}

	/**
	 * The row is always marked valid. Its title is the label plus the card data when the data is
	 * non-empty, otherwise the no-card text.
	 */
	protected void setupCustomerCardEntry(ModelExpressCheckout modelExpressCheckout) {
		final ModelCustomerCard modelCustomerCard = modelExpressCheckout.getModelCustomerCard();
		if (modelCustomerCard != null) {
			if (modelCustomerCard.getSupportedCustomerCard() != null) {

				addEntry(true, true,
						R.drawable.uis_checkout_icon_van, getContext().getResources().getString(
								R.string.ec_customer_card),
						modelCustomerCard.getCustomerCardData() != null && !modelCustomerCard.getCustomerCardData()
								.isEmpty() ? mController.getResources().getString(R.string.ec_loyaltyID) + ": " + modelCustomerCard.getCustomerCardData() : mController.getResources().getString(R.string.no_customer_card),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mListener != null) {
									mListener.onClickCustomerCard();
								}
							}
				});
			}
		}
	}

	/**
	 * Returns true only when every order part in every order group is a POSTCARD, and an empty
	 * order map also yields true. The break leaves only the inner loop, but the flag stays false
	 * once cleared.
	 */
	public static boolean onlyPostcards(ModelExpressCheckout modelExpressCheckout) {
		boolean onlyPostcards = true;
		for (List<OrderPart> parts : modelExpressCheckout.getCartState().getOrders().values()) {
			for (OrderPart part : parts) {
				if (part.getProjectType() != ProjectType.POSTCARD) {
					onlyPostcards = false;
					break;
				}
			}
		}
		return onlyPostcards;
	}

	/**
	 * Unlike onlyPostcards, this reads the cart's projects rather than the cart state's orders,
	 * and it is true as soon as one project is a postcard.
	 */
	private boolean containsPostcards(ModelExpressCheckout modelExpressCheckout) {
		for (ModelProject modelProject : modelExpressCheckout.getModelCart().getProjects()) {
			if (modelProject.getType() == PhotoworldProjectType.POSTCARD) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This is the only overload that also sets the enabled state from editable. It passes no
	 * subtext and grey false.
	 */
	private ViewEntry addEntry(boolean valid, boolean editable, int iconResId, String head, String title,
			OnClickListener onClickListener) {
		ViewEntry entry = addEntry(valid, editable, iconResId, head, title, null, false, onClickListener);
		entry.setEnabled(editable);
		return entry;
	}

	private ViewEntry addEntry(boolean valid, boolean editable, int iconResId, String head, String title,
			String subText, boolean grey, OnClickListener onClickListener) {
		return addEntry(valid, editable, iconResId, head, title, subText, grey, onClickListener, null);
	}

	private ViewEntry addEntry(boolean valid, boolean editable, int iconResId, String head, String title,
			String subText, boolean grey, OnClickListener onClickListener, Integer paymentIcon) {
		// Each row fills the width and leaves a 1 dp gap below it.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
				.WRAP_CONTENT);
		lp.bottomMargin = UIProperties.dipToPix(1);

		ViewEntry viewEntry = new ViewEntry(getContext(), valid, iconResId, head, title, subText, grey, editable,
				paymentIcon);
		viewEntry.setOnClickListener(onClickListener);

		addView(viewEntry, lp);

		return viewEntry;
	}

	public void setListener(OverviewListener listener) {
		this.mListener = listener;
	}

	/**
	 * Dropping the listener keeps address callbacks that finish after detach from reaching it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setListener(null);
	}

	/**
	 * Only MAIL_ORDER and POINT_OF_SALES get a shipping row; other delivery types add nothing.
	 * When the cart holds only postcards, the row is shown but cannot be tapped.
	 */
	void setupShippingAddressEntry(final ModelExpressCheckout modelExpressCheckout, CWResources resources) {
		if (modelExpressCheckout.getCartState().getSettings().getDeliveryType() == DeliveryType.MAIL_ORDER) {

			boolean onlyPostcards = onlyPostcards(modelExpressCheckout);

			final ViewEntry shippingEntry = addEntry(true, !onlyPostcards, R.drawable.uis_checkout_icon_van,
					getContext().getString(R.string.shipping), "", new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mListener != null) {
								mListener.onClickAddressShipping();
							}
						}
					});
			// The row is added now with an empty title, so it keeps its place in the list while
			// the address loads.
			shippingEntry.setClickable(!onlyPostcards);

			(modelExpressCheckout.getAddressShipping() == null ?
					Task.create(Result.ok("")) : modelExpressCheckout.getAddressShipping().getFlatAddress())

					.whenDone(Exec.inMain(), result -> {
						// A failed address lookup falls back to an empty string instead of
						// stopping the row update.
						String addressStr = result.isOk() ? result.get() : "";

						String address;
						// Any method other than STANDARD_DELIVERY uses the method name as the
						// first line. Methods with pickup points show the pickup address, and the
						// rest show the loaded shipping address.
						if (modelExpressCheckout.getCartState().getSettings().getShipmentMethod() != null && modelExpressCheckout.getCartState().getSettings().getShipmentMethod() != ShipmentMethod.STANDARD_DELIVERY) {
							// Runs inside the async callback, so a missing pickup address for a
							// method with pickup points is reported to the listener once the
							// address has loaded.
							if (modelExpressCheckout.getCartState().getSettings().getShipmentMethod().arePickupPointsAvailable()
									&& modelExpressCheckout.getmModelPickupPoint().getFlatAddress() == null) {
								if (mListener != null) {
									mListener.onInvalidPickupLocation();
								}
							}
							address = (Formatter.formatShipmentMethod(getContext(), resources, modelExpressCheckout.getCartState()
									.getSettings().getShipmentMethod())) + "\n";
							if (modelExpressCheckout.getCartState().getSettings().getShipmentMethod().arePickupPointsAvailable()) {
								address += modelExpressCheckout.getmModelPickupPoint()
										.getFlatAddress() == null ? "" : modelExpressCheckout.getmModelPickupPoint().getFlatAddress();
							} else {
								address += modelExpressCheckout.getAddressShipping() == null ? "" : addressStr;

							}
						} else {
							// Standard or unset methods use the delivery type name. When the
							// settings hold no shipping address and the loaded text is blank, the
							// whole title becomes the billing-address notice.
							address = (Formatter.formatDeliveryType(getContext(), resources, modelExpressCheckout.getCartState()
									.getSettings().getDeliveryType())) + "\n";
							address += modelExpressCheckout.getAddressShipping() == null ? "" : addressStr;
							if (modelExpressCheckout.getCartState().getSettings().getShippingAddress() == null &&
									UtilText.isBlank(addressStr)) {
								address = getContext().getString(R.string.checkout_expressbox_shippingaddress_is_billingaddess);
							}
						}

						// A postcard-only cart hides the address, since the address printed on
						// each card applies instead.
						String shippingAddress = (onlyPostcards || address.isEmpty() ? null : address);
						// The postcard notice is shown as subtext whenever any project is a
						// postcard, even in a mixed cart.
						String addressOnPostcard = (containsPostcards(modelExpressCheckout) ?
								getContext().getString(R.string.checkout_expressbox_shippingaddress_is_address_on_postcard) : null);

						shippingEntry.setTitle(shippingAddress);
						shippingEntry.setSubText(addressOnPostcard, true);

						return Result.none();
					});

		} else if (modelExpressCheckout.getCartState().getSettings().getDeliveryType() == DeliveryType.POINT_OF_SALES) {
			// Pickup at a store needs no async step: the store's flat address is appended
			// directly, and a null address becomes "".
			String address = (Formatter.formatDeliveryType(getContext(), resources, modelExpressCheckout.getCartState()
					.getSettings().getDeliveryType())) + "\n";
			address += (modelExpressCheckout.getStoreLocation().getFlatAddress() == null ? "" :
					modelExpressCheckout.getStoreLocation().getFlatAddress());

			boolean onlyPostcards = onlyPostcards(modelExpressCheckout);

			String addressOnPostcard = (containsPostcards(modelExpressCheckout) ?
					getContext().getString(R.string.checkout_expressbox_shippingaddress_is_address_on_postcard) : null);

			addEntry(true, !onlyPostcards, R.drawable.uis_checkout_icon_van,
					getContext().getString(R.string.shipping), address, addressOnPostcard, true,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mListener != null) {
								mListener.onClickAddressShipping();
							}
						}
					}).setClickable(!onlyPostcards);
		}
	}

	/**
	 * The billing address is used without a null check. User properties are tracked before the
	 * text loads, and a failed load leaves the title empty.
	 */
	void setupBillingAddressEntry(final ModelExpressCheckout modelExpressCheckout) {
		ModelAddress addressBilling = modelExpressCheckout.getAddressBilling();
		final ViewEntry entry = addEntry(true, true, R.drawable.global_ic_action_place, getContext().getString
				(R.string.bill_adress), "", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickAddressBilling();
				}
			}
		});
		ViewMyAccountChangeBilling.trackUserProperties(getContext(), addressBilling.getAddress());

		addressBilling.getFlatAddress().whenDone(Exec.inMain(), result -> {

			if (result.isOk()) {
				entry.setTitle(result.get());
			} else {
				entry.setTitle("");
			}

			return Result.none();
		});
	}

	/**
	 * Example: first and last name set, birthdate null, and area, city, company, country and
	 * house_no each exactly "" gives true. A null in any of those five fields gives false, since
	 * only "" matches.
	 */
	private boolean consistsOnlyOfName(Address address) {
		if (address.getFirstname() != null && address.getLastname() != null && address.getBirthdate() == null &&
				"".equals(address.getArea()) && "".equals(address.getCity()) && "".equals(address.getCompany()) && "".equals(address.getCountry()) && "".equals(address.getHouse_no())) {
			return true;
		}
		return false;
	}

	/**
	 * One callback per tappable row, plus onInvalidPickupLocation, which the mail-order shipping
	 * callback raises once the address has loaded.
	 */
	public interface OverviewListener {

		void onClickPerson();

		void onClickAddressBilling();

		void onClickAddressShipping();

		void onClickPayment();

		void onClickPayback();

		void onClickCustomerCard();

		void onInvalidPickupLocation();
	}
}
