package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.OnlineTransferMethod;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.ShipmentMethod;
import de.brilaro.core.collections.TypedMap;
import de.brilaro.shoppingcart.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A snapshot of the current cart, holding its settings and the options available for it.
 * <p/>
 * You should only update the original cart on request explicitly via update, because its only backed here.
 */
public final class CartState {
	/**
	 * An order is bound to its origin object and maps to an unmodifiable list of orderparts.
	 */
	private final Map<Order, List<OrderPart>> mOrders;
	/**
	 * Backed by an immutable copy of the raw properties, so this snapshot cannot be changed
	 * through its settings.
	 */
	private final CEWECartProperties mSettings;

	/**
	 * The calculated available payments, empty if no user is logged in.
	 */
	private final Set<Payment> mAvailablePayments;

	/**
	 * Empty when no user is logged in.
	 */
	private final Set<ShippingDestination> mAvailableShippingDestinations;

	/**
	 * The delivery types available for the articles of the cart.
	 */
	private final Set<DeliveryType> mAvailableDeliveryTypes;

	private final Set<ShipmentMethod> mAvailableShipmentMethods;

	private final Set<CartIndicator> mCartIndicators;

	/**
	 * Indication of things which should change or which are otherwise relevant.
	 */
	private final Set<Recommendation> mRecommendations;

	/**
	 * These are all known addresses of the user.
	 */
	private final List<Address> mAvailableAddresses;

	/**
	 * This is the timestamp in millis when this cart state has been succesfully created.
	 */
	private final long mTimestamp;
	/**
	 * Null unless a calculation succeeded. Unlike the other sets, this one is stored as passed and
	 * is not wrapped read-only.
	 */
	private Set<Payment> mAllPayments;
	private boolean mRiskyCart;

	CartState(Map<Order, List<OrderPart>> orders, TypedMap rawPreferences,
	          Set<Payment> availablePayments,
	          Set<ShippingDestination> availableShippingDestinations,
	          Set<DeliveryType> availableDeliveryTypes,
	          Set<CartIndicator> cartIndicators,
	          Set<Recommendation> recommendations,
	          List<Address> availableAddresses,
	          Set<ShipmentMethod> availableShipmentMethods
	) {
		mOrders = Collections.unmodifiableMap(orders);
		mSettings = new CEWECartProperties(TypedMap.createImmutable(rawPreferences));
		mAvailablePayments = Collections.unmodifiableSet(availablePayments);
		mAvailableShippingDestinations = Collections.unmodifiableSet(availableShippingDestinations);
		mAvailableDeliveryTypes = Collections.unmodifiableSet(availableDeliveryTypes);
		mAvailableShipmentMethods = Collections.unmodifiableSet(availableShipmentMethods);
		mCartIndicators = Collections.unmodifiableSet(cartIndicators);
		mRecommendations = Collections.unmodifiableSet(recommendations);
		// Not wrapped, and may be null when the user data had no address list. The getters copy
		// each address instead.
		mAvailableAddresses = availableAddresses;
		// Taken at construction, which is the end of a successful state creation.
		mTimestamp = System.currentTimeMillis();
	}

	public Set<Payment> getAllPayments() {
		return mAllPayments;
	}

	public void setAllPayments(Set<Payment> allPayments) {
		mAllPayments = allPayments;
	}

	public boolean isRiskyCart() {
		return mRiskyCart;
	}

	public void setRiskyCart(boolean riskyCart) {
		mRiskyCart = riskyCart;
	}

	public List<Address> getAvailableAddresses() {
		// Returns copies, so callers cannot change the addresses held by the snapshot.
		ArrayList<Address> r = new ArrayList<>(mAvailableAddresses.size());
		for (Address address : mAvailableAddresses) {
			r.add(new Address(address));
		}
		return r;
	}

	public Address getAvailableBillingAddress() {
		// Returns a copy of the first billing address, or null if none exists.
		for (Address addr : mAvailableAddresses) {
			if (addr.getAddressType() == AddressEnums.Type.Billing) {
				return new Address(addr);
			}
		}
		return null;
	}

	/**
	 * Returns the unmodifiable map of orders to their order parts.
	 *
	 * @return the map of order to unmodifiable lists of order parts
	 */
	public Map<Order, List<OrderPart>> getOrders() {
		return mOrders;
	}

	/**
	 * Returns the unmodifiable settings.
	 *
	 * @return unmodifiable settings
	 */
	public CEWECartProperties getSettings() {
		return mSettings;
	}

	/**
	 * Returns the unmodifiable set of available payments.
	 *
	 * @return unmodifiable set of payments
	 */
	public Set<Payment> getAvailablePayments() {
		return mAvailablePayments;
	}


	public Set<ShipmentMethod> getAvailableShipmentMethods() {
		return mAvailableShipmentMethods;
	}


	/**
	 * Finds the method in the list of available payments.
	 */
	public boolean hasPaymentMethodAvailable(PaymentMethod method) {
		if (method == null) {
			// A null argument is rejected rather than answered false.
			throw new IllegalArgumentException("a null method does not exist");
		}
		for (Payment p : mAvailablePayments) {
			if (p.getMethod() == method) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Finds the specific credit card in the list of available payments.
	 */
	public boolean hasCreditCardAvailable(CreditCard cc) {
		// A null card would match every payment without a card, so it is rejected.
		if (cc == null) {
			throw new IllegalArgumentException("this would return true for any payment");
		}

		for (Payment p : mAvailablePayments) {
			if (p.getCreditCard() == cc) {
				return true;
			}
		}

		return false;
	}

	public boolean hasOnlineTransferMethodAvailable(OnlineTransferMethod otm) {
		if (otm == null) {
			throw new IllegalArgumentException("this would return true for any payment");
		}

		for (Payment p : mAvailablePayments) {
			if (p.getOnlineTransferMethod() == otm) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the unmodifiable set of shipping destinations held by the cart.
	 */
	public Set<ShippingDestination> getAvailableShippingDestinations() {
		return mAvailableShippingDestinations;
	}

	/**
	 * Returns the unmodifiable set of available delivery types.
	 */
	public Set<DeliveryType> getAvailableDeliveryTypes() {
		return mAvailableDeliveryTypes;
	}

	/**
	 * The timestamp in millis when this cart state has been succesfully created.
	 */
	public long getTimestamp() {
		return mTimestamp;
	}

	public Set<Recommendation> getRecommendations() {
		return mRecommendations;
	}

	/**
	 * Each type appears once, even if several recommendations share it.
	 */
	public Set<RecommendationType> getRecommendationTypes() {
		Set<RecommendationType> res = new HashSet<>();
		for (Recommendation recommendation : mRecommendations) {
			res.add(recommendation.getRecommendationType());
		}
		return res;
	}

	public Set<CartIndicator> getCartIndicators() {
		return mCartIndicators;
	}

	@Override
	public String toString() {
		// Addresses, shipment methods and the fields set after construction are left out of this
		// output.
		return "CartState{" +
				"mOrders=" + mOrders +
				", mSettings=" + mSettings +
				", mAvailablePayments=" + mAvailablePayments +
				", mAvailableShippingDestinations=" + mAvailableShippingDestinations +
				", mAvailableDeliveryTypes=" + mAvailableDeliveryTypes +
				", mCartIndicators=" + mCartIndicators +
				", mRecommendations=" + mRecommendations +
				", mTimestamp=" + mTimestamp +
				'}';
	}
}
