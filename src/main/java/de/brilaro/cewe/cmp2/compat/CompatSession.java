/*
 * Adapts the API client to the ISession contract, converting each endpoint's Result with Err into
 * a Result with DSErr through mapErr. Calls that change an existing project's files, media,
 * preview, metadata or existence run inside onLockedScope. That method acquires a reference for
 * the project id from API.projectReferences, handing it forceLock to obtain a locked project. It
 * copies the lock id onto the caller's project object, runs the work, and releases the reference
 * with deleteLock as the release action. Read-only calls such as listing projects, files, media
 * and previews go straight to the endpoints without locking.
 */
package de.brilaro.cewe.cmp2.compat;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.account.sso.connect.CMPSSOLoginWithToken;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.cewe.cmp2.photos.PhotosEndpoint;
import de.brilaro.cewe.cmp2.photos.sync.SyncEndpoint;
import de.brilaro.cewe.cmp2.photos.upload.CMPNewChunk;
import de.brilaro.cewe.cmp2.photos.upload.CMPNewUpload;
import de.brilaro.cewe.cmp2.photos.upload.CMPPartialUpload;
import de.brilaro.cewe.cmp2.photos.upload.CMPProjectUploadInfo;
import de.brilaro.cewe.cmp2.projects.CMPNewProject;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.CMPUpdateProject;
import de.brilaro.cewe.cmp2.projects.files.CMPFile;
import de.brilaro.cewe.cmp2.projects.files.CMPNewFile;
import de.brilaro.cewe.cmp2.projects.previews.CMPPreview;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.net.MimeTypeMap;
import de.brilaro.httpclient.HTTPBody;

import io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import std.Err;
import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.Supplier;
import std.datasource.DSErr;

public class CompatSession implements ISession {
    /**
     * Client for every endpoint call; it also supplies the session credentials and the device name
     * used in lock hints.
     */
    private API api;

    public CompatSession(API api) {
        this.api = api;
    }

    public API getApi() {
        return api;
    }

    /**
     * Runs f while holding a project reference. If acquisition fails, f never runs and the
     * acquisition error is returned. The locked object's lock id is copied onto p, so bodies that
     * only see p can call p.getNonNullLockId(). If f throws, the reference is released before the
     * exception continues. On a normal return, a failed release replaces f's result with the
     * release error; otherwise f's result is returned.
     */
    private <Value> Result<Value, DSErr> onLockedScope(final CMPProject p, Interrupt.Function<Result<Value, DSErr>, CMPProject> f) {

        try {
            Result<CMPProject, DSErr> acquire = API.projectReferences.acquireResult(p.getId(), () -> forceLock(p));

            if (acquire.hasErr()) {
                return Result.castErr(acquire);
            }

            final CMPProject lockedproject = acquire.get();

            Result<Value, DSErr> apply;
            try {
                // The acquired object may be shared with other scopes, and delete changes its lock
                // fields under this same monitor.
                synchronized (lockedproject) {
                    p.setLockId(lockedproject.getLockId());
                }
                apply = f.apply(lockedproject);
            } catch (Throwable e) {
                // release the reference before propagating the failure
                API.projectReferences.releaseResult(p.getId(), this::deleteLock);
                throw e;
            }

            // The release runs first and only then is the stored result returned, so a failed
            // release wins over an ok body.
            return API.projectReferences.releaseResult(p.getId(), this::deleteLock).flatMap(m -> apply);
        } catch (InterruptedException e) {
            // An interruption raised while acquiring, running or releasing becomes an error result
            // rather than propagating.
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * Overload for bodies that need only p, which already carries the copied lock id when the
     * supplier runs.
     */
    private <Value> Result<Value, DSErr> onLockedScope(final CMPProject p, Supplier<Result<Value, DSErr>> f) {
        return onLockedScope(p, (x)->f.get());
    }

    @Override
    public Result<None, DSErr> connectXTCISession(String machineName) {
        // Login and refresh token are both required; if any link in the chain is null, the call
        // returns PermissionDenied without making a request.
        if (api.getSession() == null || (api.getSession().getUser() == null)
                || (api.getSession().getUser().getLogin() == null)
                || (api.getSession().getRefreshToken() == null)) {
            return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "need a password or token"));
        }

        // Connects the named machine by posting the user's login together with the refresh token's
        // id.
        return mapErr(api.account.sso.connect(machineName).post(new CMPSSOLoginWithToken(api.getSession().getUser().getLogin(), api.getSession().getRefreshToken().getId())));
    }

    @Override
    public Result<List<CMPProject>, DSErr> getProjects() {
        return mapErr(api.projects.get());
    }

    @Override
    public Result<CMPProject, DSErr> getProject(String projectId) {
        return mapErr(api.projects.get(projectId));
    }

    @Override
    public Result<List<CMPPhoto>, DSErr> search(String attr, List<String> values) {
        // The values are split into chunks by callChunkedCombineList, each chunk is queried on the
        // sync endpoint, and the per-chunk photo lists are combined. The attribute name is parsed
        // with SyncEndpoint.Attribute.fromString.
        return UtilCompatSession.callChunkedCombineList(values, (list) -> api.photos.sync.get(SyncEndpoint.Attribute.fromString(attr), list));
    }

    @Override
    public Result<List<CMPPhoto>, DSErr> search(String attr, String value) {
        return search(attr, Collections.singletonList(value));
    }

    @Override
    public Result<CMPPhoto, DSErr> getDetailedPhoto(String photoId) {
        return mapErr(api.photos.get(photoId));
    }

    @Override
    public Result<CMPProject, DSErr> createProject(String matOrderId, long matSizeWidth, long matSizeHeight, long passpartouSize, String matId, String matBackgroundColor, String clientMetaInfo, CMPNewProject.OpsOrderData opsOrderData) {
        // No lock scope applies here because the project has no id yet; the new project carries a
        // freshly generated hint from getMyLockHint.
        CMPNewProject np = new CMPNewProject(matOrderId, matSizeWidth, matSizeHeight, passpartouSize, matId, matBackgroundColor, getMyLockHint(), 0, opsOrderData, null, clientMetaInfo);
        return mapErr(api.projects.post(np));
    }

    @Override
    public Result<CMPProject, DSErr> forceLock(CMPProject p) {
        // Posts a new lock hint for the project, and the endpoint's project result is returned.
        // onLockedScope passes this method as the acquire action.
        return mapErr(api.projects.lockHint(p.getId()).post(getMyLockHint()));
    }

    @Override
    public Result<None, DSErr> deleteLock(CMPProject p) {
        // A project without a lock id counts as already unlocked, so no request is sent.
        if (p.getLockId() == null) {
            return Result.none();
        }
        Result<None, Err> ok = api.projects.lockHint(p.getId()).delete(p.getNonNullLockId());
        // Local lock fields are cleared only after the server confirms, so a failed delete keeps
        // the id for another attempt.
        if (ok.isOk()) {
            p.setLockId(null);
            p.setLockHint(null);
        }
        return mapErr(ok);
    }

    @Override
    public Result<None, DSErr> delete(final CMPProject p) {
        // Uses the lock id of the acquired object. On success its lock id and hint are cleared, so
        // a later deleteLock on that object returns at once instead of targeting a removed
        // project.
        return onLockedScope(p, (cmpProject) -> api.projects.delete(p.getId(), cmpProject.getNonNullLockId()).let(CompatSession::mapErr).onOk(none -> {
            synchronized (cmpProject) {
                cmpProject.setLockId(null);
                cmpProject.setLockHint(null);
            }
        }));
    }

    /**
     * Posts the file with p's lock id, which onLockedScope copied onto p before this body runs.
     */
    private <R> Result<CMPFile, DSErr> uploadInternal(final CMPProject p, CMPNewFile newfile, HTTPBody.MultipartStreamProducer<R> data, String orderId) {
        return onLockedScope(p, () -> {
            return mapErr(api.projects.files(p.getId()).post(p.getNonNullLockId(), newfile, data, orderId));
        });
    }

    @Override
    public <R> Result<CMPFile, DSErr> upload(CMPProject p, String filename, HTTPBody.MultipartStreamProducer<R> producer, long length, String orderId) {

        // A null orderId falls back to the project's ops order id as text, or to an empty string
        // when that is null as well. For example, ops order id 42 gives "42".
        if (orderId == null) {
            if (p.getOpsOrderId() != null) {
                orderId = p.getOpsOrderId() + "";
            } else {
                orderId = "";
            }
        }
        // Media type and category are sent as the fixed value "-".
        CMPNewFile newfile = new CMPNewFile(filename, "-", "-", orderId, length);

        return uploadInternal(p, newfile, producer, orderId);
    }

    @Override
    public <R> Result<CMPFile, DSErr> upload(CMPProject p, String filename, String mediaType, String category, String title, HTTPBody.MultipartStreamProducer<R> producer, long length, String orderId) {
        // Same fallback as the shorter overload; an explicit orderId, even an empty one, is kept.
        String effectiveOrderId = "";
        if (orderId != null) {
            effectiveOrderId = orderId;
        } else {
            if (p.getOpsOrderId() != null) {
                effectiveOrderId = p.getOpsOrderId() + "";
            }
        }
        CMPNewFile newfile = new CMPNewFile(filename, mediaType, category, effectiveOrderId, length, title);

        return uploadInternal(p, newfile, producer, effectiveOrderId);
    }

    @Override
    public Result<CMPPartialUpload, DSErr> uploadMedia(CMPProject project, String filename, InputStream inputStream, long length, CMPNewProject.OpsOrderData opsOrderData) {
        return onLockedScope(project, () -> {

            // The random chunk id links the upload registration below to the content put that
            // follows.
            String chunkId = UUID.randomUUID().toString();

            // The same length is passed for both size arguments, and the content goes out in a
            // single put below.
            CMPNewUpload newUpload = new CMPNewUpload(chunkId, length, length, filename);

            // Registers the upload against the project and its lock id; the ops order id is sent
            // only when order data is given, otherwise null.
            Result<CMPPartialUpload, Err> postUpload = api.photos.upload.post(newUpload, opsOrderData != null ? opsOrderData.orderId : null, new CMPProjectUploadInfo(project.getId(), project.getNonNullLockId(), filename));
            if (postUpload.hasErr()) {
                return mapErr(postUpload);
            }


            // The producer copies the caller's stream into the request body. A stream can be read
            // only once, so the caller must supply a fresh one for each call.
            HTTPBody.MultipartStreamProducer<Object> producer = (output) -> {
                return Streams.transfer(inputStream, output);
            };
            // The content is always labelled "image/jpg", whatever the filename. A response whose
            // id is null is turned into a NoData error.
            return mapErr(api.photos.upload.put(chunkId, opsOrderData != null ? opsOrderData.orderId : null, new CMPProjectUploadInfo(project.getId(), project.getNonNullLockId(), filename), new CMPNewChunk("image/jpg", length), producer)).failIf(f -> f.getId() == null, new DSErr(DSErr.DSErrType.NoData));
        });
    }

    @Override
    public Result<None, DSErr> connectMedia(CMPProject project, List<String> mediaIds) {
        // An empty list returns success without taking a lock or sending a request.
        if (mediaIds.isEmpty()) {
            return Result.none();
        }
        return onLockedScope(project, () -> {
            return mapErr(api.projects.photos(project.getId()).post(project.getNonNullLockId(), mediaIds));
        });
    }

    @Override
    public Result<None, DSErr> disconnectMedia(CMPProject project, List<String> media) {
        if (media.isEmpty()) {
            return Result.none();
        }
        // Ids are removed in chunks via callChunked, each chunk sent with the project's lock id.
        return onLockedScope(project, () -> UtilCompatSession.callChunked(media, (list) -> api.projects.photos(project.getId()).delete(project.getNonNullLockId(), list)));
    }

    @Override
    public Result<CMPProject, DSErr> updateMetaInfo(CMPProject p, final String title, String clientMetaInfo, CMPNewProject.OpsOrderData opsOrderData) {
        // Passing null for productDescription leaves that field unchanged.
        return updateMetaInfo(p, title, null, clientMetaInfo, opsOrderData);
    }

    @Override
    public Result<CMPProject, DSErr> updateMetaInfo(CMPProject p, final String title, final String productDescription, String clientMetaInfo, CMPNewProject.OpsOrderData opsOrderData) {
        return onLockedScope(p, () -> {
            // Client meta info is always overwritten, even with null, while title and description
            // change only when non-null. These edits stay on p even if the put fails.
            p.setClientMetaInfo(clientMetaInfo);
            if (title != null) {
                p.setTitle(title);
            }
            if (productDescription != null) {
                p.setProductDescription(productDescription);
            }

            CMPUpdateProject project  = new CMPUpdateProject(p, opsOrderData);
            return mapErr(api.projects.put(p.getId(), project, p.getNonNullLockId()));
        });

    }

    @Override
    public Result<CMPProject, DSErr> updateUploadPercent(CMPProject p, float percent, CMPNewProject.OpsOrderData opsOrderData, boolean owned) {
        return onLockedScope(p, () -> {
            // Percent in [0,1) is scaled and truncated: 0.456 becomes 45.6, then 45.
            p.setUploadPercent((int) (percent * 100));
            CMPUpdateProject project = new CMPUpdateProject(p, opsOrderData);
            // Owned updates use the non-null accessor; otherwise the project's current lock id is
            // sent as it is.
            String lockId = owned?p.getNonNullLockId(): p.getLockId();
            return mapErr(api.projects.put(p.getId(), project, lockId));
        });
    }

    @Override
    public Result<List<CMPPhoto>, DSErr> listConnectedMedia(final CMPProject project) {

        return mapErr(api.projects.photos(project.getId()).get());
    }

    @Override
    public Result<List<CMPFile>, DSErr> getFiles(CMPProject p) {
        return mapErr(api.projects.files(p.getId()).get());
    }

    /**
     * Uploads, lists the project's files, deletes those UtilCompatSession.getDuplicateFileIds
     * reports for the new file, then returns the uploaded file. All of this runs inside one lock
     * scope. The inner upload and deleteFiles open their own scopes on the same project id. If a
     * later step fails, the new file stays on the server but the error is returned.
     */
    private Result<CMPFile, DSErr> replaceInternal(CMPProject p, Supplier<Result<CMPFile, DSErr>> uploadFkt) {
        return onLockedScope(p, () -> {
            Result<CMPFile, DSErr> up = uploadFkt.get();
            if (up.hasErr()) {
                return up;
            }
            Result<List<CMPFile>, DSErr> gf = getFiles(p);
            if (gf.hasErr()) {
                return Result.castErr(gf);
            }

            Result<List<String>, DSErr> dup = gf.map(l -> UtilCompatSession.getDuplicateFileIds(up.get(), l));
            if (dup.hasErr()) {
                return Result.castErr(dup);
            }

            Result<None, DSErr> sdf = deleteFiles(p, dup.get());
            if (sdf.hasErr()) {
                return Result.castErr(sdf);
            }

            return up;
        });
    }


    @Override
    public <R> Result<CMPFile, DSErr> replace(CMPProject p, String filename, HTTPBody.MultipartStreamProducer<R> producer, long length, String orderId) {
        return replaceInternal(p, () -> {
            return upload(p, filename, producer, length, orderId);
        });
    }

    @Override
    public <R> Result<CMPFile, DSErr> replace(CMPProject p, String filename, String mimeType, String category, String title, HTTPBody.MultipartStreamProducer<R> producer, long length, String orderId) {
        return replaceInternal(p, () -> {
            return upload(p, filename, mimeType, category, title, producer, length, orderId);
        });
    }

    @Override
    public Result<CMPPreview, DSErr> updatePreview(CMPProject p, InputStream in, long size) {
        return onLockedScope(p, () -> {
            // The whole input stream is copied into the preview post, tagged as type PREVIEW and
            // sent with the project's lock id.
            return mapErr(api.projects.previews(p.getId()).post(p.getNonNullLockId(), CMPPreview.PreviewType.PREVIEW, 0, size, (out) -> Streams.transfer(in, out)));
        });
    }

    @Override
    public <Res> Result<Res, DSErr> getPreview(CMPProject p, ExceptionalFunction<Result<Res, Err>, InputStream, IOException> reader) {
        String projectId = p.getId();

        // Lists the project's PREVIEW entries and fails with ResourceNotFound when there are none.
        // Otherwise it streams the first entry's content to the reader.
        return api.projects.previews(projectId).get(CMPPreview.PreviewType.PREVIEW).let(CompatSession::mapErr).failIf(List::isEmpty, new DSErr(DSErr.DSErrType.ResourceNotFound)).flatMap(l -> {
            String pid = l.get(0).getId();
            return mapErr(api.projects.previews(projectId).stream(pid).get(reader));
        });
    }

    @Override
    public <Res> Result<Res, DSErr> getFile(CMPProject project, String fileId, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> streamReader) {
        // The reader's DSErr is widened to Err so the endpoint accepts the function, and mapErr
        // converts the outcome back.
        return mapErr(api.projects.files(project.getId()).content(fileId).get((in) -> {
            return streamReader.apply(in).mapErr(x -> x);
        }));
    }

    @Override
    public <Res> Result<Res, DSErr> getFileByName(CMPProject project, String file, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> streamReader) {
        // Downloads the first file whose title equals the given name; if no file matches, it
        // returns ResourceNotFound naming the file.
        Result<List<CMPFile>, DSErr> getFiles = getFiles(project);
        return getFiles.flatMap(files -> {
            for (CMPFile f : files) {
                if (f.getTitle().equals(file)) {
                    return downloadProjectFile(project.getId(), f.getId(), streamReader);
                }
            }
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no file with name " + file + " was found"));
        });
    }

    private <Res> Result<Res, DSErr> downloadProjectFile(String projectId, String fileId, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> streamReader) {

        // Adapts the DSErr-returning reader to the Err-typed reader that the content endpoint
        // expects.
        ExceptionalFunction<Result<Res, Err>, InputStream, IOException> sr = (f) -> streamReader.apply(f).mapErr(x -> x);

        return mapErr(api.projects.files(projectId).content(fileId).get(sr));
    }

    @Override
    public Result<None, DSErr> deleteFiles(CMPProject p, List<String> fileIds) {
        // An empty id list returns success without locking.
        if (fileIds.isEmpty()) {
            return Result.none();
        }
        return onLockedScope(p, () -> UtilCompatSession.callChunked(fileIds, (list) -> api.projects.files(p.getId()).delete(p.getNonNullLockId(), list)));
    }

    @Override
    public String tryGuessOriginalFilename(CMPPhoto photo) {
        String filename = null;
        if (photo.getOriginalFilename() != null && !photo.getOriginalFilename().isEmpty()) {
            filename = photo.getOriginalFilename();
        } else {
            if (!photo.getMimeType().isEmpty()) {
                String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(photo.getMimeType());
                if (fileExtension != null) {
                    filename = photo.getName() + "." + fileExtension;
                }
            }
        }
        return filename;
    }

    @Override
    public <Res> Result<Res, DSErr> downloadPhoto(CMPPhoto photo, PhotosEndpoint.PhotoSize size, ExceptionalFunction<Result<Res, Err>, InputStream, IOException> streamReader) {
        // Always requests the "jpg" format at the given size.
        return mapErr(api.photos.get(photo.getId(), "jpg", size, streamReader));
    }

    @Override
    public boolean isLockedBySameDevice(CMPProject p) {
        // Compares this client's short device name with the one derived from the project.
        return UtilCompatSession.getShortDeviceName(api).equals(UtilCompatSession.getShortDeviceName(p));
    }

    /**
     * Builds a JSON hint of the short device name and a random id, so two hints from the same
     * device still differ. The hint is then URL-encoded as UTF-8.
     */
    private String getMyLockHint() {
        JSONObject hint = new JSONObject();
        hint.put("device", UtilCompatSession.getShortDeviceName(api));
        hint.put("id", UUID.randomUUID().toString());
        try {
            return URLEncoder.encode(hint.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Returns the hint unencoded; the JVM always supports UTF-8, so this branch is not
            // reached in practice.
            return hint.toString();
        }
    }

    /**
     * Ok values pass through unchanged; errors are converted with UtilCompatSession.toDSErr.
     */
    public static <T> Result<T, DSErr> mapErr(Result<T, Err> e) {
        return e.mapErr(UtilCompatSession::toDSErr);
    }
}
