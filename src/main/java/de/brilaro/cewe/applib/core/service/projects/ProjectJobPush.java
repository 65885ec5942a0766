/*
 * Pushes one local project to its remote repository and, when asked to, also exports and uploads
 * an MCF file for it. process loads the project's index entry and model, then pushProject runs the
 * steps in a fixed order: ensureRemoteRepository creates or opens the remote, estimateDataTransfer
 * repacks the wiz repository and sorts the used resources, uploadAndUpdateModel uploads media and
 * rewrites resource ids in the model, the model is saved, push syncs packs and meta info, and
 * previews and mcfPush follow. The progress counters mBytesCurrent and mBytesToTransfer are shared
 * by all upload paths and feed notifyTransferProgress. getCMP caches the session in mSession, and
 * createNew may replace or clear opsOrderData for every later server call. toJson and parse store
 * and restore the job so it can be queued again.
 */
package de.brilaro.cewe.applib.core.service.projects;

import android.graphics.Color;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wiz.MergeStrategy;
import com.brilaro.wiz.Repack;
import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.connector.datasource.WIZDataSource;
import com.brilaro.wiz.exception.LockException;
import com.brilaro.wiz.exception.PullException;
import com.brilaro.wiz.exception.PushException;
import com.brilaro.wiz.remote.RemoteStatus;
import com.brilaro.wiz.remote.WizPackFile;
import com.brilaro.wiz.root.Head;

import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.ProjectAction;
import de.brilaro.cewe.applib.core.sources.Common;
import de.brilaro.cewe.applib.core.sources.DataSourceHashResources;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.core.utils.UtilsBitmap;
import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CWVersion;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.compat.CompatSession;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.compat.UploadOnlySession;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.cewe.cmp2.photos.upload.CMPPartialUpload;
import de.brilaro.cewe.cmp2.projects.CMPNewProject;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.files.CMPFile;
import de.brilaro.cewe.cmp2.projects.previews.CMPPreview;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.CWProjectPPMPreviews;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess;
import de.brilaro.cewe.wdyppm.v1.previews.PreviewElement;
import de.brilaro.cewe.wdyppm.v1.previews.ProductPreview;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.model.ArticleOrderTxtLines;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.log.Log;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;
import de.brilaro.html.Alignment;
import de.brilaro.html.Unit;
import de.brilaro.ppmconverter.AreaHtmlExportData;
import de.brilaro.ppmconverter.PPMConverter;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wiz.CMPRemotePackRepository;

import io.ByteProgress;
import io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.None;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.Progress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTHashMD5;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSTransactionUpdateMessage;
import std.datasource.implementations.DataSourceCache;

/**
 * Queue job of kind PUSH. Each instance holds the state of one push run, so its byte counters and
 * cached session belong to that run.
 */
class ProjectJobPush extends ProjectJob {
    // keys for json
    private final static String _KEY_JOB_TYPE = "type";
    /**
     * The JSON keys are shared by toJson and parse, so renaming one breaks jobs that are already
     * stored in the queue.
     */
    private final static String _KEY_LOCAL_PROJECT_ID = "localId";
    private final static String _KEY_JOB_ID = "id";
    private final static String _KEY_XTCI_VERSION_NAME = "xtci_version";
    private final static String _KEY_XTCI_CLIENT_ID = "xtci_client_id";
    /**
     * Present only when the job carries order data; parse passes a missing object on to
     * OpsOrderData.fromJson.
     */
    private static final String _KEY_OPS_ORDER_DATA = "opsOrderData";
    private static final String _KEY_UPLOAD_SESSION = "uploadSession";
    /**
     * Holds the data source ids that failed authentication during estimation, so the job can ask
     * for them again after a restore.
     */
    private static final String _KEY_REQUIRED_SOURCES = "requiredSources";

    /**
     * These four values describe the uploaded MCF document to the server. mcfPush also uses
     * MCF_FILE_NAME to find an existing file to replace.
     */
    private static String MCF_VERSION = "6.3.1";
    private static String MCF_CONTENT_TYPE = "text/xml";
    private static String MCF_FILE_NAME = "mcf-file-postUpload";
    private static String MCF_FORMAT = "mcf-file";

    /**
     * Increased by notifyTransferProgress and reset by initTransferProgress; divided by
     * mBytesToTransfer to get the published fraction.
     */
    private long mBytesCurrent; // uploaded bytes at any time
    /**
     * Set by initTransferProgress and raised later by ChattyInputStreamDelegate and by the batch
     * download, so the total can grow while a push runs.
     */
    private long mBytesToTransfer; // byte to upload at all
    /**
     * mcfPush stops with an error when this is -1 or the version name is null, because the MCF
     * export needs both.
     */
    private int mXTCIClientId; // this might be -1 for pure MDO
    private String mXTCIVersionName; // this might be null for pure MDO

    /**
     * Filled on the first getCMP call and returned on every later call, so the session choice is
     * fixed for the rest of the run.
     */
    private ISession mSession;

    /**
     * Set only while process runs its single retry after a LockException, so a second lock failure
     * is thrown instead of retried again.
     */
    private boolean mLockRetried;

    /** ctor to load json */
    private ProjectJobPush(ServiceProjects parent,
                           String projectJobId,
                           String projectId,
                           int xtciClientId,
                           String xtciVersionName,
                           CMPNewProject.OpsOrderData opsOrderData,
                           CMPSession uploadSession,
                           Collection<String> requiredSources) {
        // Restores a job from toJson output with its original job id, so the job keeps its
        // identity across restarts.
        super(parent, projectJobId, projectId);
        this.opsOrderData = opsOrderData;
        this.parent = parent;
        this.requiredSources = requiredSources;
        mXTCIClientId = xtciClientId;
        mXTCIVersionName = xtciVersionName;

        // Only an upload-only session is kept; any other session is dropped, and getCMP then falls
        // back to the parent's session.
        if (uploadSession != null && uploadSession.getSession().isUploadOnly()) {
            this.uploadSession = uploadSession;
        }
    }


    /**
     * Push the current state of the project with id projectId.
     */
    /* ctor for normal push */
    ProjectJobPush(ServiceProjects parent, String projectId, CMPNewProject.OpsOrderData opsOrderData, CMPSession uploadSession) {
        // A new job id comes from the super constructor. The client id and version name keep their
        // defaults, and shouldExport stays false, so mcfPush returns at once for these jobs.
        super(parent, projectId);
        this.opsOrderData = opsOrderData;
        this.parent = parent;
        if (uploadSession != null && uploadSession.getSession().isUploadOnly()) {
            this.uploadSession = uploadSession;
        }
    }

    /**
     * Highest fraction published so far; notifyTransferProgress uses it so the reported progress
     * never goes backwards.
     */
    private float mLastProgress = 0;

    /**
     * Decides whether the remote may be queried: upload-only runs skip remote status, hash
     * lookups, listing connected media and locking.
     */
    private boolean isUploadOnlySession() {
        return uploadSession != null && uploadSession.getSession().isUploadOnly();
    }


    /**
     * Null unless an upload-only session was handed in; getCMP sets it back to null when the
     * session has expired, which also switches later code paths to full-session behaviour.
     */
    private CMPSession uploadSession = null;
    /**
     * createNew may swap this for a copy carrying a fresh XTCI token, or set it to null, and all
     * later server calls use the new value.
     */
    private CMPNewProject.OpsOrderData opsOrderData;

    private ServiceProjects parent;


    /* ctor for push in MCF Assistent (with dedicated UploadSession)*/
    ProjectJobPush(ServiceProjects parent, String projectId, CWResourcesFactory cwResourcesFactory,
                   File mcfBaseDirectory,
                   boolean doMCFToo, CMPNewProject.OpsOrderData opsOrderData, CMPSession uploadSession, Collection<String> requiredSources, XTCIClientData simulator) {
        // Constructor for the MCF export path. The client id and version come from the
        // XTCIClientData, which mcfPush requires.
        super(parent, projectId);
        cwResources = cwResourcesFactory;
        mXTCIClientId = simulator.getClientId();
        // The client version string is parsed and reduced to its version number before it is
        // stored.
        mXTCIVersionName = CWVersion.parse(simulator.getClientVersion()).getNumber().toString();
        // The export folder name joins project id and job id, so project "42" with job "j7" gets
        // "export42-j7"; this keeps runs from sharing one folder.
        mcfPath = new File(mcfBaseDirectory, "export" + projectId + "-" + getJobId());
        shouldExport = doMCFToo;
        this.opsOrderData = opsOrderData;
        this.parent = parent;

        if (uploadSession != null && uploadSession.getSession().isUploadOnly()) {
            this.uploadSession = uploadSession;
        }
        this.requiredSources = requiredSources;
    }

    /**
     * Returns none when the stored type is not PUSH, which leaves the JSON to other job parsers.
     */
    static Optional<ProjectJobPush> parse(ServiceProjects parent, JSONObject json) {
        if (json.optString(_KEY_JOB_TYPE, "").equals(QueueJobKind.PUSH.name())) {
            JSONObject opsOrderData = json.optJSONObject(_KEY_OPS_ORDER_DATA);
            JSONObject uploadSession = json.optJSONObject(_KEY_UPLOAD_SESSION);
            JSONArray requiredSources = json.optJSONArray(_KEY_REQUIRED_SOURCES);
            // Stays null when no array was stored. estimateDataTransfer creates the list only when
            // a source fails to log in.
            Collection<String> requiredSourceCollection = null;
            if (requiredSources != null) {
                requiredSourceCollection = new ArrayList<>(requiredSources.length());
                for (int i = 0; i < requiredSources.length(); i++) {
                    requiredSourceCollection.add(requiredSources.getString(i));
                }
            }

            CMPSession uploadSessionObj = null;
            if (uploadSession != null) {
                uploadSessionObj = new CMPSession(uploadSession);
            }

            ProjectJobPush job = new ProjectJobPush(parent,
                    json.getString(_KEY_JOB_ID),
                    json.getString(_KEY_LOCAL_PROJECT_ID),
                    json.getInt(_KEY_XTCI_CLIENT_ID),
                    json.getString(_KEY_XTCI_VERSION_NAME),
                    CMPNewProject.OpsOrderData.fromJson(opsOrderData), uploadSessionObj, requiredSourceCollection);

            // A missing "forceLock" flag means the job does not clear stale remote locks.
            job.setForceLock(json.optBoolean("forceLock", false));
            return Optional.some(job);
        }
        return Optional.none();
    }

    @Override
    JSONObject toJson() {
        // Writes the fields that parse reads back. Order data, upload session and required sources
        // are written only when they are not null.
        JSONObject o = new JSONObject();
        o.put(_KEY_JOB_TYPE, getKind().name());
        o.put(_KEY_LOCAL_PROJECT_ID, getProjectId());
        o.put(_KEY_JOB_ID, getJobId());
        o.put(_KEY_XTCI_CLIENT_ID, mXTCIClientId);
        o.put(_KEY_XTCI_VERSION_NAME, mXTCIVersionName);

        if(opsOrderData != null){
            o.put(_KEY_OPS_ORDER_DATA, opsOrderData.toJson());
        }

        if(uploadSession != null){
            o.put(_KEY_UPLOAD_SESSION,uploadSession.getRawJSON());
        }
        if (requiredSources != null) {
            JSONArray array = new JSONArray();
            for (String requiredSourceId : requiredSources) {
                array.put(requiredSourceId);
            }
            o.put(ProjectJobPush._KEY_REQUIRED_SOURCES, array);
        }
        return o;
    }


    @Override
    public void process() throws ProcessingException {
        // Waits for the queue's go-ahead or ends the job before any index or project access.
        waitOrCancel();
        long t0 = System.currentTimeMillis();
        try {
            Result<DataSource, DSErr> idx = getWorkspace().getIndex();
            if (idx.hasErr()) {
                throw new ProcessingException("the index cannot be loaded", idx.getErr().asException());
            }

            // The index entry gives the remote project id and display metadata that later steps
            // read.
            DTO dto = DS.get(idx.get(), Id.create(idx.get().getId(), getProjectId())).getOrThrow(
                    err -> new ProcessingException("the project '" + getProjectId() + "' does not exist in index", err.asException())
            );

            try {
                Result<? extends CWProject<?>, DSErr> prj = getWorkspace().load(getProjectId());
                // A project whose protocol version the app cannot read is still pushed as raw
                // repository data, without touching its model.
                if (prj.isErr(DSErr.DSErrType.UnsupportedProtocolVersion)) {
                    pushIncompatibleProject(dto);
                } else {
                    CWProject<?> p = prj.getOrThrow(err -> new ProcessingException("failed load project", err.asException()));
                    // Article conversion rewrites the index entry, so the DTO is read again to
                    // pick up the changed values.
                    if (ProjectSpecifics.convertToSupportedArticles(parent.getContext(), p)) {
                        // the dto changed due to the conversion
                        dto = DS.get(idx.get(), Id.create(idx.get().getId(), getProjectId())).getOrThrow(
                                err -> new ProcessingException("the project '" + getProjectId() + "' does not exist in index", err.asException())
                        );
                    }

                    ProjectResourceAccess re = UtilProjectJob.getResourceAccess(p);
                    // Without resource access nothing is pushed and process ends normally.
                    if (re != null) {
                        pushProject(dto, p, re);
                    }
                }
             } catch (LockException lex) {
                // With forceLock set, a LockException clears the remote lock once and runs the
                // whole job again. Without forceLock, or on the second failure, it becomes a
                // ProcessingException.
                if (isForceLock() && !mLockRetried) {
                    // A project that has no remote id yet has no remote lock to delete, so the
                    // retry simply runs again.
                    String id = dto.get(DTRemoteProjectId.class, null);
                    if (id != null) {
                        deleteLock(id);
                    } else {
                        LoggerFactory.getLogger(getClass()).info("got lock exception on a new project, missing remoteId -> just try-again");
                    }
                    // The job runs again from the start after the stale lock is dropped. If the
                    // lock still fails on that run, the exception is passed on.
                    mLockRetried = true;
                    try {
                        process(); // retry after the lock was removed
                    } finally {
                        // Cleared in finally so a later process call on the same job can use its
                        // one retry again.
                        mLockRetried = false;
                    }
                    return;
                } else {
                    throw new ProcessingException(lex);
                }
            }

         } finally {
            // Logs the duration in seconds for every exit, including exceptions, e.g. 12500 ms is
            // logged as 12.5.
            LoggerFactory.getLogger(getClass()).info("total duration of ProjectJobPush took {}s", (System.currentTimeMillis() - t0) / 1000f);
        }

    }

    /**
     * Pushes only the repository packs. No resources are estimated or uploaded, and no previews or
     * MCF are produced, so the model stays as it was saved.
     */
    private void pushIncompatibleProject(DTO dto) throws ProcessingException, LockException {
        LoggerFactory.getLogger(getClass()).warn("it is not recommended to upload an unsupported project, because it may cause " +
                "various malfunctions, however there are backup-cases when a user may want to do that...");
        // Loads the raw repository data source directly because the project model could not be
        // loaded.
        WIZDataSource data = (WIZDataSource) getWorkspace().loadProjectDataSource(getProjectId()).get();

        CMPRemotePackRepository remote = ensureRemoteRepository(dto, data.getWiz());
        // estimate the data to transfer without any resources
        List<DataToTransfer> toTransfer = estimateDataTransfer(remote, data.getWiz(), () -> new ArrayList<>(0));
        // A null list means the local and remote heads already match, so the push is skipped but
        // the final 100% progress is still sent.
        if (toTransfer != null) {
            initTransferProgress(toTransfer);
            // sync the wiz
            push(toTransfer, data, remote, dto);
        }
        // send upload progress
        getCMP().updateUploadPercent(remote.getProject(), 1.0f, opsOrderData, !isUploadOnlySession()).logErr();
    }

    /**
     * Full push of a loadable project, with media upload, model relinking and optional MCF export.
     */
    private void pushProject(DTO dto, CWProject<?> p, ProjectResourceAccess re) throws ProcessingException, LockException {

        WIZDataSource data = (WIZDataSource) p.getData();

        // we only create a new remote repository, if there is no remote id. We don't currently delete them.
        CMPRemotePackRepository remote = ensureRemoteRepository(dto, data.getWiz());

        // Adds the project's data source to the pool before estimation, so resource ids inside the
        // project resolve while hashing and uploading.
        getPool().add(p.getData()); // add it as soon as possible
        // collect all the host resources used
        List<DataToTransfer> toTransfer = estimateDataTransfer(remote, data.getWiz(), re);
        // Maps resource hashes to remote photo ids. Uploads add to it, and the MCF export later
        // reads it.
        Map<String, String> cmpIdCache = UtilProjectJob.getCmpIdCache(toTransfer);
        if (toTransfer != null) {
            initTransferProgress(toTransfer);
            // upload all images and update the model
            uploadAndUpdateModel(remote.getProject(), re, toTransfer, cmpIdCache);
            // save the updated model locally
            p.save(CWProject.SafeKind.User);
            // sync the wiz
            push(toTransfer, data, remote, dto);

            // sync the previews
            try {
                // Preview errors are only logged, so a failed preview upload does not fail the
                // push.
                updatePreviews(p, remote.getProject(), data);
            } catch (Throwable e) {
                LoggerFactory.getLogger(ProjectJobPush.class).error("Previews", e);
            }

        }

        // Runs even when nothing was transferred, because the MCF export depends on shouldExport
        // and not on changes.
        mcfPush(p, remote.getProject(), cmpIdCache);
        // send upload progress
        getCMP().updateUploadPercent(remote.getProject(), 1.0f, opsOrderData, !isUploadOnlySession());

        ISession cmp = getCMP();
        // An upload-only session keeps the remote project locked against downloads until this call
        // releases it.
        if (cmp instanceof UploadOnlySession) {
            ((UploadOnlySession) cmp).unlockForDownloads(remote.getProject());
        }

        // Removing the data source from the pool undoes the add made at the start of pushProject.
        getPool().remove(p.getData().getId()); // remove it
    }

    /**
     * Exports a book project to MCF and uploads the result. The PPMConverter callbacks set here
     * upload embedded files and resolve photo ids through this job's cmpIdCache.
     */
    private void mcfPush(CWProject<?> project, CMPProject baseProject, Map<String, String> cmpIdCache) throws ProcessingException {

        final String projectId = baseProject.getId();
        try {

            // export to mcf
            if (!shouldExport || !UtilProject.isBook(project)) {
                // Only jobs built with doMCFToo set, for projects that UtilProject reports as
                // books, go on to export.
                return;
            }
            // mkdirs returns false when the folder already exists; the job id in the path normally
            // keeps it new.
            if (!mcfPath.mkdirs()) {
                throw new ProcessingException("could not create " + mcfPath.getAbsolutePath());
            }
            // Must be set before the export starts, because the uploadFile callback reads it while
            // the export runs.
            androidCMPProjectId = projectId;

            ISession cmpSession = getCMP();
            if (mXTCIClientId == -1 || mXTCIVersionName == null) {
                throw new ProcessingException("could not create client instance because of missing context");
            }

            // The three callbacks are static on PPMConverter, so they stay set to this job's
            // lambdas after it ends.
            PPMConverter.setAreaHtmlCallback(this::areaHtmlCallbackFn);
            PPMConverter.setCmpUploader(file -> uploadFile(cmpIdCache, file));
            PPMConverter.setCmpPhotoIdProvider(sha -> getCmpId(cmpIdCache, cmpSession, sha));

            // create local output
            File file = PPMConverter.exportToMCF(mcfPath, project, cwResources, mXTCIClientId, mXTCIVersionName);
            if (!file.exists()) {
                removeRemoteProjectLock(baseProject);
                throw new ProcessingException(file.getPath() + " does not exists");
            }

            // If the remote already has a file titled MCF_FILE_NAME, it is replaced rather than
            // added a second time.
            boolean replace = Collections.any(getCMP().getFiles(baseProject).getOrThrow(l -> new ProcessingException(l.asException())), it -> it.getTitle().equals(MCF_FILE_NAME));

            InputStream isPost = new FileInputStream(file);

            Result<CMPFile, DSErr> result = uploadMcf(replace, baseProject, isPost, file);
            isPost.close();


            if (result.hasErr()) {
                throw new ProcessingException("Failed to upload/replace " + MCF_FILE_NAME, result.getErr().asException());
            }


            // set the cross platform project version to 1 if not set
            JSONObject object = new JSONObject(baseProject.getClientMetaInfo());
            if (!object.has("crossPlatformProjectVersion")) {
                object.put("crossPlatformProjectVersion", 1);

                Result<CMPProject, DSErr> updateMetaInfo = getCMP().updateMetaInfo(baseProject, baseProject.getTitle(), object.toString(), opsOrderData);
                if (updateMetaInfo.hasErr()) {
                    throw new ProcessingException(updateMetaInfo.getErr().asException());
                }
            }
        } catch (ProcessingException e1) {
            // ProcessingExceptions pass through as they are; any other exception is wrapped once.
            throw e1;
        } catch (Exception e) {
            throw new ProcessingException(e);
        } finally {
            // The remote lock is released and the export folder deleted on every exit, unless a
            // developer setting keeps the exported files.
            removeRemoteProjectLock(baseProject);
            if (!ViewManagementConsole.featureSaveMCFInDownloads()) {
                UtilFile.deleteRecursive(mcfPath);
            }
        }
    }

    /**
     * Sends the MCF with replace or upload. Both writers copy the file stream into the server's
     * output stream and then close both; the order id is sent only when order data exists.
     */
    private Result<CMPFile, DSErr> uploadMcf(boolean replace, CMPProject baseProject, InputStream isPost, File file) throws ProcessingException {
        if (replace) {
            return getCMP().replace(baseProject, MCF_FILE_NAME, MCF_FORMAT, MCF_VERSION, MCF_CONTENT_TYPE, os -> {
                try {
                    Streams.transfer(isPost, os);
                } finally {
                    try {
                        isPost.close();
                        os.close();
                    } catch (IOException ignore) {
                    }
                }
                return null;
            }, file.length(), opsOrderData != null ? opsOrderData.orderId : null);
        } else {
            return getCMP().upload(baseProject, MCF_FILE_NAME, MCF_FORMAT, MCF_VERSION, MCF_CONTENT_TYPE, os -> {
                try {
                    Streams.transfer(isPost, os);
                } finally {
                    try {
                        isPost.close();
                        os.close();
                    } catch (IOException ignore) {
                    }
                }
                return null;
            }, file.length(), opsOrderData != null ? opsOrderData.orderId : null);

        }
    }

    /**
     * Releases the remote lock without throwing. Both a failing session lookup and an error result
     * are only logged, so cleanup code can call it safely.
     */
    private void removeRemoteProjectLock(CMPProject baseProject) {

        Result<None, DSErr> deleteResult = null;
        try {
            deleteResult = getCMP().deleteLock(baseProject);
        } catch (ProcessingException e) {
            LoggerFactory.getLogger(ProjectJobPush.class).error("Unable to remove lock", e);
        }

        if (deleteResult != null) {
            if (deleteResult.hasErr()) {
                LoggerFactory.getLogger(ProjectJobPush.class).error("Unable to remove lock", deleteResult.getErr().asException());
            }
        }
    }

    private CWResourcesFactory cwResources;

    /**
     * Creates the remote repository from the DTO's name, first article and meta info. If that
     * fails and order data exists, it retries with a fresh XTCI token and then without order data.
     */
    private CMPRemotePackRepository createNew(ISession cmp, DTO dto) throws ProcessingException, LockException {

        String displayName = dto.get(DTDisplayName.class, "Unnamed project");
        DTArticles.CWArticles primaryArticle = dto.get(DTArticles.class, DTArticles.CWArticles.empty());
        CWResources cwResources = getCwResources();
        // The key account and resources come from the parent job and feed the creation request.
        int keyAccount = getKeyaccount();

        Result<CMPRemotePackRepository, DSErr> remoteRepo = null;

        int shippingGroup = 0;
        String type = "unknown";
        // Only the first article counts; with no articles the id is 0 and the article lookups
        // below are skipped.
        int primaryProductId = primaryArticle.getArticles().isEmpty() ? 0 : Integer.parseInt(primaryArticle.getArticles().get(0).getId());

        String productDescription = getProductDescription(dto);

        if (primaryProductId != 0) {
            try {
                // The shipping group is assigned only after the type lookup succeeds, so an
                // unknown article leaves both 0 and "unknown".
                int articleShippingGroup = cwResources.getArticleProvider().getShippingGroupOfArticle(primaryProductId);
                type = parseOrderTxtType(cwResources.getArticleProvider().getArticleById(primaryProductId).getOrderTxtLines());
                shippingGroup = articleShippingGroup;
            } catch (EntityNotFoundException e) {
                LoggerFactory.getLogger(getClass()).error("article is unkown, the current tradingPartner does not support the article anymore: " + primaryProductId, e);
            }
        }

        CFWAClientMetaInfo metaInfo = CFWAClientMetaInfo.fromDTO(dto);

        remoteRepo = CMPRemotePackRepository.createNew(
                cmp,
                displayName,
                keyAccount,
                shippingGroup,
                primaryProductId,
                type,
                productDescription,
                metaInfo.toJson().toString()
                , opsOrderData
        );

        if (remoteRepo.hasErr() && opsOrderData != null) {
            // The copy gets the new token, so this.opsOrderData stays as it was if every retry
            // fails.
            CMPNewProject.OpsOrderData clonedOpsOrder = new CMPNewProject.OpsOrderData(this.opsOrderData);
            if (substituteXtciSession(clonedOpsOrder)) {
                remoteRepo = CMPRemotePackRepository.createNew(cmp, displayName, keyAccount, shippingGroup, primaryProductId, type, productDescription, metaInfo.toJson().toString(), clonedOpsOrder);
                if (!remoteRepo.hasErr()) {
                    this.opsOrderData = clonedOpsOrder; // keep open order data for further repository interactions
                } else {
                    // second try without orderData
                    remoteRepo = CMPRemotePackRepository.createNew(cmp, displayName, keyAccount, shippingGroup, primaryProductId, type, productDescription, metaInfo.toJson().toString(), null);
                    // Success without order data means later calls for this job rely on the
                    // session alone.
                    if (remoteRepo.isOk()) {
                        this.opsOrderData = null; // forget order data and only rely on cmp session
                    }
                }
            }
        }


        if (remoteRepo.hasErr()) {
            throw new ProcessingException("failed to create a new remote repository", remoteRepo.getErr().asException());
        }

        ISession session = getCMP();
        // An upload-only session has to learn the new project so later calls can refer to it.
        if (session instanceof UploadOnlySession) {
            ((UploadOnlySession) session).setProject(remoteRepo.get().getProject());
        }

        return remoteRepo.get();
    }

    /**
     * Writes the current XTCI session token into the given order data. Returns false when there is
     * no service, the lookup throws, or the token is null, and the order data is left untouched.
     */
    private boolean substituteXtciSession(CMPNewProject.OpsOrderData openOrder) {
        // put the current xtci session token into the order data
        XTCIService xtciService = parent.getXtciService();
        if (xtciService == null) {
            return false;
        }
        String session;
        try {
            session = xtciService.getSession();
        } catch (XTCIException | XTCIServiceException e) {
            return false;
        }
        if (session == null) {
            return false;
        }
        openOrder.xtciToken = session;
        return true;
    }

    /**
     * The default description is the display name in single quotes, e.g. 'Summer' for a project
     * named Summer. When the first article is known, its editor name replaces it.
     */
    private String getProductDescription(DTO dto) {
        String displayName = dto.get(DTDisplayName.class, "Unnamed project");
        DTArticles.CWArticles primaryArticle = dto.get(DTArticles.class, DTArticles.CWArticles.empty());
        CWResources cwResources = getCwResources();

        String productDescription = "'" + displayName + "'";
        int primaryProductId = primaryArticle.getArticles().isEmpty() ? 0 : Integer.parseInt(primaryArticle.getArticles().get(0).getId());

        if (primaryProductId != 0) {
            try {
                productDescription = cwResources.getArticleProvider().getArticleById(primaryProductId).getEditorName();
            } catch (EntityNotFoundException e) {
                LoggerFactory.getLogger(getClass()).error("article is unkown, the current tradingPartner does not support the article anymore: " + primaryProductId, e);
            }
        }
        return productDescription;
    }


    /**
     * Returns the text after the first five characters of the first order line that starts with
     * "TYPE", so "TYPE:ABC" gives "ABC"; without such a line it returns "unkown".
     */
    private String parseOrderTxtType(ArticleOrderTxtLines orderTxtLines) {
        if (orderTxtLines != null) {
            for (InnerElementString orderTxt : orderTxtLines.getLines()) {
                if (orderTxt.getValue().startsWith("TYPE")) {
                    return orderTxt.getValue().substring(5);
                }
            }
        }
        return "unkown";

    }

    /**
     * Links a local project to a newly created remote one. The remote id is written into the local
     * repository, and the remote meta info gets the local id when it differs.
     */
    private void connect(CMPProject mirrorProject, DTO dto) throws ProcessingException {

        // The last id segment of the index entry is the local project id that the workspace loads.
        String locProjectId = dto.get(DTId.class).get().getLastSegment();

        Result<? extends DataSource, DSErr> projectDataSource = getWorkspace().loadProjectDataSource(locProjectId);
        if (projectDataSource.hasErr()) {
            throw new ProcessingException("failed to load project datasource " + locProjectId, projectDataSource.getErr().asException());
        }
        WIZDataSource source = (WIZDataSource) projectDataSource.get();

        try {
            // The update message names the local commit that stores the remote id.
            Result<None, DSErr> upd = source.execute(DataSource.IsolationLevel.Default, tx -> {
                tx.getAbstraction(DSTransactionUpdateMessage.class).ifOk(a -> a.setMessage("pushing project -> locally updating remote project-id"));
                CWProjectIndex.writeRemoteProjectId(tx, mirrorProject.getId());
                return Result.none();
            });
            upd.assertOk();
        } finally {
            // The data source is destroyed even when the write fails, because it was loaded only
            // for this step.
            Lang.destroy(source);
        }
        // update clientInfo
        try {
            // Missing meta info is read as an empty JSON object, so fromJson still gets a value.
            JSONObject metaInfoJson = new JSONObject(mirrorProject.getClientMetaInfo() != null ? mirrorProject.getClientMetaInfo() : new JSONObject().toString());
            CFWAClientMetaInfo metaInfo = CFWAClientMetaInfo.fromJson(metaInfoJson);
            // The server is updated only when the stored local id differs, so a second connect of
            // the same pair makes no call.
            if (!metaInfo.getLocalProjectId().equals(locProjectId)) {
                metaInfo = CFWAClientMetaInfo.setLocalProjectId(metaInfo, locProjectId);
                Result<CMPProject, DSErr> result = getCMP().updateMetaInfo(mirrorProject, mirrorProject.getTitle(), metaInfo.toJson().toString(), opsOrderData);
                if (result.hasErr()) {
                    throw new ProcessingException("failed to update meta info", result.getErr().asException());
                }
            }
        } catch (JSONException e) {
            throw new ProcessingException("cannot read the metaInfo: " + (mirrorProject.getClientMetaInfo() != null ? mirrorProject.getClientMetaInfo() : ""), e);
        }

    }

    /**
     * Returns a remote repository to push into. A missing remote id, an upload-only session, a
     * remote that is not found, or a remote without commits leads to createNew and connect; other
     * open errors fail the job.
     */
    private CMPRemotePackRepository ensureRemoteRepository(DTO dto, Wiz wiz) throws ProcessingException, LockException {

        CMPRemotePackRepository remote;
        Result<CMPRemotePackRepository, DSErr> remoteRepository = null;
        String remoteId = dto.get(DTRemoteProjectId.class, null);
        if (remoteId == null) {
            remote = createNew(getCMP(), dto);
            connect(remote.getProject(), dto);
            Tracking.logAction(new TrackingAction(ProjectAction.UPLOAD.name(), ActionType.LOG_ONLY));

        } else {
            // Upload-only sessions never open an existing remote, so remoteRepository stays null
            // and a new project is created below.
            if (uploadSession== null || uploadSession.getSession().isUploadOnly() != true) {
                remoteRepository = CMPRemotePackRepository.open(getCMP(), remoteId, opsOrderData);
            }
            if (remoteRepository != null && remoteRepository.isOk()) {
                remote = remoteRepository.get();

                if (wiz != null) {
                    // fetch the status to detect an empty remote project
                    try {
                        // The status call also detects a remote that exists but has never received
                        // a commit.
                        wiz.getRemoteStatus(remote, isForceLock());
                    } catch (PullException e) {
                        // the remote project is empty, but we already have a remote id
                        if (Objects.traceContainsMessage(e, "CMPErr[ObjectNotFound]: 'no file with name commits.master.meta was found'")) {
                            remote = createNew(getCMP(), dto);
                            connect(remote.getProject(), dto);
                        } else {
                            throw new ProcessingException(e);
                        }
                    }
                }
            } else if (remoteRepository == null || remoteRepository.isErr(DSErr.DSErrType.ResourceNotFound)) {
                remote = createNew(getCMP(), dto);
                connect(remote.getProject(), dto);
            } else {
                throw new ProcessingException(remoteRepository.getErr().asException());
            }
            Tracking.logAction(new TrackingAction(ProjectAction.UPDATE_UP.name(), ActionType.LOG_ONLY));
        }

        // send upload progress
        getCMP().updateUploadPercent(remote.getProject(), 0.0f, opsOrderData, !isUploadOnlySession());
        return remote;
    }


    /**
     * Repacks the wiz repository and builds the list of packs and media to send. Returns null when
     * local and remote heads match, and throws when a source fails authentication after recording
     * it in requiredSources.
     */
    private List<DataToTransfer> estimateDataTransfer(CMPRemotePackRepository remote,
                                                      Wiz wiz,
                                                      ProjectResourceAccess re) throws ProcessingException, LockException {
        long t0 = System.currentTimeMillis();

        List<DataToTransfer> toTransfer = new ArrayList<>();

        // without a remote status everything is repacked into a single file. Otherwise the local packs are repacked
        // and every pack which is not yet on the remote is transferred
        List<RemoteStatus> remoteStatus;

        // an upload only session never asks the remote for its status
        try {
            if (isUploadOnlySession()) {
                remoteStatus = Collections.emptyList();
            } else {
                // forceLock is passed to the status request, so a forced job may take over a held
                // lock here.
                remoteStatus = wiz.getRemoteStatus(remote, isForceLock());
            }
        } catch (PullException e) {
            throw new ProcessingException(e);
        }

        long t1 = System.currentTimeMillis();

        if (remoteStatus.size() > 0) {
            // we have a remote mapping
            // this is a small optimization avoiding a full repack if we haven't yet changed anything
            RemoteStatus status = remoteStatus.get(0);
            // Set when the local head hash equals the commit of the remote head with the same
            // branch name, which means nothing changed since the last push.
            boolean shouldSkipPreventingPull = false;
            if (status.getRemoteWizMeta() != null && status.getLocalHead() != null) {
                com.brilaro.wiz.root.Head head = null;
                for (Iterator<com.brilaro.wiz.root.Head> iterator = status.getRemoteWizMeta().getHeads().iterator(); iterator.hasNext(); ) {
                    Head next = iterator.next();
                    if (next.getName().equals(status.getBranch())) {
                        head = next;
                        break;
                    }
                }
                if (head != null && status.getLocalHead().getHash().equals(head.getCommit())) {
                    shouldSkipPreventingPull = true;
                }
            }
            if (shouldSkipPreventingPull) {
                LoggerFactory.getLogger(getClass()).info("remote and local head are identical, nothing to do");
                return null; // means "nothing to transfer"
            }

            LoggerFactory.getLogger(getClass()).info("starting to repack wiz repository to perform push operation: {}...", wiz.getFolder());
            for (WizPackFile file : status.getPacksLocal()) {
                LoggerFactory.getLogger(getClass()).info("local pack file: {}", file);
            }
            for (WizPackFile file : status.getPacksRemote()) {
                LoggerFactory.getLogger(getClass()).info("remote pack file: {}", file);
            }

            try {
                List<WizPackFile> ignoreRepackFiles = new ArrayList<>(status.getPacksRemote());
                // ignore local pack files larger than 4 MiB
                for (WizPackFile localPackFile : status.getPacksLocal()) {
                    if (localPackFile.getSize() > 4 * 1024 * 1024) {
                        ignoreRepackFiles.add(localPackFile);
                        LoggerFactory.getLogger(getClass()).info("ignore local pack file, which is to large to repack: {}", localPackFile);

                    }

                }
                // always repack into a single file, no diff packs are sent
                wiz.repack(Repack.toSingleFile(ignoreRepackFiles));
            } catch (IOException e) {
                throw new ProcessingException("failed to repack repository for push", e);
            }

            LoggerFactory.getLogger(getClass()).info("repack complete");
            for (WizPackFile file : wiz.getPackFiles()) {
                LoggerFactory.getLogger(getClass()).info("local pack file: {}", file);

                // Only packs missing on the remote become PROJECT entries; their sizes drive the
                // push progress.
                if (!status.getPacksRemote().contains(file)) {
                    // transfer everything not yet on remote
                    toTransfer.add(new DataToTransfer(DataToTransfer.DataType.PROJECT, Id.create("packs", file.getId()), file.getId(), file.getSize(), Optional.none()));
                }
            }
        } else {
            // With no remote status nothing is marked as PROJECT data, so push gets a pack total
            // of 0 and reports no byte progress.
            try {
                wiz.repack(Repack.toSingleFile());
            } catch (IOException e) {
                throw new ProcessingException("failed to repack initial repository for push", e);
            }
        }

        LoggerFactory.getLogger(getClass()).info("repacking took {}s", (System.currentTimeMillis() - t1) / 1000f);

        // go and collect all remote ids and also the local file hashes.

        Set<Id> collect = Collections.asSet(Collections.filterNotNull(Collections.map(re.getResources(), ProjectResourceAccess.ResourceHolder::getId)));

        List<String> sourcesNotLoggedInProperly = new ArrayList<>();
        // A hash that cannot be computed becomes null; only AuthenticationDenied failures are
        // recorded, by source id.
        Map<Id, String> idFileHash = Collections.associateWith(collect, id -> {
            // compute the hash of the resource
            try {
                return UtilProjectJob.getHash(getPool(), id);
            } catch (Exception e) {
                Lang.matchTrace(e,
                        Lang.unmatched(err -> Result.<DSErr>none()),
                        Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, err -> { // we have a authentication error and collect the sources which are not logged on properly
                            LoggerFactory.getLogger(getClass()).error("Authentication denied for " + id.toString());
                            sourcesNotLoggedInProperly.add(id.getDataSourceId());
                            return Result.none();
                        })
                );
                return null;
            }
        });

        // The failed source ids are added to requiredSources without duplicates, then the job
        // stops. toJson and bringRequiredSourcesOnline read the updated list.
        if (sourcesNotLoggedInProperly.size() > 0) {
            // we didn't log in properly. Collect required sources and stop processing
            if (requiredSources == null) {
                requiredSources = new ArrayList<>();
            }
            for (String sourceId : sourcesNotLoggedInProperly) {
                if (!requiredSources.contains(sourceId)) {
                    requiredSources.add(sourceId);
                }
            }

            throw new ProcessingException("Login for sources failed");

        }

        // sort the ids by their data source
        List<Id> imagesFromCWCloud = new ArrayList<>();
        List<Id> imagesFromHR = new ArrayList<>();
        List<Id> imagesFromLocalWares = new ArrayList<>();
        // The "cw" ids are never sent. The "cwcloud" and "hr" ids get their own handling, and ids
        // from any other source are uploaded only when a hash was computed.
        for (Id id : collect) {
            String sourceId = id.getDataSourceId();
            switch (sourceId) {
                case "cw": // don't copy anything
                    break;
                case "cwcloud": {
                    imagesFromCWCloud.add(id);

                    break;
                }
                case "hr":
                    imagesFromHR.add(id);
                    break;

                default:
                    if (idFileHash.get(id) != null) {
                        imagesFromLocalWares.add(id); // -> download -> search in cloud -> upload -> relink in model
                        LoggerFactory.getLogger(getClass()).info("mark to upload: {}", id);

                    }
                    // everything else is ignored
                    break;
            }
        }

        // cw-cloud images: requires one request per image
        for (Id id : imagesFromCWCloud) {
            // Each cwcloud photo needs one request; photos the server no longer returns are left
            // out of the transfer.
            Result<CMPPhoto, DSErr> existCWCloud = getCMP().getDetailedPhoto(id.getLastSegment());
            if (existCWCloud.isOk()) {
                toTransfer.add(new DataToTransfer(DataToTransfer.DataType.CMP, id, id.getLastSegment(), 0, Optional.some(existCWCloud.get())));
            }
        }

        Map<String, CMPPhoto> existCMP;
        // Upload-only sessions skip the hash lookup, so every local resource with a hash is
        // uploaded.
        if (isUploadOnlySession()) {
            existCMP = java.util.Collections.emptyMap();
        } else {
            existCMP = UtilProjectJob.getOnlinePhotosByHashes(getCMP(), idFileHash.values());
        }

        for (Id id : imagesFromLocalWares) {
            // we have already checked, that we have a file hash, so we don't need to check again
            String hash = idFileHash.get(id);
            CMPPhoto existing = existCMP.get(hash);
            if (existing != null) {
                // we found it on the CMP already -> perfect, so we just need to update our id
                toTransfer.add(new DataToTransfer(DataToTransfer.DataType.CMP, id, existing.getName(), existing.getFilesize().intValue(), Optional.some(existing)));
            } else {
                Result<DTO, DSErr> dtoRes = DS.get(getPool(), id);
                if (dtoRes.logErr().hasErr()) {
                    LoggerFactory.getLogger(getClass()).info("ignore: unable to grab DTO from {}", id);
                } else {
                    // A size of -1 means the DTO lacks a blob size, so the whole stream is read
                    // into a null sink to count its bytes.
                    long size = dtoRes.get().get(DTBlobSize.class, -1L);
                    if (size == -1L) {
                        LoggerFactory.getLogger(getClass()).info("{} -> does not have DTBlobSize, need to read entire file first :(", id);
                        Result<Long, DSErr> dtoSizeRes = DS.read(getPool(), id, is -> Result.ok(Streams.transfer(is, new Streams.NullOutputStream())));
                        if (dtoSizeRes.logErr().hasErr()) {
                            LoggerFactory.getLogger(getClass()).info("ignore: unable to read size from {}", id);
                            continue; // short cut
                        }
                        size = dtoSizeRes.get();
                    }
                    String name = dtoRes.get().get(DTDisplayName.class, id.getLastSegment());
                    toTransfer.add(new DataToTransfer(DataToTransfer.DataType.CMP, id, name, size, Optional.none()));
                }
            }
        }


        for (Id id : imagesFromHR) {
            String hash = idFileHash.get(id);
            CMPPhoto existing = existCMP.get(hash);
            // An hr resource found online is reused; otherwise it is uploaded from its local file,
            // and it is skipped with a warning when neither exists.
            if (existing != null) {
                // we found it on the CMP already -> perfect
                LoggerFactory.getLogger(getClass()).debug("the resource {} is already on CMP, hash: {}", id, hash);
                toTransfer.add(new DataToTransfer(DataToTransfer.DataType.CMP, id, id.getLastSegment(), 0, Optional.some(existing)));
            } else {
                Result<File, DSErr> resourceFileRes = getHashResources().getLocalFile(id);
                if (resourceFileRes.isOk()) {
                    String name = resourceFileRes.get().getName();
                    toTransfer.add(new DataToTransfer(DataToTransfer.DataType.CMP, id, name, resourceFileRes.get().length(), Optional.none()));
                } else {
                    // neither online nor local, skip it
                    LoggerFactory.getLogger(getClass()).warn("the hash-resource {} is neither available online nor offline. Reason: {}", id, resourceFileRes.getErr());
                }
            }
        }

        LoggerFactory.getLogger(getClass()).info("collected files to transfer: {}", toTransfer.size());
        for (DataToTransfer dataToTransfer : toTransfer) {
            LoggerFactory.getLogger(getClass()).info("  {}", dataToTransfer);
        }
        LoggerFactory.getLogger(getClass()).info("-");


        LoggerFactory.getLogger(getClass()).info("estimation took {}s", (System.currentTimeMillis() - t0) / 1000f);
        return toTransfer;

    }

    /**
     * Locks the remote project (unless upload-only), uploads or connects every CMP entry and
     * records local-id to remote-id pairs. It then rewrites the model's resource ids in cloud or
     * local style and unlocks in finally.
     */
    private void uploadAndUpdateModel(CMPProject project,
                                      ProjectResourceAccess re,
                                      List<DataToTransfer> dataToTransfer,
                                      Map<String, String> cmpIdCache) throws ProcessingException {
        Map<Id, String> localIdToRemoteCMPId = new TreeMap<>();
        Map<String, CMPPartialUpload> cmpPartialUploadMap = new TreeMap<>();
        Map<String, String> cmpPartialUploadName = new TreeMap<>();
        if (!isUploadOnlySession()) {
            Result<CMPProject, DSErr> lockRes = getCMP().forceLock(project);
            if (lockRes.hasErr()) {
                throw new ProcessingException("cannot lock project " + project.getId(), lockRes.getErr().asException());
            }
            // The locked project returned by forceLock replaces the argument and is used for all
            // later calls.
            project = lockRes.get();
        }

        try {

            ISession cmp = getCMP();
            List<CMPPhoto> photos;
            if (isUploadOnlySession()) {
                photos = Collections.emptyList();
            } else {
                photos = getCMP().listConnectedMedia(project).getOrThrow(err -> new ProcessingException("failed to get connected media", err.asException()));
            }
            getCMP().updateUploadPercent(project, 0, opsOrderData, !isUploadOnlySession()).logErr();

            // Ids of media already attached to the project; uploads and connects add to it so no
            // photo is connected twice.
            List<String> cmpPhotosIds = Collections.map(photos, CMPPhoto::getId);

            for (DataToTransfer dataToTransfer1 : dataToTransfer) {

                switch (dataToTransfer1.getDataType()) {
                    case CMP:
                        DataSource ds = getPool().getDataSource(dataToTransfer1.getId()).asNullable();
                        // Entries whose data source is no longer in the pool are skipped and keep
                        // their old id in the model.
                        if (ds == null) {
                            LoggerFactory.getLogger(getClass()).info("ignore: no datasource to resolve {}", dataToTransfer1.getId());
                            break;
                        }
                        Id id = dataToTransfer1.getId();

                        // with a MimeType only images are accepted, without one the entry must be decodable
                        Result<DTMimeType, DSErr> mimeType = DS.get(ds, dataToTransfer1.getId()).get().getAbstraction(DTMimeType.class);
                        // An entry with a mime type is used only when it is an image; an entry
                        // without one is used only if its image info can be decoded.
                        if (mimeType.isOk()) {
                            if (mimeType.get().getValue() != DTMimeType.MimeType.Image) {
                                continue;
                            }
                        } else {
                            try {
                                UtilsBitmap.getImageInfo(ds, dataToTransfer1.getId());
                            } catch (Throwable t) {
                                LoggerFactory.getLogger(getClass()).debug("found entry which we cannot decode and without Mimetype {}", dataToTransfer1.getId());
                                continue;
                            }
                        }


                        CMPPhoto existing = dataToTransfer1.getCMPExisting().asNullable();
                        if (existing != null) {
                            // A reused photo is connected to the project once; later entries with
                            // the same photo only record the id mapping.
                            if (!cmpPhotosIds.contains(existing.getId())) {
                                // we found an image on BE with the same hash. We don't need to upload it but we need to tell BE
                                // that we want to use it in this attach.
                                getCMP().connectMedia(project, java.util.Collections.singletonList(existing.getId())).getOrThrowCause(e -> new ProcessingException("failed to connect existing media " + dataToTransfer1.getId() + " -> " + existing.getId(), e));
                                // update cmpPhotosIds
                                cmpPhotosIds.add(existing.getId());
                            }
                            localIdToRemoteCMPId.put(dataToTransfer1.getId(), existing.getId());
                            LoggerFactory.getLogger(getClass()).info("replacing {} using existing photo {}", dataToTransfer1.getId(), existing.getId());
                            break;
                        }

                        Result<DTO, DSErr> dtoResult = DS.get(ds, dataToTransfer1.getId());
                        if (dtoResult.logErr().hasErr()) {
                            LoggerFactory.getLogger(getClass()).info("ignore: unable to grab DTO from {}", dataToTransfer1.getId());
                            break;
                        }

                        // The stream is read once to count bytes, because uploadMedia needs the
                        // size before the upload starts.
                        Result<Long, DSErr> resultRead = DS.read(ds, dataToTransfer1.getId(), is -> Result.ok(Streams.transfer(is, new Streams.NullOutputStream())));
                        if (resultRead.logErr().hasErr()) {
                            LoggerFactory.getLogger(getClass()).info("ignore: unable to read size from {}", dataToTransfer1.getId());
                            break;
                        }
                        long size = resultRead.get();
                        CMPProject pa = project;
                        Result<Result<CMPPartialUpload, DSErr>, DSErr> resultUpload = DS.read(ds, id, is -> {
                            try {
                                // The delegate adds the size to mBytesToTransfer and reports every
                                // read, which moves the progress during the upload.
                                return Result.ok(getCMP().uploadMedia(pa, dataToTransfer1.getName(), new ChattyInputStreamDelegate(is, size), size, opsOrderData));
                            } catch (ProcessingException e) {
                                return Result.err(DSErr.auto(e));
                            }
                        });

                        // The outer result holds read errors, the inner one upload errors; either
                        // fails the job with its own message.
                        CMPPartialUpload up = resultUpload
                                .getOrThrow(err -> new ProcessingException("failed to uploadMedia (read/write): " + dataToTransfer1.getId().toString(), err.asException()))
                                .getOrThrow(err -> new ProcessingException("failed to uploadMedia: " + dataToTransfer1.getId().toString(), err.asException()));
                        UtilProjectJob.putCmpId(cmpIdCache, up);

                        // update server info, so we don't need to query again
                        cmpPhotosIds.add(up.getId());
                        localIdToRemoteCMPId.put(dataToTransfer1.getId(), up.getId());
                        cmpPartialUploadMap.put(up.getId(), up);
                        cmpPartialUploadName.put(up.getId(), dataToTransfer1.getName());
                        LoggerFactory.getLogger(getClass()).info("replacing {} using new photo {}", dataToTransfer1.getId(), up.getId());
                        break;
                }

            }

            // hash ids which are not yet known locally are collected and downloaded in a batch
            List<Id> toProvideInBatch = new ArrayList<>();

            // The mode decides whether the model points to remote photo ids or to local
            // hash-resources built from the uploaded photos.
            switch (getOnlineResourceMode()) {
                case CLOUD_STYLE: {
                    // alter all hash-ids and update them to cmp-ids
                    for (ProjectResourceAccess.ResourceHolder holder : re.getResources()) {
                        Id oldId = holder.getId();
                        if (oldId != null) {
                            final String oldCMPId = localIdToRemoteCMPId.get(oldId);
                            if (oldCMPId != null) {
                                // In cloud style each mapped holder gets a child id under PHOTO_ID
                                // named by the remote id; unmapped holders keep their ids.
                                Id cmpPhotoId = Id.createChild(DataSourceCeweMyPhotos.PHOTO_ID, oldCMPId);
                                holder.setId(cmpPhotoId);
                            }
                        }
                    }

                    break;
                }
                case LOCAL_STYLE: {
                    // convert the embedded resources into local hash-resources
                    DataSourceHashResources hr = getHashResources();

                    for (ProjectResourceAccess.ResourceHolder holder : re.getResources()) {
                        Id oldId = holder.getId();
                        if (oldId != null) {
                            String oldCMPId = null;
                            CMPPhoto cmpPhoto = null;

                            // With an upload session the partial upload response already holds
                            // hash and size, so no photo details are fetched.
                            if (uploadSession != null) {
                                Id newHrID = getUploadOnlyReplacement(holder, localIdToRemoteCMPId, cmpPartialUploadMap,
                                        cmpPartialUploadName, toProvideInBatch);
                                if (newHrID != null) {
                                    holder.setId(newHrID);
                                }
                                continue;
                            }

                            oldCMPId = localIdToRemoteCMPId.get(oldId);
                            if (oldCMPId != null) {
                                Result<CMPPhoto, DSErr> detailedPhotoResult = cmp.getDetailedPhoto(oldCMPId);
                                if (detailedPhotoResult.isOk()) {
                                    cmpPhoto = detailedPhotoResult.get();
                                } else {
                                    LoggerFactory.getLogger(getClass()).error("Failed to get photo: " + oldId, detailedPhotoResult.getErr().asException());
                                }
                            }
                            // Holders that were already cwcloud ids have no mapping, so their own
                            // last segment is looked up as the remote id.
                            if (cmpPhoto == null && oldId.getDataSourceId().equals("cwcloud")) {
                                Result<CMPPhoto, DSErr> detailedPhotoResult = cmp.getDetailedPhoto(oldId.getLastSegment());
                                if (detailedPhotoResult.isOk()) {
                                    cmpPhoto = detailedPhotoResult.get();
                                } else {
                                    LoggerFactory.getLogger(getClass()).error("Failed to get photo: " + oldId, detailedPhotoResult.getErr().asException());
                                }
                            }


                            if (cmpPhoto == null) {
                                // link will be missing
                                continue;
                            }

                            String originalFileName = null;
                            // Without an MD5 hash the details are fetched and the name is used as
                            // the file name; otherwise the original name is guessed and the name
                            // is only the fallback.
                            if (cmpPhoto.getMD5Hash() == null) {
                                // the hash is only available in the details
                                try {
                                    Result<CMPPhoto, DSErr> detailedPhotoResult = cmp.getDetailedPhoto(cmpPhoto.getId());
                                    if (detailedPhotoResult.isOk()) {
                                        cmpPhoto = detailedPhotoResult.get();
                                    } else {
                                        Log.e(this.getClass(), "Cannot get details: " + cmpPhoto.getName(), detailedPhotoResult.getErr().asException());
                                    }

                                } catch (Exception e) {
                                    Log.e(this.getClass(), "Cannot get details: " + cmpPhoto.getName(), e);
                                }
                            } else {
                                originalFileName = getCMP().tryGuessOriginalFilename(cmpPhoto);
                            }

                            if (originalFileName == null) {
                                originalFileName = cmpPhoto.getName();
                            }
                            // The new id is built from MD5, size and file name, so the same
                            // content always maps to the same hash-resource.
                            Id id = hr.createMD5Id(cmpPhoto.getMD5Hash(), cmpPhoto.getFilesize().intValue(), originalFileName);

                            // we might already have a link, if not, queue a download
                            boolean linkUpdated = updateHrLink(hr, oldId, cmpPhoto.getMD5Hash(), cmpPhoto.getFilesize().intValue());
                            // When no matching local file could be linked, the resource is queued
                            // for the batch download below.
                            if (!linkUpdated) {
                                toProvideInBatch.add(id);
                            }
                            // now link model (from any old ID to new ID)
                            holder.setId(id);
                            UtilProjectJob.putCmpId(cmpIdCache, cmpPhoto);
                        }
                    }

                    // download the missing hash-resources
                    LoggerFactory.getLogger(getClass()).info("need to convert additional {} remote files into local hash-resources", toProvideInBatch.size());
                    // Downloads all queued hash-resources in one provider run; interrupting the
                    // job also interrupts the download.
                    hr.createProvider(DataSourceHashResources.HRMode.JUST_DOWNLOAD, toProvideInBatch).downloadResources(new Progress<ByteProgress>() {
                        long lastAddedMax = -1L;

                        @Override
                        public void publishProgress(ByteProgress progress) {
                            // Each new max is added to the total once; reports with max 500, 500,
                            // 800 add 500 and then 800.
                            if (lastAddedMax == -1L || progress.getMax() != lastAddedMax) {
                                mBytesToTransfer += progress.getMax();
                                lastAddedMax = progress.getMax();
                            }
                            notifyTransferProgress(progress.getDelta());
                        }

                        @Override
                        public boolean isInterrupted() {
                            return getProgressContext().isInterrupted();
                        }
                    });
                    break;
                }
                default:
                    throw new Panic();
            }
        } finally {
            // Only full sessions took the lock above, so only they delete it.
            if (uploadSession == null) {
                // remove the lock, if we were logged in with a complete session
                Result<None, DSErr> deleteResult = getCMP().deleteLock(project);
                deleteResult.logErr();
            }
        }
    }

    /**
     * Returns the old id when the holder was not uploaded, null when no partial upload matches
     * (the caller then keeps the id), or else a new hash-resource id built from the upload's MD5,
     * size and name.
     */
    protected Id getUploadOnlyReplacement(ProjectResourceAccess.ResourceHolder holder,
                                          Map<Id, String> localIdToRemoteCMPId,
                                          Map<String, CMPPartialUpload> cmpPartialUploadMap,
                                          Map<String, String> cmpPartialUploadName,
                                          List<Id> toProvideInBatch) throws ProcessingException {
        Id oldId = holder.getId();
        String oldCMPId = localIdToRemoteCMPId.get(oldId);
        if (oldCMPId == null) {
            return oldId;
        }
        DataSourceHashResources hr = getHashResources();
        // we have a partial upload response
        CMPPartialUpload partialUpload = cmpPartialUploadMap.get(oldCMPId);
        if (partialUpload == null) {
            return null;
        }

        Id newId = hr.createMD5Id(partialUpload.getMd5Hash(), partialUpload.getFilesize(), cmpPartialUploadName.get(oldCMPId));
        boolean linkUpdated = updateHrLink(hr, oldId, partialUpload.getMd5Hash(), partialUpload.getFilesize());
        if (!linkUpdated) {
            toProvideInBatch.add(newId);
        }
        return newId;
    }

    /**
     * Links the new hash to the holder's cached local file when the cached MD5 and size match the
     * server values. Returns true only when that link was made; a mismatch or a missing file
     * returns false.
     */
    protected boolean updateHrLink(DataSourceHashResources hr, Id oldId, String newHash, long filesize) {
        boolean doLocalMirrorNeedsUpdate = false;
        // check, if the cwcloud and our local storage are still the same
        Result<DTO, DSErr> res = DataSourceCache.getDTO(getPool().getCache().asNullable(), getPool(), oldId);
        if (res.isOk()) {
            String oldHash = res.get().get(DTHashMD5.class, null);
            Long oldSize = res.get().get(DTBlobSize.class, null);

            // With old hash h, size 100 and the same values from the server, no update is needed;
            // any change in either value marks the local copy as stale.
            doLocalMirrorNeedsUpdate = !newHash.equals(oldHash) || !Long.valueOf(filesize).equals(oldSize);
            if (doLocalMirrorNeedsUpdate) {
                LoggerFactory.getLogger(getClass()).warn("CMP trashed an image irrecoverable: {}({} " +
                        "bytes) -> {}({} bytes)", oldHash, oldSize, newHash, filesize);
            }
        }

        // link the local file, if existing
        File file = getLocalFileIfAvailable(oldId);
        // A stale local copy is not linked, so the caller queues a download of the server version.
        if (file != null && !doLocalMirrorNeedsUpdate) {
            hr.updateLink(newHash, file);// use caching file here
            return true;
        }

        return false;

    }

    /**
     * Asks the holder's data source for a local mirror file; a missing source, an error or an
     * empty file all give null.
     */
    private File getLocalFileIfAvailable(Id oldId) {
        DataSource ds = getPool().getDataSource(oldId.getDataSourceId()).asNullable();
        if (ds == null) {
            return null;
        }

        Result<File, DSErr> localFile = ds.execute(DataSource.IsolationLevel.Default, tx -> tx.getAbstraction(DSIdMirroredLocalFileSystem.class).ifOk(fs -> fs.getLocalFile(oldId)));
        if (localFile.isOk() && localFile.get().length() > 0) {
            return localFile.get();
        }
        return null;
    }

    /**
     * Starts a new progress pass. Only entries without an existing remote photo count, so 3 files
     * of 100, 200 and 300 bytes, one of them already online at 200, give a total of 400.
     */
    private void initTransferProgress(List<DataToTransfer> toTransfer) {
        mBytesCurrent = 0;
        mBytesToTransfer = 0;
        mLastProgress = 0;
        for (DataToTransfer dataToTransfer : toTransfer) {
            if (!dataToTransfer.getCMPExisting().isPresent()) {
                mBytesToTransfer += dataToTransfer.getSize();
            }
        }
    }

    /**
     * Publishes mBytesCurrent / mBytesToTransfer only when it is not below the last value, so 250
     * of 1000 bytes publishes 0.25 and a later lower value is dropped; 0 of 0 bytes gives NaN,
     * which fails the check and is not published.
     */
    private void notifyTransferProgress(long delta) {
        mBytesCurrent += delta;
        float progress = mBytesCurrent / (float) mBytesToTransfer;
        if (progress >= mLastProgress) {
            getProgressContext().publishProgress(progress);
            mLastProgress = progress;
        }

    }

    /**
     * Always load a new version of the DTO.
     */
    private DTO getCurrent() throws ProcessingException {
        // Reads the index entry again, because the DTO passed into the job may be older than the
        // saved model.
        Result<DataSource, DSErr> idx = getWorkspace().getIndex();
        if (idx.hasErr()) {
            throw new ProcessingException("the index cannot be loaded", idx.getErr().asException());
        }
        Result<DTO, DSErr> dtoRes = DS.get(idx.get(), Id.create(idx.get().getId(), getProjectId()));
        if (dtoRes.hasErr()) {
            throw new ProcessingException("project not found " + getProjectId());
        }

        return dtoRes.get();
    }

    /**
     * Pushes the local master branch to the remote and then updates the remote meta info under a
     * forced lock. Push progress is converted to bytes of the PROJECT entries.
     */
    private CMPRemotePackRepository push(
            List<DataToTransfer> dataToTransfer,
            WIZDataSource wizDataSource,
            CMPRemotePackRepository remote,
            DTO dto
    ) throws ProcessingException, LockException {
        final DTO current = getCurrent();

        // Sum of the pack sizes to send, e.g. two packs of 1500 and 500 bytes give 2000.
        long posterSize = 0;
        for (DataToTransfer dataToTransfer1 : dataToTransfer) {
            if (dataToTransfer1.getDataType() == DataToTransfer.DataType.PROJECT) {
                posterSize += dataToTransfer1.getSize();
            }
        }

        try {
            final long totalBytes = posterSize;
            wizDataSource.getWiz().push("master", remote, false, MergeStrategy.AUTO_MERGE_OVERWRITE, new Progress<Float>() {

                private float lastProgress = 0.0f;

                @Override
                public void publishProgress(Float aFloat) {
                    // The fraction change is scaled to bytes: with 2000 bytes, moving from 0.25 to
                    // 0.5 reports round(0.25 * 2000) = 500.
                    double v = aFloat - lastProgress;
                    notifyTransferProgress(Math.round(v * totalBytes));
                    lastProgress = aFloat;
                }

                @Override
                public boolean isInterrupted() {
                    return getProgressContext().isInterrupted();
                }
            });
        } catch (PushException e) {
            throw new ProcessingException(e);
        }

        // update meta-info
        {
            CMPProject prj = remote.getProject();
            // The meta info update needs the lock; it is released in finally even when the update
            // fails.
            Result<CMPProject, DSErr> firstAttempt = getCMP().forceLock(prj);
            if (firstAttempt.hasErr()) {
                throw new ProcessingException("cannot lock project " + prj.getId(), firstAttempt.getErr().asException());

            }
            prj = firstAttempt.get();
            try {
                CFWAClientMetaInfo metaInfo = CFWAClientMetaInfo.fromDTO(current);
                // Title and meta info come from the freshly loaded DTO, the product description
                // from the DTO the job started with.
                Result<CMPProject, DSErr> updateMetaInfoResult = getCMP().updateMetaInfo(prj, metaInfo.getTitle(), getProductDescription(dto), metaInfo.toJson().toString(), opsOrderData);
                if (updateMetaInfoResult.hasErr()) {
                    throw new ProcessingException("failed to update metainfo", updateMetaInfoResult.getErr().asException());
                }
            } finally {
                getCMP().deleteLock(prj).logErr();
            }
        }
        return remote;
    }

    /**
     * Uploads the teaser image as the project preview. For product-preview models on a
     * CompatSession, it replaces all non-PREVIEW preview images with freshly rendered ones.
     */
    private void updatePreviews(CWProject project, CMPProject rp, WIZDataSource wizDataSource) throws Throwable {
        // push cover
        Result<byte[], DSErr> bytes = DS.readBytes(wizDataSource, Path.create(CWProject.EXTRA_IMAGE_FOLDER_ID, CWProject.EXTRA_IMAGE_TEASER_ID));
        // The teaser is optional; when it is missing, the preview step is skipped without an
        // error.
        if (bytes.isOk()) {
            getCMP().updatePreview(rp, new ByteArrayInputStream(bytes.get()), bytes.get().length).logErr();
        }

        ISession cmp = getCMP();
        if (project.getModel().get() instanceof ProductPreview && cmp instanceof CompatSession) {
            // push all view elements without caching

            ProductPreview productPreview = (ProductPreview) project.getModel().get();
            API api = ((CompatSession) cmp).getApi();

            // delete old preview images
            List<CMPPreview> cmpPreviewList = api.projects.previews(rp.getId()).get((CMPPreview.PreviewType) null).get();
            for (CMPPreview cmpPreview : cmpPreviewList) {
                // Previews of type PREVIEW are kept; every other type is deleted before new ones
                // are uploaded.
                if (cmpPreview.getType() == CMPPreview.PreviewType.PREVIEW) {
                    continue;
                }
                api.projects.previews(rp.getId()).delete(rp.getLockId(), cmpPreview.getId());
            }
            // upload new ones
            int index = 0;
            for (PreviewElement previewElement : productPreview.getProductPreviewElements()) {
                // Each element is rendered (or taken from the render cache) and encoded as PNG at
                // quality 100.
                IBitmap preview = CWProjectPPMPreviews.getOrRenderPreview((CWProjectPPM) project, new CWProjectPPMPreviews.PreviewRequest(previewElement));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                UtilBitmap.encodeBitmap(preview, baos, IGraphics.IImageFormat.PNG, 100);


                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                {
                    CMPProject pa = rp;
                    // Each preview upload takes and releases its own lock, so an error in one
                    // element still unlocks the project.
                    CMPProject lockRef = getCMP().forceLock(pa).logErr().get();

                    try {
                        // The first element becomes the front cover and the rest single pages,
                        // with the loop index as their position.
                        api.projects.previews(lockRef.getId()).post(
                                lockRef.getNonNullLockId(),
                                index == 0 ? CMPPreview.PreviewType.COVER_FRONT : CMPPreview.PreviewType.SINGLE_PAGE,
                                index,
                                baos.size(),
                                o -> {
                                    Streams.transfer(bais, o);
                                    return null;
                                });

                    } finally {

                        getCMP().deleteLock(lockRef).logErr();
                    }
                }

                index++;
            }



        }
    }

    @Override
    public QueueJobKind getKind() {
        return QueueJobKind.PUSH;
    }


    /**
     * Turns an HTML text area into the HTML and style values that PPMConverter writes into the
     * MCF. Without fonts it keeps the defaults (Arial, 16, weight 400, opaque black, right
     * aligned).
     */
    private AreaHtmlExportData areaHtmlCallbackFn(AreaHtml areaHtml) {
        IHtmlTextEditorPPM ppm = IHtmlTextEditorPPM.editHTML(areaHtml);

        String fontStyle = "";
        String alignment = "right";
        String fontName = "Arial";
        String fontStyleCss = "#ff000000";
        int fontWeight = 400;
        float fontSize = 16;
        List<ITypeface> fonttypes = ppm.getFonttypes(AndroidGraphics.getInstance().getFontManager());
        if (fonttypes.isEmpty()) {
            // keep the defaults
        } else {
            fontName = fonttypes.get(0).getFamilyName();
            fontWeight = fonttypes.get(0).getFontStyle().getWeight().getValue();
            fontStyle = fonttypes.get(0).getFontStyle().isItalic() ? "italic" : "normal";
            fontSize = ppm.getTextSize(Unit.POINT);

            // The colour becomes "#ff" plus two hex digits per channel, so red 255, green 0, blue
            // 128 gives "#ffff0080".
            int color = ppm.getFirstColor();
            fontStyleCss = "#ff"
                    + String.format("%02x", Color.red(color))
                    + String.format("%02x", Color.green(color))
                    + String.format("%02x", Color.blue(color));
        }

        List<Alignment> alignmentList = ppm.getAlignments();

        List<String> aList = new ArrayList<>();
        // Every alignment adds its flags, but the last one sets the paragraph align value, e.g.
        // CENTER then LEFT ends as "left".
        for (Alignment a : alignmentList) {
            switch (a.getMode()) {
                case LEFT:
                    aList.add("ALIGNLEADING");
                    alignment = "left";
                    break;
                case RIGHT:
                    aList.add("ALIGNRIGHT");
                    alignment = "right";
                    break;
                case CENTER:
                    aList.add("ALIGNHCENTER");
                    aList.add("ALIGNVCENTER");
                    alignment = "center";
                    break;
                case JUSTIFY:
                    aList.add("ALIGNJUSTIFY");
                    alignment = "justify";
                    break;
                case TOP_LEFT:
                    aList.add("ALIGNLEADING");
                    alignment = "left";
                    break;
                case TOP_RIGHT:
                    aList.add("ALIGNRIGHT");
                    alignment = "right";
                    break;
            }
        }

        System.out.println(aList.size());

        Map<String, Boolean> keySet = new HashMap<>();

        StringBuilder a = new StringBuilder();
        // Flags are joined with a leading comma and duplicates are skipped, e.g. CENTER, CENTER,
        // LEFT gives ",ALIGNHCENTER,ALIGNVCENTER,ALIGNLEADING".
        for (String s : aList) {
            if (keySet.containsKey(s)) {
                continue;
            }

            keySet.put(s, true);
            a.append(",");
            a.append(s);

        }


        // Drops the leading comma; an empty builder stays empty.
        a.replace(0, 1, "");

        // The margins are read in the order left, top, right, bottom.
        float[] margins = ppm.getTextMargins();
        float mLeft = margins[0];
        float mTop = margins[1];
        float mRight = margins[2];
        float mBottom = margins[3];

        String htmlString;
        // The point size is floored, so 16.7 becomes 16.
        int fontsize = (int) Math.floor(fontSize);
        htmlString = ppm.getText();
        htmlString = htmlString.trim();
        // Removes the two-character text "/n" from the area text.
        htmlString = htmlString.replace("/n", "");


        String html = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0//EN\" \"http://www.w3.org/TR/REC-html40/strict.dtd\">" +
                "<html>" +
                " <head>" +
                " <meta name=\"qrichtext\" content=\"1\" charset=\"UTF-8\"/> <style type=\"text/css\"> p,li { white-space: pre-wrap; } </style></head>" +
                "<body style=\" font-family:'" + fontName + "'; font-size:" + fontsize + "pt; font-weight:" + fontWeight + ";font-style: " + fontStyle + ";\">" +
                "<table style=\"-qt-table-type: root; margin-top: 0px; margin-bottom: 0px; margin-left: 0px; margin-right: 0px;\">" +
                "<tr><td style=\"border: none;\">" +
                "<p align=\"" + alignment + "\" style=\"margin-left: " + mLeft + "px;margin-right: " + mRight + "px;margin-bottom: " + mBottom + "px;text-indent: 0px;margin-top: " + mTop + "px;-qt-block-indent: 0; color:" + fontStyleCss + ";\">" +
                htmlString +
                "</p>" +
                "</td>" +
                "</tr>" +
                "</table>" +
                "</body>" +
                "</html>";

        return new AreaHtmlExportData(html, a.toString(), fontName, String.valueOf((int) Math.floor(fontSize)), fontStyleCss);
    }

    /**
     * PPMConverter calls this for each file it needs online. It locks the remote project named by
     * androidCMPProjectId, uploads the file, stores its id in cmpIdCache and unlocks in finally.
     * Any failure returns null.
     */
    private CMPPartialUpload uploadFile(Map<String, String> cmpIdCache, File image) {
        CMPProject project = null;
        try {
            Result<CMPProject, DSErr> androidResult = getCMP().getProject(androidCMPProjectId).logErr();
            if (androidResult.hasErr()) return null;

            CMPProject androidProject = androidResult.get();

            Result<CMPProject, DSErr> androidLockedProject = getCMP().forceLock(androidProject).logErr();
            if (androidLockedProject.hasErr()) return null;

            project = androidLockedProject.get();

            try (FileInputStream fis = new FileInputStream(image)) {
                Result<CMPPartialUpload, DSErr> androidUpload = getCMP().uploadMedia(project, image.getName(), fis, image.length(), opsOrderData).logErr();
                if (androidUpload.hasErr()) return null;

                CMPPartialUpload up = androidUpload.get();
                UtilProjectJob.putCmpId(cmpIdCache, up);
                return up;
            }
        } catch (Exception e) {
            Log.e(getClass(), e);
        } finally {
            if (project != null) {
                try {
                    getCMP().deleteLock(project).logErr();
                } catch (ProcessingException e) {
                    Log.e(getClass(), e);
                }
            }
        }
        return null;
    }

    /**
     * Looks up the hash in cmpIdCache first and otherwise searches the server by md5Hash, taking
     * the first match; null when both fail.
     */
    private static String getCmpId(Map<String, String> cmpIdCache, ISession cmp, String sha) {
        String cmpId = cmpIdCache.get(sha);
        if (cmpId != null) {
            return cmpId;
        }

        Result<List<CMPPhoto>, DSErr> searchResult = cmp.search("md5Hash", sha).logErr();
        if (searchResult.isOk() && searchResult.get().size() > 0) {
            return searchResult.get().get(0).getId();
        }

        return null;
    }

    /**
     * Do we have an upload session from server
     */
    protected boolean haveUseableUploadSession() {
        if (uploadSession == null) {
            return false;
        }
        return uploadSession.getSession().getValidUntil() >= System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
    }

    /** null if interrupted while resolving the api */
    @Override
    ISession getCMP() throws ProcessingException {
        // The first call decides the session. A usable upload session gets its own API copy so the
        // shared base API keeps its session; otherwise the parent's session is used.
        if (mSession != null) {
            return mSession;
        }
        if (uploadSession != null) {
            if (haveUseableUploadSession()) {
                try {
                    API baseAPI = SourceCWCloud.getCMPApi(UIController.getInstance(null).getApplication()).get();

                    API api = new API(baseAPI);
                    api.setSession(uploadSession);
                    return mSession = new UploadOnlySession(api);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so callers further up can see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    return null;
                } catch (Throwable t) {
                    throw new ProcessingException(t);
                }
            }
            // An expired upload session is dropped for good, so this job then behaves like one
            // with a full session.
            uploadSession = null;
        }
        return mSession = parent.getCMP();
    }


    /**
     * Data source ids needed for the next try; parse restores the list and estimateDataTransfer
     * adds to it.
     */
    private Collection<String> requiredSources;

    private boolean shouldExport;
    private File mcfPath;

    // remote project id used by the mcf uploader
    private String androidCMPProjectId;

    /**
     * Asks the UI to log into the required sources. "cwcloud" is removed and put first again only
     * without a usable upload session, so ["a", "cwcloud"] becomes ["cwcloud", "a"] then.
     */
    void bringRequiredSourcesOnline() {
        if (requiredSources != null) {
            List<String> sources = new ArrayList<>(requiredSources);
            sources.remove("cwcloud");

            // without a usable upload session the cloud connection is needed as well
            if (!haveUseableUploadSession()) {
                sources.add(0, "cwcloud");
            }

            Common.bringSourcesOnline(UIController.getInstance(null).getActivity(), sources);
        }
    }

    /**
     * Wraps an upload stream and reports reads to the outer job's progress counters; the
     * constructor adds the stream size to the total.
     */
    private class ChattyInputStreamDelegate extends Streams.DelegatedInputStream {
        public ChattyInputStreamDelegate(InputStream delegate, long size) {
            super(delegate);
            mBytesToTransfer += size;
        }

        private void onRead(int n) {
            // A negative result marks end of stream and is not reported.
            if (n >= 0) {
                notifyTransferProgress(n);
            }
        }

        @Override
        public int read() throws IOException {
            int n = super.read();
            onRead(n);
            return n;
        }

        @Override
        public int read(byte[] b) throws IOException {
            int n = super.read(b);
            onRead(n);
            return n;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            onRead(n);
            return n;
        }
    }

}
