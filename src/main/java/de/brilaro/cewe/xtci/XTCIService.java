package de.brilaro.cewe.xtci;

import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.KeyaccountsVisibility;
import de.brilaro.cewe.xtci.enums.SessionEndMode;
import de.brilaro.cewe.xtci.enums.SessionEndReason;
import de.brilaro.cewe.xtci.enums.ShippingGroup;
import de.brilaro.cewe.xtci.enums.TransferModel;
import de.brilaro.cewe.xtci.internal.ReloadableResourcesCache;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.AddressCheckResponse;
import de.brilaro.cewe.xtci.model.AddressError;
import de.brilaro.cewe.xtci.model.Addresses;
import de.brilaro.cewe.xtci.model.Coupon;
import de.brilaro.cewe.xtci.model.CouponCampaign;
import de.brilaro.cewe.xtci.model.CouponCheckResponse;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.cewe.xtci.model.GenericKeyaccountsResponse;
import de.brilaro.cewe.xtci.model.InnerElementBoolean;
import de.brilaro.cewe.xtci.model.InnerElementInt;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.cewe.xtci.model.LoyaltyPartnerData;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationRequest;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationResponse;
import de.brilaro.cewe.xtci.model.OrderSource;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.PickupPointListResponse;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.ProductsResponse;
import de.brilaro.cewe.xtci.model.ReloadableResource;
import de.brilaro.cewe.xtci.model.ReloadableResourceResponse;
import de.brilaro.cewe.xtci.model.ServiceApiResource;
import de.brilaro.cewe.xtci.model.SessionInfo;
import de.brilaro.cewe.xtci.model.SessionResponse;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.cewe.xtci.model.TermsResponse;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.cewe.xtci.model.UserResponseContent;
import de.brilaro.cewe.xtci.model.UserUpdateRequest;
import de.brilaro.cewe.xtci.model.UserUpdateResponse;
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList;
import de.brilaro.cewe.xtci.model.shop_system.ShopCategoriesResponse;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's access to the order service: one XTCI client with the server and client data, and
 * the session it holds there. Calls that need a session connect on demand; when the server no
 * longer knows the session, it is created again (and the user logged in again) and the call
 * repeated once. What every screen asks for (the ordering details, the user, the terms) is kept
 * until the client, the login or the session changes.
 */
public class XTCIService {
	/** The server's error code for a session it does not know (any more). */
	static final int SESSION_UNKNOWN = 4;

	private static final String SERVICE_MORE = "more";
	private static final String SERVICE_CUSTOMER_CARE = "customer_care";
	private static final String SERVICE_SMARTPHONE_CASES = "smartphone_cases";
	private static final String RESOURCE_ADDRESS_LAYOUTS = "address_layouts";

	private final XTCI xtci;
	private final ReloadableResourcesCache cache;
	private volatile XTCIServerData serverData;
	private volatile XTCIClientData clientData;
	private volatile String pushToken;
	private volatile List<String> sessionCreationArgs = Collections.emptyList();

	private SessionInfo session;
	private OrderingDetailsResponse orderingDetails;
	private UserResponse user;
	private TermsResponse terms;

	/**
	 * clientData may be null until a key account is chosen; calls to the server need it then.
	 */
	public XTCIService(XTCI xtci, XTCIServerData serverData, XTCIClientData clientData, String pushToken, ReloadableResourcesCache cache) {
		this.xtci = xtci;
		this.serverData = serverData;
		this.clientData = clientData;
		this.pushToken = pushToken;
		this.cache = cache;
	}

	private interface SessionCall<T> {
		T call(String sessionId) throws XTCIException;
	}

	private static <T> ListenableFuture<T> async(String description, Callable<T> callable) {
		return GCD.submit(description, callable);
	}

	// ---------------------------------------------------------------- session

	public XTCI getBackingXTCI() {
		return xtci;
	}

	public XTCIServerData getServerData() {
		return serverData;
	}

	public XTCIClientData getClientData() {
		return clientData;
	}

	/**
	 * Uses other client data from now on: the session and what was kept for the old client are
	 * dropped.
	 */
	public synchronized void updateClient(XTCIClientData clientData) {
		this.clientData = clientData;
		session = null;
		clearCaches();
	}

	/**
	 * The features new sessions are created with.
	 */
	public void updateSessionCreationArgs(List<String> args) {
		sessionCreationArgs = args == null ? Collections.<String>emptyList() : new ArrayList<>(args);
	}

	/**
	 * Registers the push token: a connected service creates its session again to hand it over.
	 */
	public void updatePushToken(String token) throws XTCIException, XTCIServiceException {
		pushToken = token;
		synchronized (this) {
			if (session != null) {
				connect();
			}
		}
	}

	public synchronized boolean isConnected() {
		return session != null && (session.getSessionValidUntil() == null || session.getSessionValidUntil().after(new Date()));
	}

	public synchronized boolean isLoggedIn() {
		return isConnected() && (session.getLoginName() != null || session.getOAuthToken() != null);
	}

	/**
	 * Creates a new session; a user logged into the previous one is logged in again.
	 */
	public synchronized void connect() throws XTCIException, XTCIServiceException {
		if (clientData == null) {
			throw new XTCIServiceException("no key account chosen");
		}
		SessionInfo previous = session;
		if (xtci instanceof XTCIImpl) {
			((XTCIImpl) xtci).setPushToken(pushToken);
		}
		SessionResponse response = xtci.createSession(serverData, clientData, null, null, false, null, sessionCreationArgs);
		String ocsid = response.getContent().getOcsid().getValue();
		Date validUntil = response.getContent().getValidUntil() == null ? null : response.getContent().getValidUntil().getValue();
		session = new SessionInfo(validUntil, ocsid, null, null, null, false, true, sessionCreationArgs);
		if (previous != null && (previous.getLoginName() != null || previous.getOAuthToken() != null)) {
			String secret = previous.getOAuthToken() != null ? previous.getOAuthToken() : previous.getLoginPwd();
			xtci.login(serverData, previous.getLoginName(), secret, ocsid);
			session = new SessionInfo(validUntil, ocsid, previous.getLoginName(), previous.getLoginPwd(), previous.getOAuthToken(), false, true, sessionCreationArgs);
		}
	}

	/**
	 * The id of the session, connecting first when there is none.
	 */
	public synchronized String getSession() throws XTCIException, XTCIServiceException {
		if (!isConnected()) {
			connect();
		}
		return session.getSession();
	}

	public synchronized SessionInfo getSessionInfo() throws XTCIException, XTCIServiceException {
		getSession();
		return session;
	}

	private <T> T withSession(SessionCall<T> call) throws XTCIException, XTCIServiceException {
		String sessionId = getSession();
		try {
			return call.call(sessionId);
		} catch (XTCIException e) {
			if (e.getErrorcode() != SESSION_UNKNOWN) {
				throw e;
			}
			synchronized (this) {
				connect();
			}
			return call.call(getSession());
		}
	}

	public void login(String login, String password) throws XTCIException, XTCIServiceException {
		loginWith(login, password, null);
	}

	/**
	 * Logs in with a token of the key account's own sign-in instead of the password.
	 */
	public void loginWithToken(String login, String token) throws XTCIException, XTCIServiceException {
		loginWith(login, null, token);
	}

	private void loginWith(String login, String password, String token) throws XTCIException, XTCIServiceException {
		withSession(sessionId -> xtci.login(serverData, login, token != null ? token : password, sessionId));
		synchronized (this) {
			session = new SessionInfo(session.getSessionValidUntil(), session.getSession(), login, password, token, false, true, sessionCreationArgs);
			user = null;
		}
	}

	/**
	 * True when the session is live and someone is logged into it.
	 */
	public boolean isSessionValid() {
		return isLoggedIn();
	}

	public synchronized String getLoginName() {
		return session == null ? null : session.getLoginName();
	}

	public synchronized String getLoginPassword() {
		return session == null ? null : session.getLoginPwd();
	}

	public synchronized boolean usesOAuthToken() {
		return session != null && session.getOAuthToken() != null;
	}

	/**
	 * Ends the session at the server; the next call starts a new one without a user.
	 */
	public void logout() throws XTCIException, XTCIServiceException {
		String sessionId;
		synchronized (this) {
			if (session == null) {
				return;
			}
			sessionId = session.getSession();
			session = null;
			user = null;
		}
		xtci.destroySession(serverData, sessionId, SessionEndMode.NORMAL, SessionEndReason.PERSONAL, null);
	}

	public ListenableFuture<Void> logoutAsync() {
		return async("xtci logout", () -> {
			logout();
			return null;
		});
	}

	/**
	 * Forgets what depends on the cart's calculation: the ordering details and the user.
	 */
	public synchronized void clearCalculationRelevantCaches() {
		orderingDetails = null;
		user = null;
	}

	private synchronized void clearCaches() {
		orderingDetails = null;
		user = null;
		terms = null;
	}

	// ---------------------------------------------------------------- the key account's offer

	public OrderingDetailsResponse getOrderingDetails() throws XTCIException, XTCIServiceException {
		synchronized (this) {
			if (orderingDetails != null) {
				return orderingDetails;
			}
		}
		OrderingDetailsResponse details = xtci.getOrderingDetails(serverData, requireClient());
		synchronized (this) {
			orderingDetails = details;
		}
		return details;
	}

	private XTCIClientData requireClient() throws XTCIServiceException {
		XTCIClientData data = clientData;
		if (data == null) {
			throw new XTCIServiceException("no key account chosen");
		}
		return data;
	}

	/**
	 * The delivery types the key account offers for the client's input source.
	 */
	public List<DeliveryType> getDeliveryTypes() throws XTCIException, XTCIServiceException {
		List<DeliveryType> result = new ArrayList<>();
		int inputSource = requireClient().getInputSource().getId();
		for (OrderSource source : getOrderingDetails().getContent().getOrderSources().getOrderSources()) {
			DeliveryType type = DeliveryType.fromId(source.getDeliveryType());
			if (source.getInputSource() == inputSource && type != null && !result.contains(type)) {
				result.add(type);
			}
		}
		return result;
	}

	public List<ShippingGroup> getShippingGroups() throws XTCIException, XTCIServiceException {
		return getOrderingDetails().getContent().getGroups().getAsShippingGroups();
	}

	public PricelistResponse getPricelist(List<ShippingGroup> shippingGroups, List<TransferModel> transferModels, List<DiscountType> discountTypes)
			throws XTCIException, XTCIServiceException {
		return xtci.getPricelist(serverData, requireClient(), shippingGroups, transferModels, discountTypes);
	}

	public PricelistResponse getPricelistArtIds(List<TransferModel> transferModels, List<DiscountType> discountTypes, List<Integer> articleIds)
			throws XTCIException, XTCIServiceException {
		return xtci.getPricelistArtIds(serverData, requireClient(), transferModels, discountTypes, articleIds);
	}

	public ProductsResponse getProducts(List<Integer> articleIds) throws XTCIException, XTCIServiceException {
		return xtci.getProducts(serverData, requireClient(), articleIds);
	}

	public ShopCategoriesResponse getShopCategories() throws XTCIException, XTCIServiceException {
		return xtci.getShopCategories(serverData, requireClient());
	}

	/**
	 * The key accounts of the shipping group below the parent key account, optionally only the one
	 * with the partner code.
	 */
	public GenericKeyaccountsResponse getKeyaccounts(int parentKeyaccountId, ShippingGroup group, String partnerCode, KeyaccountsVisibility visibility)
			throws XTCIException, XTCIServiceException {
		return xtci.getKeyaccounts(serverData, requireClient(), parentKeyaccountId, group.getId(), partnerCode, visibility);
	}

	public TermsResponse getTermsAndConditions() throws XTCIException, XTCIServiceException {
		synchronized (this) {
			if (terms != null) {
				return terms;
			}
		}
		TermsResponse response = xtci.getTerms(serverData, requireClient());
		synchronized (this) {
			terms = response;
		}
		return response;
	}

	private String serviceUrl(String serviceType) throws XTCIException, XTCIServiceException {
		if (getOrderingDetails().getContent().getServiceApiResources() != null) {
			for (ServiceApiResource resource : getOrderingDetails().getContent().getServiceApiResources().getServiceApiResources()) {
				if (serviceType.equals(resource.getServiceType())) {
					return resource.getApiUrl();
				}
			}
		}
		return null;
	}

	public ListenableFuture<String> getURLMoreAsync() {
		return async("xtci url more", () -> serviceUrl(SERVICE_MORE));
	}

	public ListenableFuture<String> getURLCustomerCareAsync() {
		return async("xtci url customer care", () -> serviceUrl(SERVICE_CUSTOMER_CARE));
	}

	public ListenableFuture<String> getURLSmartphoneCasesAsync() {
		return async("xtci url smartphone cases", () -> serviceUrl(SERVICE_SMARTPHONE_CASES));
	}

	/**
	 * The address of the address layouts when they changed after timestampHolder[0] (ms); the
	 * holder then gets their change time. null when nothing newer is there.
	 */
	public String getAddressLayoutsUrl(long[] timestampHolder) throws XTCIException, XTCIServiceException {
		ReloadableResourceResponse response = xtci.getReloadableResources(serverData, requireClient());
		if (response.getContent() == null || response.getContent().getReloadableResources() == null) {
			return null;
		}
		for (ReloadableResource resource : response.getContent().getReloadableResources()) {
			if (RESOURCE_ADDRESS_LAYOUTS.equals(resource.getResourceType()) && resource.getResourceURL() != null) {
				long changed = resource.getLastChange() == null || resource.getLastChange().getValue() == null ? 0 : resource.getLastChange().getValue().getTime();
				if (changed > timestampHolder[0]) {
					timestampHolder[0] = changed;
					return resource.getResourceURL().getValue();
				}
				return null;
			}
		}
		return null;
	}

	public ReloadableResourcesCache getReloadableResourceCache() {
		return cache;
	}

	// ---------------------------------------------------------------- stores

	public StoreLocation getStore(long storeId) throws XTCIException, XTCIServiceException {
		List<StoreLocation> found = xtci.getLocations(serverData, requireClient(), null, null, null, null, null, false).getContent().getLocations();
		if (found != null) {
			for (StoreLocation location : found) {
				if (location.getLocId() != null && location.getLocId().getValue() == storeId) {
					return location;
				}
			}
		}
		return null;
	}

	public StoreLocation getStore(Long storeId) throws XTCIException, XTCIServiceException {
		return storeId == null ? null : getStore(storeId.longValue());
	}

	public StoreLocation getPickupPoint(String pickupPointId, int shipmentMethodId) throws XTCIException, XTCIServiceException {
		PickupPointListResponse response = xtci.getPickupPointLocations(serverData, requireClient(), null, null, pickupPointId, true, 1);
		if (response.getContent() == null || response.getContent().getLocations() == null || response.getContent().getLocations().isEmpty()) {
			return null;
		}
		return response.getContent().getLocations().get(0);
	}

	/**
	 * The store the user ordered at last, or null.
	 */
	public ListenableFuture<StoreLocation> getLastStoreAsync() {
		return async("xtci last store", () -> {
			InnerElementString last = getUser().getContent().getLastLocationId();
			if (last == null || last.getValue() == null || last.getValue().trim().isEmpty()) {
				return null;
			}
			return getStore(Long.parseLong(last.getValue().trim()));
		});
	}

	// ---------------------------------------------------------------- the user

	public UserResponse getUser() throws XTCIException, XTCIServiceException {
		synchronized (this) {
			if (user != null) {
				return user;
			}
		}
		UserResponse response = withSession(sessionId -> xtci.getUser(serverData, sessionId));
		synchronized (this) {
			user = response;
		}
		return response;
	}

	public ListenableFuture<UserResponse> getUserAsync() {
		return async("xtci user", this::getUser);
	}

	/**
	 * Sends the changes made to a copy of the user's data; what the server keeps is read again on
	 * the next getUser.
	 */
	private interface UserChange {
		void apply(UserUpdateRequest request);
	}

	private UserUpdateResponse updateUser(UserChange change) throws XTCIException, XTCIServiceException {
		UserResponseContent current = getUser().getContent();
		UserUpdateRequest request = new UserUpdateRequest();
		de.brilaro.cewe.xtci.model.UserAbsRequest.transfer(current, request);
		change.apply(request);
		UserUpdateResponse response = withSession(sessionId -> xtci.updateUser(serverData, sessionId, request));
		synchronized (this) {
			user = null;
		}
		return response;
	}

	public void updateUser(LoyaltyPartnerData loyaltyPartnerData) throws XTCIException, XTCIServiceException {
		updateUser(request -> request.setLoyaltyPartnerData(loyaltyPartnerData));
	}

	/**
	 * Sets the number of the key account's customer card.
	 */
	public void updateUser(String customerCard) throws XTCIException, XTCIServiceException {
		updateUser(request -> request.setCustomerCard(new InnerElementString(customerCard)));
	}

	public void updateUserAcknowledgePaymentData(boolean acknowledged) throws XTCIException, XTCIServiceException {
		updateUser(request -> request.setAckPaymentDataXML(new InnerElementInt(acknowledged ? 1 : 0)));
	}

	/**
	 * Remembers the store the user picked; login must be the logged-in user.
	 */
	public void updateUserLastLocationId(String login, int locationId) throws XTCIException, XTCIServiceException {
		checkLogin(login);
		updateUser(request -> request.setLastLocationId(new InnerElementString(Integer.toString(locationId))));
	}

	private void checkLogin(String login) throws XTCIServiceException {
		if (!isLoggedIn()) {
			throw new XTCIServiceException("not logged in");
		}
		if (login == null) {
			throw new XTCIServiceException("no login given");
		}
	}

	/**
	 * Changes login (e-mail) and password of the logged-in user and the newsletter consent; the
	 * session keeps working under the new login.
	 */
	public ListenableFuture<Void> updateUserAsync(String login, String password, boolean acceptNewsletter) {
		return async("xtci update user", () -> {
			updateCredentials(login, password, request -> request.setAcceptNewsLetter(new InnerElementBoolean(acceptNewsletter)));
			return null;
		});
	}

	/**
	 * As above, with the advertising lock and the consents to order reminders and surveys.
	 */
	public ListenableFuture<Void> updateUserAsync(String login, String password, boolean acceptNewsletter, boolean advertisingLock, boolean reorderReminder,
												  boolean acceptSurvey) {
		return async("xtci update user", () -> {
			updateCredentials(login, password, request -> {
				request.setAcceptNewsLetter(new InnerElementBoolean(acceptNewsletter));
				request.setAdvertisingLock(new InnerElementBoolean(advertisingLock));
				request.setReorderReminder(new InnerElementBoolean(reorderReminder));
				request.setAcceptSurvey(new InnerElementBoolean(acceptSurvey));
			});
			return null;
		});
	}

	private void updateCredentials(String login, String password, UserChange more) throws XTCIException, XTCIServiceException {
		checkLogin(login);
		updateUser(request -> {
			request.setLogin(new InnerElementString(login));
			request.setPwd(new InnerElementString(password));
			more.apply(request);
		});
		synchronized (this) {
			session = new SessionInfo(session.getSessionValidUntil(), session.getSession(), login, password, session.getOAuthToken(), false, true, sessionCreationArgs);
		}
	}

	/**
	 * Deletes the logged-in user at the server and ends the session.
	 */
	public ListenableFuture<Void> deleteUserAsync() {
		return async("xtci delete user", () -> {
			withSession(sessionId -> xtci.deleteUser(serverData, sessionId));
			logout();
			return null;
		});
	}

	// ---------------------------------------------------------------- addresses

	private Address addressOfType(AddressEnums.Type type) throws XTCIException, XTCIServiceException {
		Addresses addresses = getUser().getContent().getAddresses();
		return addresses == null || addresses.getAddresses() == null ? null : addresses.getByType(type.getId());
	}

	public ListenableFuture<Address> getBillingAddressAsync() {
		return async("xtci billing address", () -> addressOfType(AddressEnums.Type.Billing));
	}

	public ListenableFuture<Address> getShippingAddressAsync() {
		return async("xtci shipping address", () -> addressOfType(AddressEnums.Type.Shipping));
	}

	/**
	 * Stores a new address of the user and returns it as the server keeps it (with its id).
	 */
	public Address addAddress(Address address, AddressEnums.Type type, AddressEnums.Status status) throws XTCIException, XTCIServiceException {
		Address added = new Address(address);
		added.setId(null);
		added.setType(type.getId());
		added.setStatus(status == null ? null : status.getId());
		UserUpdateResponse response = updateUser(request -> {
			request.ensureAddressInitialized();
			request.getAddresses().getAddresses().add(added);
		});
		List<Address> stored = response.getContent() == null || response.getContent().getAddresses() == null ? null : response.getContent().getAddresses().getAddresses();
		if (stored != null) {
			for (int i = stored.size() - 1; i >= 0; i--) {
				if (stored.get(i).getAddressType() == type && stored.get(i).equalsJustByPlainAddressData(added)) {
					return stored.get(i);
				}
			}
		}
		throw new XTCIServiceException("address not stored");
	}

	public ListenableFuture<Address> addAddressAsync(Address address, AddressEnums.Type type, AddressEnums.Status status) {
		return async("xtci add address", () -> addAddress(address, type, status));
	}

	/**
	 * Replaces the stored address addressId by the given one, keeping its type.
	 */
	public ListenableFuture<Void> updateAddressAsync(Long addressId, Address address, AddressEnums.Status status) {
		return async("xtci update address", () -> {
			updateUser(request -> {
				request.ensureAddressInitialized();
				List<Address> list = request.getAddresses().getAddresses();
				for (int i = 0; i < list.size(); i++) {
					if (addressId != null && addressId.equals(list.get(i).getId())) {
						Address changed = new Address(address);
						changed.setId(addressId);
						changed.setType(list.get(i).getType());
						changed.setStatus(status == null ? null : status.getId());
						list.set(i, changed);
					}
				}
			});
			return null;
		});
	}

	/**
	 * Has the server check the address; the error of a refused address, else an error with code 0.
	 */
	public ListenableFuture<AddressError> checkAddressAsync(Address address) {
		return async("xtci check address", () -> {
			AddressCheckResponse response = xtci.checkAddress(serverData, requireClient(), Collections.singletonList(address));
			if (response.getContent() != null && response.getContent().getAddresses() != null && response.getContent().getAddresses().getAddresses() != null) {
				for (Address checked : response.getContent().getAddresses().getAddresses()) {
					if (checked.getError() != null) {
						return checked.getError();
					}
				}
			}
			return new AddressError();
		});
	}

	// ---------------------------------------------------------------- orders

	public OrderFamilyCalculationResponse calculateOrder(OrderFamilyCalculationRequest request) throws XTCIException, XTCIServiceException {
		return withSession(sessionId -> xtci.calculateOrder(serverData, sessionId, request));
	}

	public CouponCheckResponse checkCoupon(String couponCode) throws XTCIException, XTCIServiceException {
		return withSession(sessionId -> xtci.checkCoupon(serverData, sessionId, couponCode));
	}

	/**
	 * The coupon data for the cart from a check of couponCode: the first coupon found, with the
	 * code as typed.
	 */
	public CouponData getCouponData(String couponCode, CouponCheckResponse checked) {
		Coupon coupon = checked.getContent().getCoupons().getCoupons().get(0);
		return new CouponData(coupon, new CouponCampaign(coupon.getCampaignNo(), couponCode));
	}

	public ListenableFuture<CouponCheckResponse> checkCouponAsync(String couponCode) {
		return async("xtci check coupon", () -> checkCoupon(couponCode));
	}

	/**
	 * The orders of the logged-in user, or only the one with the given number (customer-lab or
	 * order id) when it is not null.
	 */
	public OrderInfoList getOrderInfo(String orderNumber) throws XTCIException, XTCIServiceException {
		return withSession(sessionId -> xtci.getOrderInfo(serverData, sessionId, orderNumber));
	}
}
