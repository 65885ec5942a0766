/*
 * Talks to a photo web service over OAuth and HTTP and turns its replies into typed results. The
 * flow starts with oauthStart, which builds the consent URL. oauthFinish then trades the
 * redirected code for a PicasaToken, and getSession refreshes that token into a Session. Every
 * token request and every Session request passes through handleJSON. handleJSON maps transport
 * failures, HTTP status codes and JSON error fields to a PicasaErr and returns the parsed body
 * only when none of them applies.
 */
package de.brilaro.picasa;

import static std.Optional.some;
import static std.Result.err;
import static std.Result.ok;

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
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Optional;
import std.Result;

public class Service {
	private final PicasaClient mClient;

    private boolean mDebug=false;

	private Service(PicasaClient client) {
		mClient = client;
	}

	public static Service create(PicasaClient client) {
		return new Service(client);
	}

	/**
	 * Adds a forced approval prompt and offline access, so each consent round shows the prompt and
	 * the token response can include a refresh token.
	 */
	public String oauthStart() {
		return new URLBuilder("https://accounts.google.com/o/oauth2/auth")
				.addQuery("scope", mClient.getScope().getId())
				.addQuery("redirect_uri", mClient.getRedirectURI())
				.addQuery("response_type",
						mClient.getResponseType().getId())
				.addQuery("client_id", mClient.getId())
				.addQuery("approval_prompt", "force")
				.addQuery("access_type", "offline").toString();
	}

	/**
	 * Fails with Http if the redirected URL cannot be parsed, and with Unauthorized if
	 * not_approved is "true" in any letter case. Otherwise it posts the code as a form to the
	 * token endpoint and wraps the JSON reply in a PicasaToken.
	 */
	public Result<PicasaToken, PicasaErr> oauthFinish(String redirectedUrl) {
		Result<URL, HTTPErr> reparsedURL = URL.parse( redirectedUrl);

        if (reparsedURL.isOk()) {
            URL url = reparsedURL.get();
            String authCode = url.getQueryParameters().get("code");
            String notApproved = url.getQueryParameters().get("not_approved");

            if (notApproved != null && notApproved.toLowerCase(Locale.US).equals("true")) {
                return Result.err(new PicasaErr(PicasaErrorType.Unauthorized));
            } else {
                Map<String, String> params = new TreeMap<>();

                params.put("grant_type", "authorization_code");
                params.put("code", authCode);
                params.put("client_id", mClient.getId());
                params.put("client_secret", mClient.getSecret());
                params.put("redirect_uri", mClient.getRedirectURI());

                return handleJSON(HTTPRequestBuilder.postForm(
                        "https://www.googleapis.com/oauth2/v3/token", params), Optional.none())
                        .ifOk(jsonToken -> ok(new PicasaToken(jsonToken)));
            }
        } else {
            return err(new PicasaErr(PicasaErrorType.Http, reparsedURL.getErr()));
        }
	}

	/**
	 * Keeps the caller's refresh token and passes it into the new PicasaToken along with the JSON
	 * reply.
	 */
	public Result<PicasaToken, PicasaErr> refresh(PicasaToken t) {
		Map<String, String> params = new TreeMap<>();

		params.put("grant_type", "refresh_token");
		params.put("refresh_token", t.getRefreshToken());
		params.put("client_id", mClient.getId());
		params.put("client_secret", mClient.getSecret());

		return handleJSON(HTTPRequestBuilder.postForm(
				"https://www.googleapis.com/oauth2/v3/token", params), Optional.none())
				.match(json -> ok(new PicasaToken(json, t.getRefreshToken())));
	}

	/**
	 * Refreshes first, so a Session always starts with a newly issued access token; a failed
	 * refresh is returned as is.
	 */
	public Result<Session, PicasaErr> getSession(PicasaToken token) {
		return refresh(token).match(
				newToken -> ok(new Session(this, newToken, new Endpoint("https://picasaweb.google.com/data"))));
	}

	/**
	 * Reads the body's "Message" field. If the body is not JSON, it logs the raw body and returns
	 * "", so the caller's message ends in just "code: ".
	 */
	private String getErrMessage(HTTPResponse<String> res) {
		try {
		    final JSONObject json = new JSONObject(res.getResponseContent().get());
		    return json.optString("Message","");
		} catch (Exception e) {
		    LoggerFactory.getLogger(Service.class).warn("failed to parse generic error response: "+res.getResponseContent().get()+" ("+res.getCode()+")");
			return "";
		}
	}

	/**
	 * Returns null for 200 and 201, meaning no error. Other known codes map to a specific type,
	 * and every remaining code maps to Other, which handleJSON treats as "keep going and inspect
	 * the body".
	 */
	private PicasaErr checkCode(HTTPResponse<?> response) {
		int code = response.getCode();

		switch (code) {
		case 200:
		case 201:
			return null;
		case 401:
		    //nicht eingeloggt oder token abgelaufen
			return createErr(PicasaErrorType.InvalidAuthToken, response);

		case 404:
            //404 nicht gefunden
			return createErr(PicasaErrorType.ResourceNotFound, response);
		case 409:
			return createErr(PicasaErrorType.Conflict, response);
		case 403:
			//forbidden
			return createErr(PicasaErrorType.InvalidGrant, response);
		case 500:
		    //internal error
			return createErr(PicasaErrorType.ServiceDownRetryLater, response);
		case 503:
		    //service unavailable
			return createErr(PicasaErrorType.ServiceUnavailable, response);
		case 429:
			return createErr(PicasaErrorType.TooManyRequests, response);
		case 405:
		case 411:
		case 412:
			return createErr(PicasaErrorType.ProtocolError, response);
		default:
			return createErr(PicasaErrorType.Other, response);
		}
	}

	/**
	 * With no body, the message is only the code, for example "404". With a String body such as
	 * {"Message":"gone"}, a 404 becomes ResourceNotFound "404: gone". Any other body type forces
	 * the type to Other.
	 */
	private PicasaErr createErr(PicasaErrorType type, HTTPResponse<?> response) {
	    int code = response.getCode();

	    if ( !response.getResponseContent().isPresent() ) {
	        return new PicasaErr(type, code + "");
	    }
	    if ( response.getResponseContent().get() instanceof String ) {
	        return new PicasaErr(type, code + ": " + getErrMessage( (HTTPResponse<String>)response) );
        } else {
            return new PicasaErr(PicasaErrorType.Other, code +"");
        }
	}

	/**
	 * Runs the request as text and keeps it, so a JSON parse failure can log which request caused
	 * it.
	 */
	Result<JSONObject, PicasaErr> handleJSON(HTTPRequest req) {
		return handleJSON(HTTPRequestBuilder.asText( req), some(req));
	}

	/**
	 * Checks run in this order: transport error, thread interrupt, status code, then body. Passing
	 * Optional.none() only removes the request from the parse-failure log.
	 */
	Result<JSONObject, PicasaErr> handleJSON(
			Result<HTTPResponse<String>, HTTPErr> result, Optional<HTTPRequest> request) {
		if (result.hasErr()) {
            return handleIOErr(result.getErr());
		} else {
			// Reads the interrupt flag without clearing it, so callers further up still see the
			// interrupt.
			if ( Thread.currentThread().isInterrupted() ) {
				return err(new PicasaErr(PicasaErrorType.LoadingInterruptedByApp));
			}

			HTTPResponse<String> res = result.get();
			int resCode = res.getCode();

			PicasaErr chk = checkCode(res);

            // A status mapped to Other does not end here. For example, a 400 whose body has no
            // "error" field is still returned as ok(json).
            if (chk != null) {
				if (chk.getType() != PicasaErrorType.Other) {
					return err(chk);
				}
			}
            String content ="";
            String errorDescription = "";

            if (res.getResponseContent().isPresent() && res.getResponseContent().get() != null){
                content=res.getResponseContent().get();
                try {
                    JSONObject json = new JSONObject(res.getResponseContent().get());
                    errorDescription = json.optString("error_description", "");

                    // An error_description replaces the raw body as the text used in the messages
                    // below.
                    if (!errorDescription.isEmpty()) {
                        LoggerFactory.getLogger(getClass()).error("Got error_description: " + errorDescription);
                        content = errorDescription;
                    }

                    if (content.isEmpty()) {
                        return err(new PicasaErr(PicasaErrorType.ServiceDownRetryLater,
                                "resCode: " + resCode
                                        + ", no message available. Most likely a timeout in http."));
                    }

                    final String error = json.optString("error", "");
                    if (!error.isEmpty()) {
                        // Any "error" value containing "grant" maps to InvalidGrant, so that
                        // callers can tell a revoked or expired grant apart from other failures.
                        if ( error.contains("grant")) {
                            return err(new PicasaErr(PicasaErrorType.InvalidGrant, resCode + ": " + content));
                        } else {
                            return err(new PicasaErr(PicasaErrorType.Other, resCode + ": " + content));
                        }

                    }
                    else {
                        return ok(json);
                    }
                }catch (JSONException e){
                    LoggerFactory.getLogger(Service.class).error("Could not read json! Msg: "+content+", Request: " + (request.isPresent()?request.get().toString():"NONE"));
                }
            }
            // Reached with a missing body or one that is not valid JSON; content then holds the
            // raw body, or "" if there was none.
            return err(new PicasaErr(PicasaErrorType.ProtocolError, "resCode: " + resCode
                    + ", Msg: " + content));
		}
	}

	/**
	 * Only an IOErr cause of type Timeout is treated as a retryable ServiceDownRetryLater. Every
	 * other transport failure, including one with no cause, becomes Http.
	 */
	public static <T> Result<T, PicasaErr> handleIOErr(HTTPErr err) {
        Optional<Err<?>> causeErrOpt = err.getCauseErr();
        if ( causeErrOpt.isPresent() && causeErrOpt.get() instanceof IOErr ) {
            IOErr ioErr = (IOErr) causeErrOpt.get();
            if ( ioErr.getType() == IOErr.IOErrType.Timeout) {
                return err(new PicasaErr(PicasaErrorType.ServiceDownRetryLater, err));
            } else {
                return err(new PicasaErr(PicasaErrorType.Http, err));
            }
        } else {
            return err(new PicasaErr(PicasaErrorType.Http, err));
        }

	}
}
