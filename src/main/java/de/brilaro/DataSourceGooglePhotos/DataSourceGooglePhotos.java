/*
 * Serves a Google Photos library through the generic data source interface. execute hands each
 * caller a new Transaction, which answers listing queries through GooglePhotosDTO, streams media
 * originals and runs the OAuth2 sign-in. All transactions share the outer PhotosClient and the
 * cache of fetched albums and items, so a sign-in or logout in one is seen by every other. With no
 * client set, listing and reading return an auth-denied error.
 */
package de.brilaro.DataSourceGooglePhotos;

import de.brilaro.googlephotos.PhotosClient;
import de.brilaro.googlephotos.UtilMediaItems;
import de.brilaro.googlephotos.rest.v1.MediaItem;
import de.brilaro.httpclient.URLBuilder;
import de.brilaro.picasa.PicasaClient;
import de.brilaro.picasa.PicasaErr;
import de.brilaro.picasa.PicasaToken;
import de.brilaro.picasa.Service;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSLogout;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;

/**
 * The Google Photos library as a data source, id "google": the root lists the albums (the auto
 * backup album first), an album its media items; ids are laid out by GooglePhotosId. The Google
 * sign-in hands over the access token (setPhotosClient or an OAuth2 code exchange); without one
 * every call is denied.
 */
public class DataSourceGooglePhotos implements DataSource {
    public static final String ID = "google";
    /**
     * Declares what callers may rely on: the two id queries, the None and Default isolation
     * levels, the transaction's authentication, read, logout and remote abstractions, and the id,
     * parent id, entry type and display name projections.
     */
    private static final Capabilities CAPABILITIES = Capabilities.CapabilitiesBuilder.declare()
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
            .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.None))
            .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.Default))
            .addAbstraction(Capabilities.Cap.guaranteed(DSAuthenticationOAuth2.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSLogout.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSRemote.class))
            .addProjection(Capabilities.Cap.guaranteed(DTId.class))
            .addProjection(Capabilities.Cap.guaranteed(DTParentId.class))
            .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
            .addProjection(Capabilities.Cap.guaranteed(DTDisplayName.class))
            .create();

    private final DataSourceGooglePhotosCache cache = new DataSourceGooglePhotosCache();
    /**
     * Volatile, so a client set or cleared by one thread's transaction is seen by the others;
     * methods copy it into a local first so it cannot turn null partway through a call.
     */
    private volatile PhotosClient photosClient;

    public void setPhotosClient(PhotosClient photosClient) {
        this.photosClient = photosClient;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> transaction) {
        // Only the two declared isolation levels are accepted; any other fails before a
        // transaction is created.
        if (isolationLevel != IsolationLevel.None && isolationLevel != IsolationLevel.Default) {
            return Result.err(DSErr.invalidIsolationLevel(isolationLevel));
        }
        return transaction.apply(new Transaction());
    }

    private class Transaction implements DataSourceTransaction, DSQuery, DSIdRead, DSLogout, DSAuthenticationOAuth2, DSRemote {

        @Override
        public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
            // Any abstraction the Transaction class implements is granted by casting the
            // transaction itself; any other gives an invalid-abstraction error.
            if (abstraction.isInstance(this)) {
                return Result.ok(abstraction.cast(this));
            }
            return Result.err(DSErr.invalidAbstraction(abstraction));
        }

        @Override
        public Result<Capabilities, DSErr> getCapabilities() {
            return Result.ok(CAPABILITIES);
        }

        @Override
        public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> func) {
            PhotosClient client = photosClient;
            if (client == null) {
                return Result.err(ExceptionMapper.createAuthDenied());
            }
            // Children-of-parent queries are tried before single-id queries, and a query that is
            // neither is rejected as invalid.
            Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> children = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
            if (children.isPresent()) {
                return func.apply(GooglePhotosDTO.getDtoIterator(client, children.get().getParentId(), cache));
            }
            Optional<QueryByFilterId.QueryByFilterIdAccess> single = Queries.getMaster(QueryByFilterId.class).apply(query);
            if (single.isPresent()) {
                // Only the single-id look-up is wrapped here, so its exceptions become DSErr
                // values through ExceptionMapper.
                try {
                    return func.apply(DS.iteratorFrom(java.util.Collections.singletonList(GooglePhotosDTO.getSingleDto(client, single.get().getId(), cache))));
                } catch (Exception e) {
                    return Result.err(ExceptionMapper.mapException(e));
                }
            }
            return Result.err(DSErr.invalidQuery(query));
        }

        /** The original of a media item. */
        @Override
        public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> r) {
            PhotosClient client = photosClient;
            String mediaId = GooglePhotosId.getMediaId(id);
            // A missing client is reported before an id that names no media item.
            if (client == null) {
                return Result.err(ExceptionMapper.createAuthDenied());
            }
            if (mediaId == null) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not a media item"));
            }
            try {
                // The item comes through UtilCache with the shared cache; its original download
                // URL is then requested and the stream is handed to r.
                MediaItem item = UtilCache.getMediaItem(client, cache, mediaId);
                return UtilRead.executeReadRequest(UtilRead.makeReadRequest(client, UtilMediaItems.getOriginalDownloadUrl(item)), r);
            } catch (Exception e) {
                return Result.err(ExceptionMapper.mapException(e));
            }
        }

        @Override
        public Result<None, DSErr> logout() {
            // Clears the shared client, so every transaction of this data source is signed out.
            photosClient = null;
            return Result.none();
        }

        @Override
        public URL oauthStart(Client client) {
            try {
                // access_type offline asks Google to return a refresh token along with the access
                // token.
                return new URL(new URLBuilder("https://accounts.google.com/o/oauth2/auth")
                        .addQuery("scope", "https://www.googleapis.com/auth/photoslibrary.readonly")
                        .addQuery("redirect_uri", client.getRedirectURL().toString())
                        .addQuery("response_type", client.getFlow().getId())
                        .addQuery("client_id", client.getId())
                        .addQuery("access_type", "offline").toString());
            } catch (MalformedURLException e) {
                // The URL is built from a fixed base and query parameters, so a malformed result
                // is treated as a programming error rather than returned.
                throw new IllegalStateException(e);
            }
        }

        /** Exchanges the code of the redirect at Google's token endpoint, as for Picasa. */
        @Override
        public Result<Token, DSErr> oauthFinish(Client client, URL redirectTo) {
            // The code exchange reuses the Picasa client, built from the caller's client id,
            // secret and redirect URL.
            PicasaClient picasaClient = new PicasaClient(client.getId(), client.getSecret(), PicasaClient.Scope.PICASA_READ,
                    client.getRedirectURL().toString(), PicasaClient.ResponseType.Code);
            Result<PicasaToken, PicasaErr> r = Service.create(picasaClient).oauthFinish(redirectTo.toString());
            if (r.hasErr()) {
                // A failed exchange becomes an auth-denied error that carries the Picasa error as
                // its cause.
                return Result.err(ExceptionMapper.createAuthDenied(r.getErr().asException()));
            }
            PicasaToken t = r.get();
            Map<String, String> extra = new TreeMap<>();
            // The expiry and refresh token go into the Token's extra map, sorted by key, so the
            // caller can store them.
            extra.put("expires_in", String.valueOf(t.getExpiresIn()));
            extra.put("refresh_token", t.getRefreshToken());
            // Signing in also installs a client for the new access token, so later calls succeed
            // without a separate oauthUpdateAuthentication.
            setPhotosClient(new PhotosClient(t.getAccessToken()));
            return Result.ok(new Token(t.getAccessToken(), t.getTokenType(), extra));
        }

        @Override
        public Result<None, DSErr> oauthUpdateAuthentication(Client client, Token currentAuthentication, boolean forceReplace) {
            if (currentAuthentication == null || currentAuthentication.getAccessToken() == null) {
                return Result.err(ExceptionMapper.createAuthDenied());
            }
            // An existing client is kept unless forceReplace is set, so a new token only takes
            // effect with forceReplace or after a logout.
            if (forceReplace || photosClient == null) {
                setPhotosClient(new PhotosClient(currentAuthentication.getAccessToken()));
            }
            return Result.none();
        }
    }
}
