/*
 * Builds checkout states for a shopping cart and runs cart price calculations against the XTCI
 * service. Each public setter writes one choice (address, payment, delivery type, shipment method
 * or pickup location) into the cart's properties and then calls createState. createState copies
 * the cart and computes a CartState on a GCD background task. internalCreateState refreshes the
 * service-derived properties, gathers recommendations, converts the cart into order parts and runs
 * a first calculation. It then derives the allowed delivery types, shipment methods, payments and
 * shipping destinations. updateCart writes a finished state's settings and remaining orders back
 * into a live cart, and static helpers pick default delivery types, read project index fields and
 * select orders for a transfer coupon.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.cart.XTCIBuilderConverter;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.CouponCondition;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.cewe.xtci.model.OrderDeclarationRequest;
import de.brilaro.cewe.xtci.model.OrderDeclarationTransfer;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.cewe.xtci.model.OrderSource;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.Price;
import de.brilaro.cewe.xtci.model.ShipmentMethod;
import de.brilaro.cewe.xtci.model.UserResponseContent;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.projectmanager.meta.DTProjectType;
import de.brilaro.shoppingcart.AbstractCartManager;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.Order;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.slf4j.LoggerFactory;

import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.Id;

public class CEWECartManager {
	/**
	 * The workspace is used for project index lookups and cart conversion, and the resources
	 * supply the article provider that holds prices, delivery types and currency.
	 */
	private CWWorkspace mProjectWorkspace;
	private CWResources mCWResources;


	public CEWECartManager(CWWorkspace projectWorkspace, CWResources cwResources) {
		mProjectWorkspace = projectWorkspace;
		mCWResources = cwResources;
	}

	/**
	 * The cart is copied on the calling thread before the task is submitted, so the background
	 * computation works on its own Cart object rather than on the caller's.
	 */
	public ListenableFuture<CartState> createState(Cart cart, final XTCIService service) {
		final Cart copy = new Cart(cart);
		return GCD.submit("createState", new Callable<CartState>() {
			@Override
			public CartState call() throws Exception {
				return internalCreateState(copy, service);
			}
		});
	}

	public ListenableFuture<CartState> setShippingAddress(Cart cart, XTCIService xtciService, Long shippingAddressId) {
		// The setting is written into the caller's cart before createState copies it, so the new
		// state reflects the change only through the cart's own properties.
		CEWECartProperties cwCart = new CEWECartProperties(cart.getProperties());
		cwCart.setShippingAddress(shippingAddressId);
		return createState(cart, xtciService);
	}

	public ListenableFuture<CartState> setBillingAddress(Cart cart, XTCIService xtciService, Long shippingAddressId) {
		// The parameter named shippingAddressId is stored as the billing address here.
		CEWECartProperties cwCart = new CEWECartProperties(cart.getProperties());
		cwCart.setBillingAddress(shippingAddressId);
		return createState(cart, xtciService);
	}


	public ListenableFuture<CartState> setPayment(Cart cart, XTCIService xtciService, Payment payment) {
		CEWECartProperties cwCart = new CEWECartProperties(cart.getProperties());
		// Method, credit card type and online transfer method are all overwritten together, so a
		// payment without a card clears a previously chosen card.
		cwCart.setPaymentMethod(payment.getMethod());
		cwCart.setCreditCardType(payment.getCreditCard());
		cwCart.setOnlineTransferMethod(payment.getOnlineTransferMethod());

		return createState(cart, xtciService);
	}

	public ListenableFuture<CartState> setDeliveryType(Cart cart, XTCIService xtciService, DeliveryType t) {
		CEWECartProperties cwCart = new CEWECartProperties(cart.getProperties());
		cwCart.setDeliveryType(t);
		// A pickup location only has meaning for point-of-sales delivery, so switching to any
		// other type drops it and the next state does not carry a stale location.
		if (t != DeliveryType.POINT_OF_SALES) {
			cwCart.setPointOfSalesLocationId(null);
		}
		return createState(cart, xtciService);
	}

	public ListenableFuture<CartState> setShipmentMethod(Cart cart, XTCIService xtciService, ShipmentMethod method) {
		CEWECartProperties cwCart = new CEWECartProperties(cart.getProperties());
		// The service model carries the id as a string, so it is parsed to an int for the enum
		// lookup; a non-numeric id throws NumberFormatException on the calling thread before any
		// task is submitted.
		cwCart.setShipmentMethod(de.brilaro.cewe.xtci.enums.ShipmentMethod.fromId(Integer.parseInt(method.getId())));
		return createState(cart, xtciService);
	}

	public ListenableFuture<CartState> setPointOfSales(Cart cart, XTCIService xtciService, long locationId) {
		CEWECartProperties cwCart = new CEWECartProperties(cart.getProperties());
		// Choosing a location also forces point-of-sales delivery, so the two properties cannot
		// disagree.
		cwCart.setDeliveryType(DeliveryType.POINT_OF_SALES);
		cwCart.setPointOfSalesLocationId(locationId);
		return createState(cart, xtciService);
	}

	/**
	 * Copies the settings and order list of a state back into the cart. The cart keeps the
	 * sequence of its own orders, as the state's map has none.
	 */
	public void updateCart(CartState state, Cart cart) {
		cart.setProperties(state.getSettings().getProperties());
		List<Order> orders = new ArrayList<>(cart.getOrders());
		// Membership uses Order equality against the state's map keys, so orders added to the cart
		// after the state was built are dropped, and a state with an empty order map clears the
		// cart's order list.
		orders.retainAll(state.getOrders().keySet());
		cart.setOrders(orders);
	}

	public ListenableFuture<CartOrderpartsCalculations> calculate(Cart cart, final XTCIService service) {
		return calculate(cart, service, false);
	}

	public ListenableFuture<CartOrderpartsCalculations> calculate(Cart cart, final XTCIService service, final boolean fullCheck) {
		final Cart copy = new Cart(cart);
		return GCD.submit("calcCart", new Callable<CartOrderpartsCalculations>() {
			@Override
			public CartOrderpartsCalculations call() throws Exception {
				// Passing null instead of a recommendation set means this plain calculation
				// collects no recommendations, unlike the first calculation inside
				// internalCreateState.
				return UtilCalculation.createCartWithCalculation(mCWResources, mProjectWorkspace, copy, service, fullCheck, null);
			}
		});
	}

	/**
	 * NON-UI-THREAD
	 *
	 * @param cart the cart to inspect
	 * @return a complete filled information response, showing allowed delivery types, payments, addresses and recommendations
	 */
	private CartState internalCreateState(Cart cart, XTCIService xtciService) throws Exception {
		// determine relevant information, like allowed billing addresses, shipping destinations, payment options, delivery type, ...
		CEWECartProperties props = new CEWECartProperties(cart.getProperties());

		// This runs first because getAllowedDeliveryTypes later reads the input source that this
		// step sets.
		resetNonUserProperties(props, xtciService);

		Set<Recommendation> recommendations = new HashSet<>();
		Recommendation couponRecommendation = UtilRecommendations.getCouponRecommendation(props, xtciService);
		CartOrderpartsCalculations firstCheckoutResult = null;
		// A coupon that produced a recommendation is cleared before the calculation, so the price
		// is computed without it and the user sees the recommendation instead.
		if (couponRecommendation != null) {
			recommendations.add(couponRecommendation);
			props.setCouponData(null);
		}

		// A missing delivery type is filled with the default, and the recommendation tells the
		// user to confirm it.
		if (props.getDeliveryType() == null) {
			recommendations.add(new Recommendation(RecommendationType.SET_DELIVERY));
			setDeliveryTypeToDefault(props);
		}

		// add data based recommendations
		UtilRecommendations.getOrderRecommendations(mProjectWorkspace, mCWResources, cart, recommendations);

		// get all order entries
		Map<Order, List<OrderPart>> orderParts = new HashMap<>();
		// If createOrderParts succeeds but the calculation fails, orderParts keeps its groups
		// while firstCheckoutResult stays null, and the later steps receive that null result.
		try {
			orderParts = createOrderParts(cart);
			firstCheckoutResult = UtilCalculation.createCartWithCalculation(mCWResources, mProjectWorkspace, cart, xtciService, false, recommendations);
		} catch (AbstractCartManager.ConversionException ex) {
			// a 508 asks for a different delivery type
			if (ex.getMessage().contains("shipping method")) {
				recommendations.add(new Recommendation(RecommendationType.REMOVE_SHIPPING_METHOD));
			} else if (XTCIException.isException(ex, 508)) {
				recommendations.add(new Recommendation(RecommendationType.SET_DELIVERY));
			} else {
				throw ex;
			}
		} catch (XTCIException ex) {
			// Only an error that maps to a coupon recommendation is retried, and only once: a
			// failure of the second round propagates to the future.
			CouponRecommendation recommendation = UtilCalculation.getCouponRecommendationFromException(ex);
			if (recommendation != null) {
				props.setCouponData(null);
				recommendations.add(recommendation);
				// next round: resume the calculation without the coupon
				orderParts = createOrderParts(cart);
				firstCheckoutResult = UtilCalculation.createCartWithCalculation(mCWResources, mProjectWorkspace, cart, xtciService, false, recommendations);
			} else {
				throw ex;
			}
		}
		// All order parts are flattened because delivery, shipment and shipping checks look at
		// every article regardless of which order it belongs to.
		List<OrderPart> flatOrderParts = new ArrayList<>();
		for (List<OrderPart> parts : orderParts.values()) {
			flatOrderParts.addAll(parts);
		}

		Set<Payment> available = new HashSet<>(0);
		Set<ShippingDestination> shippingDestinations = new HashSet<>(0);
		Set<CartIndicator> cartIndicators = new HashSet<>();
		// Payments, destinations and addresses are only resolved for a logged-in user; otherwise
		// the empty sets created here go into the state unchanged.
		if (xtciService.isLoggedIn()) {
			// all available addresses, note that we do not know where they come from (billing, pos, shipping)
			UserResponseContent userContent = xtciService.getUser().getContent();
			// the addresses may be null
			List<Address> addresses = new ArrayList<>(0);
			// A missing address container yields an empty list, so CartState always receives a
			// non-null list.
			if (userContent.getAddresses() != null) {
				addresses = userContent.getAddresses().getAddresses();
			}

			// depends on the order parts
			Set<DeliveryType> deliveryTypes = getAllowedDeliveryTypes(props, flatOrderParts, xtciService, cartIndicators);
			Set<ShipmentMethod> availableShipmentMethods = UtilShipment.getAllowedShipmentMethods(flatOrderParts, xtciService, firstCheckoutResult, deliveryTypes);

			available = UtilPayment.getAllowedPayments(xtciService, cart, mProjectWorkspace, cartIndicators, true, firstCheckoutResult);
			shippingDestinations = UtilShipment.determineShippingAddresses(flatOrderParts, props, cartIndicators);

			UtilRecommendations.determineRecommendations(xtciService, props, available, shippingDestinations, deliveryTypes, recommendations, availableShipmentMethods);

			// The state takes the copy's properties, which include the reset values, the default
			// delivery type and any cleared coupon, so updateCart can carry those changes back.
			CartState state = new CartState(orderParts, cart.getProperties(), available, shippingDestinations, deliveryTypes, cartIndicators, recommendations, addresses, availableShipmentMethods);
			// The risk flag and full payment list exist only when a calculation succeeded, and
			// otherwise remain at false and null.
			if (firstCheckoutResult != null) {
				state.setRiskyCart(firstCheckoutResult.isRiskyCart());
				state.setAllPayments(UtilPayment.getAllPayments(xtciService, cart, mProjectWorkspace, new TreeSet<>(), firstCheckoutResult));
			}
			return state;

		} else {
			// if not logged in, there are no payments and shipping destinations
			cartIndicators.add(CartIndicator.NOT_LOGGED_IN);
			recommendations.add(new Recommendation(RecommendationType.LOGIN_USER));

			Set<DeliveryType> deliveryTypes = getAllowedDeliveryTypes(props, flatOrderParts, xtciService, cartIndicators);
			Set<ShipmentMethod> availableShipmentMethods = UtilShipment.getAllowedShipmentMethods(flatOrderParts, xtciService, firstCheckoutResult, deliveryTypes);
			UtilRecommendations.determineRecommendations(xtciService, props, available, shippingDestinations, deliveryTypes, recommendations, availableShipmentMethods);

			CartState state = new CartState(orderParts, cart.getProperties(), available, shippingDestinations, deliveryTypes, cartIndicators, recommendations, new ArrayList<Address>(0), availableShipmentMethods);
			if (firstCheckoutResult != null) {
				state.setRiskyCart(firstCheckoutResult.isRiskyCart());
				state.setAllPayments(UtilPayment.getAllPayments(xtciService, cart, mProjectWorkspace, new TreeSet<>(), firstCheckoutResult));
			}
			return state;
		}
	}

	/**
	 * The null check repeats the caller's so the method does not overwrite a type already chosen.
	 */
	private void setDeliveryTypeToDefault(CEWECartProperties props) throws EntityNotFoundException {
		if (props.getDeliveryType() == null) {
			props.setDeliveryType(getDefaultDeliveryType(mCWResources.getArticleProvider().getDeliveryTypes()));
		}
	}

	/**
	 * Retrieves the default delivery type by pre-defined default behaviour: If mail order: get mail order, else get POS else get any.
	 */
	public static DeliveryType getDefaultDeliveryType(List<DeliveryType> deliveryTypes) {
		// The order of preference is mail order, then point of sales, then the first entry. For
		// example, [ON_SITE, POINT_OF_SALES] gives POINT_OF_SALES and [ON_SITE] gives ON_SITE,
		// while an empty list throws IndexOutOfBoundsException at get(0).
		DeliveryType dt = DeliveryType.MAIL_ORDER;
		if (deliveryTypes.contains(dt)) {
			return dt;
		}
		dt = DeliveryType.POINT_OF_SALES;
		if (deliveryTypes.contains(dt)) {
			return dt;
		}
		return deliveryTypes.get(0);
	}

	/**
	 * This uses the types offered for a single article, while the overload below uses the
	 * provider's overall list.
	 */
	public static DeliveryType getDefaultArticleDeliveryType(ArticleProvider articleProvider, int artId) throws EntityNotFoundException {
		return getDefaultDeliveryType(articleProvider.getDeliveryTypes(artId));
	}

	public static DeliveryType getDefaultDeliveryType(ArticleProvider articleProvider) throws EntityNotFoundException {
		return getDefaultDeliveryType(articleProvider.getDeliveryTypes());
	}

	/**
	 * NON-UI-THREAD
	 */
	private void resetNonUserProperties(CEWECartProperties cwCart, XTCIService xtciService) throws Exception {
		// update the input source unless the delivery is on site
		if (cwCart.getDeliveryType() != DeliveryType.ON_SITE) {
			// For on-site delivery the input source already stored in the cart is kept, and for
			// all other delivery types it is replaced by the client's current source.
			cwCart.setInputSource(xtciService.getClientData().getInputSource());
		}

		// Currency, discount types and transfer models are refreshed on every state, so a cart
		// always reflects the current article data.
		cwCart.setCurrency(mCWResources.getArticleProvider().getCurrency());
		cwCart.setDiscountTypes(mCWResources.getArticleProvider().getDiscountTypes());
		cwCart.setTransferModels(mCWResources.getArticleProvider().getTransferModels());
	}

	/**
	 * NON-UI-THREAD
	 */
	private Map<Order, List<OrderPart>> createOrderParts(Cart wdyCart) throws Exception {
		// to get "exceptions" correctly, create an orderdeclaration
		XTCIBuilderConverter converter = new XTCIBuilderConverter(mProjectWorkspace, mCWResources);
		// The declaration is built only for its positions; each position keeps the originating
		// Order as its payload, so parts can be grouped back to the user's order.
		OrderDeclarationRequest orderDeclaration = converter.createOrdercalculations(wdyCart, null);
		Map<Order, List<OrderPart>> result = new HashMap<>();
		for (OrderPosition orderPosition : orderDeclaration.getOrderPositions()) {
			Order order = (Order) orderPosition.getWdyOrderPayload();
			// The project type is read from the workspace index by content id, which blocks until
			// the index is available.
			ProjectType projectType = ProjectType.fromId(get(mProjectWorkspace, order.getContentId(), DTProjectType.class));

			// because an order payload / a user input may consist out of several cart orderparts, this will group them into the order
			List<OrderPart> list = result.get(order);
			if (list == null) {
				list = new ArrayList<>();
				result.put(order, list);
			}
			// Each position contributes its main article, followed by one part per sub-position.
			// For example, article 100 with quantity 2 and a sub-part 200 with quantity 1 gives
			// [100x2, 200x1] in the order's list.
			list.add(new OrderPart(order, projectType, orderPosition.getArtId().intValue(), orderPosition.getQuantity().intValue()));
			if (orderPosition.getParts() != null && orderPosition.getParts().getParts() != null) {
				for (OrderPositionPart positionPart : orderPosition.getParts().getParts()) {
					list.add(new OrderPart(order, projectType, positionPart.getArtId().intValue(), positionPart.getQuantity().intValue()));
				}
			}
		}

		// The lists are sealed only after all positions are grouped, because grouping appends to
		// them; replacing values through the entry set leaves the map's keys untouched.
		for (Map.Entry<Order, List<OrderPart>> e : result.entrySet()) {
			e.setValue(Collections.unmodifiableList(e.getValue()));
		}
		return result;
	}

	private Set<DeliveryType> getAllowedDeliveryTypes(CEWECartProperties props, Collection<OrderPart> orderParts, XTCIService xtciService, Set<CartIndicator> cartIndicators) throws XTCIException, XTCIServiceException {
		// first retrieve the allowed delivery type for the given input source, which should be the same for all objects
		Set<DeliveryType> res = new HashSet<>();
		OrderingDetailsResponse odr = xtciService.getOrderingDetails();
		// The input source must already be set, which resetNonUserProperties ensures unless
		// on-site delivery kept an existing value.
		int inputSource = props.getInputSource().getId();

		// Every order source whose input source matches contributes its delivery type, and
		// duplicates collapse in the set.
		for (int i = 0, m = odr.getContent().getOrderSources().getOrderSources().size(); i < m; i++) {
			OrderSource orderSource = odr.getContent().getOrderSources().getOrderSources().get(i);
			if (orderSource.getInputSource() == inputSource) {
				DeliveryType deliveryType = DeliveryType.fromId(orderSource.getDeliveryType());
				res.add(deliveryType);
			}
		}

		// now filter those types where article and add-on do not exist for partner
		for (Iterator<DeliveryType> deliveryTypeIt = res.iterator(); deliveryTypeIt.hasNext(); ) {
			// Each candidate type is checked against every part until one part has neither an
			// add-on price nor an article price for it. An empty part collection keeps all types.
			DeliveryType deliveryType = deliveryTypeIt.next();
			Iterator<OrderPart> orderPartIt = orderParts.iterator();
			loop_deliveryType:
			while (orderPartIt.hasNext()) {
				OrderPart orderPart = orderPartIt.next();
				int articleId = orderPart.getArticleId();

				// if neither the add-on nor the article has a price for the partner and delivery type, the type is not available
				boolean addOnExist = addonExistsForPartner(articleId, inputSource, deliveryType.getId());
				boolean articleExist = articleExistsForPartner(articleId, inputSource, deliveryType.getId());
				if (!addOnExist && !articleExist) {
					LoggerFactory.getLogger(getClass()).warn("article {} for inputsource {} and delivery {}\u00a0does not exist for partner", articleId, inputSource, deliveryType);
					// delete in the outer scope :)
					deliveryTypeIt.remove();
					if (deliveryType == DeliveryType.MAIL_ORDER) {
						cartIndicators.add(CartIndicator.DLVY_MAIL_NA_DUE_TO_ARTICLE);
					} else if (deliveryType == DeliveryType.POINT_OF_SALES) {
						cartIndicators.add(CartIndicator.DLVY_POS_NA_DUE_TO_ARTICLE);
					}
					// One missing part is enough to exclude the type, so the remaining parts are
					// not checked.
					break loop_deliveryType;
				}
			}
		}

		return res;
	}

	/**
	 * An id is checked as an add-on here and as an article below, and a part qualifies if either
	 * lookup finds a price for the same input source and delivery id.
	 */
	private boolean addonExistsForPartner(int addOnArtId, int inputSource, int deliveryId) {
		try {
			AddOn article = mCWResources.getArticleProvider().getAddOnById(addOnArtId);
			if (article == null) {
				return false;
			} else {

				// A price counts only if both its input source and its delivery type match. For
				// example, prices for (source 3, mail) and (source 5, pickup) do not satisfy a
				// query for source 3 with pickup.
				for (int i = 0, m = article.getBasePrices().getPrices().size(); i < m; i++) {
					Price price = article.getBasePrices().getPrices().get(i);
					if (price.getInputSource() == inputSource && price.getDeliveryType() == deliveryId) {
						return true;
					}
				}

				return false;
			}
		} catch (EntityNotFoundException e) {
			return false;
		}
	}

	private boolean articleExistsForPartner(int articleId, int inputSource, int deliveryId) {
		try {
			Article article = mCWResources.getArticleProvider().getArticleById(articleId);
			if (article == null) {
				return false;
			} else {

				for (int i = 0, m = article.getBasePrices().getPrices().size(); i < m; i++) {
					Price price = article.getBasePrices().getPrices().get(i);
					if (price.getInputSource() == inputSource && price.getDeliveryType() == deliveryId) {
						return true;
					}
				}

				return false;
			}
		} catch (EntityNotFoundException e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public static <X, T extends Field<X>> X get(CWWorkspace projectWorkspace, String id, Class<T> clazz) {
		// Both the index fetch and the entry read block and assert success, so this must run off
		// the UI thread, as createOrderParts does.
		DataSource ds = projectWorkspace.getIndexAsync().await().assertOk().get();
		// The second argument to get(clazz, null) is the fallback, so a missing field yields null.
		return DS.get(ds, Id.create(ds.getId(), id)).assertOk().get().get(clazz, null);
	}


	public static List<OrderDeclarationRequest> getOrdersApplicableForTransferCoupon(
			List<? extends OrderDeclarationRequest> orderDeclarations, CouponData couponData)
			throws EntityNotFoundException {
		List<OrderDeclarationRequest> applicableOrders = new ArrayList<>();

		for (int i = 0; i < orderDeclarations.size(); i++) {
			OrderDeclarationRequest orderDeclarationRequest = orderDeclarations.get(i);
			// Declarations without transfer data are skipped, so couponData.getCoupon() is only
			// read once a transfer exists.
			if (orderDeclarationRequest.getTransfer() != null) {
				OrderDeclarationTransfer orderDecAdditionalData = orderDeclarationRequest.getTransfer();
				for (CouponCondition originalTransferCouponCondition : couponData.getCoupon().getConditions()) {
					// A declaration is copied once per matching condition, so two conditions with
					// the same article id add it twice.
					if (originalTransferCouponCondition.getArtId() == orderDecAdditionalData.getId()) {
						applicableOrders.add(orderDeclarationRequest.copy());
					}
				}
			}
		}
		return applicableOrders;
	}

}
