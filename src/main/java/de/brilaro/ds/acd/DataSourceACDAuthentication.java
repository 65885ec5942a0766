/*
 * Bridges the generic OAuth2 authentication API to the ACD service: client and token objects are
 * converted into ACD types, a Service is created per call from the converted client, and a Session
 * obtained from it is stored in the parent data source, which its later reads and queries use.
 */
package de.brilaro.ds.acd;

import de.brilaro.acd.ACDClient;
import de.brilaro.acd.ACDErr;
import de.brilaro.acd.ACDToken;
import de.brilaro.acd.Node;
import de.brilaro.acd.Service;
import de.brilaro.acd.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import std.None;
import std.Panic;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;

/**
 * This implements the Authentication of the ACD Datasource.
 */
public class DataSourceACDAuthentication implements DSAuthenticationOAuth2 {
	private final DataSourceACD mParent;

	public DataSourceACDAuthentication(DataSourceACD parent) {
		this.mParent = parent;
	}

	/**
	 * Converts from public API to the internal acd class
	 *
	 * @param client acd client to convert
	 * @return ACDClient
	 */
	private ACDClient convert(Client client) {
		String id = client.getId();
		String secret = client.getSecret();
		String redirectURLStr = client.getRedirectURL().toString();
		ACDClient.ResponseType responseType;
		// Code and Token flows map to the matching ACD response type; any other flow throws
		// InternalError. The scope comes from the client's "scope" extra.
		switch (client.getFlow()) {
			case Code:
				responseType = ACDClient.ResponseType.Code;
				break;
			case Token:
				responseType = ACDClient.ResponseType.Token;
				break;
			default:
				throw new InternalError();
		}
		return new ACDClient(
			id,
			secret,
			ACDClient.Scope.fromId(client.getExtra().get("scope")),
			redirectURLStr,
			responseType);
	}

	/**
	 * Converts DSToken to acd Access Token
	 *
	 * @param token client token to convert
	 * @return ACDToken
	 */
	static ACDToken convert(Token token) {
		String tokenType = token.getTokenType();
		String accessToken = token.getAccessToken();
		// Reads the same extras keys oauthFinish writes, so a token from oauthFinish converts
		// back; a missing or non-numeric expires_in makes Long.valueOf throw
		// NumberFormatException.
		String expiresIn = token.getExtra().get("expires_in");
		String refreshToken = token.getExtra().get("refresh_token");
		return new ACDToken(tokenType, Long.valueOf(expiresIn), accessToken, refreshToken);
	}

	@Override
	public URL oauthStart(Client client) {
		ACDClient acdClient = convert(client);
		Service service = Service.create(acdClient);
		try {
			return new URL(service.oauthStart());
		} catch (MalformedURLException e) {
			throw new Panic(e);
		}
	}

	@Override
	public Result<Token, DSErr> oauthFinish(Client client, URL fullURL) {
		ACDClient acdClient = convert(client);
		Service service = Service.create(acdClient);
		Result<ACDToken, ACDErr> acdTokenACDErr = service.oauthFinish(fullURL.toString());
		if (acdTokenACDErr.isOk()) {
			ACDToken tokenResult = acdTokenACDErr.get();
			Map<String, String> extras = new TreeMap<>();
			extras.put("expires_in", String.valueOf(tokenResult.getExpiresIn()));
			extras.put("refresh_token", tokenResult.getRefreshToken());
			Token token = new Token(tokenResult.getAccessToken(), tokenResult.getTokenType(), extras);
			return Result.ok(token);
		}
		return Result.err(DataSourceACD.mapErr(acdTokenACDErr));
	}

	@Override
	public Result<None, DSErr> oauthUpdateAuthentication(Client client, Token token, boolean performNetworkRequest) {
		ACDClient acdClient = convert(client);
		ACDToken acdToken = convert(token);
		Service service = Service.create(acdClient);

		Result<Session, ACDErr> sessionRes = service.getSession(acdToken);
		if (sessionRes.isOk()) {
			Session session = sessionRes.get();
			// The root node fetch proves the token works; if it fails the mapped error is returned
			// and the parent keeps whatever session it had before.
			if (performNetworkRequest) {
				//check if the auth token is valid or not
				Result<Node, ACDErr> rootNodeRes = session.getRootNodeAsNode();
				if (rootNodeRes.isOk() == false) {
					return DataSourceACD.mapErr(Result.err(rootNodeRes));
				}
			}
			mParent.setAcdSession(session);
			// sessionRes is ok here, so this always yields ok none.
			return DataSourceACD.mapErr(sessionRes.ifOk(session1 -> {
				return Result.none();
			}));
		} else {
			// A failed session clears the parent's session, so later reads answer
			// AuthenticationDenied.
			mParent.setAcdSession(null);
			return DataSourceACD.mapErr(Result.err(sessionRes));
		}
	}
}
