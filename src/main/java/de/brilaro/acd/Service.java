/*
 * Drives the OAuth authorization-code flow and turns HTTP replies into JSON or typed ACDErr
 * values. oauthStart builds the browser URL, oauthFinish reads the redirect and trades its code
 * for a token, and refresh swaps a refresh token for a new one. getSession refreshes first and
 * then fetches the account endpoint to build a Session. Every JSON call runs through handleJSON,
 * which maps status codes via checkCode and createErr and transport failures via handleIOErr, so
 * Session reuses it for its own requests.
 */
package de.brilaro.acd;

import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;
import de.brilaro.httpclient.URL;
import de.brilaro.httpclient.URLBuilder;

import io.IOErr;

import java.util.Locale;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

import std.Result;

public class Service {
	private boolean mDebug = true;

	private final ACDClient mClient;
	private Service(ACDClient client) {
		mClient = client;
	}
	/**
	 * The constructor is private, so instances come only from this factory; the client supplies
	 * id, secret, scope, response type and redirect URI for the requests.
	 */
	public static Service create(ACDClient client){
		return new Service(client);
	}

	/**
	 * Only builds the authorize URL for the user to open; no request is sent here.
	 */
	public String oauthStart() {
		URLBuilder builder = new URLBuilder(
				"https://www.amazon.com/ap/oa")
				.addQuery("client_id", mClient.getId())
				.addQuery("scope", mClient.getScope().getId())
				.addQuery("response_type",mClient.getResponseType().getId())
				.addQuery("redirect_uri", mClient.getRedirectURI());

		return builder.toString();
	}

	public Result<ACDToken, ACDErr> oauthFinish(String redirectUrl) {
		Result<URL, HTTPErr> res = URL.parse(redirectUrl);
		if (res.isOk()) {
			URL url = res.get();
			String code = url.getQueryParameters().get(("code"));
			String notApproved = url.getQueryParameters().get("not_approved");
			// A not_approved value of true in any casing means the user declined, so no token
			// request is made; a missing or other value falls through to the exchange.
			if (notApproved != null) {
				if (notApproved.toLowerCase(Locale.US).equals("true")) {
					return Result.err(new ACDErr(ACDErrorType.Unauthorized));
				}
			}

			TreeMap<String, String> form = new TreeMap<String,String>();
			form.put("grant_type", "authorization_code");
			form.put("code", code);
			form.put("client_id", mClient.getId());
			form.put("client_secret", mClient.getSecret());
			form.put("redirect_uri", mClient.getRedirectURI());

			// The redirect's code and the client credentials are posted as a form, and a
			// successful JSON reply becomes the token.
			return handleJSON(
					HTTPRequestBuilder.postForm(
							"https://api.amazon.com/auth/o2/token", form
					)
			).ifOk(json -> Result.ok(new ACDToken(json)));
		} else {
			return Result.err(new ACDErr(ACDErrorType.Http, res.getErr()));
		}
	}

	/**
	 * Requests a new access token using the refresh token and the client ID.
	 */
	public Result<ACDToken, ACDErr> refresh(ACDToken oldToken) {
		TreeMap<String, String> form = new TreeMap<String,String>();
		form.put("grant_type", "refresh_token");
		form.put("refresh_token", oldToken.getRefreshToken());
		form.put("client_id", mClient.getId());
		form.put("client_secret", mClient.getSecret());

		return handleJSON(
				HTTPRequestBuilder.postForm(
						"https://api.amazon.com/auth/o2/token", form
				)
		).match(json -> Result.ok(new ACDToken(json)));
	}

	public Result<Session, ACDErr> getSession(ACDToken oldToken) {
		// Refreshing comes first so that the endpoint lookup and the returned Session both carry
		// the fresh access token rather than the old one.
		return refresh(oldToken).match(newToken -> {
			HTTPRequestBuilder request = new HTTPRequestBuilder();
			request.putHeader("Authorization","Bearer "+newToken.getAccessToken());
			request.setMethod("GET");
			request.setURL("https://drive.amazonaws.com/drive/v1/account/endpoint");

			return handleJSON(
					request.prepare()
			).match(json -> Result.ok(new Session(this,newToken,new Endpoint(json))));
		});
	}

	/**
	 * Pulls the Message field from a JSON error body; a body that fails to parse is logged and
	 * yields an empty string, so the error text reads like "404: ".
	 */
	private String getErrMessage(HTTPResponse<String> resp) {
		try {
			JSONObject json = new JSONObject(resp.getResponseContent().get());
			return json.optString("Message", "");
		} catch (Exception e) {
			LoggerFactory.getLogger(Service.class).warn("failed to parseDate resp", e);
		}
		return "";
	}

	/**
	 * Returns null for 200 and 201, which handleJSON treats as success; other statuses map to an
	 * error type, e.g. 429 gives TooManyRequests and an unlisted 418 falls through to Other.
	 */
	private ACDErr checkCode(HTTPResponse<?> resp) {
		int code = resp.getCode();
		switch (code) {
			case 200:
			case 201:
				return null;

			// Bad request: protocol error
			case 400:
			case 405:
			case 412:
			case 411:
				return createErr(ACDErrorType.ProtocolError, resp);
			// Unauthorized: the access_token is invalid or expired
			case 401:
				return createErr(ACDErrorType.InvalidAuthToken, resp);
			// Not Found: resource not found
			case 404:
				return createErr(ACDErrorType.ResourceNotFound, resp);
			// Conflict: conflict identifying the current resource
			case 409:
				return createErr(ACDErrorType.Conflict, resp);
			// Service Unavailable: service temporarily unavailable
			case 503:
				return createErr(ACDErrorType.ServiceUnavailable, resp);
			// Too many requests
			case 429:
				return createErr(ACDErrorType.TooManyRequests, resp);
			// Internal Server Error
			case 500:
				return createErr(ACDErrorType.ServiceDownRetryLater, resp);
		}
		return createErr(ACDErrorType.Other, resp);
	}

	private ACDErr createErr(ACDErrorType type, HTTPResponse<?> resp) {
		int code = resp.getCode();
		// Only a String body is searched for a message; otherwise the given type is dropped and
		// the error is Other with just the status code.
		if (resp.getResponseContent().get() instanceof String) {
			return new ACDErr(type, code + ": " + getErrMessage((HTTPResponse) resp));
		}
		return new ACDErr(ACDErrorType.Other, "" + code);
	}

	Result<JSONObject, ACDErr> handleJSON(HTTPRequest req) {
		return handleJSON(HTTPRequestBuilder.asText(req));
	}

	Result<JSONObject, ACDErr> handleJSON(Result<HTTPResponse<String>, HTTPErr> resp) {
		if (resp.isOk()) {
			HTTPResponse<String> rawResp = resp.get();
			int code = rawResp.getCode();

			// The status is checked before the body is read, so only 200 and 201 replies reach the
			// JSON handling below.
			ACDErr acdErr = checkCode(rawResp);
			if (acdErr != null) {
				return Result.err(acdErr);
			}

			String errorDescription = "";
			if (rawResp.getResponseContent().get() != null) {
				try {
					JSONObject content = new JSONObject(rawResp.getResponseContent().get());
					errorDescription = content.optString("error_description", "");
				} catch (JSONException ex) {
					errorDescription = rawResp.getResponseContent().get();
				}
			}

			// A null or empty body yields an empty object, so calls that return no content still
			// succeed.
			JSONObject json = new JSONObject();
			if (rawResp.getResponseContent().get() != null && !rawResp.getResponseContent().get().equals("")) {
				json = new JSONObject(rawResp.getResponseContent().get());

			}

			// A success status can still carry an error key in its body; that turns into an ACDErr
			// whose text is the status code followed by error_description.
			if (json.has("error")) {
				switch (code) {
					case 403:
						return Result.err(new ACDErr(ACDErrorType.InvalidGrant, code + ": " + errorDescription));
					default:
						return Result.err(new ACDErr(ACDErrorType.Other, code + ": " + errorDescription));
				}
			}
			return Result.ok(json);
		}

		return handleIOErr(resp.getErr());
	}

	public static <T> Result<T,ACDErr> handleIOErr(HTTPErr err){
		// Only a timeout in the underlying IO error is marked as retryable with
		// ServiceDownRetryLater; any other transport failure becomes Http.
		if (err.getCauseErr().isPresent() && err.getCauseErr().get() instanceof IOErr) {
			if (((IOErr) err.getCauseErr().get()).getType() == IOErr.IOErrType.Timeout) {
				return Result.err(new ACDErr(ACDErrorType.ServiceDownRetryLater, err));
			}
		}
		return Result.err(new ACDErr(ACDErrorType.Http, err));
	}

}
