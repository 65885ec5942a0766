/*
 * Adapts a Dropbox session to the generic DataSource interface. execute hands the caller a
 * transaction, and its getAbstraction returns the read, thumbnail, query, serializer,
 * blob-locator, logout and OAuth2 objects defined here. Those objects share the single mSession
 * field, which updateSession sets and logout clears; while it is null, the abstractions that check
 * it answer AuthenticationDenied. Queries and reads turn Ids or Paths into Dropbox path strings
 * and call DbxSession. They convert each returned DbxEntry into a DTO through convert and
 * translate DBXErr failures into DSErr values through mapDbxErr. How ids are built and parsed back
 * depends on idMode.
 */
package de.brilaro.dbx.vfs;

import de.brilaro.core.json.JSONObject;
import de.brilaro.dbx.DBXErr;
import de.brilaro.dbx.DbxEntry;
import de.brilaro.dbx.DbxEntryPager;
import de.brilaro.dbx.DbxSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Panic;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;
import std.datasource.abstractions.ds.DSBlobLocator;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSImageThumbnails;
import std.datasource.abstractions.ds.DSIteratorSerializer;
import std.datasource.abstractions.ds.DSLogout;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;

public class DataSourceDropbox implements DataSource {

    /**
     * Selects how convert fills DTId and DTParentId, and how id queries in withEntries are turned
     * back into Dropbox path strings.
     */
    public enum IdMode {
        /**
         * Ids are built from the lower cased dropbox paths; an empty id means the root.
         */
        PathBased,
        /**
         * Ids are the dropbox entry ids.
         */
        IdBased
    }

    /**
     * In IdBased mode, the id-children query accepts only the root as parent.
     */
    private IdMode idMode = IdMode.PathBased;

    /**
     * Read at call time by every inner abstraction, so updateSession or logout also affects
     * abstractions already handed out; null means no signed-in session.
     */
    private DbxSession mSession;

    private final DSIdRead mDSIdRead = new DSIdRead() {
        @Override
        public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> out) {
            if (mSession == null) {
                DSErr err = new DSErr(DSErr.DSErrType.AuthenticationDenied);
                err.setDataSourceId(DataSourceDropbox.this.getId());
                return Result.err(err);
            }
            String str = id.join("/");

            // When the joined id carries a slash in front of the id: prefix, the slash is removed
            // so the download receives the bare form, e.g. "/id:abc" becomes "id:abc".
            if (DataSourceDropbox.this.idMode == IdMode.IdBased && str.startsWith("/id:")) {
                str = str.substring(1);// drop the slash in front of the id: prefix
            }

            // The outer Result reports Dropbox failures; on success the inner Result is whatever
            // the out callback produced, returned unchanged.
            Result<Result<Res, DSErr>, DBXErr> result = mSession.download(str, out::apply);
            if (result.isOk()) {
                return result.get();
            } else {
                return Result.castErr(mapDbxErr(result));
            }

        }
    };

    private final DSPathRead mDSPathRead = new DSPathRead() {
        @Override
        public <Res> Result<Res, DSErr> read(Path id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> out) {
            if (mSession == null) {
                DSErr err = new DSErr(DSErr.DSErrType.AuthenticationDenied);
                err.setDataSourceId(DataSourceDropbox.this.getId());
                return Result.err(err);
            }
            // Same flow as the id read but without id-prefix handling: the joined path goes
            // straight to download.
            String str = id.join("/");

            Result<Result<Res, DSErr>, DBXErr> result = mSession.download(str, out::apply);
            if (result.isOk()) {
                return result.get();
            } else {
                //download failures are mapped through mapDbxErr
                return Result.castErr(mapDbxErr(result));
            }

        }
    };

    private final DSLogout mDSLogout = new DSLogout() {
        @Override
        public Result<None, DSErr> logout() {
            // Only drops the session reference; the session-checking abstractions then fail with
            // AuthenticationDenied until updateSession supplies a new one.
            mSession = null;
            return Result.none();
        }
    };

    private final DSImageThumbnails mDSImageThumbnails = new DSImageThumbnails() {
        private final DbxSession.ThumbnailSize[] VALUES = DbxSession.ThumbnailSize.values();

        @Override
        public Optional<ThumbnailMapping> mapSize(int w, int h) {
            // getFittingSize chooses a Dropbox thumbnail size for the requested box; its enum
            // ordinal becomes the mapping id so read can recover the same size.
            DbxSession.ThumbnailSize s = DbxSession.ThumbnailSize.getFittingSize(w, h);
            if (s == null) {
                return Optional.none();
            }
            return Optional.some(ThumbnailMapping.createWithId(s.ordinal()));
        }

        @Override
        public <Res> Result<Res, DSErr> read(Id id, ThumbnailMapping mapping, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> out) {
            if (mSession == null) {
                DSErr err = new DSErr(DSErr.DSErrType.AuthenticationDenied);
                err.setDataSourceId(DataSourceDropbox.this.getId());
                return Result.err(err);
            }

            // Inverse of mapSize: the mapping id is taken as a ThumbnailSize ordinal, so an id
            // outside the enum's range throws ArrayIndexOutOfBoundsException here.
            DbxSession.ThumbnailSize s = DbxSession.ThumbnailSize.values()[(int) mapping.getId()];
            // The format follows the last id segment's extension, case-insensitively: "IMG.JPG" or
            // "a.jpeg" gives JPEG, while "a.png" or a name without an extension gives PNG.
            String ext = id.getLastSegment().toLowerCase(Locale.US);
            DbxSession.ThumbnailFormat format;
            if (ext.endsWith(".jpg") || ext.endsWith(".jpeg")) {
                format = DbxSession.ThumbnailFormat.JPEG;
            } else {
                format = DbxSession.ThumbnailFormat.PNG;
            }
            Result<Result<Res, DSErr>, DBXErr> result = mSession.getThumbnail(id.join("/"), format, s, out::apply);
            if (result.isOk()) {
                return result.get();
            } else {
                return Result.castErr(mapDbxErr(result));
            }
        }
    };

    private final DSQuery mDSQuery = new DSQuery() {
        @Override
        public Result<Capabilities, DSErr> getCapabilities() {
            // Returns the same object on every call, built once in the instance initializer.
            return mCapabilities;
        }

        @Override
        public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> consumer) {
            if (mSession == null) {
                DSErr err = new DSErr(DSErr.DSErrType.AuthenticationDenied);
                err.setDataSourceId(DataSourceDropbox.this.getId());
                return Result.err(err);
            }

            boolean withPixelRotatedDimension;
            // An empty projection list means no restriction, so photo dimensions are requested;
            // otherwise they are requested only when DTPixelRotatedDimension is among the
            // projections.
            if (query.getProjection().getProjections().isEmpty()) {
                withPixelRotatedDimension = true;
            } else {
                withPixelRotatedDimension = query.getProjection().getProjections().contains(DTPixelRotatedDimension.class);
            }

            {//by id
                // The four query kinds are tried in the order id, path, id children, path
                // children; the first filter present in the query decides the branch.
                Optional<QueryByFilterId.QueryByFilterIdAccess> master = Queries.getMaster(QueryByFilterId.class).apply(query);
                if (master.isPresent()) {
                    if (master.get().getId().getSegmentCount() == 0) {
                        //root
                        return consumer.apply(getRoot(query));
                    }
                    String seg = (master.get().getId()).getLastSegment();
                    String path = "";
                    // Builds a slash-terminated path by walking back from the last segment,
                    // stopping once a segment equal to getId() has been prepended. Segments
                    // photos, a.jpg give "photos/a.jpg/", and x, dropbox, a give "dropbox/a/". If
                    // the last segment itself equals getId(), the loop never runs and path stays
                    // empty.
                    for (int i = master.get().getId().getSegmentCount() - 1; i >= 0 && !seg.equals(getId()); i--) {
                        seg = master.get().getId().getSegment(i);
                        path = master.get().getId().getSegment(i) + "/" + path;
                    }

                    if (DataSourceDropbox.this.idMode == IdMode.IdBased) {
                        // In IdBased mode the collected path must be a Dropbox id such as
                        // "id:abc/"; anything else is reported as ResourceNotFound without calling
                        // Dropbox.
                        if (!path.startsWith("id")) {
                            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "Ids have to start with id!"));
                        }
                    }

                    // PathBased adds a leading slash, and both modes then drop the trailing one,
                    // so "photos/a.jpg/" becomes "/photos/a.jpg" and "id:abc/" becomes "id:abc".
                    if (DataSourceDropbox.this.idMode == IdMode.PathBased) {
                        if (!path.isEmpty()) {
                            path = "/" + path;
                        }
                    }
                    if (!path.isEmpty()) {
                        path = path.substring(0, path.length() - 1);
                    }
                    // convert passes a failed lookup through mapDbxErr, so a missing entry
                    // surfaces as a ResourceNotFound error rather than as an empty iterator.
                    Result<DbxEntry, DBXErr> metadata = mSession.getMetadata(path, withPixelRotatedDimension);
                    Result<DTO, DSErr> result = convert(metadata);
                    if (result.isOk()) {
                        List<DTO> tmp = new ArrayList<>(1);
                        tmp.add(result.get());
                        // The single result is wrapped in a list iterator, which the serializer
                        // writes with the "list" tag.
                        return consumer.apply(new DbxListIterator(DataSourceDropbox.this, query, tmp));
                    } else {
                        return Result.castErr(result);
                    }
                }
            }

            {//by path
                Optional<QueryByFilterPath.QueryByFilterPathAccess> master = Queries.getMaster(QueryByFilterPath.class).apply(query);
                if (master.isPresent()) {
                    String str = master.get().getPath().join("/");
                    // Only the exact string "/" counts as root; getRoot builds a directory DTO for
                    // it instead of asking Dropbox.
                    if (str.equals("/")) {
                        return consumer.apply(getRoot(query));
                    }
                    Result<DbxEntry, DBXErr> metadata = mSession.getMetadata(str, withPixelRotatedDimension);
                    Result<DTO, DSErr> result = convert(metadata);
                    if (result.isOk()) {
                        List<DTO> tmp = new ArrayList<>(1);
                        tmp.add(result.get());
                        return consumer.apply(new DbxListIterator(DataSourceDropbox.this, query, tmp));
                    } else {
                        return Result.castErr(result);
                    }
                }
            }

            {//by id children
                Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> master = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
                if (master.isPresent()) {
                    String seg = (master.get().getParentId()).getLastSegment();
                    String path = "";
                    // Same backward walk as the by-id branch, applied to the parent id.
                    for (int i = master.get().getParentId().getSegmentCount() - 1; i >= 0 && !seg.equals(getId()); i--) {
                        seg = master.get().getParentId().getSegment(i);
                        path = master.get().getParentId().getSegment(i) + "/" + path;
                    }
                    if (path == null) {
                        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "Parent is null!"));
                    }
                    // In IdBased mode only the root (empty path) can be listed; a folder id is
                    // refused as QueryNotSupported.
                    if (DataSourceDropbox.this.idMode == IdMode.IdBased && path.length() > 0) {
                        return Result.err(new DSErr(DSErr.DSErrType.QueryNotSupported, "This query type is not yet supported by the Dropbox-API!"));
                    }

                    if (DataSourceDropbox.this.idMode == IdMode.PathBased) {
                        if (!path.isEmpty()) {
                            path = "/" + path;
                        }
                    }
                    if (!path.isEmpty()) {
                        path = path.substring(0, path.length() - 1);
                    }

                    Result<DbxEntryPager, DBXErr> result = mSession.listFolder(path, withPixelRotatedDimension);
                    if (result.isOk()) {
                        DbxEntryPager pager = result.get();
                        return consumer.apply(new DbxIterator(DataSourceDropbox.this, pager));
                    } else {
                        // A missing or malformed folder yields an empty listing rather than an
                        // error, unlike the by-id and path-children branches; a null pager is
                        // given to DbxIterator for this case.
                        if (result.getErr().getType() == DBXErr.DBXErrType.PathNotFound || result.getErr().getType() == DBXErr.DBXErrType.MalformedPath) {
                            //a missing folder yields an empty listing
                            return getEmptyIterator(consumer, null);
                        }
                        return Result.castErr(mapDbxErr(result));
                    }
                }
            }

            {//by path children
                Optional<QueryByFilterPathChildren.QueryByFilterPathChildrenAccess> master = Queries.getMaster(QueryByFilterPathChildren.class).apply(query);
                if (master.isPresent()) {
                    // Segments are joined with File.separator. Any listing failure, including a
                    // missing folder, is returned as a mapped error.
                    String path = (master.get().getParentPath()).join(File.separator);

                    Result<DbxEntryPager, DBXErr> result = mSession.listFolder(path, withPixelRotatedDimension);
                    if (result.isOk()) {
                        DbxEntryPager pager = result.get();
                        return consumer.apply(new DbxIterator(DataSourceDropbox.this, pager));
                    } else {
                        return Result.castErr(mapDbxErr(result));
                    }
                }
            }


            // Reached when the query carries none of the four filters handled above.
            return Result.err(DSErr.invalidQuery(query));
        }
    };

    /**
     * Wraps the given pager, null for an empty result, in a DbxIterator and passes it to the
     * consumer.
     */
    private <T> Result<T, DSErr> getEmptyIterator(Function<Result<T, DSErr>, Iterator<DTO>> consumer, DbxEntryPager pager) {
        return consumer.apply(new DbxIterator(DataSourceDropbox.this, pager));
    }

    /**
     * Only id, entry type and path are set: an empty id, Directory and the root path, with no
     * name, revision or timestamps.
     */
    private Iterator<DTO> getRoot(DSQuery.Query query) {
        DTOBuilder b = DTOBuilder.define(getId());
        b.put(DTId.class, new DTId(Id.createEmpty(getId())));
        b.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
        b.put(DTPath.class, new DTPath(Path.getRoot()));
        List<DTO> tmp = new ArrayList<>(1);
        tmp.add(b.create());
        return new DbxListIterator(this, query, tmp);
    }

    private final DSIteratorSerializer mDSIteratorSerializer = new DSIteratorSerializer() {
        @Override
        public Result<JSONObject, DSErr> marshal(Iterator<DTO> dtoIterator, DTOLoopInterceptor interceptor) throws ClassCastException {
            try {
                // The ".tag" field records which iterator class was written, so unmarshal can
                // rebuild the same kind; any other iterator class raises a Panic, which the catch
                // turns into a DSErr.
                if (dtoIterator instanceof DbxListIterator) {
                    JSONObject json = ((DbxListIterator) dtoIterator).toJson(interceptor);
                    json.put(".tag", "list");
                    return Result.ok(json);
                } else if (dtoIterator instanceof DbxIterator) {
                    JSONObject json = ((DbxIterator) dtoIterator).toJson();
                    json.put(".tag", "dbx");
                    return Result.ok(json);
                }

                throw new Panic("This is none of my iterators!!!");
            } catch (Exception e) {
                return Result.err(DSErr.auto(e));
            }
        }

        @Override
        public Result<Iterator<DTO>, DSErr> unmarshal(JSONObject input) {
            // Restoring requires a session because the rebuilt iterators are bound to this data
            // source; this error is the only AuthenticationDenied here without a data source id.
            if (mSession == null) {
                return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied));
            }
            try {
                String type = input.getString(".tag");
                if (type.equals("list")) {
                    return Result.ok(DbxListIterator.fromJson(DataSourceDropbox.this, input));
                } else if (type.equals("dbx")) {
                    return Result.ok(DbxIterator.fromJson(DataSourceDropbox.this, input));
                }

                throw new Panic("This is none of my iterators!!!");
            } catch (Exception e) {
                return Result.err(DSErr.auto(e));
            }
        }
    };

    private final DSBlobLocator mDSBlobLocator = new DSBlobLocator() {
        @Override
        public Result<List<DTO>, DSErr> locate(DTO metaHint, int numResults) {
            if (mSession == null) {
                DSErr err = new DSErr(DSErr.DSErrType.AuthenticationDenied);
                err.setDataSourceId(DataSourceDropbox.this.getId());
                return Result.err(err);
            }
            // The hint's readable name is the search term, searched from the "" path with
            // numResults passed as the result limit.
            String name = DS.getReadableName(metaHint);

            Result<DbxEntryPager, DBXErr> res = getSession().searchFor("", name, numResults);
            if (res.hasErr()) {
                return Result.err(mapDbxErr(res));
            }

            List<DTO> out = new ArrayList<>(8);
            // All pages are drained. An entry whose conversion throws anything is skipped, so one
            // bad entry does not fail the whole search.
            for (DbxEntryPager.DbxPage p : res.get().getPages()) {
                for (DbxEntry e : p.getEntries()) {
                    try {
                        Result<DbxEntry, DBXErr> entryRes = Result.ok(e);
                        out.add(convert(entryRes).get());
                    } catch (Throwable t) {
                        //ignore this element
                    }
                }
            }

            return Result.ok(out);
        }
    };

    /**
     * Built once per instance in the initializer below and returned by the query abstraction's
     * getCapabilities.
     */
    private final Result<Capabilities, DSErr> mCapabilities;

    {
        // Master instances of the four filter kinds that withEntries handles.
        QueryByFilterId q0 = Queries.getMaster(QueryByFilterId.class);
        QueryByFilterIdChildren q1 = Queries.getMaster(QueryByFilterIdChildren.class);
        QueryByFilterPath q2 = Queries.getMaster(QueryByFilterPath.class);
        QueryByFilterPathChildren q3 = Queries.getMaster(QueryByFilterPathChildren.class);


        // DTPixelRotatedDimension is the only optional projection, since convert adds it only for
        // files that come with photo metadata.
        mCapabilities = Result.ok(Capabilities.CapabilitiesBuilder.declare()
                .addQuery(Capabilities.Cap.guaranteed(q0))
                .addQuery(Capabilities.Cap.guaranteed(q1))
                .addQuery(Capabilities.Cap.guaranteed(q2))
                .addQuery(Capabilities.Cap.guaranteed(q3))
                .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.None))
                .addAbstraction(Capabilities.Cap.guaranteed(DSPathRead.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSAuthenticationOAuth2.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSIteratorSerializer.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSBlobLocator.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSRemote.class))

                        // supported properties
                .addProjection(Capabilities.Cap.guaranteed(DTId.class))
                .addProjection(Capabilities.Cap.guaranteed(DTParentId.class))
                .addProjection(Capabilities.Cap.guaranteed(DTPath.class))
                .addProjection(Capabilities.Cap.guaranteed(DTParentPath.class))
                .addProjection(Capabilities.Cap.guaranteed(DTLastMod.class))
                .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
                .addProjection(Capabilities.Cap.guaranteed(DTRevision.class))
                .addProjection(Capabilities.Cap.optional(DTPixelRotatedDimension.class, "only available for images and videos supported by dropbox"))
                .create());

    }


    @Override
    public String getId() {
        // Used as the source id of every DTO and Id built here, and compared against id segments
        // in withEntries.
        return "dropbox";
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> consumer) {
        // Only None and Default are accepted, matching the single isolation level declared in the
        // capabilities.
        if (isolationLevel != IsolationLevel.None && isolationLevel != IsolationLevel.Default) {
            return Result.err(DSErr.invalidIsolationLevel(isolationLevel));
        }
        return consumer.apply(new DbxTransaction());
    }

    /**
     * Holds no state of its own. Each lookup returns a shared abstraction field of the outer
     * instance, except OAuth2, which gets a new DbxDSAuthenticationOAuth2 per call, and DSRemote,
     * which the transaction itself answers.
     */
    private class DbxTransaction implements DataSourceTransaction, DSRemote {

        @Override
        public <T> Result<T, DSErr> getAbstraction(Class<T> aClass) {
            if (aClass == DSQuery.class) {
                return Result.ok((T) mDSQuery);
            }
            if (aClass == DSImageThumbnails.class) {
                return Result.ok((T) mDSImageThumbnails);
            }
            if (aClass == DSAuthenticationOAuth2.class) {
                return Result.ok((T) new DbxDSAuthenticationOAuth2(DataSourceDropbox.this));
            }
            if (aClass == DSPathRead.class) {
                return Result.ok((T) mDSPathRead);
            }
            if (aClass == DSIdRead.class) {
                return Result.ok((T) mDSIdRead);
            }
            if (aClass == DSIteratorSerializer.class) {
                return Result.ok((T) mDSIteratorSerializer);
            }
            if (aClass == DSBlobLocator.class) {
                return Result.ok((T) mDSBlobLocator);
            }
            if (aClass == DSLogout.class) {
                return Result.ok((T) mDSLogout);
            }
            if (aClass == DSRemote.class) {
                return Result.ok((T) this);
            }
            return Result.err(DSErr.invalidAbstraction(aClass));
        }
    }

    /**
     * Replaces the session that all the abstractions read; passing null has the same effect as
     * logout.
     */
    void updateSession(DbxSession session) {
        this.mSession = session;
    }

    DbxSession getSession() {
        return mSession;
    }

    Result<DTO, DSErr> convert(Result<DbxEntry, DBXErr> eRes) {
        // Errors pass through mapDbxErr; for a success, the entry's lower-cased path becomes
        // DTPath and DTParentPath, and in PathBased mode also the ids.
        return mapDbxErr(eRes).ifOk((e) -> {
            DTOBuilder b = DTO.define(getId());
            // Uses getPathLower, so paths and PathBased ids are lower case: an entry at
            // "/Photos/A.JPG" is stored as /photos/a.jpg.
            Path path = Path.parse(e.getPathLower()).get();

            switch (this.idMode) {
                case IdBased:
                    b.put(DTId.class, new DTId(Id.create(getId(), e.getId())));
                    // Every IdBased entry gets the empty root id as its parent, whichever folder
                    // it is in.
                    b.put(DTParentId.class, new DTParentId(Id.create(getId())));
                    break;
                case PathBased:
                    b.put(DTId.class, new DTId(Id.create(getId(), path)));
                    // When the path has no parent, the empty root id is used as the parent id.
                    if (path.getParent().isPresent()) {
                        b.put(DTParentId.class, new DTParentId(Id.create(getId(), path.getParent().get())));
                    } else {
                        b.put(DTParentId.class, new DTParentId(Id.create(getId())));
                    }
                    break;
                default:
            }

            b.put(DTPath.class, new DTPath(path));
            if (path.getParent().isPresent()) {
                b.put(DTParentPath.class, new DTParentPath(path.getParent().get()));
            }
            b.put(DTDisplayName.class, new DTDisplayName(e.getName()));

            // Files carry revision, server modification time, size and Regular type, plus width
            // and height when photo metadata is present.
            if (e instanceof DbxEntry.DbxFile) {
                b.put(DTRevision.class, new DTRevision(((DbxEntry.DbxFile) e).getRevision()));
                b.put(DTLastMod.class, new DTLastMod(((DbxEntry.DbxFile) e).getModServer()));
                b.put(DTBlobSize.class, new DTBlobSize(((DbxEntry.DbxFile) e).getSize()));
                b.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular));

                if (((DbxEntry.DbxFile) e).getMetadataPhoto().isPresent()) {
                    b.put(DTPixelRotatedDimension.class, new DTPixelRotatedDimension(
                            new DTPixelRotatedDimension.Dimension(
                                    ((DbxEntry.DbxFile) e).getMetadataPhoto().get().getWidth(),
                                    ((DbxEntry.DbxFile) e).getMetadataPhoto().get().getHeight()
                            )));
                }
            } else if (e instanceof DbxEntry.DbxFolder) {
                b.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
                // Folders get the folder object's hashCode as revision text and a last-modified
                // value of 0.
                b.put(DTRevision.class, new DTRevision(Integer.toString(((DbxEntry.DbxFolder) e).hashCode())));
                b.put(DTLastMod.class, new DTLastMod(0L));
            }

            return Result.ok(b.create());
        });

    }

    /**
     * Ok values are rewrapped with the DSErr error type; errors are translated by DBXErr type and
     * tagged with the "dropbox" data source id.
     */
    static <T> Result<T, DSErr> mapDbxErr(Result<T, DBXErr> eRes) {
        if (eRes.isOk()) {
            return Result.ok(eRes.get());
        }
        DBXErr dbxErr = eRes.getErr();
        DBXErr.DBXErrType errType = dbxErr.getType();
        // The description is used only for the throttling error; when it is absent, an empty
        // string is passed.
        String additional = dbxErr.getDescription().isPresent() ? dbxErr.getDescription().get() : "";

        DSErr err;
        switch (errType) {
            case BadInputParameter:
                err = new DSErr(DSErr.DSErrType.ProtocolError, dbxErr);
                break;
            case Unauthorized:
                err = new DSErr(DSErr.DSErrType.AuthenticationDenied, dbxErr);
                break;
            case BadOAuth:
                err = new DSErr(DSErr.DSErrType.ServiceUnavailable, dbxErr);
                break;
            case PathNotFound:
                err = new DSErr(DSErr.DSErrType.ResourceNotFound, dbxErr);
                break;
            case MalformedPath:
                err = new DSErr(DSErr.DSErrType.ResourceNotFound, dbxErr);
                break;
            case ProtocolError:
                err = new DSErr(DSErr.DSErrType.ProtocolError, dbxErr);
                break;
            case TooManyRequests:
                err = DSErr.throttleErr(additional);
                break;
            case QuotaExceeded:
                err = new DSErr(DSErr.DSErrType.NoSpaceLeft, dbxErr);
                break;
            case TemporarilyUnavailable:
                err = DSErr.downErr(dbxErr.asException());
                break;

            case Http:
                err = DSErr.channelIoErr(dbxErr);
                break;
            case TooManyEntries:
                err = new DSErr(DSErr.DSErrType.NoSpaceLeft, dbxErr);
                break;
            case ProtocolGarbage:
                err = new DSErr(DSErr.DSErrType.ChannelError, dbxErr);
                break;
            case UnsupportedImage:
                err = new DSErr(DSErr.DSErrType.ChannelError, dbxErr);
                break;
            case NotModified:
                // NotModified and any type not listed throw a Panic instead of returning an error.
                throw new Panic("NotModified is not a public value");
            default:
                throw new Panic("implement me " + errType);
        }
        // Applied to every mapped error, including those built by the throttle, down and channel
        // factories.
        err.setDataSourceId("dropbox");
        return Result.err(err);
    }


}
