package de.brilaro.cewe.wci;

import de.brilaro.http_utils.HttpResponse;
import de.brilaro.http_utils.SimpleHttp;
import de.brilaro.json_utils.JsonTransform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import std.Strings;


public class WCI {
    private String host;
    /**
     * 86400 s * 1000 = 86,400,000 ms. This is passed as the cache duration to every SimpleHttp
     * request.
     */
    private long cacheDuration = 86400L * 1000; // 24h

    public WCI() {
        host = "https://service.example";

    }

    /**
     * host is used exactly as given, and url() appends "/wci/api/", so a trailing slash here gives
     * a double slash.
     */
    public WCI( String host) {
        this.host = host;
    }

    public WCI(boolean test) {
        if (test) {
            host = "https://staging.example";
        } else {
            host = "https://service.example";
        }
    }

    public void setCacheDuration(long millis) {
        cacheDuration = millis;
    }

    public String[] getDeviceNames( String query) throws IOException, SimpleHttp.UnexpectedResponse {

            JSONArray jsonArray = getDeviceListJson(query);
            return stripDeviceList(jsonArray);


    }


    public Product[] getProducts( String deviceName) throws IOException, SimpleHttp.UnexpectedResponse {

            JSONArray json = getProductsJson(deviceName);
            return JsonTransform.toArray(json, null, null, Product.class);

    }

    public VariantData getProductVariantData( String productId) throws IOException, SimpleHttp.UnexpectedResponse, org.json.JSONException {

        JSONObject json = getProductJson(productId);

        return JsonTransform.toObject(json, null, VariantData.class);


    }


    public InputStream getProductSVG( String productId) throws IOException, SimpleHttp.UnexpectedResponse {

        // The whole body is held in memory before the stream is returned.
        byte[] data = getProductData(productId, "svg");

            return new ByteArrayInputStream(data);


    }

    public InputStream getProductPNG( String productId) throws IOException, SimpleHttp.UnexpectedResponse {

        byte[] data = getProductData(productId, "png");
            return new ByteArrayInputStream(data);


    }



    public ProductInfo getProductInfo( int productId,  String variant, int version) throws IOException, SimpleHttp.UnexpectedResponse, org.json.JSONException {

        JSONObject json = getProductInfoJson(productId, variant, version);

        return JsonTransform.toObject(json, null, ProductInfo.class);

    }

    protected JSONObject getProductInfoJson(int productId, String variant, int version) throws IOException, SimpleHttp.UnexpectedResponse {

            // For example, productId 7, variant "a" and version 2 give editor/products/7/a/2. Only
            // deviceName and query pass through urlEncode.
            return SimpleHttp.getJsonObject(url(String.format("editor/products/%s/%s/%d", productId, variant, version)), cacheDuration);

    }

    //noinspection WeakerAccess
    public String getProductDataUrl( String productId,  String extension) {
        return url(String.format("products/mobilecases/rawdata/%s.%s", productId, extension));
    }

    //noinspection WeakerAccess
    protected JSONArray getProductsJson( String deviceName) throws IOException, SimpleHttp.UnexpectedResponse {

        return SimpleHttp.getJsonArray(url(String.format("products/mobilecases/devices/%s/products", urlEncode(deviceName))), cacheDuration);

    }

    //noinspection WeakerAccess
    protected JSONObject getProductJson( String productId) throws IOException, SimpleHttp.UnexpectedResponse {


            byte[] data = getProductData(productId, "json");
            return new JSONObject(new String(data));
    }

    /**
     * Only status 200 returns content. Any other code, even another 2xx, throws UnexpectedResponse
     * with the URL and the response.
     */
    protected byte[] getProductData( String productId, String type) throws IOException, SimpleHttp.UnexpectedResponse {

            String url = getProductDataUrl(productId, type);
            HttpResponse response = SimpleHttp.getResponse(url, cacheDuration, null);
            if (response.code == 200) {
                return response.content;
            } else {
                throw new SimpleHttp.UnexpectedResponse(url, response);
            }
    }

    //noinspection WeakerAccess
    protected JSONArray getDeviceListJson( String query) throws IOException, SimpleHttp.UnexpectedResponse {

            // A blank query sends no q parameter at all, since url() skips null parameters.
            return SimpleHttp.getJsonArray(url("products/mobilecases/devices", Strings.isBlank(query) ? null : "q=" + urlEncode(query)), cacheDuration);

    }

    //noinspection WeakerAccess
    protected String[] stripDeviceList( JSONArray deviceList) {
        return JsonTransform.toArray(deviceList, null, "device/string()", String.class);
    }


    //noinspection WeakerAccess
    protected String urlEncode( String value) {
        if (value == null)
            return null;
        // URLEncoder writes a space as '+', which in a path is a literal plus. For example,
        // "Galaxy S9" becomes "Galaxy%20S9". A literal '+' is already encoded as %2B, so only
        // spaces are affected.
        return URLEncoder.encode(value).replaceAll("\\+", "%20");
    }

    private String url( String url, String... parameters) {

        url = String.format("%s/%s/%s", host, "wci/api", url);

        StringBuilder urlBuilder = new StringBuilder(url);
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                // null parameters are left out of the query
                if (parameters[i] == null) {
                    continue;
                }
                // If the builder is longer than the base URL, a parameter is already in place, so
                // this one is joined with '&' instead of '?'.
                if (urlBuilder.length() > url.length()) {
                    urlBuilder.append("&");
                } else {
                    urlBuilder.append("?");
                }
                urlBuilder.append(parameters[i]);
            }
        }


        return urlBuilder.toString();

    }

}
