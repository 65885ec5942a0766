/*
 * Serves Picasa albums and photos through the data-source framework with one transaction type.
 * That type's getAbstraction returns shared instances for querying, reading, thumbnails and
 * logout, and builds new sign-in and API-validation objects on each request. The only shared
 * mutable state is the volatile session: setPicasaSession installs it, the logout abstraction
 * clears it, and each query and read copies it into a local once at the start. Picasa errors
 * become DSErr values through mapErr, and flatten merges the nested result of a transfer. The
 * nested thumbnail-link classes carry a photo's thumbnail URLs as a DTO value.
 */
package de.brilaro.ds.picasa;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.picasa.File;
import de.brilaro.picasa.Folder;
import de.brilaro.picasa.Node;
import de.brilaro.picasa.PicasaErr;
import de.brilaro.picasa.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Panic;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.ImmutableDataTransfer;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSApiDataValidation;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;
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
 * Picasa web albums as a data source, id "picasa": the root (the user's feed) lists the albums, an
 * album its photos. A node's id is its feed URL, kept URL-encoded as the one segment of the entry's
 * path. The OAuth2 sign-in (DataSourcePicasaAuthentication) installs the session; without one every
 * call is denied.
 */
public class DataSourcePicasa implements DataSource {
    /**
     * Also the id that getId reports for this data source.
     */
    private static final String ID = "picasa";
    /**
     * Written by setPicasaSession and by logout, and read from the transactions; volatile makes a
     * new or cleared session visible to calls on other threads. Null means nobody is signed in.
     */
    private volatile Session mSession;

    /**
     * Built once and returned by mDSQuery.getCapabilities. The two isolation levels match the
     * check in execute, the abstractions match what getAbstraction hands out, and the two queries
     * are the ones withEntries serves.
     */
    private final Result<Capabilities, DSErr> mCapabilities = Result.ok(Capabilities.CapabilitiesBuilder.declare()
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
            .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
            .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.None))
            .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.Default))
            .addAbstraction(Capabilities.Cap.guaranteed(DSRemote.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSImageThumbnails.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSAuthenticationOAuth2.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSApiDataValidation.class))
            .addAbstraction(Capabilities.Cap.guaranteed(DSLogout.class))
            .addProjection(Capabilities.Cap.guaranteed(DTId.class))
            .addProjection(Capabilities.Cap.guaranteed(DTPath.class))
            .addProjection(Capabilities.Cap.guaranteed(DTParentId.class))
            .addProjection(Capabilities.Cap.guaranteed(DTLastMod.class))
            .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
            .addProjection(Capabilities.Cap.guaranteed(DTRevision.class))
            .create());

    /**
     * Replaces any earlier session; calls already running keep the session they copied at their
     * start.
     */
    void setPicasaSession(Session session) {
        mSession = session;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolation, Function<Result<T, DSErr>, DataSourceTransaction> f) {
        // Only the two declared isolation levels are accepted. The new transaction holds no state
        // of its own, since the abstractions it returns are fields of this data source.
        if (isolation != IsolationLevel.None && isolation != IsolationLevel.Default) {
            return Result.err(DSErr.invalidIsolationLevel(isolation));
        }
        return f.apply(new PicasaTransaction());
    }

    /** The path of a node: its feed URL, encoded as one segment. */
    static Path encodePicasaURL(String url) {
        try {
            // URLEncoder turns slashes, colons and the like into escapes, so a whole feed URL
            // becomes one segment; "a/b" becomes "a%2Fb". UTF-8 is always supported in Java, so
            // the catch can only panic.
            return Path.create(URLEncoder.encode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new Panic(e);
        }
    }

    static String decodePicasaURL(Id id) {
        try {
            // Reverses encodePicasaURL, looking only at the id's last segment.
            return URLDecoder.decode(id.getLastSegment(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new Panic(e);
        }
    }

    private static boolean isRoot(Id id) {
        // The root is an id with no segments or an empty last segment; for the root, queries use
        // the session's root node instead of decoding a URL.
        return id.getSegmentCount() == 0 || id.getLastSegment().isEmpty();
    }

    /** The photo of an id, or its error: none signed in, not found, or not a photo. */
    private Result<File, DSErr> getFile(Id id) {
        // Read once, so a logout during this call cannot swap the session used below.
        Session session = mSession;
        if (session == null) {
            return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied));
        }
        // A missing node comes back from mapErr as ResourceNotFound.
        Result<Node, DSErr> node = mapErr(session.getNode(decodePicasaURL(id)));
        if (node.hasErr()) {
            return Result.castErr(node);
        }
        // Albums and the root are Folder nodes, and only File nodes can be read.
        if (!(node.get() instanceof File)) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not a photo: " + id));
        }
        return Result.ok((File) node.get());
    }

    private static <Res> Result<Res, DSErr> flatten(Result<Result<Res, DSErr>, PicasaErr> transfer) {
        // An ok outer result hands back the inner one unchanged, including errors from the reader
        // function. A PicasaErr goes through mapErr, and castErr only changes the value type.
        return transfer.isOk() ? transfer.get() : Result.castErr(mapErr(transfer));
    }

    private final DSQuery mDSQuery = new DSQuery() {
        @Override
        public Result<Capabilities, DSErr> getCapabilities() {
            return mCapabilities;
        }

        @Override
        public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> f) {
            // Copied once, as in getFile.
            final Session session = mSession;
            if (session == null) {
                return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied));
            }
            Optional<QueryByFilterId.QueryByFilterIdAccess> single = Queries.getMaster(QueryByFilterId.class).apply(query);
            if (single.isPresent()) {
                Id id = single.get().getId();
                Result<Node, DSErr> node = mapErr(isRoot(id) ? session.getRootNodeAsNode() : session.getNode(decodePicasaURL(id)));
                // An id that no longer exists yields an empty iterator rather than an error; other
                // errors are passed on.
                if (node.isErr(DSErr.DSErrType.ResourceNotFound)) {
                    return f.apply(DS.iteratorFrom(new ArrayList<>()));
                }
                if (node.hasErr()) {
                    return Result.castErr(node);
                }
                NodeListIterator it = new NodeListIterator(node.get(), isRoot(id) ? NodeListIterator.IteratorKind.SelfRoot : NodeListIterator.IteratorKind.Self);
                return f.apply(it);
            }
            Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> children = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
            if (children.isPresent()) {
                Id parentId = children.get().getParentId();
                // Unlike the by-id query, a missing parent here is returned as an error.
                Result<Node, DSErr> node = mapErr(isRoot(parentId) ? session.getRootNodeAsNode() : session.getNode(decodePicasaURL(parentId)));
                if (node.hasErr()) {
                    return Result.castErr(node);
                }
                // only albums and the root have children
                if (!(node.get() instanceof Folder)) {
                    return f.apply(DS.iteratorFrom(new ArrayList<>()));
                }
                return f.apply(new NodeListIterator(node.get(), NodeListIterator.IteratorKind.Children));
            }
            // Queries other than by id or by parent id are refused.
            return Result.err(DSErr.invalidQuery(query));
        }
    };

    private final DSIdRead mDSIdRead = new DSIdRead() {
        @Override
        public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> func) {
            Result<File, DSErr> file = getFile(id);
            // Reads the full-size photo; any failure in getFile is returned before a transfer
            // starts.
            return file.hasErr() ? Result.castErr(file) : flatten(file.get().transfer(func));
        }
    };

    private final DSImageThumbnails mDSImageThumbnails = new DSImageThumbnails() {
        /** The smallest square size of the service that holds w x h (full size beyond the largest). */
        @Override
        public Optional<ThumbnailMapping> mapSize(int w, int h) {
            // Sizes are tried in their declared order, taking the first whose maximum square size
            // holds the longer side. For 300 x 200 the first size of at least 300 wins, and its
            // ordinal becomes the mapping id.
            for (File.ViewBoxSize size : File.ViewBoxSize.values()) {
                if (size.getMaxQuadraticSize() >= Math.max(w, h)) {
                    return Optional.some(ThumbnailMapping.createWithId(size.ordinal()));
                }
            }
            return Optional.none();
        }

        @Override
        public <Res> Result<Res, DSErr> read(Id id, ThumbnailMapping mapping, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> func) {
            Result<File, DSErr> file = getFile(id);
            // The mapping id must be an ordinal produced by mapSize, because values() is indexed
            // with it directly.
            return file.hasErr() ? Result.castErr(file)
                    : flatten(file.get().transferThumbnail(File.ViewBoxSize.values()[(int) mapping.getId()], func));
        }
    };

    /**
     * Logout only drops the session reference, so every later call is denied until
     * setPicasaSession installs a new one.
     */
    private final DSLogout mDSLogout = () -> {
        mSession = null;
        return Result.none();
    };

    private class PicasaTransaction implements DataSourceTransaction, DSRemote {
        @Override
        public <T> Result<T, DSErr> getAbstraction(Class<T> aClass) {
            // Classes are compared by identity, so only the exact interfaces listed here are
            // served; each unchecked cast holds because the returned object implements the class
            // tested.
            if (aClass == DSQuery.class) {
                return Result.ok((T) mDSQuery);
            } else if (aClass == DSImageThumbnails.class) {
                return Result.ok((T) mDSImageThumbnails);
            } else if (aClass == DSRemote.class) {
                return Result.ok((T) this);
            } else if (aClass == DSAuthenticationOAuth2.class) {
                // Each request gets a new sign-in object bound to this data source.
                return Result.ok((T) new DataSourcePicasaAuthentication(DataSourcePicasa.this));
            } else if (aClass == DSApiDataValidation.class) {
                return Result.ok((T) new DatasourcePicasaApiDataValidation());
            } else if (aClass == DSIdRead.class) {
                return Result.ok((T) mDSIdRead);
            } else if (aClass == DSLogout.class) {
                return Result.ok((T) mDSLogout);
            }
            return Result.err(DSErr.invalidAbstraction(aClass));
        }
    }

    /** A Picasa result as a data-source result, its error mapped as the ACD source maps its own, but a refused grant as a denied sign-in. */
    static <T> Result<T, DSErr> mapErr(Result<T, PicasaErr> result) {
        // On success the value is re-wrapped only to change the error type.
        if (result.isOk()) {
            return Result.ok(result.get());
        }
        PicasaErr err = result.getErr();
        // Authorization failures become AuthenticationDenied, ProtocolError and Conflict become
        // ProtocolError, the two outage types become a down error, and anything not listed becomes
        // a channel I/O error.
        switch (err.getType()) {
            case Unauthorized:
            case InvalidAuthToken:
            case InvalidGrant:
            case NoCustomer_OR_Denied_OR_Blocked_OR_OverQuota:
                return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied, err));
            case TooManyRequests:
                // A throttle without a description passes an empty string.
                return Result.err(DSErr.throttleErr(err.getDescription().isPresent() ? err.getDescription().get() : ""));
            case ResourceNotFound:
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, err));
            case ProtocolError:
            case Conflict:
                return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, err));
            case ServiceDownRetryLater:
            case ServiceUnavailable:
                return Result.err(DSErr.downErr(err.asException()));
            default:
                return Result.err(DSErr.channelIoErr(err));
        }
    }

    /** The thumbnail links (media:thumbnail) of a photo's entry. */
    public static final class CPicasaThumbnailLinks {
        /**
         * Holds the URLs in the order of the entry's thumbnail array.
         */
        private final List<String> mUrls = new ArrayList<>();

        CPicasaThumbnailLinks(File file) throws JSONException {
            JSONArray thumbnails = file.getmThumbnailArray();
            // A null thumbnail array leaves the list empty; an entry without a "url" string throws
            // JSONException out of the constructor.
            for (int i = 0; thumbnails != null && i < thumbnails.length(); i++) {
                mUrls.add(thumbnails.getJSONObject(i).getString("url"));
            }
        }

        public List<String> getUrls() {
            // Callers get a read-only view, and the list is only filled in the constructor.
            return Collections.unmodifiableList(mUrls);
        }
    }

    public static final class DTPicasaThumbnailLinks extends ImmutableDataTransfer<CPicasaThumbnailLinks> {
        public DTPicasaThumbnailLinks(CPicasaThumbnailLinks links) {
            super(links);
        }

        @Override
        public DTPicasaThumbnailLinks setValue(CPicasaThumbnailLinks links) {
            // Returns a new holder and leaves this one unchanged.
            return new DTPicasaThumbnailLinks(links);
        }
    }
}
