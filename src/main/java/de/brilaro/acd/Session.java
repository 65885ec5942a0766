/*
 * Holds the access token, Service and Endpoint from one getSession call and issues node metadata
 * requests with them. http() starts every request with the bearer header, and the metadata URL
 * comes from the Endpoint. Replies go through Service.handleJSON so errors share its mapping, and
 * the JSON is then wrapped as a Folder or File.
 */
package de.brilaro.acd;

import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.URLBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import std.Result;

public class Session {
	private boolean mOptionSimulateImagePreRotate = true;
	private final ACDToken mToken;
	private final Service mService;
	private final Endpoint mEndpoint;

	Session(Service service, ACDToken token, Endpoint endpoint) {
		mToken = token;
		mService = service;
		mEndpoint = endpoint;
	}

	boolean isOptionSimulateImagePreRotate() {
		return mOptionSimulateImagePreRotate;
	}

	public Result<Folder, ACDErr> getRootNode() {
		HTTPRequest req =
				http().setURL(
						new URLBuilder(getEndpoint().getMetadataUrl())
								.addPath("nodes")
								.addQuery("filters","isRoot:true")
				)
				.setMethod("GET")
				.prepare();

		// The root is read as the first entry of the data array returned by a nodes query filtered
		// on isRoot.
		return mService.handleJSON(req).match(json-> Result.ok(new Folder(this,json.getJSONArray("data").getJSONObject(0))));
	}

	public Result<Node, ACDErr> getRootNodeAsNode() {
		Result<Folder,ACDErr> n = getRootNode();
		if (n.isOk()){
			return Result.ok(n.get());
		}
		// The Folder error is rewrapped so the result can be typed as Node.
		return Result.err(n);
	}

	public Result<Node, ACDErr> getNode(String nodeId) {
		HTTPRequest req =
				http().setURL(
						new URLBuilder(getEndpoint().getMetadataUrl())
								.addPath("nodes", nodeId)
								.addQuery("asset", "ALL")
								.addQuery("tempLink", "true")
				)
				.setMethod("GET")
				.prepare();

		return getService().handleJSON(req).match(json -> {
			// The kind field picks the node type; a file also gets MetaData built from the same
			// JSON.
			Node.NodeKind nodeKind = Node.NodeKind.fromId((json.getString("kind")));
			switch (nodeKind) {
				case FILE:
					File file = new File(this, json);
					file.setMetaData(new MetaData(this, json));
					return Result.ok(file);


				case FOLDER:
					return Result.ok(new Folder(this, json));

				default:
					return Result.err(new ACDErr(ACDErrorType.Other, "getNode(): unkown kind " + nodeKind));
			}
		});
	}


	Endpoint getEndpoint() {
		return mEndpoint;
	}

	HTTPRequestBuilder http() {
		return new HTTPRequestBuilder()
				.putHeader("Authorization", "Bearer " + mToken.getAccessToken());
	}

	public Service getService() {
		return mService;
	}

	/**
	 * Any failure, including null or non-numeric text, returns the default.
	 */
	Integer parseIntOpt(String src, Integer defaultValue) {
		try {
			return Integer.parseInt(src);
		} catch (Exception e) {
			return defaultValue;
		}

	}

	/**
	 * parseDate wraps a ParseException in a RuntimeException, which is caught here and replaced by
	 * the default.
	 */
	Long parseDateOptAsLong(String src, Long default_date) {
		try {
			return parseDate(src).getTime();
		} catch (Exception e) {
			return default_date;
		}


	}

	/**
	 * Parses an ISO-8601 like timestamp, e.g. 2015-01-31T12:00:00.000Z.
	 */
	Date parseDate(String req) {
		// Z is a literal in this pattern, so the zone is forced to UTC; for example,
		// 2015-01-31T12:00:00.000Z gives 1422705600000 ms. A fresh formatter per call avoids
		// sharing a SimpleDateFormat across threads.
		String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			return simpleDateFormat.parse(req);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

}
