/*
 * Builds and sends an authenticated GET request asking the photo service for photos of one sync
 * type, and parses the reply into a list of CMPPhoto. A failure to get the service URL or the
 * authenticated request returns at once as the Result's error, before any request is sent.
 */
package de.brilaro.cewe.cmp2.photos.sync;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.core.text.UtilText;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.Result;

public class SyncEndpoint extends APIEndpoint {
	public SyncEndpoint(API api, APIEndpoint parent, String... pathSegments) {
		super(api, parent, pathSegments);
	}

	/**
	 * The query has three fields: type comes from syncAttr, photoAttributes is info joined by
	 * UtilText.join with commas, and fields is always "md5hash,filesize" whatever the arguments
	 * are.
	 */
	public Result<List<CMPPhoto>, Err> get(Attribute syncAttr, List<String> info){
		final Result<URLBuilder, Err> urlBuilderResult = api.getServiceURL();
		if(urlBuilderResult.hasErr()){
			return Result.err(urlBuilderResult.getErr());
		}
		final URLBuilder urlBuilder = urlBuilderResult.get();
		urlBuilder.addPath(getFullPath());
		urlBuilder.addQuery("type", syncAttr.getValue());
		urlBuilder.addQuery("photoAttributes", UtilText.join(info, ","));
		urlBuilder.addQuery("fields", String.format("%s,%s", Attribute.Md5Hash.getValue(), Attribute.Filesize.getValue()));
		final Result<HTTPRequestBuilder, Err> httpRequestBuilderResult = api.getAuthenticatedServiceRequest();
		if(httpRequestBuilderResult.hasErr()){
			return Result.err(httpRequestBuilderResult.getErr());
		}
		final HTTPRequestBuilder httpRequestBuilder = httpRequestBuilderResult.get();
		httpRequestBuilder.setMethod(Method.GET);
		httpRequestBuilder.setURL(urlBuilder);
		// The reply body goes to CMPPhoto.listFactory for parsing, and any error from
		// api.getResponseObject passes through unchanged.
		return api.getResponseObject(httpRequestBuilder.prepare(), CMPPhoto.listFactory());
	}

	public enum Attribute{
		Md5Hash("md5hash"), Filesize("filesize"), Filename("filename");
		Attribute(String value){
			this.value = value;
		}
		private String value;


		public String getValue() {
			return value;
		}

		/**
		 * The input is trimmed and lower-cased before it is compared, and every value is
		 * lower-case, so " FileSize " yields Filesize. Null input or no match returns null rather
		 * than throwing.
		 */
		public static Attribute fromString(String string){
			if(string == null){
				return null;
			}
			for(Attribute val : Attribute.values()){
				if(val.value.equals(string.trim().toLowerCase())){
					return val;
				}
			}
			return null;
		}
	}
}
