/*
 * A single object serves every abstraction of the data source. getAbstraction returns this same
 * object cast to whichever interface it implements. Most methods pass straight to
 * DataSourceCeweMyPhotos. withEntries picks the query kind, and locate resolves a photo DTO
 * through the same single-id lookup. mapSize and the thumbnail read exchange a size as an ordinal
 * of PhotoSize, so both depend on that enum keeping the same order.
 */
package de.brilaro.ds.cmp;

import de.brilaro.cewe.cmp2.compat.CompatSession;
import de.brilaro.cewe.cmp2.photos.PhotosEndpoint;
import de.brilaro.core.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSApiDataValidation;
import std.datasource.abstractions.ds.DSAuthenticationToken;
import std.datasource.abstractions.ds.DSBlobLocator;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSImageThumbnails;
import std.datasource.abstractions.ds.DSLogout;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;

/**
 * The one transaction of {@link DataSourceCeweMyPhotos}: the abstractions its capabilities declare,
 * each handed on to the data source (queries by id and by parent id, sign-in, original and
 * thumbnail reads of photos, logout).
 */
class DataSourceCeweMyPhotosTransaction implements DataSourceTransaction, DSQuery, DSAuthenticationToken,
        DSApiDataValidation, DSIdRead, DSImageThumbnails, DSLogout, DSRemote, DSBlobLocator {
    private final DataSourceCeweMyPhotos mDataSource;

    DataSourceCeweMyPhotosTransaction(DataSourceCeweMyPhotos dataSource) {
        mDataSource = dataSource;
    }

    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
        // Covers every interface this class implements, DataSourceTransaction included; any other
        // type is reported as an invalid abstraction.
        if (abstraction.isInstance(this)) {
            return Result.ok(abstraction.cast(this));
        }
        return Result.err(DSErr.invalidAbstraction(abstraction));
    }

    @Override
    public Result<Capabilities, DSErr> getCapabilities() {
        return Result.ok(mDataSource.getCapabilities());
    }

    @Override
    public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> f) {
        // The children query is tried first, and the single-id query only when it does not match;
        // a query of neither kind is rejected.
        Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> children = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
        Result<Iterator<DTO>, DSErr> it;
        if (children.isPresent()) {
            it = mDataSource.getEntriesForParentId(children.get().getParentId(), query.getProjection().getProjections());
        } else {
            Optional<QueryByFilterId.QueryByFilterIdAccess> single = Queries.getMaster(QueryByFilterId.class).apply(query);
            if (!single.isPresent()) {
                return Result.err(DSErr.invalidQuery(query));
            }
            it = mDataSource.getEntryForId(single.get().getId(), query.getProjection().getProjections());
        }
        // f runs only when the entries were obtained, and its result is returned unchanged.
        return it.hasErr() ? Result.castErr(it) : f.apply(it.get());
    }

    @Override
    public Result<AuthDataToken, DSErr> updateRootAuthentication(JSONObject currentAuthentication, Map<String, String> extraOAuthParams) {
        return mDataSource.updateRootAuthentication(currentAuthentication, extraOAuthParams);
    }

    @Override
    public Result<AuthDataToken, DSErr> updateRootAuthentication(String userName, String password, Map<String, String> extraOAuthParams) {
        return mDataSource.updateRootAuthentication(userName, password, extraOAuthParams);
    }

    @Override
    public Result<AuthDataToken, DSErr> updateAuthentication(AuthDataToken currentAuthentication, boolean forceReplace) {
        return mDataSource.updateAuthentication(currentAuthentication, forceReplace);
    }

    /** The client data (the AUTH_* entries of the sign-in) is valid when a client can be made of it. */
    @Override
    public Result<Boolean, DSErr> checkApiData(String endPoint, String path, Map<String, String> headers) {
        // Only the headers are used. A client that cannot be created gives ok(false), not an
        // error.
        return Result.ok(DataSourceCeweMyPhotos.createClient(headers).isOk());
    }

    @Override
    public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> r) {
        // The reader's result passes through download; mapErr with the identity keeps its error
        // unchanged.
        return mDataSource.download(id, in -> r.apply(in).mapErr(e -> e));
    }

    /** The first size of the service (smallest first) that holds w x h; larger requests have none. */
    @Override
    public Optional<ThumbnailMapping> mapSize(int w, int h) {
        // The sizes are checked in declaration order, and the larger side decides. For w=300,
        // h=800, the first size whose getSize() is at least 800 is chosen.
        for (PhotosEndpoint.PhotoSize size : PhotosEndpoint.PhotoSize.values()) {
            if (size.getSize() >= Math.max(w, h)) {
                // The ordinal is stored as the mapping id; read turns it back into a PhotoSize.
                return Optional.some(ThumbnailMapping.createWithId(size.ordinal()));
            }
        }
        // Returned when the larger side is bigger than every size.
        return Optional.none();
    }

    @Override
    public <Res> Result<Res, DSErr> read(Id id, ThumbnailMapping thumbnailMapping, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> r) {
        // Only photo ids have thumbnails; any other id is reported as not found.
        if (!id.startsWith(DataSourceCeweMyPhotos.PHOTO_ID)) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
        }
        // The session must exist before getApi() is used; if it cannot be established, its error
        // is returned.
        Result<?, DSErr> session = mDataSource.ensureSession();
        if (session.hasErr()) {
            return Result.castErr(session);
        }
        // The mapping must come from mapSize; an id outside the enum's ordinals throws
        // ArrayIndexOutOfBoundsException.
        PhotosEndpoint.PhotoSize size = PhotosEndpoint.PhotoSize.values()[(int) thumbnailMapping.getId()];
        // The last segment of the id is the photo id passed to the service; the image is requested
        // as jpg.
        return CompatSession.mapErr(mDataSource.getApi().photos.get(id.getLastSegment(), "jpg", size, in -> r.apply(in).mapErr(e -> e)));
    }

    @Override
    public Result<None, DSErr> logout() {
        return mDataSource.logout();
    }

    /** A photo of the cloud is found by its id. */
    @Override
    public Result<List<DTO>, DSErr> locate(DTO dto, int fitSize) {
        List<DTO> found = new ArrayList<>();
        Id id = dto.get(DTId.class, null);
        // A DTO with no id, or with an id that is not a photo id, gives an empty list rather than
        // an error.
        if (id == null || !id.startsWith(DataSourceCeweMyPhotos.PHOTO_ID)) {
            return Result.ok(found);
        }
        Result<Iterator<DTO>, DSErr> it = mDataSource.getEntryForId(id, null);
        if (it.hasErr()) {
            return Result.castErr(it);
        }
        // The loop moves forward one entry at a time and stops when move reports no distance, as a
        // clamped iterator does at its last entry. It calls get() directly, so these results are
        // expected to be ok.
        while (it.get().move(1).get() > 0) {
            found.add(it.get().getCurrent().get());
        }
        return Result.ok(found);
    }
}
