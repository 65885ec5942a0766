/*
 * Searches an album's media items page by page, and fetches single items, through a PhotosClient.
 * A fields parameter makes the API return only a fixed subset of item fields. Search sends a JSON
 * query by POST and returns a page with a nextPageToken, and merge joins pages while keeping the
 * newer token.
 */
package de.brilaro.googlephotos.rest.v1;

import de.brilaro.core.collections.Arrays;
import de.brilaro.google.exceptions.GoogleException;
import de.brilaro.googlephotos.PhotosClient;

public class MediaItems
{

    /**
     * With the wrapper mediaItems this gives "fields=mediaItems(id,baseUrl,...,filename)". With
     * null the field list is not wrapped.
     */
    protected static String itemFieldsQuery(String wrapper) {
        return String.format("fields=%sid,baseUrl,mediaMetadata/creationTime,mediaMetadata/width,mediaMetadata/height,filename%s", wrapper == null ? "" : wrapper + "(", wrapper != null ? ")" : "" );
    }

    /**
     * The fields are package-private, but Gson serializes them into the POST body. A null
     * pageToken is left out of the JSON.
     */
    protected static class SearchMediaItemsQuery {
        String albumId;
        int pageSize;
        String pageToken;
    }

    public static class SearchMediaItemsResponse {
        public MediaItem[] mediaItems;
        public String nextPageToken;
        public SearchMediaItemsResponse merge(SearchMediaItemsResponse delta) {
            SearchMediaItemsResponse result = new SearchMediaItemsResponse();
            result.nextPageToken = delta.nextPageToken;
            // The delta's items are placed after this page's items.
            result.mediaItems = Arrays.cow(this.mediaItems, l->l.addAll(Arrays.asList(delta.mediaItems)));
            return result;
        }
    }

    public static SearchMediaItemsResponse search(PhotosClient client, String albumId, int pageSize, String pageToken) throws GoogleException, InterruptedException
    {
        SearchMediaItemsQuery query = new SearchMediaItemsQuery();
        query.albumId = albumId;
        // A page size of zero or less is replaced by 20.
        query.pageSize = pageSize <= 0 ? 20 : pageSize;
        query.pageToken = pageToken;
        // The ",nextPageToken" suffix extends the fields list so the token is also returned.
        // Without it, paging could not continue.
        SearchMediaItemsResponse response = client.request(String.format("v1/mediaItems:search?%s,nextPageToken", itemFieldsQuery("mediaItems")), SearchMediaItemsResponse.class, query);
        // A null mediaItems field is replaced with an empty array, so callers and merge never
        // receive null.
        if(response.mediaItems == null) {
            response.mediaItems = new MediaItem[0];
        }

        return response;
    }

    public static MediaItem get(PhotosClient client, String itemId) throws GoogleException, InterruptedException {
        // Uses the same field list without a wrapper, because the response is the item itself.
        return client.request(String.format("v1/mediaItems/%s?%s", itemId, itemFieldsQuery(null)), MediaItem.class);
    }

}
