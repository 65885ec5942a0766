/*
 * Holds a refreshed token and an endpoint, and loads photo and album feeds as Node objects. Each
 * request comes from http(), which adds the bearer header and the timeout settings.
 * Service.handleJSON sends the request and checks the reply, and the feed JSON is then turned into
 * a Folder or a File with MetaData. The parsing helpers turn feed values into numbers and dates,
 * falling back to a default.
 */
package de.brilaro.picasa;

import static std.Result.err;
import static std.Result.ok;

import com.brilaro.wdg.MetaTags;

import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.URLBuilder;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import std.Result;

public class Session {

    private final PicasaToken   mToken;
    private final Service       mService;
    private final Endpoint      mEndpoint;

    /**
     * A value of -1 or less leaves the builder's own connection and read/write timeouts unchanged.
     */
    private long timeout=-1;
    private TimeUnit timeoutUnit = TimeUnit.SECONDS;
    private boolean forceTimeout = true;

    Session(Service service, PicasaToken token, Endpoint endpoint) {
        mToken = token;
        mService = service;
        mEndpoint = endpoint;
    }

    public Result<Folder, PicasaErr> getRootNode() {

        String url = new URLBuilder(getEndpoint().getContentUrl())
                .addPath("feed", "api", "user", "default")
                .addQuery("alt", "json")
                .addQuery("v", "2.0")
                .addQuery("deprecation-extension", "true")
                .toString();


        // Keeps the request URL in the Folder together with the "feed" object.
        return getService()
                .handleJSON(http().setURL(url).setMethod("GET").prepare())
                .match(json -> ok(new Folder(this, json.getJSONObject("feed"), url)));
    }


    public Result<Node, PicasaErr> getRootNodeAsNode() {
        Result<Folder, PicasaErr> res = getRootNode();
        if(res.isOk()){
            return Result.ok(res.get());
        }
        // Copies the error into a Result of the wider Node type.
        return Result.err(res);
    }

    public Result<Node, PicasaErr> getNode(String uri, Node.NodeKind type) {
        String fullUri = File.addDeprecationExtensionToUri(uri);
        return getService().handleJSON(
                http().setURL(fullUri).setMethod("GET").prepare())
                .match(json -> {
                    // The node kind comes from the term of the feed's first category entry.
                    Node.NodeKind kind = Node.NodeKind.fromId(
                            json.getJSONObject("feed").getJSONArray("category").getJSONObject(0).getString("term"));

                    // A PHOTO that was not requested leaves the switch and ends in the unknown-kind
                    // error.
                    switch (kind) {
                        case PHOTO:
                            if ((type == null) || (type == Node.NodeKind.PHOTO)) {
                                File f = new File(this, json.getJSONObject("feed"), fullUri);
                                f.setMetaData(new MetaData(this, json));
                                return ok(f);
                            }
                            break;
                        case ROOT:
                        case ALBUM:
                            // An album is also accepted when ROOT is requested, and the root feed
                            // when ALBUM is requested.
                            if ((type == null) || (type == Node.NodeKind.ALBUM) || (type == Node.NodeKind.ROOT)) {
                                return ok(new Folder(this, json.getJSONObject("feed"), fullUri));
                            }
                            break;
                    }

                    return err(new PicasaErr(
                            PicasaErrorType.Other,
                            "getNode(): unknown kind " + kind));
                });
    }

    public Result<Node, PicasaErr> getNode(String uri, Node.NodeKind type, int start, int chunk) {
        // Rejects null and anything not starting with "http" before any request is made.
        if (uri == null || !uri.startsWith("http")) {
            return err(new PicasaErr(PicasaErrorType.ResourceNotFound, "id invalid: " + uri));
        }

        // Appends with '&', so the uri is expected to have a query part already. The call
        // getNode(uri) passes 1 and 50, which adds "&start-index=1&max-results=50"; -1 in either
        // argument skips paging.
        if (start != -1 && chunk != -1) {
            uri += "&start-index=" + start + "&max-results=" + chunk;
        }

        // URIs without "photoid" get a field list built for album listings. Photo URIs get one
        // that leads with the photo's own timestamp, EXIF and size fields.
        if (!uri.contains("photoid")) {
            uri += "&v=2.0&fields=" + URLEncoder
                    .encode("title,link[@rel='http://schemas.google.com/g/2005#feed'](@href),"
                            + "id,updated,category,gphoto:numphotos,entry(gphoto:size,gphoto:rotation,"
                            + "gphoto:width,gphoto:height,exif:tags,id,published,updated,category,"
                            + "title,gphoto:size,gphoto:numphotos,gphoto:timestamp,"
                            + "media:group(media:title,media:content,media:thumbnail),"
                            + "link[@rel='http://schemas.google.com/g/2005#feed'](@href))");
        } else {
            uri += "&v=2.0&fields=" + URLEncoder
                    .encode("gphoto:timestamp,exif:tags,gphoto:size,gphoto:width,gphoto:height,"
                            + "id,updated,category,title,gphoto:timestamp,"
                            + "media:group(media:title,media:content,media:thumbnail),"
                            + "link[@rel='http://schemas.google.com/g/2005#feed'](@href),"
                            + "entry(gphoto:size,gphoto:rotation,gphoto:width,gphoto:height,"
                            + "exif:tags,id,published,updated,category,title,gphoto:size,"
                            + "gphoto:numphotos,gphoto:timestamp,"
                            + "media:group(media:title,media:content,media:thumbnail),"
                            + "link[@rel='http://schemas.google.com/g/2005#feed'](@href))");
        }

        return getNode(uri, type);
    }

    public Result<Node, PicasaErr> getNode(String uri) {
        return getNode(uri, null, 1, 50);
    }

    /**
     * @return the mEndpoint
     */
    public Endpoint getEndpoint() {
        return mEndpoint;
    }

    /**
     * Each call returns a new builder, so header and timeout settings never carry over between
     * requests.
     */
    HTTPRequestBuilder http() {
        HTTPRequestBuilder builder = new HTTPRequestBuilder()
                .putHeader("Authorization", "Bearer " + mToken.getAccessToken());
        builder.setForceTimeout(forceTimeout);

        if ( timeout > -1 ) {
            builder.setConnectionTimeout(timeout, timeoutUnit);
            builder.setReadWriteTimeout(timeout, timeoutUnit);
        }

        return builder;
    }

    public Service getService() {
        return mService;
    }

    /**
     * Any failure, including a null string, returns def.
     */
    Integer parseIntOpt(String str, Integer def) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return def;
        }
    }

    Long parseDateOptAsLong(String dateStr, Long def) {
        try {
            return parseDate(dateStr).getTime();
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Tries each format in MetaTags.DATE_FORMATS in order and returns the first that parses. A
     * fresh SimpleDateFormat is made each time because that class is not thread-safe.
     */
    Date parseDate(String dateStr) {
        for (String format : MetaTags.DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format).parse(dateStr);
            } catch (ParseException e) {
                continue;
            }
        }

        // fall back to epoch milliseconds
        try {
            return new Date(Long.parseLong(dateStr));
        } catch (Exception e) {
            // A string that matches no format and is not a long makes this throw, which
            // parseDateOptAsLong turns into its default.
            throw new RuntimeException(e);
        }
    }

}
