/*
 * Declares the client contract for a remote ordering service: every operation except destroy,
 * formatDate and the four callback accessors declares the checked XTCIException, and most take an
 * XTCIServerData naming the target server as their first argument. Calls fall into two kinds,
 * those identified by an XTCIClientData describing the calling application and those identified by
 * a sessionId string, while getLoadBalancingServer returns further XTCIServerData values to
 * address calls with. downloadAddressLayouts and getSitemap are addressed by a raw host string and
 * a ReloadableResourcesCache instead. Request and response callbacks are the only state the
 * interface exposes, stored through the setters and read back through the getters.
 */
package de.brilaro.cewe.xtci;

import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.KeyaccountsVisibility;
import de.brilaro.cewe.xtci.enums.SessionEndMode;
import de.brilaro.cewe.xtci.enums.SessionEndReason;
import de.brilaro.cewe.xtci.enums.ShippingGroup;
import de.brilaro.cewe.xtci.enums.TransferModel;
import de.brilaro.cewe.xtci.internal.ReloadableResourcesCache;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.AddressCheckResponse;
import de.brilaro.cewe.xtci.model.AddressLayoutFile;
import de.brilaro.cewe.xtci.model.CouponCheckResponse;
import de.brilaro.cewe.xtci.model.EndSessionResponse;
import de.brilaro.cewe.xtci.model.GenericKeyaccountsResponse;
import de.brilaro.cewe.xtci.model.LocationListResponse;
import de.brilaro.cewe.xtci.model.LoginResponse;
import de.brilaro.cewe.xtci.model.OrderDeclarationRequest;
import de.brilaro.cewe.xtci.model.OrderDeclarationResponse;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationRequest;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationResponse;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationStatelessRequest;
import de.brilaro.cewe.xtci.model.OrderFinishResponse;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.PickupPointListResponse;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.ProductsResponse;
import de.brilaro.cewe.xtci.model.PusheventsResponse;
import de.brilaro.cewe.xtci.model.PusheventsUpdateResponse;
import de.brilaro.cewe.xtci.model.ReloadableResourceResponse;
import de.brilaro.cewe.xtci.model.SendNewPasswordResponse;
import de.brilaro.cewe.xtci.model.SessionResponse;
import de.brilaro.cewe.xtci.model.TermsResponse;
import de.brilaro.cewe.xtci.model.Upload;
import de.brilaro.cewe.xtci.model.UploadCtrlResponse;
import de.brilaro.cewe.xtci.model.UserDeleteResponse;
import de.brilaro.cewe.xtci.model.UserInsertRequest;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.cewe.xtci.model.UserUpdateRequest;
import de.brilaro.cewe.xtci.model.UserUpdateResponse;
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList;
import de.brilaro.cewe.xtci.model.shop_system.ShopCategoriesResponse;
import de.brilaro.core.lang.Function;
import de.brilaro.core.lang.ProgressByteStream;
import de.brilaro.core.lang.ProgressCallback;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;

public interface XTCI {
    /**
     * Stateless pricing variant: the caller passes its XTCIClientData and a complete
     * OrderFamilyCalculationStatelessRequest, so no session identifier is involved.
     */
    OrderFamilyCalculationResponse calculateOrder(XTCIServerData serverData, XTCIClientData clientData, OrderFamilyCalculationStatelessRequest request) throws XTCIException;

    /**
     * Session-bound counterpart of the stateless overload above; both return
     * OrderFamilyCalculationResponse, so result handling is the same whichever form is used.
     */
    OrderFamilyCalculationResponse calculateOrder(XTCIServerData serverData, String sessionId, OrderFamilyCalculationRequest request) throws XTCIException;

    /**
     * Takes a list of addresses in one call and returns a single AddressCheckResponse for the
     * whole list, not one response per address.
     */
    AddressCheckResponse checkAddress(XTCIServerData serverData, XTCIClientData clientData, List<Address> address) throws XTCIException;

    CouponCheckResponse checkCoupon(XTCIServerData serverData, String sessionId, String couponId) throws XTCIException;

    /**
     * Takes a Google and an Apple access token and a sessionStatefulLogin string as separate
     * parameters; which of them may be null is left to the implementation.
     */
    SessionResponse createSession(XTCIServerData serverData, XTCIClientData clientData, String googleAccessToken, String appleAccessToken, boolean createNewAddress,
                                  String sessionStatefulLogin, List<String> features) throws XTCIException;

    /**
     * Unlike createSession, this form takes an account number, card number, password and an e-mail
     * string instead of access tokens.
     */
    SessionResponse createSessionOnBalancedServer(XTCIServerData serverData, XTCIClientData clientData, String accountNumber, String cardNumber, String password,
                                                  String bymeEmail,
                                                  List<String> features) throws XTCIException;

    OrderDeclarationResponse declareOrder(XTCIServerData serverData, String sessionId, OrderDeclarationRequest request) throws XTCIException;

    UserDeleteResponse deleteUser(XTCIServerData serverData, String sessionId) throws XTCIException;

    /**
     * Declares no XTCIException, unlike the network calls, so a caller cannot catch failures from
     * it that way.
     */
    void destroy();

    /**
     * Takes both an end mode and an end reason plus a device identifier, and returns an
     * EndSessionResponse rather than void.
     */
    EndSessionResponse destroySession(XTCIServerData serverData, String sessionId, SessionEndMode endMode, SessionEndReason endReason, String deviceId) throws XTCIException;

    /**
     * Addressed by a plain host string rather than XTCIServerData, and takes a
     * ReloadableResourcesCache and a maximum cache age in seconds alongside the lastModified date.
     */
    AddressLayoutFile downloadAddressLayouts(String host, Date lastModified, ReloadableResourcesCache cache, int maxCacheAgeSeconds) throws XTCIException;

    OrderFinishResponse finishOrder(XTCIServerData serverData, String sessionId, String orderNumber) throws XTCIException;

    /**
     * Takes an uploadId alone, while startUpload takes a sessionId; both return
     * UploadCtrlResponse.
     */
    UploadCtrlResponse finishUpload(XTCIServerData serverData, String uploadId) throws XTCIException;

    /**
     * The only formatting helper here; it takes no server or session and declares no exception.
     */
    String formatDate(Date date);

    /**
     * Takes an offset and a total count as ints, plus a user name and a KeyaccountsVisibility
     * value.
     */
    GenericKeyaccountsResponse getKeyaccounts(XTCIServerData serverData, XTCIClientData clientData, int offset, int total, String forUserName, KeyaccountsVisibility visibility)
            throws XTCIException;

    /**
     * Returns values of the same XTCIServerData type every other call takes as its first argument,
     * so a result can be passed straight back in.
     */
    List<XTCIServerData> getLoadBalancingServer(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException;

    /**
     * Four getLocations overloads exist: two search around a latitude and longitude with a
     * distance and primitive flags, two by city and zip; each pair differs only by a trailing
     * refresh flag.
     */
    LocationListResponse getLocations(XTCIServerData serverData, XTCIClientData clientData, double latitude, double longitude, double distance, boolean onlyActive,
                                      boolean canReceiveAnyOrder) throws XTCIException;

    LocationListResponse getLocations(XTCIServerData serverData, XTCIClientData clientData, double latitude, double longitude, double distance, boolean onlyActive,
                                      boolean canReceiveAnyOrder, boolean refresh) throws XTCIException;

    /**
     * Range and flags are boxed here, unlike the coordinate overloads, so null is a legal argument
     * at the type level.
     */
    LocationListResponse getLocations(XTCIServerData serverData, XTCIClientData clientData, String city, String zip, Integer range, Boolean onlyActive, Boolean canReceivePhotoprints) throws XTCIException;

    LocationListResponse getLocations(XTCIServerData serverData, XTCIClientData clientData, String city, String zip, Integer range, Boolean onlyActive, Boolean canReceivePhotoprints, boolean refresh) throws XTCIException;

    SendNewPasswordResponse getNewPassword(XTCIServerData serverData, String loginEmail, String loginPassword) throws XTCIException;

    OrderInfoList getOrderInfo(XTCIServerData serverData, String sessionId, String macroNo) throws XTCIException;

    OrderingDetailsResponse getOrderingDetails(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException;

    /**
     * Coordinate and city/post-code overloads, both taking an int total; the second form adds a
     * rootKey and a boxed Boolean, so that flag may be null.
     */
    PickupPointListResponse getPickupPointLocations(XTCIServerData serverData, XTCIClientData clientData, double latitude, double longitude, double radius, boolean includeTemporarilyClosed,
                                                    int total) throws XTCIException;

    PickupPointListResponse getPickupPointLocations(XTCIServerData serverData, XTCIClientData clientData, String city, String postCode, String rootKey, Boolean includeTemporarilyClosed, int total) throws XTCIException;

    /**
     * The three price list lookups differ in their filter: shipping groups, transfer models and
     * discount types here; article ids in getPricelistArtIds; article ids with a pricelist id and
     * item limit in getPricelistForStore.
     */
    PricelistResponse getPricelist(XTCIServerData serverData, XTCIClientData clientData, List<ShippingGroup> shippingGroups, List<TransferModel> transferModel,
                                   List<DiscountType> discountType) throws XTCIException;

    PricelistResponse getPricelistArtIds(XTCIServerData serverData, XTCIClientData clientData, List<TransferModel> transferModel, List<DiscountType> discountType,
                                         List<Integer> artId) throws XTCIException;

    PricelistResponse getPricelistForStore(XTCIServerData serverData, XTCIClientData clientData, List<Integer> articleIds, int pricelistId, int itemLimit) throws XTCIException;

    ProductsResponse getProducts(XTCIServerData serverData, XTCIClientData clientData, List<Integer> ids) throws XTCIException;

    PusheventsResponse getPushevents(XTCIServerData serverData, String sessionId) throws XTCIException;

    ReloadableResourceResponse getReloadableResources(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException;

    /**
     * The callbacks are Function<String, Void> values stored by the setters and read back by these
     * getters; they return Void, so only their side effects matter.
     */
    Function<String, Void> getRequestCallback();

    Function<String, Void> getResponseCallback();

    ShopCategoriesResponse getShopCategories(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException;

    /**
     * Like downloadAddressLayouts, addressed by host string and a ReloadableResourcesCache;
     * returns a W3C DOM Document rather than a model object.
     */
    Document getSitemap(String host, ReloadableResourcesCache cache, int maxHit, Date ifModifiedSince) throws XTCIException;

    TermsResponse getTerms(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException;

    UserResponse getUser(XTCIServerData serverData, String sessionId) throws XTCIException;

    UserUpdateResponse insertUser(XTCIServerData serverData, String sessionId, UserInsertRequest userInsertRequest) throws XTCIException;

    /**
     * Returns a plain boolean rather than a response object, yet can still throw XTCIException.
     */
    boolean isClientSupported(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException;

    LoginResponse login(XTCIServerData serverData, String email, String password, String deviceId) throws XTCIException;

    /**
     * Takes both client data and a session id; it returns void, so a caller learns of failure only
     * through XTCIException.
     */
    void registerFeature(XTCIServerData serverData, XTCIClientData clientData, String sessionId, String featureId) throws XTCIException;

    void setRequestCallback(Function<String, Void> requestCallback);

    void setResponseCallback(Function<String, Void> responseCallback);

    UploadCtrlResponse startUpload(XTCIServerData serverData, String sessionId) throws XTCIException;

    /**
     * Sets three notification channels in one call; all three flags are primitives, so each call
     * must state every channel.
     */
    PusheventsUpdateResponse updatePushevents(XTCIServerData serverData, String sessionId, boolean appNotifications, boolean emailNotifications,
                                              boolean smsNotifications) throws XTCIException;

    UserUpdateResponse updateUser(XTCIServerData serverData, String sessionId, UserUpdateRequest userInsertRequest) throws XTCIException;

    /**
     * Returns void; progress is reported through the ProgressCallback typed on
     * ProgressByteStream.ProgressBytes, and failure through XTCIException.
     */
    void uploadEntity(XTCIServerData serverData, Upload upload, String sessionId, File fileToUpload, ProgressCallback<ProgressByteStream.ProgressBytes> progressCallback) throws XTCIException;
}
