/*
 * Presents a remote photo account as a DataSource with a fixed virtual tree: a root holding
 * timeline, events and collections folders, whose contents are fetched through the API. A password
 * login or an imported session JSON yields an AuthDataToken. ensureSession later uses that token
 * to rebuild a Client and log in again with the stored refresh token, and caches the live session
 * on the api field. Every listing and lookup first calls ensureSession, then dispatches on the Id
 * to a helper that wraps one API call in a CMPBaseIterator that turns each item into a DTO.
 * execute passes one shared transaction object to every closure.
 */
package de.brilaro.ds.cmp;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CWVersion;
import de.brilaro.cewe.cmp2.Client;
import de.brilaro.cewe.cmp2.account.session.CMPLoginWithPassword;
import de.brilaro.cewe.cmp2.account.session.CMPLoginWithToken;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.compat.CompatSession;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.exceptions.SessionRestrictedException;
import de.brilaro.cewe.cmp2.photoAlbums.CMPAlbum;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.cewe.cmp2.photos.PhotosEndpoint;
import de.brilaro.cewe.cmp2.system.redirect.CMPUrl;
import de.brilaro.cewe.cmp2.system.redirect.RedirectEndpoint;
import de.brilaro.core.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import std.Err;
import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSErr.DSErrType;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRepresentatives;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSApiDataValidation;
import std.datasource.abstractions.ds.DSAuthenticationToken;
import std.datasource.abstractions.ds.DSBlobLocator;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSImageThumbnails;
import std.datasource.abstractions.ds.DSLogout;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;

public class DataSourceCeweMyPhotos implements DataSource {
    /**
     * The fixed folders are matched by Id equality. Deeper ids are matched by having at least two
     * segments and sharing segment 0 with one of these constants, and segment 1 then carries the
     * remote id of the photo, event or album.
     */
    public static final Id ROOT_ID = Id.createEmpty("cwcloud");
    public static final Id PHOTO_ID = Id.create("cwcloud", "Photo");
    public static final Id TIMELINE_ID = Id.create("cwcloud", "Photos");
    public static final Id EVENT_ID = Id.create("cwcloud", "PhotoEvent");
    public static final Id COLLECTIONS_ID = Id.create("cwcloud", "PhotoCollection");

    /**
     * Set by updateAuthentication and cleared by logout; ensureSession reads its values to rebuild
     * the client and log in again whenever api holds no session.
     */
    private DSAuthenticationToken.AuthDataToken token = null;
    /**
     * Null until a login or setAPIIfNull. It is replaced on each password or token login and reset
     * to null by logout, so the session it carries is the source of truth for "logged in".
     */
    API api = null;
    private DataSourceCeweMyPhotosConfig config;

    /**
     * Built once in the constructor; the two isolation levels declared here are the only ones
     * execute accepts.
     */
    private final Capabilities capabilities;
    /**
     * A single instance, created with a back reference to this source and handed to every execute
     * closure.
     */
    private final DataSourceCeweMyPhotosTransaction transaction;

    public DataSourceCeweMyPhotos(DataSourceCeweMyPhotosConfig config) {
        this.config = config;
        capabilities = Capabilities.CapabilitiesBuilder.declare()
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
                .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.None))
                .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.Default))
                .addAbstraction(Capabilities.Cap.guaranteed(DSAuthenticationToken.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSApiDataValidation.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSImageThumbnails.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSLogout.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSRemote.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSBlobLocator.class))
                .addProjection(Capabilities.Cap.guaranteed(DTId.class))
                .addProjection(Capabilities.Cap.guaranteed(DTParentId.class))
                .addProjection(Capabilities.Cap.guaranteed(DTLastMod.class))
                .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
                .addProjection(Capabilities.Cap.guaranteed(DTRevision.class))
                .create();

        // Created last, after config and capabilities are set, because the transaction keeps a
        // reference to this instance.
        transaction = new DataSourceCeweMyPhotosTransaction(this);

    }

    /**
     * Builds a directory DTO for a fixed id with constant revision "0" and last-modified 1. The
     * root gets no parent id, and any other id gets ROOT_ID as its parent. getEntryForId uses it
     * only for the root entry.
     */
    static DTO createFakeDTOForFixedId(Id id) {
        DTOBuilder b = DTOBuilder.define("cwcloud");
        b.put(DTId.class, new DTId(id)).put(DTRevision.class, new DTRevision("0")).put(DTLastMod.class, new DTLastMod(1L)).put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
        if (!id.equals(ROOT_ID)) {
            b.put(DTParentId.class, new DTParentId(ROOT_ID));
        }
        return b.create();
    }

    public API getApi() {
        return api;
    }

    /**
     * Keeps an existing api in place, so a session already obtained is not dropped by a later
     * call.
     */
    public void setAPIIfNull(API api) {
        if (this.api == null)
            this.api = api;
    }

    /**
     * Runs the closure synchronously on the shared transaction and returns its result unchanged.
     * Any isolation level other than None or Default fails before the closure runs.
     */
    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> dataSourceTransactionClosure) {
        if (isolationLevel != IsolationLevel.None && isolationLevel != IsolationLevel.Default)
            return Result.err(DSErr.invalidIsolationLevel(isolationLevel));

        return dataSourceTransactionClosure.apply(transaction);
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    /**
     * Checks are ordered: username, then password, then extraData, and only then the client fields
     * through createClient. A missing AUTH_2FA and an empty one both lead to a login without a
     * one-time password.
     */
    protected Result<DSAuthenticationToken.AuthDataToken, DSErr> updateRootAuthentication(String username, String password, Map<String, String> extraData) {
        if (username == null || username.length() == 0)
            return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "Username empty."));
        if (password == null || password.length() == 0)
            return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "Password empty."));
        if (extraData == null) return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "Extra data needed."));

        Result<Client, DSErr> r = createClient(extraData);

        if (r.hasErr()) return Result.err(r.getErr());

        Client client = r.get();
        // api is replaced before the login, so any session held earlier is discarded even if this
        // login fails.
        api = new API(client.getApiAccessKey(), client.getVersion().toString());
        api.setClient(client);

        String optionalOTP = null;
        if(extraData.containsKey("AUTH_2FA"))
            optionalOTP = extraData.get("AUTH_2FA");

        CMPLoginWithPassword login = null;
        if(optionalOTP == null || optionalOTP.isEmpty())
            login = new CMPLoginWithPassword(username, client.getDeviceName(), password, true);
        else
            login = new CMPLoginWithPassword(username, client.getDeviceName(), password, optionalOTP, true);

        // updateSession maps the error, rejects restricted sessions and stores the session on api
        // only on success, which the refresh-token check below relies on.
        Result<CMPSession, DSErr> loginResult = api.account.session.post(login).let(this::updateSession);
        if (loginResult.hasErr()) return Result.castErr(loginResult);

        DSAuthenticationToken.AuthDataTokenBuilder b = new DSAuthenticationToken.AuthDataTokenBuilder();

        // Without a refresh token no AUTH_TOKEN can be built for later silent re-login, so this
        // counts as a failure even though the login succeeded.
        if (api.getSession() == null || api.getSession().getRefreshToken() == null) {
            return Result.err(new DSErr(DSErr.DSErrType.NoData));
        }
        // Stored as "username|refreshTokenId", for example "user|r1", which ensureSession splits
        // on the pipe to log in again with CMPLoginWithToken.
        b.put("AUTH_TOKEN", username + "|" + api.getSession().getRefreshToken().getId());
        // The client fields are copied unchanged from extraData so that ensureSession can rebuild
        // the same Client from the token alone.
        b.put("AUTH_API_KEY", extraData.get("AUTH_API_KEY"));
        b.put("AUTH_LOCALIZED_CLIENT_NAME", extraData.get("AUTH_LOCALIZED_CLIENT_NAME"));
        b.put("AUTH_DEVICE_NAME", extraData.get("AUTH_DEVICE_NAME"));
        b.put("AUTH_VERSION", extraData.get("AUTH_VERSION"));
        b.put("AUTH_TRADING_PARTNER_ID", extraData.get("AUTH_TRADING_PARTNER_ID"));

        return Result.ok(b.create());
    }

    /**
     * Reads the five AUTH_* keys, treating absent keys as null, and lets checkClientData reject
     * null or empty values in a fixed order. The version and trading partner id are then parsed,
     * and a parse failure becomes a ProtocolError. For example, AUTH_TRADING_PARTNER_ID "12a"
     * fails Integer.valueOf.
     */
    static Result<Client, DSErr> createClient(Map<String, String> extraData) {
        String apiAccessKey = null;
        if (extraData.containsKey("AUTH_API_KEY"))
            apiAccessKey = extraData.get("AUTH_API_KEY");

        String localizedClientName = null;
        if (extraData.containsKey("AUTH_LOCALIZED_CLIENT_NAME"))
            localizedClientName = extraData.get("AUTH_LOCALIZED_CLIENT_NAME");

        String version = null;
        if (extraData.containsKey("AUTH_VERSION"))
            version = extraData.get("AUTH_VERSION");

        String deviceName = null;
        if (extraData.containsKey("AUTH_DEVICE_NAME"))
            deviceName = extraData.get("AUTH_DEVICE_NAME");

        String tradingPartnerID = null;
        if (extraData.containsKey("AUTH_TRADING_PARTNER_ID"))
            tradingPartnerID = extraData.get("AUTH_TRADING_PARTNER_ID");

        Result<None, DSErr> r = checkClientData(apiAccessKey, localizedClientName, version, deviceName, tradingPartnerID);
        if (!r.isOk())
            return Result.err(r.getErr());

        CWVersion parsedVersion = null;
        try {
            parsedVersion = CWVersion.parse(version);
        } catch (IllegalArgumentException e) {
            return Result.err(new DSErr(DSErrType.ProtocolError, e));
        }

        Integer parsedTradingPartnerID = null;
        try {
            parsedTradingPartnerID = Integer.valueOf(tradingPartnerID);
        } catch (NumberFormatException e) {
            return Result.err(new DSErr(DSErrType.ProtocolError, e));
        }

        return Result.ok(new Client(apiAccessKey, localizedClientName, parsedVersion, deviceName, parsedTradingPartnerID));
    }

    /**
     * The token is stored even if the immediate check then fails. With forceImmediateEvaluation
     * set, ensureSession returns any session api already holds without using the new token;
     * otherwise evaluation waits for the first call that needs a session.
     */
    protected Result<DSAuthenticationToken.AuthDataToken, DSErr> updateAuthentication(DSAuthenticationToken.AuthDataToken authData, boolean forceImmediateEvaluation) {
        this.token = authData;
        if (forceImmediateEvaluation) {
            Result<CMPSession, DSErr> r = ensureSession();
            if (!r.isOk()) return Result.err(r.getErr());
        }
        return Result.ok(token);
    }

    /**
     * Reports only the first missing field, checked in the order API key, client name, version,
     * device name, trading partner id. It then confirms that the version and partner id parse, and
     * returns none when all pass.
     */
    private static Result<None, DSErr> checkClientData(String apiAccessKey, String localizedClientName, String version, String deviceName, String tradingPartnerID) {

        if (apiAccessKey == null || apiAccessKey.length() == 0) {
            return Result.err(new DSErr(DSErrType.ProtocolError, "AUTH_API_KEY needed."));
        } else if (localizedClientName == null || localizedClientName.length() == 0) {
            return Result.err(new DSErr(DSErrType.ProtocolError, "AUTH_LOCALIZED_CLIENT_NAME needed."));
        } else if (version == null || version.length() == 0) {
            return Result.err(new DSErr(DSErrType.ProtocolError, "AUTH_VERSION needed."));
        } else if (deviceName == null || deviceName.length() == 0) {
            return Result.err(new DSErr(DSErrType.ProtocolError, "AUTH_DEVICE_NAME needed."));
        } else if (tradingPartnerID == null || tradingPartnerID.length() == 0) {
            return Result.err(new DSErr(DSErrType.ProtocolError, "AUTH_TRADING_PARTNER_ID needed."));
        }

        try {
            CWVersion.parse(version);
        } catch (IllegalArgumentException e) {
            return Result.err(new DSErr(DSErrType.ProtocolError, e));
        }

        try {
            Integer.valueOf(tradingPartnerID);
        } catch (NumberFormatException e) {
            return Result.err(new DSErr(DSErrType.ProtocolError, e));
        }

        return Result.none();
    }

    /**
     * Each call wraps the current api in a new CompatSession once a session is ensured, so the
     * wrapper sees later changes to that api object.
     */
    public Result<ISession, DSErr> getSession() {
        Result<CMPSession, DSErr> r = ensureSession();
        if (r.hasErr()) return Result.err(r.getErr());

        return Result.ok(new CompatSession(api));
    }

    /**
     * Converts the API error type to DSErr. A session flagged restricted is turned into
     * AccountExpired whose SessionRestrictedException carries the storage redirect URL, or null if
     * that lookup fails. Only an accepted session is set on api, so a restricted one is not cached
     * and the next ensureSession tries again.
     */
    private Result<CMPSession, DSErr> updateSession(Result<CMPSession, Err> r) {

        return r.let(CompatSession::mapErr).failIf(s -> s.getSession().isRestricted(), () -> {
            Result<CMPUrl, Err> urlResult = api.system.redirect.get(RedirectEndpoint.RedirectType.Storage);
            if(urlResult.isOk())
                return new DSErr(DSErrType.AccountExpired, new SessionRestrictedException(urlResult.get().getUrl()));
            else
                return new DSErr(DSErrType.AccountExpired, new SessionRestrictedException((String) null));
        }).onOk((s) -> api.setSession(s));
    }

    /**
     * Returns the cached session when api has one; otherwise it rebuilds the client from token
     * with the same validation as createClient and posts a refresh-token login.
     */
    public Result<CMPSession, DSErr> ensureSession() {
        if (api != null && api.getSession() != null) return Result.ok(api.getSession());
        if (token == null) {
            DSErr err = new DSErr(DSErr.DSErrType.AuthenticationDenied, "AuthTokenData is null.");
            // Tagged with this source's id so the caller can tell which data source needs
            // authentication.
            err.setDataSourceId(getId());
            return Result.err(err);
        }

        String apiAccessKey = token.getValue("AUTH_API_KEY", null);
        String localizedClientName = token.getValue("AUTH_LOCALIZED_CLIENT_NAME", null);
        String version = token.getValue("AUTH_VERSION", null);
        String deviceName = token.getValue("AUTH_DEVICE_NAME", null);
        String tradingPartnerID = token.getValue("AUTH_TRADING_PARTNER_ID", null);

        Result<None, DSErr> r = checkClientData(apiAccessKey, localizedClientName, version, deviceName, tradingPartnerID);
        if (r.hasErr()) return Result.castErr(r);

        CWVersion parsedVersion = null;
        try {
            parsedVersion = CWVersion.parse(version);
        } catch (IllegalArgumentException e) {
            return Result.err(new DSErr(DSErrType.ProtocolError, e));
        }

        Integer parsedTradingPartnerID = null;
        try {
            parsedTradingPartnerID = Integer.valueOf(tradingPartnerID);
        } catch (NumberFormatException e) {
            return Result.err(new DSErr(DSErrType.ProtocolError, e));
        }

        Client c = new Client(apiAccessKey, localizedClientName, parsedVersion, deviceName, parsedTradingPartnerID);

        String tokenValue = token.getValue("AUTH_TOKEN", null);
        // The stored AUTH_TOKEN has the form "username|refreshTokenId", as written by the password
        // login; the pipe is quoted because split takes a regex, and a bare "|" would split
        // between every character. A token without a pipe, or a null AUTH_TOKEN as stored by the
        // session-JSON login, gives AuthenticationDenied.
        String[] split = tokenValue == null ? new String[0] : tokenValue.split(Pattern.quote("|"));
        if (split.length < 2) return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied, "AUTH_TOKEN invalid."));

        String username = split[0];
        String refreshTokenString = split[1];

        // api is replaced before posting. If the login fails, api stays set with no session, and
        // the next call repeats the whole token login.
        api = new API(c.getApiAccessKey(), c.getVersion().toString());
        api.setClient(c);
        CMPLoginWithToken login = new CMPLoginWithToken(username, c.getDeviceName(), refreshTokenString);
        return api.account.session.post(login).let(this::updateSession);
    }

    /**
     * A session is needed first so the remote session can be deleted. The result of that delete is
     * not checked. Clearing both api and token makes later calls fail with AuthenticationDenied
     * until authentication is set again. If ensureSession fails, api and token are left unchanged.
     */
    public Result<None, DSErr> logout() {
        Result<CMPSession, DSErr> r = ensureSession();
        if (r.isOk()) {
            api.account.session.delete();
            api = null;
            token = null;
            return Result.none();
        } else {
            return Result.err(r.getErr());
        }
    }

    /**
     * Only ids under PHOTO_ID are downloadable; any other id gets ResourceNotFound without
     * contacting the service.
     */
    public <Res> Result<Res, DSErr> download(Id id, ExceptionalFunction<Result<Res, Err>, InputStream, IOException> inputStreamClosure) {
        if (id.startsWith(PHOTO_ID)) {
            // If no session can be obtained, the error from ensureSession is returned.
            Result<CMPSession, DSErr> r = ensureSession();
            if (r.hasErr()) return Result.err(r.getErr());
            // The last id segment is the remote photo id, requested as jpg at download size. The
            // closure consumes the stream, and its error type is mapped to DSErr.
            return api.photos.get(id.getLastSegment(), "jpg", PhotosEndpoint.PhotoSize.SizeDownload, inputStreamClosure).let(CompatSession::mapErr);
        } else {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
        }
    }

    /**
     * Validates the same five client fields as the password login but builds no Client. The
     * session parsed from the JSON is installed on the api already held, so api must be set
     * beforehand, for example through setAPIIfNull. AUTH_TOKEN is stored as null, so once this
     * session is gone ensureSession cannot log in again from the token.
     */
    public Result<DSAuthenticationToken.AuthDataToken, DSErr> updateRootAuthentication(JSONObject sessionJson, Map<String, String> extraData) {
        if (sessionJson == null || sessionJson.length() == 0)
            return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "session empty."));
        if (extraData == null) return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "Extra data needed."));

        String apiAccessKey = extraData.containsKey("AUTH_API_KEY") ? extraData.get("AUTH_API_KEY") : null;
        String localizedClientName = extraData.containsKey("AUTH_LOCALIZED_CLIENT_NAME") ? extraData.get("AUTH_LOCALIZED_CLIENT_NAME") : null;
        String version = extraData.containsKey("AUTH_VERSION") ? extraData.get("AUTH_VERSION") : null;
        String deviceName = extraData.containsKey("AUTH_DEVICE_NAME") ? extraData.get("AUTH_DEVICE_NAME") : null;
        String tradingPartnerID = extraData.containsKey("AUTH_TRADING_PARTNER_ID") ? extraData.get("AUTH_TRADING_PARTNER_ID") : null;

        Result<None, DSErr> r = checkClientData(apiAccessKey, localizedClientName, version, deviceName, tradingPartnerID);
        if (!r.isOk()) return Result.err(r.getErr());

        api.setSession(CMPSession.factory().instance(sessionJson.toString()));

        DSAuthenticationToken.AuthDataTokenBuilder b = new DSAuthenticationToken.AuthDataTokenBuilder();
        b.put("AUTH_TOKEN", null);
        b.put("AUTH_API_KEY", extraData.get("AUTH_API_KEY"));
        b.put("AUTH_LOCALIZED_CLIENT_NAME", extraData.get("AUTH_LOCALIZED_CLIENT_NAME"));
        b.put("AUTH_DEVICE_NAME", extraData.get("AUTH_DEVICE_NAME"));
        b.put("AUTH_VERSION", extraData.get("AUTH_VERSION"));
        b.put("AUTH_TRADING_PARTNER_ID", extraData.get("AUTH_TRADING_PARTNER_ID"));

        return Result.ok(b.create());
    }

    /**
     * Every listing requires a session first. Exact folder ids are tested before the prefix rules,
     * so the folders themselves list their contents. For example, an id with EVENT_ID's segment 0
     * and segment 1 "42" lists the photos of remote event 42. Unknown parents, including photo
     * ids, yield an empty iterator rather than an error.
     */
    public Result<Iterator<DTO>, DSErr> getEntriesForParentId(Id parentId, List<Class<? extends Field>> dtoFields) {
        Result<CMPSession, DSErr> r = ensureSession();
        if (r.hasErr()) return Result.err(r.getErr());


        if (ROOT_ID.equals(parentId)) { // list root
            return listRoot();
        } else if (TIMELINE_ID.equals(parentId)) {
            return listTimeline();
        } else if (EVENT_ID.equals(parentId)) {
            return listEvents();
        } else if (COLLECTIONS_ID.equals(parentId)) {
            return listCollections();
        } else if (parentId.getSegmentCount() >= 2 && EVENT_ID.getSegment(0).equals(parentId.getSegment(0))) {
            return listEventsContent(parentId);
        } else if (parentId.getSegmentCount() >= 2 && COLLECTIONS_ID.getSegment(0).equals(parentId.getSegment(0))) {
            return listCollectionsContent(parentId);
        } else { // unknown parent
            return Result.ok(DS.iteratorFrom(new ArrayList()));
        }
    }

    /**
     * Resolves a single entry. The root comes from createFakeDTOForFixedId and has no parent, and
     * the three folders come from createFolderDTO with their configured titles. Prefixed ids go to
     * getPhoto, getEvent or getCollection, each yielding at most one DTO, and unknown ids yield an
     * empty iterator.
     */
    public Result<Iterator<DTO>, DSErr> getEntryForId(Id id, List<Class<? extends Field>> dtoFields) {
        Result<CMPSession, DSErr> r = ensureSession();
        if (r.hasErr()) return Result.err(r.getErr());

        if (ROOT_ID.equals(id)) {
            List<DTO> list = new ArrayList<>();
            list.add(createFakeDTOForFixedId(ROOT_ID));
            return Result.ok(DS.iteratorFrom(list));
        } else if (TIMELINE_ID.equals(id)) {
            List<DTO> dtos = new ArrayList<>();
            dtos.add(createFolderDTO(id));
            return Result.ok(DS.iteratorFrom(dtos));
        } else if (EVENT_ID.equals(id)) {
            List<DTO> dtos = new ArrayList<>();
            dtos.add(createFolderDTO(id));
            return Result.ok(DS.iteratorFrom(dtos));
        } else if (COLLECTIONS_ID.equals(id)) {
            List<DTO> dtos = new ArrayList<>();
            dtos.add(createFolderDTO(id));
            return Result.ok(DS.iteratorFrom(dtos));
        } else if (id.getSegmentCount() >= 2 && PHOTO_ID.getSegment(0).equals(id.getSegment(0))) {
            return getPhoto(id);
        } else if (id.getSegmentCount() >= 2 && EVENT_ID.getSegment(0).equals(id.getSegment(0))) {
            return getEvent(id);
        } else if (id.getSegmentCount() >= 2 && COLLECTIONS_ID.getSegment(0).equals(id.getSegment(0))) {
            return getCollection(id);
        } else {
            return Result.ok(DS.iteratorFrom(new ArrayList()));
        }
    }

    /**
     * The three folders are returned in this fixed order, with no remote call.
     */
    private Result<Iterator<DTO>, DSErr> listRoot() {
        List<DTO> dtos = new ArrayList<>();
        dtos.add(createFolderDTO(TIMELINE_ID)); // timeline dir
        dtos.add(createFolderDTO(EVENT_ID)); // events dir
        dtos.add(createFolderDTO(COLLECTIONS_ID)); // collections dir
        return Result.ok(DS.iteratorFrom(dtos));
    }

    private Result<Iterator<DTO>, DSErr> listTimeline() {
        // The lambda reads the api field when it runs, not when the iterator is built. Each photo
        // gets TIMELINE_ID as its parent.
        CMPBaseIterator<CMPPhoto> it = new CMPBaseIterator<CMPPhoto>(() -> api.photos.all.get().let(CompatSession::mapErr)) {
            @Override
            protected Result<DTO, DSErr> asDTO(CMPPhoto item) {
                return item.asDTO(DataSourceCeweMyPhotos.TIMELINE_ID);
            }
        };
        return it.revalidate();
    }

    private Result<Iterator<DTO>, DSErr> listEvents() {
        // Albums convert themselves without a parent argument.
        CMPBaseIterator<CMPAlbum> it = new CMPBaseIterator<CMPAlbum>(() -> api.photoEvents.get().let(CompatSession::mapErr)) {
            @Override
            protected Result<DTO, DSErr> asDTO(CMPAlbum item) {
                return item.asDTO();
            }
        };
        return it.revalidate();
    }

    private Result<Iterator<DTO>, DSErr> listEventsContent(Id id) {
        // Segment 1 of the folder id is the remote event id. The full id is passed as parent, so
        // these photos point back to this event rather than to the timeline.
        CMPBaseIterator<CMPPhoto> it = new CMPBaseIterator<CMPPhoto>(() -> api.photoEvents.allPhotos(id.getSegment(1)).get().let(CompatSession::mapErr)) {
            @Override
            protected Result<DTO, DSErr> asDTO(CMPPhoto item) {
                return item.asDTO(id);
            }
        };
        return it.revalidate();
    }

    private Result<Iterator<DTO>, DSErr> getEvent(Id id) {
        // The single album is wrapped in a one-element list so the same list-based iterator can be
        // reused for a lookup by id.
        CMPBaseIterator<CMPAlbum> it = new CMPBaseIterator<CMPAlbum>(() -> api.photoEvents.get(id.getSegment(1)).map(java.util.Collections::singletonList).let(CompatSession::mapErr)) {
            @Override
            protected Result<DTO, DSErr> asDTO(CMPAlbum item) {
                return item.asDTO();
            }
        };
        return it.revalidate();
    }

    private Result<Iterator<DTO>, DSErr> listCollections() {
        // Collections come from the photo-albums endpoint, and their items are converted like
        // events.
        CMPBaseIterator<CMPAlbum> it = new CMPBaseIterator<CMPAlbum>(() -> api.photoAlbums.get().let(CompatSession::mapErr)) {
            @Override
            protected Result<DTO, DSErr> asDTO(CMPAlbum item) {
                return item.asDTO();
            }
        };
        return it.revalidate();
    }

    private Result<Iterator<DTO>, DSErr> listCollectionsContent(Id id) {
        // Same shape as listEventsContent, but the photos are fetched from the album whose remote
        // id is segment 1.
        CMPBaseIterator<CMPPhoto> it = new CMPBaseIterator<CMPPhoto>(() -> api.photoAlbums.allPhotos(id.getSegment(1)).get().let(CompatSession::mapErr)) {
            @Override
            protected Result<DTO, DSErr> asDTO(CMPPhoto item) {
                return item.asDTO(id);
            }
        };
        return it.revalidate();
    }

    private Result<Iterator<DTO>, DSErr> getCollection(Id id) {
        // Single album lookup, wrapped in a one-element list like getEvent.
        CMPBaseIterator<CMPAlbum> it = new CMPBaseIterator<CMPAlbum>(() -> api.photoAlbums.get(id.getSegment(1)).map(java.util.Collections::singletonList).let(CompatSession::mapErr)) {
            @Override
            protected Result<DTO, DSErr> asDTO(CMPAlbum item) {
                return item.asDTO();
            }
        };
        return it.revalidate();
    }

    private Result<Iterator<DTO>, DSErr> getPhoto(Id id) {
        // A photo looked up directly has no known folder, so asDTO receives null as the parent.
        CMPBaseIterator<CMPPhoto> it = new CMPBaseIterator<CMPPhoto>(() -> api.photos.get(id.getSegment(1)).map(java.util.Collections::singletonList).let(CompatSession::mapErr)) {
            @Override
            protected Result<DTO, DSErr> asDTO(CMPPhoto item) {
                return item.asDTO(null);
            }
        };
        return it.revalidate();
    }

    /**
     * Every folder built here gets ROOT_ID as its parent. A display name and representatives are
     * added only for the three known folder ids and only if the config returns a folder.
     * Representatives are skipped when null or empty. The revision and last-modified values are
     * the same constants used for the root.
     */
    private DTO createFolderDTO(Id id) {
        DTOBuilder b = DTOBuilder.define("cwcloud");
        b.put(DTId.class, new DTId(id));
        b.put(DTParentId.class, new DTParentId(ROOT_ID));

        DataSourceCeweMyPhotosConfig.Folder folder = null;
        if (TIMELINE_ID.equals(id))
            folder = config.getTimelineFolder();
        else if (EVENT_ID.equals(id))
            folder = config.getEventsFolder();
        else if (COLLECTIONS_ID.equals(id))
            folder = config.getCollectionsFolder();

        if (folder != null) {
            b.put(DTDisplayName.class, new DTDisplayName(folder.getTitle()));
            if(folder.getRepresentatives() != null && !folder.getRepresentatives().isEmpty()) {
                b.put(DTRepresentatives.class, new DTRepresentatives(folder.getRepresentatives()));
            }
        }
        b.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
        b.put(DTRevision.class, new DTRevision("0"));
        b.put(DTLastMod.class, new DTLastMod(1L));
        return b.create();
    }

    /**
     * The same string names the DTO builders and the fixed ids, and ensureSession attaches it to
     * its errors.
     */
    @Override
    public String getId() {
        return "cwcloud";
    }
}
