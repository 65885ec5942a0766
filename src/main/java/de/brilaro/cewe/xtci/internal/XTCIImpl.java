/*
 * Implements the XTCI client over HTTP, turning each interface call into one request model and one
 * round trip through call. call passes a request to marshal for the XML text, to post for the
 * server's answer and to unmarshal for the response model, then throws when the head carries a
 * non-zero error code. The helpers client and session fill the key account, client and session
 * fields shared by most requests, and sessionRequest adds the fields of a new or continued
 * session. Uploads and plain downloads open their own connections but share open, readAll and
 * transportError. The location cache and both callbacks are state shared by all calls on one
 * instance.
 */
package de.brilaro.cewe.xtci.internal;

import de.brilaro.cewe.xtci.CodeException;
import de.brilaro.cewe.xtci.XTCI;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.enums.KeyaccountsVisibility;
import de.brilaro.cewe.xtci.enums.SessionEndMode;
import de.brilaro.cewe.xtci.enums.SessionEndReason;
import de.brilaro.cewe.xtci.enums.ShippingGroup;
import de.brilaro.cewe.xtci.enums.TransferModel;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.AddressCheckRequest;
import de.brilaro.cewe.xtci.model.AddressCheckResponse;
import de.brilaro.cewe.xtci.model.AddressLayoutFile;
import de.brilaro.cewe.xtci.model.Addresses;
import de.brilaro.cewe.xtci.model.ClientRequest;
import de.brilaro.cewe.xtci.model.ClientSessionRequest;
import de.brilaro.cewe.xtci.model.CouponCheckRequest;
import de.brilaro.cewe.xtci.model.CouponCheckResponse;
import de.brilaro.cewe.xtci.model.EndSessionRequest;
import de.brilaro.cewe.xtci.model.EndSessionResponse;
import de.brilaro.cewe.xtci.model.GenericKeyaccountsRequest;
import de.brilaro.cewe.xtci.model.GenericKeyaccountsResponse;
import de.brilaro.cewe.xtci.model.HelloRequest;
import de.brilaro.cewe.xtci.model.HelloRequestResponse;
import de.brilaro.cewe.xtci.model.InnerElementBoolean;
import de.brilaro.cewe.xtci.model.InnerElementDouble;
import de.brilaro.cewe.xtci.model.InnerElementInt;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.cewe.xtci.model.KAGroups;
import de.brilaro.cewe.xtci.model.LocationListRequest;
import de.brilaro.cewe.xtci.model.LocationListResponse;
import de.brilaro.cewe.xtci.model.LoginRequest;
import de.brilaro.cewe.xtci.model.LoginResponse;
import de.brilaro.cewe.xtci.model.OrderDeclarationRequest;
import de.brilaro.cewe.xtci.model.OrderDeclarationResponse;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationRequest;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationResponse;
import de.brilaro.cewe.xtci.model.OrderFamilyCalculationStatelessRequest;
import de.brilaro.cewe.xtci.model.OrderFinishRequest;
import de.brilaro.cewe.xtci.model.OrderFinishResponse;
import de.brilaro.cewe.xtci.model.OrderingDetailsRequest;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.cewe.xtci.model.PickupPointListRequest;
import de.brilaro.cewe.xtci.model.PickupPointListResponse;
import de.brilaro.cewe.xtci.model.PricelistRequest;
import de.brilaro.cewe.xtci.model.PricelistRequestArtIds;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.ProductRequest;
import de.brilaro.cewe.xtci.model.ProductsResponse;
import de.brilaro.cewe.xtci.model.PusheventsRequest;
import de.brilaro.cewe.xtci.model.PusheventsResponse;
import de.brilaro.cewe.xtci.model.PusheventsUpdateRequest;
import de.brilaro.cewe.xtci.model.PusheventsUpdateResponse;
import de.brilaro.cewe.xtci.model.ReloadableResourceRequest;
import de.brilaro.cewe.xtci.model.ReloadableResourceResponse;
import de.brilaro.cewe.xtci.model.SendNewPasswordRequest;
import de.brilaro.cewe.xtci.model.SendNewPasswordResponse;
import de.brilaro.cewe.xtci.model.SessionRequest;
import de.brilaro.cewe.xtci.model.SessionResponse;
import de.brilaro.cewe.xtci.model.SessionStatistics;
import de.brilaro.cewe.xtci.model.TermsRequest;
import de.brilaro.cewe.xtci.model.TermsResponse;
import de.brilaro.cewe.xtci.model.TicketId;
import de.brilaro.cewe.xtci.model.Upload;
import de.brilaro.cewe.xtci.model.UploadCtrlRequest;
import de.brilaro.cewe.xtci.model.UploadCtrlResponse;
import de.brilaro.cewe.xtci.model.UserDeleteRequest;
import de.brilaro.cewe.xtci.model.UserDeleteResponse;
import de.brilaro.cewe.xtci.model.UserInsertRequest;
import de.brilaro.cewe.xtci.model.UserRequest;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.cewe.xtci.model.UserUpdateRequest;
import de.brilaro.cewe.xtci.model.UserUpdateResponse;
import de.brilaro.cewe.xtci.model.XTCIResponse;
import de.brilaro.cewe.xtci.model.XTCIServer;
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList;
import de.brilaro.cewe.xtci.model.order_info.OrderInfoListRequest;
import de.brilaro.cewe.xtci.model.shop_system.ShopCategoriesRequest;
import de.brilaro.cewe.xtci.model.shop_system.ShopCategoriesResponse;
import de.brilaro.core.lang.Function;
import de.brilaro.core.lang.ProgressByteStream;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * The XTCI client over HTTP: each call marshals its request model to an XML document (with a
 * DOCTYPE naming the DTD below the server's DTD URL), posts it to the server URL, and unmarshals the
 * answer into the response model. A head error code other than 0 becomes an XTCIException carrying
 * the response; transport failures become XTCIExceptions with the client codes of CodeException.
 */
public class XTCIImpl implements XTCI {
	/**
	 * Both timeouts are in milliseconds for HttpURLConnection: 30 seconds to connect, and 120
	 * seconds for any single read rather than for the whole answer.
	 */
	private static final int CONNECT_TIMEOUT_MS = 30_000;
	private static final int READ_TIMEOUT_MS = 120_000;
	/**
	 * Has no zone or offset, so formatDate's text depends on the time zone it sets.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Writes each exchanged document to the log; for the request and response callbacks.
	 */
	public static class DEBUG_Log implements Function<String, Void> {
		/**
		 * Always returns null, as Void has no other value.
		 */
		@Override
		public Void apply(String text) {
			// The logger is looked up on each call and logs under XTCIImpl, so the level set for
			// that class decides whether anything is written.
			LoggerFactory.getLogger(XTCIImpl.class).debug(text);
			return null;
		}
	}

	/**
	 * Volatile so that a callback set on one thread is seen by calls running on others; marshal
	 * reads it once into a local.
	 */
	private volatile Function<String, Void> requestCallback;
	/** The device's push token, handed over with each new session; null sends none. */
	private volatile String pushToken;
	/**
	 * Read once into a local by unmarshal for the same reason as the request callback.
	 */
	private volatile Function<String, Void> responseCallback;
	/** Location lists by query, reused unless a refresh is asked for. */
	private final Map<String, LocationListResponse> locationCache = new HashMap<>();

	// ---------------------------------------------------------------- the exchange

	private <R extends XTCIResponse> R call(XTCIServerData serverData, Object request, Class<R> responseClass) throws XTCIException {
		// The request text is kept to be handed to the XTCIException, so a failed call carries
		// both what was sent and what came back.
		String requestText = marshal(serverData, request);
		String responseText = post(serverData.getUrl(), requestText);
		R response = unmarshal(responseText, responseClass);
		// A missing head or missing error code counts as success; only a present, non-zero code
		// fails the call.
		if (response.getHead() != null && response.getHead().getErrorcode() != null && response.getHead().getErrorcode().getValue() != 0) {
			// Code 97 gets the more specific InvalidPickupPoint so callers can catch that case
			// apart from other server errors.
			if (response.getHead().getErrorcode().getValue() == XTCIException.XTCI_97_INVALID_PICKUP_POINT_FOR_SHIPMENT_METHOD) {
				throw new XTCIException.InvalidPickupPoint(response);
			}
			throw new XTCIException(response, requestText);
		}
		return response;
	}

	/**
	 * Any failure while building or writing the document, including one thrown by the request
	 * callback, ends as an XTCIException naming the request's class.
	 */
	private String marshal(XTCIServerData serverData, Object request) throws XTCIException {
		try {
			String root = XMLMarshaller.getRootName(request);
			// The root element name taken from the request also picks the DTD, so each request
			// type declares its own DTD file.
			Document doc = XMLHelper.createDocument(new XMLHelper.XMLMeta(root, dtdOf(serverData, root), request.getClass()));
			new XMLMarshaller().marshal(doc.getDocumentElement(), request);
			String text = XMLHelper.transform(doc);
			// Copying the volatile field to a local first means a concurrent
			// setRequestCallback(null) cannot clear it between the null check and the apply.
			Function<String, Void> callback = requestCallback;
			if (callback != null) {
				callback.apply(text);
			}
			return text;
		} catch (Exception e) {
			throw new XTCIException("cannot write request " + request.getClass().getSimpleName(), e);
		}
	}

	/**
	 * Joins the DTD base and the root name with exactly one slash: a base ending in "/dtd" or
	 * "/dtd/" with root "X" both give ".../dtd/X.dtd".
	 */
	private static String dtdOf(XTCIServerData serverData, String root) {
		String base = serverData.getDtdUrl().toString();
		return (base.endsWith("/") ? base : base + "/") + root + ".dtd";
	}

	/**
	 * The response callback sees the raw text before parsing, so unparsable answers are still
	 * logged.
	 */
	private <R> R unmarshal(String text, Class<R> responseClass) throws XTCIException {
		Function<String, Void> callback = responseCallback;
		if (callback != null) {
			callback.apply(text);
		}
		try {
			Document doc = XMLHelper.load(text);
			return new XMLUnmarshaller().unmarshal(doc.getDocumentElement(), responseClass);
		} catch (Exception e) {
			// Any parse or mapping failure is reported as network garbage, the same code as for
			// malformed server URLs.
			throw new XTCIException(CodeException.WDY_NETWORK_GARBAGE, e);
		}
	}

	/**
	 * Returns the body of a 2xx answer decoded as UTF-8; every IOException, including a non-2xx
	 * status raised by readAll, goes through transportError.
	 */
	private String post(URL url, String body) throws XTCIException {
		HttpURLConnection con = null;
		try {
			con = open(url);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The length is taken from the UTF-8 bytes, not the characters: "ä" is one character
			// but two bytes, and a character count would declare too short a body.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// Fixed-length streaming sends a Content-Length header and lets the connection stream
			// the body instead of buffering it first.
			con.setFixedLengthStreamingMode(bytes.length);
			try (OutputStream out = con.getOutputStream()) {
				out.write(bytes);
			}
			return new String(readAll(con), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw transportError(e);
		} finally {
			if (con != null) {
				// Disconnecting in finally releases the socket whether the exchange succeeded or
				// failed.
				con.disconnect();
			}
		}
	}

	/**
	 * Sets the class timeouts on every connection this client opens, for posts, uploads and
	 * downloads alike.
	 */
	private static HttpURLConnection open(URL url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT_MS);
		con.setReadTimeout(READ_TIMEOUT_MS);
		return con;
	}

	private static byte[] readAll(HttpURLConnection con) throws IOException {
		// Asking for the status code is what sends the request and waits for the answer, so
		// connect and timeout errors can surface here too.
		int code = con.getResponseCode();
		// Any status outside 200 to 299 becomes an IOException, e.g. a 500 or a 304; the caller's
		// transportError then maps it to the unreachable-network code.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " from " + con.getURL());
		}
		try (InputStream in = con.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// InputStream.read returns -1 at end of stream; with a non-empty buffer it never
			// returns 0, so the loop ends only at end of stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/**
	 * Checks run from most to least specific; an IOException that matches none, such as a bad HTTP
	 * status, falls through to the unreachable-network code.
	 */
	private static XTCIException transportError(IOException e) {
		if (e instanceof UnknownHostException) {
			return new XTCIException(CodeException.WDY_UNKOWNHOST, e);
		}
		if (e instanceof ConnectException || e instanceof NoRouteToHostException) {
			return new XTCIException(CodeException.WDY_NETWORKUNREACHABLE, e);
		}
		if (e instanceof SSLException) {
			return new XTCIException(CodeException.WDY_SSL_FAILURE, e);
		}
		if (e instanceof SocketTimeoutException) {
			// A timeout is reported with the generic code but a TimeoutException as its cause,
			// with the socket exception chained beneath, so callers can tell timeouts apart by the
			// cause's type.
			TimeoutException timeout = new TimeoutException(e.getMessage());
			timeout.initCause(e);
			return new XTCIException(CodeException.WDY_UNKOWN, timeout);
		}
		return new XTCIException(CodeException.WDY_NETWORKUNREACHABLE, e);
	}

	// ---------------------------------------------------------------- request building

	private static <C extends ClientRequest> C client(C request, XTCIClientData clientData) {
		// Every client request carries the key account, client id, client version and client name;
		// callers such as getPricelistForStore may overwrite the key account afterwards.
		request.setKeyAccId(new InnerElementInt(clientData.getKeyaccountId()));
		request.setClientId(new InnerElementInt(clientData.getClientId()));
		request.setClientVersion(new InnerElementString(clientData.getClientVersion()));
		request.setClientName(new InnerElementString(clientData.getClientName()));
		// The locale is sent only when set, as Locale.toString text such as "de_DE".
		if (clientData.getLocale() != null) {
			request.setLocale(new InnerElementString(clientData.getLocale().toString()));
		}
		return request;
	}

	/**
	 * Sets only the session id; callers pass other ids here too, as finishUpload does with an
	 * upload id.
	 */
	private static <S extends ClientSessionRequest> S session(S request, String sessionId) {
		request.setOcsid(new InnerElementString(sessionId));
		return request;
	}

	/**
	 * A null list gives an empty list, never null, so the request always holds a list; ints,
	 * transferModels and discountTypes all follow this rule.
	 */
	private static List<InnerElementInt> ints(List<Integer> values) {
		List<InnerElementInt> result = new ArrayList<>();
		if (values != null) {
			for (Integer v : values) {
				result.add(new InnerElementInt(v));
			}
		}
		return result;
	}

	private static List<InnerElementInt> transferModels(List<TransferModel> models) {
		List<InnerElementInt> result = new ArrayList<>();
		if (models != null) {
			for (TransferModel m : models) {
				result.add(new InnerElementInt(m.getId()));
			}
		}
		return result;
	}

	private static List<InnerElementString> discountTypes(List<DiscountType> types) {
		List<InnerElementString> result = new ArrayList<>();
		if (types != null) {
			for (DiscountType t : types) {
				result.add(new InnerElementString(t.getId()));
			}
		}
		return result;
	}

	/**
	 * Returns an empty list when the client has no input source, else a list with its one id.
	 */
	private static List<InnerElementInt> inputSource(XTCIClientData clientData) {
		List<InnerElementInt> result = new ArrayList<>();
		if (clientData.getInputSource() != null) {
			result.add(new InnerElementInt(clientData.getInputSource().getId()));
		}
		return result;
	}

	/**
	 * Used for both SessionRequest and HelloRequest, so anything set here goes into hellos as well
	 * as session starts.
	 */
	private SessionRequest sessionRequest(SessionRequest request, XTCIClientData clientData, List<String> features) {
		client(request, clientData);
		// The protocol version is fixed here, not taken from the client data.
		request.setServerProtocol(new InnerElementString("2.3"));
		if (clientData.getStatistics() != null) {
			request.setStatistics(new SessionStatistics(clientData.getStatistics()));
		}
		if (clientData.getSpecialCustomerID() != null) {
			request.setScid(new InnerElementString(clientData.getSpecialCustomerID()));
		}
		// Features are joined without spaces: ["a", "b"] becomes "a,b"; null or empty leaves the
		// client config unset.
		if (features != null && !features.isEmpty()) {
			request.setClientConfig(String.join(",", features));
		}
		// The token is read at build time, so a token set later is only sent with the next session
		// or hello request.
		if (pushToken != null) {
			request.setPushToken(new InnerElementString(pushToken));
		}
		return request;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	// ---------------------------------------------------------------- sessions and users

	@Override
	public SessionResponse createSession(XTCIServerData serverData, XTCIClientData clientData, String googleAccessToken, String appleAccessToken, boolean createNewAddress,
										 String sessionStatefulLogin, List<String> features) throws XTCIException {
		SessionRequest request = sessionRequest(new SessionRequest(), clientData, features);
		// A given login ticket is sent as the ticket id with the parent flag, so the server
		// continues that session rather than starting an unrelated one.
		if (sessionStatefulLogin != null) {
			request.setTicketId(new TicketId(sessionStatefulLogin));
			request.setParentId(true);
		}
		return call(serverData, request, SessionResponse.class);
	}

	@Override
	public SessionResponse createSessionOnBalancedServer(XTCIServerData serverData, XTCIClientData clientData, String accountNumber, String cardNumber, String password,
														 String bymeEmail, List<String> features) throws XTCIException {
		// The session is created first because the login needs its ocsid.
		SessionResponse session = call(serverData, sessionRequest(new SessionRequest(), clientData, features), SessionResponse.class);
		// Picks the login by precedence: the email, else the account number, else the card number;
		// with email null and account "123" the login is "123".
		String login = bymeEmail != null ? bymeEmail : accountNumber != null ? accountNumber : cardNumber;
		// Without both a login and a password the session is returned unauthenticated; a failed
		// login throws, so the new session is then not returned at all.
		if (login != null && password != null) {
			login(serverData, login, password, session.getContent().getOcsid().getValue());
		}
		return session;
	}

	@Override
	public EndSessionResponse destroySession(XTCIServerData serverData, String sessionId, SessionEndMode endMode, SessionEndReason endReason, String deviceId) throws XTCIException {
		EndSessionRequest request = session(new EndSessionRequest(), sessionId);
		// A null mode or reason is passed on as null rather than a default.
		request.setMode(endMode == null ? null : endMode.getId());
		request.setReason(endReason == null ? null : endReason.getId());
		if (deviceId != null) {
			request.setDeviceId(new InnerElementString(deviceId));
		}
		return call(serverData, request, EndSessionResponse.class);
	}

	/**
	 * Logs the user into the session deviceId names; a wrong password comes back as an
	 * XTCIException.
	 */
	@Override
	public LoginResponse login(XTCIServerData serverData, String email, String password, String deviceId) throws XTCIException {
		LoginRequest request = session(new LoginRequest(), deviceId);
		request.setLogin(new InnerElementString(email));
		request.setPwd(new InnerElementString(password));
		return call(serverData, request, LoginResponse.class);
	}

	/**
	 * Asks the server to send a new password to loginEmail; loginPassword is the session to ask in.
	 */
	@Override
	public SendNewPasswordResponse getNewPassword(XTCIServerData serverData, String loginEmail, String loginPassword) throws XTCIException {
		SendNewPasswordRequest request = session(new SendNewPasswordRequest(), loginPassword);
		request.setLogin(new InnerElementString(loginEmail));
		return call(serverData, request, SendNewPasswordResponse.class);
	}

	@Override
	public UserResponse getUser(XTCIServerData serverData, String sessionId) throws XTCIException {
		return call(serverData, session(new UserRequest(), sessionId), UserResponse.class);
	}

	@Override
	public UserUpdateResponse insertUser(XTCIServerData serverData, String sessionId, UserInsertRequest userInsertRequest) throws XTCIException {
		return call(serverData, session(userInsertRequest, sessionId), UserUpdateResponse.class);
	}

	@Override
	public UserUpdateResponse updateUser(XTCIServerData serverData, String sessionId, UserUpdateRequest userInsertRequest) throws XTCIException {
		return call(serverData, session(userInsertRequest, sessionId), UserUpdateResponse.class);
	}

	@Override
	public UserDeleteResponse deleteUser(XTCIServerData serverData, String sessionId) throws XTCIException {
		return call(serverData, session(new UserDeleteRequest(), sessionId), UserDeleteResponse.class);
	}

	/**
	 * Registers a feature for the session by a session request that continues it.
	 */
	@Override
	public void registerFeature(XTCIServerData serverData, XTCIClientData clientData, String sessionId, String featureId) throws XTCIException {
		// The feature becomes the only entry of the client config, and the ticket with the parent
		// flag ties the request to the existing session.
		SessionRequest request = sessionRequest(new SessionRequest(), clientData, java.util.Collections.singletonList(featureId));
		request.setTicketId(new TicketId(sessionId));
		request.setParentId(true);
		call(serverData, request, SessionResponse.class);
	}

	@Override
	public PusheventsResponse getPushevents(XTCIServerData serverData, String sessionId) throws XTCIException {
		// Push event requests set the session id on their own field instead of going through
		// session().
		PusheventsRequest request = new PusheventsRequest();
		request.setOcsid(sessionId);
		return call(serverData, request, PusheventsResponse.class);
	}

	@Override
	public PusheventsUpdateResponse updatePushevents(XTCIServerData serverData, String sessionId, boolean appNotifications, boolean emailNotifications,
													 boolean smsNotifications) throws XTCIException {
		PusheventsUpdateRequest request = new PusheventsUpdateRequest();
		request.setOcsid(sessionId);
		request.setOrderStatus(new InnerElementBoolean(appNotifications));
		request.setNews(new InnerElementBoolean(emailNotifications));
		request.setTips(new InnerElementBoolean(smsNotifications));
		return call(serverData, request, PusheventsUpdateResponse.class);
	}

	// ---------------------------------------------------------------- the key account's offer

	@Override
	public OrderingDetailsResponse getOrderingDetails(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException {
		return call(serverData, client(new OrderingDetailsRequest(), clientData), OrderingDetailsResponse.class);
	}

	@Override
	public ProductsResponse getProducts(XTCIServerData serverData, XTCIClientData clientData, List<Integer> ids) throws XTCIException {
		ProductRequest request = client(new ProductRequest(), clientData);
		request.setArtIds(ints(ids));
		return call(serverData, request, ProductsResponse.class);
	}

	@Override
	public PricelistResponse getPricelist(XTCIServerData serverData, XTCIClientData clientData, List<ShippingGroup> shippingGroups, List<TransferModel> transferModel,
										  List<DiscountType> discountType) throws XTCIException {
		PricelistRequest request = client(new PricelistRequest(), clientData);
		List<InnerElementInt> groups = new ArrayList<>();
		if (shippingGroups != null) {
			for (ShippingGroup g : shippingGroups) {
				groups.add(new InnerElementInt(g.getId()));
			}
		}
		request.setGroups(groups);
		request.setInputSources(inputSource(clientData));
		request.setTransferModels(transferModels(transferModel));
		request.setDiscountTypes(discountTypes(discountType));
		return call(serverData, request, PricelistResponse.class);
	}

	@Override
	public PricelistResponse getPricelistArtIds(XTCIServerData serverData, XTCIClientData clientData, List<TransferModel> transferModel, List<DiscountType> discountType,
												List<Integer> artId) throws XTCIException {
		PricelistRequestArtIds request = client(new PricelistRequestArtIds(), clientData);
		request.setArtIds(ints(artId));
		request.setInputSources(inputSource(clientData));
		request.setTransferModels(transferModels(transferModel));
		request.setDiscountTypes(discountTypes(discountType));
		// Unlike getPricelist, this request always asks for forms.
		request.setShowForms(true);
		return call(serverData, request, PricelistResponse.class);
	}

	/**
	 * The price list of one store's key account: pricelistId is that key account; at most
	 * itemLimit of the articles are asked for.
	 */
	@Override
	public PricelistResponse getPricelistForStore(XTCIServerData serverData, XTCIClientData clientData, List<Integer> articleIds, int pricelistId, int itemLimit) throws XTCIException {
		PricelistRequestArtIds request = client(new PricelistRequestArtIds(), clientData);
		// Replaces the key account client() set, so the list is priced for the store's key account
		// instead of the client's.
		request.setKeyAccId(new InnerElementInt(pricelistId));
		List<Integer> ids = articleIds;
		// Trims only when the limit is positive: five ids with limit 3 send the first three; a
		// limit of 0 or less sends all five.
		if (ids != null && itemLimit > 0 && ids.size() > itemLimit) {
			// subList is a view of the caller's list, but ints copies its values into new elements
			// before the request is sent.
			ids = ids.subList(0, itemLimit);
		}
		request.setArtIds(ints(ids));
		request.setInputSources(inputSource(clientData));
		return call(serverData, request, PricelistResponse.class);
	}

	@Override
	public ReloadableResourceResponse getReloadableResources(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException {
		return call(serverData, client(new ReloadableResourceRequest(), clientData), ReloadableResourceResponse.class);
	}

	@Override
	public ShopCategoriesResponse getShopCategories(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException {
		return call(serverData, client(new ShopCategoriesRequest(), clientData), ShopCategoriesResponse.class);
	}

	@Override
	public TermsResponse getTerms(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException {
		return call(serverData, client(new TermsRequest(), clientData), TermsResponse.class);
	}

	/**
	 * The key accounts of group total below the key account offset, optionally only the one with
	 * the partner code forUserName.
	 */
	@Override
	public GenericKeyaccountsResponse getKeyaccounts(XTCIServerData serverData, XTCIClientData clientData, int offset, int total, String forUserName,
													 KeyaccountsVisibility visibility) throws XTCIException {
		GenericKeyaccountsRequest request = client(new GenericKeyaccountsRequest(), clientData);
		// The offset travels in the key account field and total as the only group id, as the
		// request type offers no fields of their own.
		request.setKeyAccId(new InnerElementInt(offset));
		KAGroups groups = new KAGroups();
		List<InnerElementInt> ids = new ArrayList<>();
		ids.add(new InnerElementInt(total));
		groups.setGroups(ids);
		request.setGroups(groups);
		if (forUserName != null) {
			request.setPartnerCode(new InnerElementString(forUserName));
		}
		// A null visibility is sent as NORMAL, so the element is always present.
		request.setVisibility(visibility == null ? KeyaccountsVisibility.NORMAL.getId() : visibility.getId());
		return call(serverData, request, GenericKeyaccountsResponse.class);
	}

	/**
	 * The hello of the load balancer: the servers to spread sessions across.
	 */
	@Override
	public List<XTCIServerData> getLoadBalancingServer(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException {
		// The hello is built like a session request, so it carries the push token and statistics
		// too.
		HelloRequestResponse response = call(serverData, sessionRequest(new HelloRequest(), clientData, null), HelloRequestResponse.class);
		List<XTCIServerData> result = new ArrayList<>();
		// Any missing level of the answer yields an empty list, not an exception.
		if (response.getContent() != null && response.getContent().getXtciServers() != null && response.getContent().getXtciServers().getServers() != null) {
			for (XTCIServer server : response.getContent().getXtciServers().getServers()) {
				try {
					result.add(XTCIServerData.create(new URL(server.getUrl().getValue()), new URL(server.getDtdUrl().getValue())));
				} catch (MalformedURLException e) {
					// One malformed server URL aborts the whole list rather than skipping that
					// server.
					throw new XTCIException(CodeException.WDY_NETWORK_GARBAGE, e);
				}
			}
		}
		return result;
	}

	/**
	 * False when the server has disabled this client; any other failure is thrown.
	 */
	@Override
	public boolean isClientSupported(XTCIServerData serverData, XTCIClientData clientData) throws XTCIException {
		// Relies on call throwing for a non-zero error code; a hello that returns normally means
		// the client is accepted.
		try {
			call(serverData, sessionRequest(new HelloRequest(), clientData, null), HelloRequestResponse.class);
			return true;
		} catch (XTCIException e) {
			if (e.getErrorcode() == XTCIException.XTCI_1_CLIENT_DISABLED) {
				return false;
			}
			throw e;
		}
	}

	// ---------------------------------------------------------------- stores and addresses

	@Override
	public LocationListResponse getLocations(XTCIServerData serverData, XTCIClientData clientData, double latitude, double longitude, double distance, boolean onlyActive,
											 boolean canReceiveAnyOrder) throws XTCIException {
		// Without a refresh flag a cached answer for the same query is used.
		return getLocations(serverData, clientData, latitude, longitude, distance, onlyActive, canReceiveAnyOrder, false);
	}

	@Override
	public LocationListResponse getLocations(XTCIServerData serverData, XTCIClientData clientData, double latitude, double longitude, double distance, boolean onlyActive,
											 boolean canReceiveAnyOrder, boolean refresh) throws XTCIException {
		LocationListRequest request = client(new LocationListRequest(), clientData);
		request.setLatitude(new InnerElementDouble(latitude));
		request.setLongitude(new InnerElementDouble(longitude));
		request.setDistance(new InnerElementDouble(distance));
		request.setForceHit(new InnerElementBoolean(canReceiveAnyOrder));
		request.setTruncate(new InnerElementBoolean(onlyActive));
		// The cache key holds every parameter: 52.5, 13.4, 10.0, true, false gives
		// "geo:52.5,13.4,10.0,true,false".
		return locations(serverData, request, "geo:" + latitude + "," + longitude + "," + distance + "," + onlyActive + "," + canReceiveAnyOrder, refresh);
	}

	@Override
	public LocationListResponse getLocations(XTCIServerData serverData, XTCIClientData clientData, String city, String zip, Integer range, Boolean onlyActive,
											 Boolean canReceivePhotoprints) throws XTCIException {
		return getLocations(serverData, clientData, city, zip, range, onlyActive, canReceivePhotoprints, false);
	}

	@Override
	public LocationListResponse getLocations(XTCIServerData serverData, XTCIClientData clientData, String city, String zip, Integer range, Boolean onlyActive,
											 Boolean canReceivePhotoprints, boolean refresh) throws XTCIException {
		LocationListRequest request = client(new LocationListRequest(), clientData);
		// Each argument is sent only when given, so the server's own defaults apply to the missing
		// ones.
		if (city != null) {
			request.setCity(new InnerElementString(city));
		}
		if (zip != null) {
			request.setZip(new InnerElementString(zip));
		}
		if (range != null) {
			request.setDistance(new InnerElementDouble(range));
		}
		if (onlyActive != null) {
			request.setTruncate(new InnerElementBoolean(onlyActive));
		}
		if (canReceivePhotoprints != null) {
			request.setForceHit(new InnerElementBoolean(canReceivePhotoprints));
		}
		// Null arguments appear as "null" in the key: city "Berlin", zip null, range 5 and both
		// flags null give "place:Berlin,null,5,null,null".
		return locations(serverData, request, "place:" + city + "," + zip + "," + range + "," + onlyActive + "," + canReceivePhotoprints, refresh);
	}

	private LocationListResponse locations(XTCIServerData serverData, LocationListRequest request, String query, boolean refresh) throws XTCIException {
		// The server URL and key account are part of the key, so the same query for another server
		// or key account never reuses an answer.
		String key = serverData.getUrl() + "|" + request.getKeyAccId().getValue() + "|" + query;
		if (!refresh) {
			// The map is a plain HashMap, so every access locks on it.
			synchronized (locationCache) {
				LocationListResponse cached = locationCache.get(key);
				if (cached != null) {
					return cached;
				}
			}
		}
		// The call runs outside the lock, so two threads missing the same key may both fetch it,
		// and the later put wins; a failed call throws before the put, so errors are never cached.
		LocationListResponse response = call(serverData, request, LocationListResponse.class);
		synchronized (locationCache) {
			// Entries stay until destroy clears them; a refresh replaces the entry for its key.
			locationCache.put(key, response);
		}
		return response;
	}

	@Override
	public PickupPointListResponse getPickupPointLocations(XTCIServerData serverData, XTCIClientData clientData, double latitude, double longitude, double radius,
														   boolean includeTemporarilyClosed, int total) throws XTCIException {
		PickupPointListRequest request = client(new PickupPointListRequest(), clientData);
		request.setLatitude(new InnerElementDouble(latitude));
		request.setLongitude(new InnerElementDouble(longitude));
		request.setDistance(new InnerElementDouble(radius));
		request.setForceHit(new InnerElementBoolean(includeTemporarilyClosed));
		// Only whether total is positive is sent, as the truncate flag; its value is not.
		request.setTruncate(new InnerElementBoolean(total > 0));
		return call(serverData, request, PickupPointListResponse.class);
	}

	/**
	 * rootKey names one pickup point to look up; city and postCode search around a place.
	 */
	@Override
	public PickupPointListResponse getPickupPointLocations(XTCIServerData serverData, XTCIClientData clientData, String city, String postCode, String rootKey,
														   Boolean includeTemporarilyClosed, int total) throws XTCIException {
		PickupPointListRequest request = client(new PickupPointListRequest(), clientData);
		if (city != null) {
			request.setCity(new InnerElementString(city));
		}
		if (postCode != null) {
			request.setZip(new InnerElementString(postCode));
		}
		if (rootKey != null) {
			request.setPickupPointId(new InnerElementString(rootKey));
		}
		if (includeTemporarilyClosed != null) {
			request.setForceHit(new InnerElementBoolean(includeTemporarilyClosed));
		}
		request.setTruncate(new InnerElementBoolean(total > 0));
		return call(serverData, request, PickupPointListResponse.class);
	}

	@Override
	public AddressCheckResponse checkAddress(XTCIServerData serverData, XTCIClientData clientData, List<Address> address) throws XTCIException {
		AddressCheckRequest request = client(new AddressCheckRequest(), clientData);
		Addresses addresses = new Addresses();
		// Copies the caller's list so later changes to it do not alter the request.
		addresses.setAddresses(new ArrayList<>(address));
		request.setAddresses(addresses);
		return call(serverData, request, AddressCheckResponse.class);
	}

	// ---------------------------------------------------------------- orders

	@Override
	public OrderFamilyCalculationResponse calculateOrder(XTCIServerData serverData, XTCIClientData clientData, OrderFamilyCalculationStatelessRequest request) throws XTCIException {
		return call(serverData, client(request, clientData), OrderFamilyCalculationResponse.class);
	}

	@Override
	public OrderFamilyCalculationResponse calculateOrder(XTCIServerData serverData, String sessionId, OrderFamilyCalculationRequest request) throws XTCIException {
		return call(serverData, session(request, sessionId), OrderFamilyCalculationResponse.class);
	}

	@Override
	public CouponCheckResponse checkCoupon(XTCIServerData serverData, String sessionId, String couponId) throws XTCIException {
		CouponCheckRequest request = session(new CouponCheckRequest(), sessionId);
		request.setCouponCode(new InnerElementString(couponId));
		return call(serverData, request, CouponCheckResponse.class);
	}

	@Override
	public OrderDeclarationResponse declareOrder(XTCIServerData serverData, String sessionId, OrderDeclarationRequest request) throws XTCIException {
		return call(serverData, session(request, sessionId), OrderDeclarationResponse.class);
	}

	/**
	 * Ends the order orderNumber after its upload; the answer tells where to pay, if at all.
	 */
	@Override
	public OrderFinishResponse finishOrder(XTCIServerData serverData, String sessionId, String orderNumber) throws XTCIException {
		OrderFinishRequest request = session(new OrderFinishRequest(), sessionId);
		if (orderNumber != null) {
			// The order number goes into the form payment query string, e.g. "123" gives
			// "order_id=123"; a null number leaves it unset.
			request.setFormBasedPaymentQueryString(new InnerElementString("order_id=" + orderNumber));
		}
		return call(serverData, request, OrderFinishResponse.class);
	}

	@Override
	public UploadCtrlResponse startUpload(XTCIServerData serverData, String sessionId) throws XTCIException {
		UploadCtrlRequest request = session(new UploadCtrlRequest(), sessionId);
		// Start and stop share one request type and differ only in this action.
		request.setAction(UploadCtrlRequest.ACTION_START);
		return call(serverData, request, UploadCtrlResponse.class);
	}

	/**
	 * Closes the upload; its id stands in the place of the session, as the upload belongs to one.
	 */
	@Override
	public UploadCtrlResponse finishUpload(XTCIServerData serverData, String uploadId) throws XTCIException {
		UploadCtrlRequest request = session(new UploadCtrlRequest(), uploadId);
		request.setAction(UploadCtrlRequest.ACTION_STOP);
		return call(serverData, request, UploadCtrlResponse.class);
	}

	/**
	 * Sends the file to the upload's address, naming upload and session in the request.
	 */
	@Override
	public void uploadEntity(XTCIServerData serverData, Upload upload, String sessionId, File fileToUpload, ProgressCallback<ProgressByteStream.ProgressBytes> progressCallback)
			throws XTCIException {
		// The file is sent with PUT straight to the upload's own URL, not to the XTCI server, and
		// without XML marshalling.
		HttpURLConnection con = null;
		try {
			URL url = new URL(upload.getUplurl().getValue());
			con = open(url);
			con.setRequestMethod("PUT");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			con.setRequestProperty("X-Upload-Id", upload.getUplid().getValue());
			con.setRequestProperty("X-Session-Id", sessionId);
			con.setRequestProperty("X-Filename", fileToUpload.getName());
			long total = fileToUpload.length();
			// The declared length is the file's size when the upload starts, which the loop below
			// has to write in full.
			con.setFixedLengthStreamingMode(total);
			long sent = 0;
			try (InputStream in = new FileInputStream(fileToUpload); OutputStream out = con.getOutputStream()) {
				byte[] buf = new byte[64 * 1024];
				int n;
				while ((n = in.read(buf)) > 0) {
					// Interruption is checked before writing each chunk, so a cancel stops the
					// upload between chunks, never inside one.
					if (progressCallback != null && progressCallback.isInterrupted()) {
						throw new XTCIException(CodeException.WDY_USER_CANCEL_ORDER_CONVERTION, new InterruptedException());
					}
					out.write(buf, 0, n);
					sent += n;
					if (progressCallback != null) {
						// Progress is reported after each chunk as bytes sent out of the total: a
						// 150 KiB file reports 64, 128 and then 150 KiB.
						progressCallback.notifyProgress(new ProgressByteStream.ProgressBytes(sent, total));
					}
				}
			}
			// Reading the answer collects the status, so a non-2xx reply fails the upload; the
			// body is discarded.
			readAll(con);
		} catch (IOException e) {
			throw transportError(e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	@Override
	public OrderInfoList getOrderInfo(XTCIServerData serverData, String sessionId, String macroNo) throws XTCIException {
		OrderInfoListRequest request = new OrderInfoListRequest();
		// This request exposes its session id as a public field, set directly.
		request.ocsid = sessionId;
		request.setOrderId(macroNo);
		return call(serverData, request, OrderInfoList.class);
	}

	// ---------------------------------------------------------------- downloads

	/**
	 * Downloads the address layouts at host unless the cached copy, stored under the last
	 * modification date, is still valid and younger than maxCacheAgeSeconds.
	 */
	@Override
	public AddressLayoutFile downloadAddressLayouts(String host, Date lastModified, ReloadableResourcesCache cache, int maxCacheAgeSeconds) throws XTCIException {
		// The cache is consulted only when both a cache and a modification date are given;
		// otherwise the layouts are always downloaded.
		String cached = cache == null || lastModified == null ? null : cache.getValueIfStillValid(ReloadableResourcesCache.ADDRESS_LAYOUT, lastModified, 0);
		// Age is counted from the modification date, not from when the copy was cached: modified
		// at 10:00 with 3600 seconds, the copy serves until 11:00. The 1000L keeps the product in
		// long, so large ages do not overflow int.
		if (cached != null && lastModified.getTime() + maxCacheAgeSeconds * 1000L > System.currentTimeMillis()) {
			// The false flag tells the caller the layouts came from the cache; downloaded ones
			// carry true.
			return new AddressLayoutFile(cached, false);
		}
		String xml = new String(get(host, null), StandardCharsets.UTF_8);
		if (cache != null) {
			// The download is stored under the given modification date, which may be null.
			cache.putLastChangeDateAndValueInCache(ReloadableResourcesCache.ADDRESS_LAYOUT, lastModified, 0, std.Optional.some(xml));
		}
		return new AddressLayoutFile(xml, true);
	}

	/**
	 * The web shop's site map at host, from the cache when it has not changed since
	 * ifModifiedSince; a site map of more than maxHit bytes (when positive) is refused, not cut.
	 */
	@Override
	public Document getSitemap(String host, ReloadableResourcesCache cache, int maxHit, Date ifModifiedSince) throws XTCIException {
		// As with the layouts, the cache is used only with both a cache and a date.
		String xml = cache == null || ifModifiedSince == null ? null : cache.getValueIfStillValid(ReloadableResourcesCache.SITEMAP, ifModifiedSince, 0);
		if (xml == null) {
			byte[] bytes = get(host, null);
			// The size check runs on the raw bytes before decoding, so a site map over the limit
			// is neither parsed nor cached.
			if (maxHit > 0 && bytes.length > maxHit) {
				throw new XTCIException(CodeException.WDY_NETWORK_GARBAGE, new IOException("site map of " + bytes.length + " bytes, more than " + maxHit));
			}
			xml = new String(bytes, StandardCharsets.UTF_8);
			if (cache != null) {
				cache.putLastChangeDateAndValueInCache(ReloadableResourcesCache.SITEMAP, ifModifiedSince, 0, std.Optional.some(xml));
			}
		}
		try {
			// Cached and downloaded text are parsed alike, so a broken cached entry also fails as
			// network garbage.
			return XMLHelper.load(xml);
		} catch (Exception e) {
			throw new XTCIException(CodeException.WDY_NETWORK_GARBAGE, e);
		}
	}

	/**
	 * A plain GET, the connection's default method; readAll turns any non-2xx answer into an
	 * IOException.
	 */
	private byte[] get(String address, Date ifModifiedSince) throws XTCIException {
		HttpURLConnection con = null;
		try {
			con = open(new URL(address));
			// With a date set, an unchanged resource answers 304, which readAll treats as a
			// failure.
			if (ifModifiedSince != null) {
				con.setIfModifiedSince(ifModifiedSince.getTime());
			}
			return readAll(con);
		} catch (IOException e) {
			throw transportError(e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	// ---------------------------------------------------------------- the rest

	@Override
	public String formatDate(Date date) {
		// A new formatter on each call, as SimpleDateFormat keeps state and cannot be shared
		// across threads; Locale.US keeps the digits ASCII.
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
		// The text is in the device's default zone with no offset written, so the reader must
		// assume the same zone.
		format.setTimeZone(TimeZone.getDefault());
		return format.format(date);
	}

	@Override
	public Function<String, Void> getRequestCallback() {
		return requestCallback;
	}

	@Override
	public void setRequestCallback(Function<String, Void> requestCallback) {
		this.requestCallback = requestCallback;
	}

	@Override
	public Function<String, Void> getResponseCallback() {
		return responseCallback;
	}

	@Override
	public void setResponseCallback(Function<String, Void> responseCallback) {
		this.responseCallback = responseCallback;
	}

	@Override
	public void destroy() {
		// Clears the location cache under its lock, so a lookup running at the same time sees
		// either the old entries or none.
		synchronized (locationCache) {
			locationCache.clear();
		}
		// With both callbacks null, later calls still work but no longer pass their documents on.
		requestCallback = null;
		responseCallback = null;
	}
}
