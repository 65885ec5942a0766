/*
 * Checks a client id, secret and scope against the ACD service by opening a session with a
 * placeholder token, built from fixed JSON and passed through the same Token.fromJson and convert
 * path used for real tokens; the outcome of that attempt decides the answer.
 */
package de.brilaro.ds.acd;

import de.brilaro.acd.ACDClient;
import de.brilaro.acd.ACDErr;
import de.brilaro.acd.ACDErrorType;
import de.brilaro.acd.Service;
import de.brilaro.acd.Session;
import de.brilaro.core.json.JSONObject;

import java.util.Map;

import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.ds.DSApiDataValidation;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;

/**
 * Provide the mechanisms for {@link DSApiDataValidation} to check for valid api data
 */
class DatasourceACDApiDataValidation implements DSApiDataValidation {
	DataSourceACD mParent;

	DatasourceACDApiDataValidation(DataSourceACD dataSourceACD) {
		this.mParent=dataSourceACD;
	}

	@Override
	public Result<Boolean, DSErr> checkApiData(String clientId, String clientSecret, Map<String, String> extras) {
		ACDClient acdClient = createTestClient(clientId, clientSecret, extras);
		Service service = Service.create(acdClient);
		Result<Session, ACDErr> session;
		// a dummy token is used to find out whether the service accepts the client data
		String dummyJson = "{\n" +
				"  \"access_token\":\"ACCESS_TOKEN_PLACEHOLDER\",\n" +
				"  \"expires_in\":3598,\n" +
				"  \"token_type\":\"bearer\",\n" +
				"  \"refresh_token\":\"REFRESH_TOKEN_PLACEHOLDER\"\n" +
				"}";
		// The numeric expires_in lets the conversion's Long.valueOf succeed.
		JSONObject json = new JSONObject(dummyJson);
		session = service.getSession(DataSourceACDAuthentication.convert(DSAuthenticationOAuth2.Token.fromJson(json)));

		// Success and ProtocolError count as valid data, InvalidAuthToken as invalid, and any
		// other failure is mapped into a DSErr.
		if (session.isOk()) {
			return Result.ok(true);
		} else if (session.getErr().getType() == ACDErrorType.InvalidAuthToken) {
			return Result.ok(false);
		} else if (session.getErr().getType() == ACDErrorType.ProtocolError) {
			return Result.ok(true);
		} else {
			return Result.castErr(DataSourceACD.mapErr(session));
		}
	}

	/**
	 * Uses "test" as redirect URL and the Token flow; only the scope is taken from extras.
	 */
	private ACDClient createTestClient(String clientId, String clientSecret, Map<String, String> extras) {
		return new ACDClient(clientId, clientSecret,
				ACDClient.Scope.fromId(extras.get("scope")),
				"test",
				ACDClient.ResponseType.Token);
	}
}
