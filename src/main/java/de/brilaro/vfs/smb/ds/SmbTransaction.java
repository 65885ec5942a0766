/*
 * Serves files on an SMB server as a data source through jcifs. Queries by id or by parent id open
 * SmbFile handles, turn readable entries into DTOs and pass them to a caller-supplied function
 * inside an iterator. Each constructor call queues the creation of a jcifs BaseContext on a shared
 * executor. Every later call first waits for that context, then derives a per-call context that
 * carries the credentials stored on the shared DataSourceSmb, which is also the lock around
 * credentials and host. SMB failures become DSErr types via their NT status codes, and iterators
 * can be marshalled to JSON, unmarshalled, or re-run against the source.
 */
package de.brilaro.vfs.smb.ds;

import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.slf4j.LoggerFactory;

import std.Err;
import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DTOFactory;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSAuthenticationServer;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIteratorSerializer;
import std.datasource.abstractions.ds.DSLogout;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;

/**
 * getAbstraction returns this same object for any interface listed here, so one transaction serves
 * queries, reads, authentication, logout and serialization.
 */
public class SmbTransaction implements DataSourceTransaction, DSIdRead, DSPathRead, DSAuthenticationServer, DSQuery, DSIteratorSerializer, DSLogout, DSRemote {

    /**
     * Static, so every transaction queues its context setup on this one executor instead of doing
     * it on the caller's thread.
     */
    private static final ForkedExecutorService mInitExecutor = new ForkedExecutorService(1, null);

    /**
     * Both sets are built in the static block at the end of the class; getCapabilities hands out
     * only the logged-in set.
     */
    private static final Capabilities myCapsWhenNotLoggedIn;
    private static final Capabilities myCapsWhenLoggedIn;

    /**
     * Set exactly once by the init task, either to the configured context or to the global
     * singleton. getAuthenticatedContext awaits it, so no call uses the context before it exists.
     */
    private final ConditionalValue<BaseContext> smbContext = new ConditionalValue<>();
    /**
     * Shared with other transactions of the same source; every access to credentials, host and
     * logout synchronizes on it.
     */
    private final DataSourceSmb mySource;

    public SmbTransaction(DataSource.IsolationLevel isolationLevel, DataSourceSmb ds) throws Err.ErrException {
        // Accepts exactly the three isolation levels that both capability sets declare; any other
        // level fails before any SMB work starts.
        if (isolationLevel != DataSource.IsolationLevel.None && isolationLevel != DataSource.IsolationLevel.Best
                && isolationLevel != DataSource.IsolationLevel.Default) {
            throw new Err.ErrException(new DSErr(DSErr.DSErrType.UnsupportedIsolationLevel), 0);
        }
        this.mySource = ds;
        // The constructor returns before the context exists; the first call that needs it blocks
        // in getAuthenticatedContext until this task has finished.
        mInitExecutor.submit(() -> {//offload the context init to the init executor and block only at DS call time
            try {
                Properties props = new Properties();
                props.setProperty("jcifs.smb.useRawNTLM", "true");
                // With a strict resource lifecycle, the code closes every SmbFile it opens, with
                // try-with-resources or the explicit close loop in withEntries.
                props.setProperty("jcifs.smb.client.strictResourceLifecycle","true");

                PropertyConfiguration cfg = new PropertyConfiguration(props);
                BaseContext v = new BaseContext(cfg);

                smbContext.set(v);

            } catch (CIFSException ex) {
                LoggerFactory.getLogger(SmbTransaction.class).error("Init CIFS Contexet", ex);
                // Falling back to the singleton still sets the value, so awaiting callers never
                // hang after a configuration error; they then run without the two properties
                // above.
                smbContext.set(SingletonContext.getInstance());
            }
        });
    }

    /**
     * Blocks until the init task has set the base context, then derives a new context from it for
     * this one call. Null stored credentials give an anonymous context. Callers open the returned
     * wrapper with try-with-resources so it is closed after the call.
     */
    protected ClosableCIFSContext getAuthenticatedContext() throws InterruptedException {
        smbContext.await();
        // Read under the source lock so the credentials match what updateAuthentication or logout
        // last wrote.
        synchronized (mySource) {
            NtlmPasswordAuthenticator authenticator = mySource.getCredentials();
            if (authenticator != null) {
                return new ClosableCIFSContext(smbContext.get().withCredentials(authenticator));
            } else {
                return new ClosableCIFSContext(smbContext.get().withAnonymousCredentials());
            }

        }
    }

    @Override
    public Result<None, DSErr> updateAuthentication(String host, String username, String password, boolean checkOnly) {
        // A null, empty or blank username leaves the credentials null, so later contexts are
        // anonymous and the password is ignored.
        NtlmPasswordAuthenticator userInfos = null;
        if (username != null && !username.trim().isEmpty()) {
            userInfos = new NtlmPasswordAuthenticator(username, password);
        }
        // Credentials and host are stored before any check and stay stored even if the check below
        // fails; a null host is stored too, and withEntries then refuses queries.
        synchronized (mySource) {
            mySource.setCredentials(userInfos);
            mySource.setHost(host);
        }
        if (checkOnly) { //verify the credentials by listing the host
            try( ClosableCIFSContext context = getAuthenticatedContext()){
                // The localhost default applies only to this check URL; the stored host remains
                // null.
                if (host == null) {
                    host = "localhost";
                }
                // Listing the host root is the probe: it needs a working connection and
                // credentials the server accepts.
                try (SmbFile file = new SmbFile("smb://"+host, context.get()) ) {
                    file.list();
                } catch (MalformedURLException | SmbAuthException e) {
                    return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied, e).setDataSourceId("cifs"));
                } catch (SmbException e) {
                    return Result.err(new DSErr(tryToTranslateNTStatus(e), e).setDataSourceId("cifs"));
                }
            } catch (Exception ex) {
                // Catches everything else, including InterruptedException from waiting for the
                // context and failures while closing it.
                return Result.err(DSErr.auto(ex).setDataSourceId("cifs"));
            }
        }

        return Result.none();
    }

    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
        if (abstraction.isInstance(this)) {
            return Result.ok(abstraction.cast(this));
        }
        return Result.err(DSErr.invalidAbstraction(abstraction));
    }

    @Override
    public Result<Capabilities, DSErr> getCapabilities() {
        //TODO return myCapsWhenLoggedIn or Not depending on login state
        return Result.ok(myCapsWhenLoggedIn);
    }

    @Override
    public <T> Result<T, DSErr> withEntries(DSQuery.Query query, Function<Result<T, DSErr>, Iterator<DTO>> func) {
        //todo select to check for validity already at creation time (of the source) rather than at runtime of the query
        if (mySource.getHost() == null) {
            return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied).setDataSourceId("cifs"));
        }

        // The children filter is tried first and every path inside its block returns, so a query
        // carrying both filters is answered as a children query.
        Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> parentIdFilter = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
        if (parentIdFilter.isPresent()) {
            try (ClosableCIFSContext context = getAuthenticatedContext()) {
                // Opened with dir true, so the URL gets a trailing slash and the listing addresses
                // the directory itself.
                try (SmbFile file = openExisting(context.get(), parentIdFilter.get().getParentId(), true)) {
                    // Stays empty when the parent is missing, hidden, unreadable or not a
                    // directory, so those cases give an empty iterator instead of an error.
                    SmbFile[] children = new SmbFile[0];
                    try {
                        if (file != null && getType(file) == DTEntryType.EntryType.Directory) {
                            children = file.listFiles();
                        }
                        // The DTOs are built here from the still-open children; func runs before
                        // the finally block closes them.
                        DtoArrayIt dtoIt = new DtoArrayIt(mySource, query, children);
                        return func.apply(dtoIt);
                    } finally {
                        if (children != null) {
                            // Closes each child handle whether func returns or throws.
                            for (SmbFile child : children) {
                                child.close();
                            }
                        }
                    }
                } catch (SmbException ex) {
                    // certain resources do not allow us to produce a handle, since we are not supposed to have it
                    DSErr.DSErrType status = tryToTranslateNTStatus(ex);
                    // A parent the server reports as absent yields zero entries, the same as a
                    // parent that cannot be listed.
                    if (status == DSErr.DSErrType.ResourceNotFound) {
                        return func.apply(new DtoArrayIt(mySource, query, new SmbFile[]{}));
                    } else {
                        return Result.err(new DSErr(status, ex).setDataSourceId("cifs"));
                    }
                }
            } catch (Exception ex) {
                return Result.err(DSErr.auto(ex).setDataSourceId("cifs"));
            }

        }

        Optional<QueryByFilterId.QueryByFilterIdAccess> idFilter = Queries.getMaster(QueryByFilterId.class).apply(query);
        if (idFilter.isPresent()) {
            try (ClosableCIFSContext context = getAuthenticatedContext()) {
                // dir false lets openExisting detect a directory and reopen it with a trailing
                // slash.
                try (SmbFile file = openExisting(context.get(), idFilter.get().getId(), false)) {
                    // null covers missing, unreadable, hidden and dot-named entries and a
                    // malformed URL; all of them answer the query with no entries.
                    if (file == null) {
                        return func.apply(new DtoArrayIt(mySource, query, new SmbFile[]{}));
                    }
                    return func.apply(new DtoArrayIt(mySource, query, new SmbFile[]{file}));
                } catch (SmbException ex) {
                    // certain resources do not allow us to produce a handle, since we are not supposed to have it
                    DSErr.DSErrType status = tryToTranslateNTStatus(ex);
                    if (status == DSErr.DSErrType.ResourceNotFound) {
                        return func.apply(new DtoArrayIt(mySource, query, new SmbFile[]{}));
                    } else {
                        return Result.err(new DSErr(status, ex).setDataSourceId("cifs"));
                    }
                }
            } catch (Exception ex) {
                return Result.err(DSErr.auto(ex).setDataSourceId("cifs"));
            }

        }

        // Reached only when the query has neither filter that withEntries handles.
        return Result.err(DSErr.invalidQuery(query));
    }

    protected SmbFile openExisting(CIFSContext ctx, Id id, boolean dir) throws SmbException {
        SmbFile file;
        try {
            file = new SmbFile("smb://" + mySource.getHost() + id.toPath().toString() + (dir ? "/" : ""), ctx);
            // The second call passes dir true, so this redirect happens at most once.
            if (!dir && file.isDirectory()) {
                return openExisting(ctx, id, true);
            }
        } catch (MalformedURLException ex) {
            return null;
        }
        if (file.exists()) {
            if (!file.canRead() || file.isHidden()) {
                return null;
            }
            if (file.getName().startsWith(".")) {
                return null;
            }

            return file;
        }
        return null;
    }

    @Override
    public Result<None, DSErr> logout() {

        synchronized (mySource) {
            mySource.logout();
        }
        return Result.none();
    }

    protected static String getPath(SmbFile file) {
        final String path = file.getCanonicalPath();
        int slashIdx = path.lastIndexOf('/');
        String linkPath = slashIdx == path.length() - 1 ? path.substring(0, slashIdx) : path;
        String server = file.getServer();
        int i = linkPath.indexOf(server);
        if (i >= 0) {
            linkPath = linkPath.substring(i + server.length());
        }
        // Only applies when the server name was not found in the path.
        if (linkPath.startsWith("smb://")) {
            return linkPath.substring(6);
        }
        return linkPath;
    }

    /**
     * Cuts the path at its last slash, but only if that slash lies past index 0. For example,
     * /share/dir/f.txt gives /share/dir, /share/dir gives /share, and /share gives null.
     */
    protected static String getParentPath(final SmbFile file) {
        // For the empty path of a server root, lastIndexOf gives -1, so the result is null as
        // well.
        final String path = getPath(file);

        int slashIdx = path.lastIndexOf('/');
        if (slashIdx > 0) { //the share itself has no parent
            return path.substring(0, slashIdx);
        }
        return null;
    }

    /**
     * Maps the jcifs entry type to a DTO entry type. Only filesystem entries need the isDirectory
     * check. Workgroups, servers and shares always count as directories, so children queries can
     * list them. Any other type gives null: createDTO drops such entries, and withEntries does not
     * list them.
     */
    protected static DTEntryType.EntryType getType(SmbFile file) throws SmbException {
        switch (file.getType()) {
            case SmbFile.TYPE_FILESYSTEM:
                if (file.isDirectory()) {
                    return DTEntryType.EntryType.Directory;
                }
                return DTEntryType.EntryType.Regular;
            case SmbFile.TYPE_WORKGROUP:
            case SmbFile.TYPE_SERVER:
            case SmbFile.TYPE_SHARE:
                return DTEntryType.EntryType.Directory;
            default:
                return null; //dont know what to do here
        }

    }

    /**
     * Returns null for a null, unreadable or hidden file and for an entry of unknown type;
     * DtoArrayIt drops these nulls. Each DTO carries id, modification time, entry type, revision,
     * size and display name, and a parent id whenever it has a document id.
     */
    protected static DTO createDTO(final SmbFile file) throws SmbException {
        if (file != null && file.canRead() && !file.isHidden()) {
            final Path documentId = Path.parse(getPath(file)).asNullable();
            final Path parentDocumentId = Path.parse(getParentPath(file)).asNullable();
            // The modification time also serves as the revision, as its decimal string: 1000
            // becomes revision "1000", so any timestamp change counts as a new revision.
            final long lastModified = file.getLastModified();

            final DTEntryType.EntryType type = getType(file);
            if (type == null) {
                return null;
            }

            DTOBuilder builder = DTOBuilder.define("cifs")
                    .put(DTId.class, new DTId(documentId != null ? Id.create("cifs", documentId) : Id.create("cifs")))
                    .put(DTLastMod.class, new DTLastMod(lastModified))
                    .put(DTEntryType.class, new DTEntryType(type))
                    .put(DTRevision.class, new DTRevision("" + lastModified))
                    .put(DTBlobSize.class, new DTBlobSize(file.getContentLengthLong()))
                    .put(DTDisplayName.class, new DTDisplayName(getName(file)));

            if (documentId != null) {
                // A top-level path such as /share has no parent path, so it is given an empty cifs
                // id as parent; /share/dir/f.txt gets parent /share/dir.
                Id parid = parentDocumentId != null ? Id.create("cifs", parentDocumentId) : Id.createEmpty("cifs");
                builder.put(DTParentId.class, new DTParentId(parid));
            }
            return builder
                    .create();
        } else {
            return null;
        }
    }

    /**
     * jcifs gives directory names with a trailing slash, so "dir/" becomes "dir"; every slash is
     * removed and the result is trimmed, and null passes through.
     */
    private static String getName(SmbFile file) {
        String name = file.getName();
        if (name != null) {
            return name.replace("/", "").trim();
        } else {
            return name;
        }
    }

    /**
     * Gives func an input stream over the file's content and closes it once func returns, so func
     * must finish reading inside the call. Missing, hidden, unreadable and dot-named entries and
     * directories all fail as ResourceNotFound, and these errors carry no data source id.
     */
    @Override
    public <Res> Result<Res, DSErr> read(Id dataId, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> func) {

        try (ClosableCIFSContext context = getAuthenticatedContext()) {
            try (SmbFile file = openExisting(context.get(), dataId, false)) {
                if (file == null) {
                    return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
                } else {
                    // For an entry of unknown type getType returns null, and switching on null
                    // throws NullPointerException, which the outer catch turns into a DSErr.auto
                    // result.
                    switch (getType(file)) {
                        case Directory:
                            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
                        default:
                            try (SmbFileInputStream in = new SmbFileInputStream(file)) {
                                return func.apply(in);
                            }
                    }
                }
            } catch (SmbException ex) {
                // certain resources do not allow us to produce a handle, since we are not supposed to have it
                DSErr.DSErrType status = tryToTranslateNTStatus(ex);
                return Result.err(new DSErr(status, ex).setDataSourceId("cifs"));
            }
        } catch (Exception ex) {
            return Result.err(DSErr.auto(ex).setDataSourceId("cifs"));
        }
    }


    /**
     * Sorts known NT status codes into DSErr categories: not found, protocol error, permission
     * denied, not unique, channel error, resource locked, authentication denied and service
     * unavailable. Every code not listed also falls back to ProtocolError. All SmbException paths
     * in this class build their error type here.
     */
    DSErr.DSErrType tryToTranslateNTStatus(SmbException ex) {
        switch (ex.getNtStatus()) {
            case 0xC0000001:
            case 0xC000000E:
            case 0xC000000F:
            case 0xC0000033:
            case 0xC0000034:
            case 0xC0000039:
            case 0xC000003A:
            case 0xC000003B:
            case 0xC0000070:
            case 0xC0000078:
            case 0xC00000C9:
            case 0xC00000CC:
            case 0xC00000DF:
            case 0xC0000103:
            case 0xC0000122:
            case 0xC0000225:
                return DSErr.DSErrType.ResourceNotFound;
            case 0xC0000003:
            case 0xC0000008:
            case 0xC000000D:
            case 0xC0000016:
            case 0xC0000023:
            case 0xC0000073:
            case 0xC00000AB:
            case 0xC00000AC:
            case 0xC00000AD:
            case 0xC00000BA:
            case 0xC00000DA:
            case 0xC0000121:
            case 0xC0000151:
            case 0xC000018C:
            case 0xC0000257:
            case 0xC0000279:
                return DSErr.DSErrType.ProtocolError;
            case 0xC0000005:
            case 0xC0000022:
                return DSErr.DSErrType.PermissionDenied;
            case 0xC0000035:
            case 0xC00000BD:
                return DSErr.DSErrType.NotUnique;
            case 0xC0000037:
                return DSErr.DSErrType.ChannelError;
            case 0xC0000043:
            case 0xC0000056:
            case 0xC00000AE:
            case 0xC00000B0:
            case 0xC00000B1:
            case 0xC00000B3:
            case 0xC000014B:
                return DSErr.DSErrType.ResourceLocked;
            case 0xC000005E:
            case 0xC0000063:
            case 0xC0000064:
            case 0xC000006A:
            case 0xC000006D:
            case 0xC000006E:
            case 0xC000006F:
            case 0xC0000071:
            case 0xC0000072:
            case 0xC00000CA:
            case 0xC000015B:
            case 0xC000018B:
            case 0xC0000199:
            case 0xC0000224:
            case 0xC0000234:
                return DSErr.DSErrType.AuthenticationDenied;
            case 0xC00000D0:
                return DSErr.DSErrType.ServiceUnavailable;
            default:
                return DSErr.DSErrType.ProtocolError;
        }
    }

    @Override
    public <Res> Result<Res, DSErr> read(Path path, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> runnable) {
        return null;
    }

    /**
     * Accepts only DtoArrayIt; any other iterator fails the cast, and the catch below returns that
     * as an error result. The output holds the query under "query" and every DTO of the list under
     * "results", whatever the iterator's current position.
     */
    @Override
    public Result<JSONObject, DSErr> marshal(Iterator<DTO> iterator, DTOLoopInterceptor loopInterceptor) throws ClassCastException {
        try {
            DtoArrayIt smbIt = (DtoArrayIt) iterator;
            JSONObject obj = new JSONObject();
            JSONObject query = smbIt.query.toJson().get();
            obj.put("query", query);

            JSONArray array = new JSONArray();
            for (DTO dto : smbIt.array) {

                JSONObject dtoJson = DTOFactory.getFactory().toJson(dto);
                // The interceptor is called with each DTO and its JSON before the JSON is appended
                // to the results.
                if (loopInterceptor != null) {
                    loopInterceptor.onIntercept(dto, dtoJson);
                }
                array.put(dtoJson);
            }
            obj.put("results", array);
            return Result.ok(obj);
        } catch (Exception e) {
            return Result.err(DSErr.auto(e).setDataSourceId("cifs"));
        }
    }

    /**
     * Reads the same two keys that marshal writes. The new iterator starts before its first
     * element, and any parse or DTO failure becomes an error result.
     */
    @Override
    public Result<Iterator<DTO>, DSErr> unmarshal(JSONObject js) {
        try {
            Query query = Query.parse(js.getJSONObject("query")).get();
            JSONArray array = js.getJSONArray("results");
            ArrayList<DTO> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                DTO dto = DTOFactory.getFactory().fromJson(array.getJSONObject(i));
                list.add(dto);
            }

            return Result.ok(new DtoArrayIt(mySource, list, query));
        } catch (Exception e) {
            return Result.err(DSErr.auto(e).setDataSourceId("cifs"));
        }
    }

    /**
     * An in-memory iterator over DTOs already built. Position -1 means before the first element,
     * so a caller moves by 1 before calling getCurrent. The query is kept so the iterator can be
     * marshalled and re-run.
     */
    class DtoArrayIt implements Iterator<DTO> {


        /**
         * The JSON constructor replaces this list; the SMB constructor fills it.
         */
        ArrayList<DTO> array = new ArrayList<>();
        int currentPosition = -1;
        DataSourceSmb source;
        DSQuery.Query query;

        /**
         * Instance created from json
         *
         * @param source
         * @param dtos
         * @param query
         */
        DtoArrayIt(DataSourceSmb source, ArrayList<DTO> dtos, DSQuery.Query query) {
            this.array = dtos;
            this.source = source;
            this.query = query;
        }

        /**
         * Instance based on contents of current dir
         *
         * @param source
         * @param query
         */
        DtoArrayIt(DataSourceSmb source, DSQuery.Query query, SmbFile[] children) {
            this.source = source;
            this.query = query;

            // Names containing "$" are skipped. Entries that no longer exist, cannot be read, are
            // hidden or have an unknown type are dropped, as are entries whose checks throw
            // SmbException, so the list can be shorter than children.
            for (SmbFile file : children) {
                if (!file.getName().contains("$")) { //names containing $ are skipped
                    DTO dto = null;
                    try {
                        if (file.exists()) {
                            dto = createDTO(file);
                        }
                        if (dto != null) {
                            array.add(dto);
                        }
                    } catch (SmbException e) {
                        // ignore those elements for now
                    }
                }
            }
        }

        @Override
        public Result<Long, DSErr> getSizeHint() {
            return Result.ok((long) array.size());
        }

        @Override
        public Result<DTO, DSErr> getCurrent() {
            // Before the first element or past the last, there is no current DTO and the result is
            // NoData.
            if (currentPosition < 0 || currentPosition >= array.size()) {
                return Result.err(new DSErr(DSErr.DSErrType.NoData));
            }

            DTO dto = array.get(currentPosition);

            return Result.ok(dto);
        }

        @Override
        public Result<Long, DSErr> move(long offset) {
            // Adds offset with no bounds check and returns |offset| while the new position is
            // below the size, 0 once it is at or past the end. With two DTOs starting at -1:
            // move(1) gives position 0 and returns 1, move(1) gives 1 and returns 1, and move(1)
            // gives 2 and returns 0.
            currentPosition += offset;
            return Result.ok(currentPosition >= array.size() ? 0 : Math.abs(offset));
        }

        @Override
        public Result<Iterator<DTO>, DSErr> revalidate() {
            // Runs the stored query again in a new transaction at isolation None and returns the
            // fresh iterator it produces; this iterator and its list stay unchanged.
            return source.execute(DataSource.IsolationLevel.None, new Function<Result<Iterator<DTO>, DSErr>, DataSourceTransaction>() {
                @Override
                public Result<Iterator<DTO>, DSErr> apply(DataSourceTransaction dataSourceTransaction) {
                    DSQuery dsQuery = dataSourceTransaction.getAbstraction(DSQuery.class).get();
                    return dsQuery.withEntries(query, new Function<Result<Iterator<DTO>, DSErr>, Iterator<DTO>>() {
                        @Override
                        public Result<Iterator<DTO>, DSErr> apply(Iterator<DTO> dtoIterator) {
                            return Result.ok(dtoIterator); //we already have a new iterator, so return this one
                        }
                    });
                }
            });
        }
    }

    static {
        // Without a login, only isolation levels, credential passing and iterator serialization
        // are declared, with no queries or projections.
        myCapsWhenNotLoggedIn = Capabilities.CapabilitiesBuilder.declare()
                .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.None))
                .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.Best))
                .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.Default))
                .addAbstraction(Capabilities.Cap.guaranteed(DSAuthenticationServer.class)) //allow to pass user + password
                .addAbstraction(Capabilities.Cap.guaranteed(DSIteratorSerializer.class)) //allow to marshal/unmarshal a dti iterator
                .create();

        // Adds both query filters that withEntries handles, id reads, remote use and five
        // projections to the isolation and abstractions of the logged-out set.
        myCapsWhenLoggedIn = Capabilities.CapabilitiesBuilder.declare()
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
                // isolation levels
                .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.None)) //if None, we don't need any sync or transactions at all
                .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.Default)) //default is our branding that it is unspecified what we mean or guarantee
                .addIsolation(Capabilities.Cap.guaranteed(DataSource.IsolationLevel.Best))

                .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSAuthenticationServer.class))
                //marshaller
                .addAbstraction(Capabilities.Cap.guaranteed(DSIteratorSerializer.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSRemote.class))
                //projections: dto access via direct access of datasource implementation
                .addProjection(Capabilities.Cap.guaranteed(DTId.class))
                .addProjection(Capabilities.Cap.guaranteed(DTParentId.class)) //we support a part of a tree
                .addProjection(Capabilities.Cap.guaranteed(DTLastMod.class))
                .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
                .addProjection(Capabilities.Cap.guaranteed(DTRevision.class))
                .create();
    }
}
