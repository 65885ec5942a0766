/*
 * Holds a base URL and a bearer token for the Photos Library API and forwards requests through
 * GoogleClient. A request without data is sent as GET, and one with data as a JSON POST. Each
 * request builds its URL from the base and a relative path. It also adds an Authorization header
 * built from whichever token is set at the moment of the call.
 */
package de.brilaro.googlephotos;

import de.brilaro.core.collections.Arrays;
import de.brilaro.google.GoogleClient;
import de.brilaro.google.exceptions.GoogleException;

public class PhotosClient
{
    private String apiBaseUrl;
    private String accessToken;

    public PhotosClient() {
        apiBaseUrl = "https://photoslibrary.googleapis.com";
    }

    /**
     * The base URL can be changed later through the setter.
     */
    public PhotosClient(String accessToken) {
        apiBaseUrl = "https://photoslibrary.googleapis.com";
        this.accessToken = accessToken;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the given headers followed by an Authorization header of the form "Bearer <token>".
     * The token is read on every call, so a new value from setAccessToken applies to the next
     * request.
     */
    public GoogleClient.Header[] makeHeaders(GoogleClient.Header... headers) {
        return Arrays.cow(headers, list -> list.add(new GoogleClient.Header("Authorization", String.format("Bearer %s", accessToken))));
    }

    /**
     * For example, the path "v1/albums/%s" with the argument abc gives the base URL followed by
     * "/v1/albums/abc".
     */
    public String makeUrl(String clientPath, Object... args) {
        // Without args the path is used as given, so a '%' escape in it is not read as a format
        // specifier.
        return args.length == 0 ? apiBaseUrl + "/" + clientPath : String.format(apiBaseUrl + "/" + clientPath, args);
    }

    /**
     * The method argument is a path relative to the base URL. It is used as given because no
     * format arguments are passed.
     */
    public <T> T request(String method, Class<T> responseType) throws GoogleException, InterruptedException {
        return GoogleClient.get(makeUrl(method), responseType, makeHeaders());
    }

    public <T> T request(String method, Class<T> responseType, Object data) throws GoogleException, InterruptedException {
        return GoogleClient.post(makeUrl(method), responseType, data, makeHeaders());
    }



}
