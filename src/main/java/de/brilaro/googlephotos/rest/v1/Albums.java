/*
 * Fetches a single album, or one page of the album list, through a PhotosClient using GET
 * requests. A list page carries a nextPageToken, which is passed back to fetch the following page.
 * merge joins two pages into one response and keeps the newer token.
 */
package de.brilaro.googlephotos.rest.v1;

import de.brilaro.core.collections.Arrays;
import de.brilaro.google.exceptions.GoogleException;
import de.brilaro.googlephotos.PhotosClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Albums
{
    public static class ListAlbumsResponse {
        public ListAlbumsResponse() {}
        public ListAlbumsResponse(Album[] albums, String nextPageToken) {
            this.albums = albums;
            this.nextPageToken = nextPageToken;
        }
        public Album[] albums;
        public String nextPageToken;
        /**
         * Returns a new response with this page's albums followed by the delta's albums. The
         * delta's token is kept, so the merged result continues after the last page added.
         */
        public ListAlbumsResponse merge(ListAlbumsResponse delta) {
            return new ListAlbumsResponse(Arrays.cow(this.albums, l->l.addAll(Arrays.asList(delta.albums))), delta.nextPageToken);
        }
    }

    public static Album get(PhotosClient client, String albumId) throws InterruptedException, GoogleException
    {
        // The album id is appended to the path as given.
        return client.request("v1/albums/" + albumId,Album.class);
    }

    /**
     * For example, page size 50 with exclusion on and no token gives
     * "v1/albums?pageSize=50&excludeNonAppCreatedData=true".
     */
    public static ListAlbumsResponse list(PhotosClient client, int pageSize, String pageToken, boolean excludeNonAppCreated) throws InterruptedException, GoogleException
    {
        // The page token is URL-encoded before it is inserted into the query string.
        ListAlbumsResponse nextResponse = client.request(String.format("v1/albums?pageSize=%d&excludeNonAppCreatedData=%s%s"
                , pageSize
                , excludeNonAppCreated ? "true" : "false"
                , pageToken == null ? "" : String.format("&pageToken=%s", encodeQueryValue(pageToken))
                ), ListAlbumsResponse.class);
        // A null albums field is replaced with an empty array, so callers and merge can iterate
        // over the result without a null check.
        if(nextResponse.albums == null) {
            nextResponse.albums = new Album[0];
        }

        return nextResponse;
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }



}
