/*
 * Lists every photo under the all path with one authenticated GET, optionally including hidden
 * ones, and parses the body through CMPPhoto.listFactory. URL or authentication errors are
 * returned before any request is made.
 */
package de.brilaro.cewe.cmp2.photos.all;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.Result;

/**
 * Wrapper around the /photos/all endpoint.
 */
public class AllPhotosEndpoint extends APIEndpoint {
	public AllPhotosEndpoint(API api, APIEndpoint parent, String... path) {
		super(api, parent, path);
	}

	/**
	 * Hidden photos are left out by default.
	 */
	public Result<List<CMPPhoto>, Err> get() {
		return get(false);
	}

	public Result<List<CMPPhoto>, Err> get(boolean showHidden) {
		Result<URLBuilder, Err> urlbuilderRes = api.getServiceURL();
		if (urlbuilderRes.hasErr()) {
			return Result.err(urlbuilderRes.getErr());
		}
		URLBuilder urlBuilder = urlbuilderRes.get();
		urlBuilder.addPath(getFullPath());
		// The flag is always sent as the showHidden query, so false is stated explicitly rather
		// than omitted.
		urlBuilder.addQuery("showHidden", showHidden);
		Result<HTTPRequestBuilder, Err> authenticatedRequestRes = api.getAuthenticatedServiceRequest();
		if (authenticatedRequestRes.hasErr()) {
			return Result.err(authenticatedRequestRes.getErr());
		}
		HTTPRequestBuilder requestBuilder = authenticatedRequestRes.get();
		requestBuilder.setMethod(Method.GET);
		requestBuilder.setURL(urlBuilder);

		return api.getResponseObject(requestBuilder.prepare(), CMPPhoto.listFactory());
	}
}
