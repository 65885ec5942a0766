/*
 * Manages a root folder of projects. It creates, copies, loads, imports, exports and removes them,
 * and migrates older project folders into it. Project classes are registered by model kind through
 * addProjectModelKinds, and that must happen before load(String), createCopy or any import,
 * because those look the stored kind up in the registry. Loading goes through load(String), then
 * load(Class, String), then loadInternal: the instance is attached with a pool from createPool,
 * migrated, and its stored version checked. Project handles taken from the underlying workspace
 * are released with destroy once a step is done with them. Slow operations have Task variants that
 * run on one shared limited background executor.
 */
package de.brilaro.cewe.project;

import android.content.Context;

import com.brilaro.wiz.Archive;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.connector.datasource.WIZDataSource;

import de.brilaro.android.abstractfile.contracts.IFile;
import de.brilaro.cewe.ppm.migration.common.Migrate_RewriteUrisInVideoProperties;
import de.brilaro.cewe.ppm.migration.common.Migrate_RewriteVirtualFileSystemToDataSource;
import de.brilaro.cewe.project.mps2016.MPS_2016;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.Project;
import de.brilaro.projectmanager.ProjectProcessor;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.projectmanager.Workspace;
import de.brilaro.projectmanager.WorkspaceIndexBuilder;
import de.brilaro.projectmanager.Workspaces;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.zip64.DataSourceZip64;

import io.Files;
import io.Streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import net.lingala.zip4j.exception.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Err;
import std.ExceptionalFunction;
import std.None;
import std.Optional;
import std.Panic;
import std.RefInt;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Progress;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathSubSet;
import std.datasource.abstractions.ds.DSTransactionTime;

/**
 * A {@link CWWorkspace} selects all projects of the device. Before any project can be opened,
 * it must be registered by the corresponding factories.
 *
 */
public final class CWWorkspace {
    private static final int INDEX_VERSION = 1;
    /**
     * Prefix for the ids of the data sources opened by exportRCWX and
     * openProjectFromDetachedFolder. A temp folder name is appended, so two concurrent exports get
     * different ids.
     */
    final String DS_ID_PRJ_DATA_NAME = "data";
    /**
     * performImport keeps only this many of the newest revisions and drops the rest from the front
     * of the list. For example, with 7 revisions and the limit at 5, the first two are skipped.
     */
    private       int            mMaxRevisionsToMigrate = 5;
    /**
     * Projects live under "wiz/<id>" below this folder, as used by startCustomProject,
     * exportProject and importArchive.
     */
    private final File           mRoot;
    /**
     * getImportableArchives lists the plain files in this folder.
     */
    private final File           mImport;
    /**
     * Scratch space. importArchive unpacks archives here before moving them under "wiz", and
     * detached projects get their tmp data source here.
     */
    private final File           mTmp;
    /**
     * After a successful legacy import, performImport moves the source project folder here.
     */
    private final File           mLegacy;
    /**
     * createPool hands this cache to each pool it builds. A later setDataSourcePoolCache only
     * affects pools built after that call.
     */
    private       DataSource     mPoolCache;
    /**
     * use {@link #getIndex()}
     */
    private final Workspace                      mWorkspace;
    /**
     * Index definition named "mps-1". Both getIndex and getIndexAsync request it from the
     * workspace.
     */
    private final WorkspaceIndexBuilder.WorkspaceIndexDefinition mDefaultIndex;
    /**
     * Maps each model kind string to its project class. addProjectModelKinds replaces the whole
     * map, and load(String) and performImport read it.
     */
    private       Map<String, Class<? extends CWProject<?>>> mModelTypes;
    /**
     * Runs every async* task and getIndexAsync, so they all share its limited concurrency.
     */
    private       Executor                                  mAsyncExecutor;
    /**
     * First of the three pools that createPool merges for each project.
     */
    private       DataSourcePool                            mGlobalPool;
    private       CWResources                               mCWResources;
    private       String                                    mDeviceId;

    /**
     * Private; open(...) is the only way in. It builds the folder layout under root and fixes the
     * default index definition.
     */
    private CWWorkspace(File root, Workspace workspace, CWResources res, DataSourcePool dataSourcePool, String deviceId) {
        mRoot = root;
        mImport = new File(root, "import");
        mTmp = new File(root, "tmp");
        mLegacy = new File(root, "legacy");
        mWorkspace = workspace;
        mDefaultIndex = CWProjectIndex.getDefaultIndex("mps-1");
        mModelTypes = new HashMap<>();
        mAsyncExecutor = Exec.inLimitedBackground();
        mGlobalPool = dataSourcePool;
        mCWResources = res;
        mDeviceId = deviceId;

        // An IOException here becomes a Panic, so no workspace object exists without its legacy,
        // tmp and import folders.
        try {
            Files.mkdirs(mLegacy);
            Files.mkdirs(mTmp);
            Files.mkdirs(mImport);
        } catch (IOException ex) {
            throw new Panic(ex);
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public CWResources getCWResources() {
        return mCWResources;
    }

    /**
     * createPool reads the VFS pool from these resources, so the change reaches only projects
     * loaded after this call.
     */
    public void setCWResources(CWResources resources) {
        mCWResources = resources;
    }

    Executor getAsyncExecutor() {
        return mAsyncExecutor;
    }

    /**
     * Like the resources, this pool is read when createPool runs, so projects already loaded keep
     * the old one.
     */
    public void setGlobalPool(DataSourcePool globalPool) {
        this.mGlobalPool = globalPool;
    }

    public DataSourcePool getGlobalPool() {
        return mGlobalPool;
    }

    public void setDataSourcePoolCache(DataSource cache) {
        mPoolCache = cache;
    }


    /**
     * If Workspaces.fromDirectory fails, its DSErr is returned and no sub-folders are created.
     * Otherwise the constructor runs, and it may throw Panic.
     */
    public static Result<CWWorkspace, DSErr> open(File folder, CWResources res, DataSourcePool dataSourcePool, String deviceId) {
        return Workspaces.fromDirectory(folder).ifOk(ws -> Result.ok(new CWWorkspace(folder, ws, res, dataSourcePool, deviceId)));
    }

    /**
     * Returns the index used to represent all available projects.
     */
    public TaskWithProgress<DataSource, Float> getIndexAsync() {
        // The progress context is passed to the index lookup, so building the index can report
        // Float progress through the returned task.
        return TaskWithProgress.create(mAsyncExecutor, Float.class, ctx -> {
            return mWorkspace.getIndices().get(mDefaultIndex, ctx);
        });
    }

    /**
     * Synchronous form of getIndexAsync; it blocks the caller while the index is built.
     */
    public Result<DataSource, DSErr> getIndex() {
        return mWorkspace.getIndices().get(mDefaultIndex);
    }

    /**
     * Registers the given project classes by their model kind. Each class needs an empty public constructor.
     *
     * If a kind is not enumerated in {@link PhotoworldProjectType}, the app is terminated.
     */
    @SuppressWarnings("unchecked")
    public void addProjectModelKinds(Class<? extends CWProject<?>>... types) {
        // A fresh map is built, so every earlier registration is discarded. If two classes report
        // the same kind, the later one in the argument list wins. newInstance runs onPreCreate on
        // a throwaway instance and panics if no public no-arg constructor exists.
        Map<String, Class<? extends CWProject<?>>> map = new HashMap<>();
        for (Class<? extends CWProject<?>> c : types) {
            map.put(newInstance(c).getProjectModelKind(), c);
        }
        mModelTypes = map;

        //ensure that kind is an item of PhotoworldProjectType
        for (Class<? extends CWProject<?>> type : types) {
            String kind;
            try {
                // Reads the kind again by reflection. If this throws, the check is skipped for
                // that type.
                kind = (String) type.getMethod("getProjectModelKind").invoke(type.newInstance());
            } catch (Exception e) {
                continue;
            }
            // Linear search by id, the same comparison PhotoworldProjectType.fromId uses.
            boolean found = false;
            for (PhotoworldProjectType type1 : PhotoworldProjectType.values()) {
                if (type1.getId().equals(kind)) {
                    found = true;
                    break;
                }
            }
            // An unregistered kind ends the process. A task on the main executor raises and
            // catches an exception, then calls System.exit(1).
            if(!found){
                Task.create(Exec.inMain(), ()->{
                    Object syncWakeUp = new Object();
                    synchronized (syncWakeUp) {
                        try{
                            throw new RuntimeException("Projecttype " + kind +
                                    " is not enumerated in 'PhotoworldProjectType'! Aborting. Fix This!");
                        }catch (final Throwable th){
                            // The helper thread notifies the waiting task before it starts
                            // printing the stack trace over and over.
                            new Thread(()->{
                                synchronized (syncWakeUp){
                                    syncWakeUp.notifyAll();
                                }
                                while (true){
                                    th.printStackTrace();
                                }
                            }).start();

                            // wait returns once the helper has notified. The sleep leaves ten
                            // seconds for the trace output, and the finally block calls
                            // System.exit(1) even if the wait or sleep is interrupted.
                            try {
                                syncWakeUp.wait();
                                Thread.sleep(10000);
                            } catch (InterruptedException ee) {
                            }finally {
                                System.exit(1);
                            }
                        }
                    }
                    return Result.none();
                });
            }

        }

    }


    /**
     * Returns a copy, so callers cannot change the registry without calling addProjectModelKinds.
     */
    public Map<String, Class<? extends CWProject<?>>> getProjectModelKinds() {
        return new HashMap<>(mModelTypes);
    }


    /**
     * With create true the folder "wiz/<id>" must not exist yet; with create false it must exist.
     * Either mismatch throws InvalidProjectId. The folder and a sibling "<id>.rm" directory are
     * then created. stopCustomProject deletes that directory later, so the two calls go in pairs.
     */
    public File startCustomProject(String id, boolean create) throws IOException, InvalidProjectId {
        File folder = new File(new File(mRoot, "wiz"), id);
        if (create && folder.exists()) {
            throw new InvalidProjectId(id);
        }
        if (!create && !folder.exists()) {
            throw new InvalidProjectId(id);
        }

        Files.mkdirs(folder);
        // The "<id>.rm" directory sits next to the project folder, not inside it.
        File lock = new File(folder.getParentFile(), folder.getName() + ".rm");
        Files.mkdirs(lock);

        return folder;
    }

    /**
     * Requires "wiz/<id>" to exist. It deletes the "<id>.rm" directory made by startCustomProject,
     * then refreshes the index entry for the id.
     */
    public void stopCustomProject(String id) throws IOException, InvalidProjectId {
        File folder = new File(new File(mRoot, "wiz"), id);
        if (!folder.exists()) {
            throw new InvalidProjectId(id);
        }

        File lock = new File(folder.getParentFile(), folder.getName() + ".rm");
        Files.delete(lock);

        // An index error is turned into an IOException so that it fits this method's throws
        // clause.
        Result<None, DSErr> res = mWorkspace.getProjects().updateIndex(id);
        if (res.hasErr()) {
            throw new IOException(res.getErr().asException());
        }
    }

    public Result<None, DSErr> updateIndex(String id) {
        return mWorkspace.getProjects().updateIndex(id);
    }

    /**
     * Loads the source by id and has the workspace create a new Project from the source's Project.
     * It runs two URI-rewriting migrations on the copy, passing in the source project, releases
     * both handles, and then loads the copy by its new id. If the source fails to load, that error
     * is returned before anything is created.
     */
    public <Prj extends CWProject> Result<Prj, DSErr> createCopy(String projectId) {
        @SuppressWarnings("unchecked") Result<? extends CWProject<?>, DSErr> prj = this.load(projectId);
        @SuppressWarnings("unchecked") Result<Project, DSErr> prjn = prj.ifOk(t -> mWorkspace.getProjects().create(((CWProject) t).getProject()));
        if (prjn.hasErr()) {
            return Result.err(prjn.getErr());
        }
        final Project p = prjn.get();

        try {
            // assertOk throws when a migration fails, which sends control to the catch block that
            // removes the copy.
            p.run(new Migrate_RewriteVirtualFileSystemToDataSource(prj.get())).assertOk();
            p.run(new Migrate_RewriteUrisInVideoProperties(prj.get())).assertOk();
            // Both handles are released before the copy is loaded again, so the returned instance
            // holds the only open handle.
            p.destroy();
            prj.get().destroy();

            return load(p.getId());
        } catch (Throwable t) {
            // The result of removing the copy is not checked; the error returned is the one that
            // made the copy fail.
            remove(p.getId());
            return Result.err(DSErr.auto(t));
        }

    }

    /**
     * Creates the project wrapper instance and save it to the new empty backing store.
     * The given class must have an empty public constructor.
     * Afterwards it can be used for {@link #load(Class, String)}.
     *
     * @param clazz            a class instance of an implementation of a CWProject
     * @param displayName      the human readable name of the project, e.g. "holiday 2015"
     * @param projectStatusDTO the status code for the read status, e.g. a favourite flag
     */
    public <Prj extends CWProject> Result<Prj, DSErr> create(Class<Prj> clazz, String displayName, DTProjectStatus.ProjectStatus projectStatusDTO) {
        // Creates an empty project and writes its initial metadata with saveInit. It then releases
        // the handle and opens the project again through load(Class, String), which applies
        // migrations and checks the version against the class.
        Result<Project, DSErr> res1 = mWorkspace.getProjects().create();
        res1.ifOk(p -> saveInit(clazz, res1.get(), displayName, projectStatusDTO));
        if (res1.isOk()) {
            res1.get().destroy();
        }
        Result<Prj, DSErr> res2 = res1.ifOk(p -> load(clazz, p.getId()));

        return res2.ifOk(p -> res2);
    }

    <Prj extends CWProject> Result<None, DSErr> saveInit(Class<Prj> clazz, Project prj, String displayName, DTProjectStatus.ProjectStatus projectStatusDTO) {
        final CWProject project = newInstance(clazz);

        return prj.run(new ProjectProcessor<None>() {
            @Override
            public Result<None, DSErr> apply(DataSourceTransaction transaction) {

                // Each write in the chain runs only if the previous one succeeded. The creation
                // time is the wall clock in milliseconds.
                return Scrapers.writeProjectType(transaction, project.getProjectModelKind()).
                        ifOk(none -> Scrapers.writeProjectVersion(transaction, project.getModelVersion()))
                        .ifOk(none -> Scrapers.writeProjectCreatedAt(transaction, System.currentTimeMillis()))
                        .ifOk(none -> Scrapers.writeProjectStatus(transaction, projectStatusDTO))
                        .ifOk(none -> Scrapers.writeProjectName(transaction, displayName));
            }

            @Override
            public JSONObject describe() {
                return new JSONObject();
            }
        });
    }

    /**
     * @see #create(Class, String, DTProjectStatus.ProjectStatus)
     */
    public <Prj extends CWProject> Task<Prj> asyncCreate(final Class<Prj> clazz, final String displayName, final DTProjectStatus.ProjectStatus projectStatusDTO) {
        // Runs create on mAsyncExecutor, so the caller does not block.
        return Task.create(mAsyncExecutor, () -> create(clazz, displayName, projectStatusDTO));
    }

    /**
     * @see #createCopy(String)
     */
    public Task<? extends CWProject<?>> asyncCreateCopy(final String id) {
        // Runs createCopy on mAsyncExecutor.
        return Task.create(mAsyncExecutor, () -> createCopy(id));
    }

    /**
     * Create an instance of the given CWProject implementation. This has the effect,
     * that {@link CWProject#onPreCreate(CWWorkspace)} will be called in this synchronous step.
     * It is not yet saved as valid project.
     */
    public <Prj extends CWProject> Prj newInstance(Class<Prj> pClazz) throws Panic {
        // Any exception, including one thrown from onPreCreate, becomes a Panic with the
        // constructor message.
        try {
            final Prj prj = pClazz.newInstance();
            prj.onPreCreate(this);
            return prj;
        } catch (Exception e) {
            throw new Panic("A CWProject needs to provide an empty and public constructor", e);
        }
    }

    /**
     * Returns the data source of the project with the given id.
     */
    public Result<DataSource, DSErr> loadProjectDataSource(String id) {
        // Same as loadProjectDataSource(id, true).
        return loadProjectDataSource(id, true);
    }

    public Result<DataSource, DSErr> loadProjectDataSource(String id, boolean checkExists) {
        // Returns the data source of the Project fetched with the given existence-check flag.
        return mWorkspace.getProjects().get(id, checkExists).ifOk(prj -> Result.ok(prj.getData()));
    }


    /**
     * Loads the project with the given id, using the class registered for its model kind.
     * If the kind is not registered, an error with an {@link UnsupportedProjectTypeException} is returned.
     *
     * @param id the external id in order to load the dataSource. Typically you have save it for yourself!
     */
    public <Prj extends CWProject> Result<Prj, DSErr> load(String id) {
        // Reads the stored model kind from the project's data with Best isolation, before any
        // class is chosen.
        Result<Project, DSErr> rProject = mWorkspace.getProjects().get(id);
        Result<String, DSErr> rType = rProject.ifOk(prj -> {
            return prj.getData().execute(DataSource.IsolationLevel.Best, Scrapers::readProjectType);
        });

        // If the project lookup failed, ifOk above was skipped and rType carries the same error,
        // so that error is returned.
        if (rProject.hasErr()) {
            return Result.castErr(rType);
        }

        // The handle used to read the type is released before the read error is returned.
        if (rType.hasErr()) {
            rProject.get().destroy();
            return Result.castErr(rType);
        }

        // An unregistered kind gives a ResourceNotFound error whose cause is an
        // UnsupportedProjectTypeException.
        Result<Prj, DSErr> result = rType.ifOk(modelKind -> {
            Class<? extends CWProject<?>> clazz = mModelTypes.get(modelKind);
            if (clazz == null) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "modelKind " + modelKind + " is not supported", new UnsupportedProjectTypeException()));
            }
            // load(Class, String) opens its own handle. The one used to read the type is released
            // only after that load has finished.
            @SuppressWarnings("unchecked") Result<Prj, DSErr> _result_ = this.load((Class) clazz, id);
            rProject.get().destroy();
            return _result_;
        });

        return result;

    }

    /**
     * Order of steps: newInstance runs onPreCreate. The instance is attached to the unmigrated
     * project with flag false, and onPostCreate is called. Only then is the instance asked for
     * getMigrations and getMinimumProjectVersion. The second get uses those to return a migrated
     * handle, which loadInternal attaches again with flag true.
     */
    public <Prj extends CWProject> Result<Prj, DSErr> load(Class<Prj> clazz, String id) {

        try {
            final Prj project = newInstance(clazz);

            Result<Project, DSErr> rProject = mWorkspace.getProjects().get(id);
            if (!rProject.isOk()) {
                return Result.castErr(rProject);
            }

            project.onCreate(rProject.get(), createPool(rProject.get()), false);
            project.onPostCreate();

            Result<Project, DSErr> rValidProject = mWorkspace.getProjects().get(id, project.getMigrations(), project.getMinimumProjectVersion());
            // The first, unmigrated handle is released whether or not the migrated get succeeded.
            rProject.get().destroy();
            if (rValidProject.hasErr()) {
                return Result.castErr(rValidProject);
            }

            return rValidProject.ifOk(prj -> loadInternal(project, prj));
        } catch (Throwable e) {
            return Result.err(DSErr.auto(new RuntimeException("failed to load project", e)));
        }
    }


    /**
     * Creates a fresh instance through newInstance, so onPreCreate runs before delegating.
     */
    private <Prj extends CWProject> Result<Prj, DSErr> loadInternal(Class<Prj> clazz, Project prj) {
        return loadInternal(newInstance(clazz), prj);
    }


    /**
     * Reads the stored version, attaches the instance with flag true, then requires the stored
     * version to equal getModelVersion exactly. For example, a stored 3 against a model version of
     * 4 gives an UnsupportedProtocolVersion error. On each failure the handle is released first.
     * onPostCreate runs only when the versions match.
     */
    private <Prj extends CWProject> Result<Prj, DSErr> loadInternal(final Prj project, Project prj) {
        Result<Long, DSErr> readVersion = prj.getData().execute(DataSource.IsolationLevel.Best, Scrapers::readProjectVersion);
        if (readVersion.hasErr()) {
            prj.destroy();
            return Result.castErr(readVersion);
        }

        project.onCreate(prj, createPool(prj), true);

        final long prjVersion = readVersion.get();

        if (prjVersion != project.getModelVersion()) {
            prj.destroy();
            return Result.err(new DSErr(DSErr.DSErrType.UnsupportedProtocolVersion, "the highest available model is " + project.getModelVersion() + " but current is " + readVersion.get()));
        }

        project.onPostCreate();


        return Result.ok(project);
    }

    public Result<None, DSErr> remove(String id) {
        return mWorkspace.getProjects().remove(id);
    }

    /**
     * Checks whether the project with the given id exists.
     */
    public Result<Boolean, DSErr> has(String id) {
        return mWorkspace.getProjects().has(id);
    }


    /**
     * Merges three pools: the global pool, the VFS pool from mCWResources, and a pool over this
     * project's data and tmp. The shared cache is then set on the result. mCWResources must be
     * non-null here, or the call throws NullPointerException.
     */
    DataSourcePool createPool(Project projectDTO) {
        DataSourcePool vfsPool = mCWResources.getVFSPool();
        DataSourcePool poolTMP = DataSourcePool.create(projectDTO.getData(), projectDTO.getTmp());
        DataSourcePool pool = DataSourcePool.merge(mGlobalPool, vfsPool, poolTMP);
        pool.setCache(mPoolCache);

        return pool;
    }

    /**
     * @see #load(Class, String)
     */
    public <E, Prj extends CWProject<E>> Task<Prj> asyncLoad(final Class<Prj> clazz, final String id) {
        // Runs load(Class, String) on mAsyncExecutor.
        return Task.create(mAsyncExecutor, () -> load(clazz, id));
    }


    /**
     * Runs load(String) on mAsyncExecutor, so the class comes from the stored model kind.
     */
    public Task<? extends CWProject<?>> asyncLoad(final String id) {
        return Task.create(mAsyncExecutor, () -> load(id));
    }


    public Result<None, DSErr> clear() {
        return mWorkspace.getProjects().clear();
    }


    /**
     * Copies the given project into the internal workspace
     * and opens/returns the new project.
     */
    public Result<? extends CWProject<?>, DSErr> importProject(Project dataSource) {
        // The new copy's handle is released before loading it by id, so the returned project holds
        // the only open handle.
        return mWorkspace.getProjects().create(dataSource).ifOk(t -> {
            t.destroy();
            return load(t.getId());
        });
    }


    /**
     * Exports a project to a new effective file
     *
     * @return either ok or an {@link DSErr} which describes the actual
     * error
     */
    public Result<None, DSErr> exportProject(Context context, String projectId, IFile targetFile, Progress<Float> pg, Collection<String> additionalBackends) {

        // Maps a sub-step's 0..1 progress onto [start, end] of the caller's progress, and forwards
        // interruption checks. interval changes the dispatcher in place, so it affects every later
        // publishProgress call.
        class PGDispatcher implements Progress<Float> {
            private float start = 0;
            private float end = 1;

            PGDispatcher interval(float start, float end) {
                this.start = start;
                this.end = end;
                return this;
            }

            @Override
            public void publishProgress(Float aFloat) {
                // Linear mapping. For example, with interval(0.2, 1) a value of 0.5 is reported as
                // 0.2 + 0.8 × 0.5 = 0.6.
                pg.publishProgress(start + (end - start) * aFloat);
            }

            @Override
            public boolean isInterrupted() {
                return pg.isInterrupted();
            }
        }

        PGDispatcher pgDispatcher = new PGDispatcher();


        Options options = Options.OptionsBuilder.createDefaultV1().create();
        // Temp folder in the app's files directory with a random UUID name. The catch block
        // deletes it on failure.
        File tmp = new File(context.getFilesDir(), java.util.UUID.randomUUID().toString());
        try {
            Logger logger = LoggerFactory.getLogger("ExportingProject");

            //0.0 - 0.2
            logger.debug("Starting Step 1");
            // Opens the stored project folder "wiz/<id>" directly. The finally block below closes
            // it on every path, including the early returns.
            Wiz wiz = Wiz.createOrOpen(options, new File(mRoot, "wiz/" + projectId));
            try {
                // With interval (0, 0.2), the later publishProgress(0.3f) and (0.4f) calls report
                // 0.06 and 0.08.
                pgDispatcher.interval(0, 0.2f);

                Files.mkdirs(tmp.getParentFile());

                // Sibling archive file named "pack.awiz.<uuid>" in the same folder as tmp.
                File tmpCopy = new File(tmp.getParentFile(), "pack.awiz." + tmp.getName());
                // Packs the stored project and unpacks it into tmp. The steps that follow then
                // work on a copy and leave "wiz/<id>" unchanged.
                Archive.asArchive(wiz, tmpCopy);

                //0.2 - 0.3
                pgDispatcher.publishProgress(0.3f);

                //0.3 - 0.4
                logger.debug("Starting Step 2");
                // MoveOrCopy lets the conversion move the archive file instead of copying it.
                Archive.asWiz(options, tmpCopy, tmp, Archive.ConvertOption.MoveOrCopy);

                //0.4 - 1.0
                logger.debug("Starting Step 3");
                // Opens the copy as a detached project named after the temp folder, outside the
                // workspace index.
                Result<Project, DSErr> prjRes = openProjectFromDetachedFolder(tmp.getName(), tmp);
                if (prjRes.hasErr()) {
                    return Result.castErr(prjRes);
                }

                //0.2 - 0.4
                pgDispatcher.publishProgress(0.4f);

                try {
                    //get tags
                    logger.debug("Starting Step 4");
                    // openProjectFromDetachedFolder builds this data source with
                    // WIZDataSource.createOrOpen, which is why the cast holds.
                    WIZDataSource ds = ((WIZDataSource) prjRes.get().getData());
                    // Tags are captured before the export. Only these tags are removed afterwards;
                    // tags the export itself adds stay.
                    List<String> tags = ds.getWiz().getTags();

                    // The project is loaded from the workspace to get its typed class. If this
                    // fails, the document export and tag removal are skipped, and the copy is
                    // packed as it is.
                    @SuppressWarnings("unchecked") Result<? extends CWProject<?>, DSErr> prjRes1 = this.load(projectId);
                    if (prjRes1.isOk()) {
                        logger.debug("Starting Step 4.5");
                        try {
                            // The sub-export is given the 0.2..1 range. That interval stays set,
                            // so the later calls of 0.5, 0.65, 0.8 and 1 report 0.6, 0.72, 0.84
                            // and 1.0.
                            Result<None, DSErr> subRes = prjRes1.get().exportProjectDocument(prjRes.get(), pgDispatcher.interval(0.2f, 1), additionalBackends);
                            // A null result becomes a Panic. The outer catch turns it into a DSErr
                            // and deletes tmp.
                            if (subRes == null) {
                                throw new Panic(prjRes1.get() + ".exportProjectDocument has violated it's contract and returned 'null'");
                            }
                            if (subRes.hasErr()) {
                                return Result.castErr(subRes);
                            }

                            //remove tags
                            for (String tag : tags) {
                                ds.getWiz().removeTag(tag);
                            }
                        } finally {
                            // The typed project is released whether or not the export succeeded.
                            prjRes1.get().destroy();
                        }
                    }

                } finally {
                    logger.debug("Finalizing Step 4");
                    // The detached handle is released before tmp is packed in place.
                    prjRes.get().destroy();
                }
                //compress
                pgDispatcher.publishProgress(0.5f);
                logger.debug("Starting Step 5");
                // Packs the tmp folder and returns the file to copy to the target.
                File workingFile = Archive.asArchiveInPlace(options, tmp);
                pgDispatcher.publishProgress(0.65f);
                logger.debug("Starting Step 6");
                // The data is copied stream to stream, so the target can be any IFile that opens
                // an output stream, not just a local path.
                try (OutputStream os = targetFile.openOutputStream(context, false);
                     InputStream in = new FileInputStream(workingFile)) {
                    Streams.transfer(in, os);
                }
                pgDispatcher.publishProgress(0.8f);
                logger.debug("cleanup");
                Files.delete(workingFile);
                pgDispatcher.publishProgress(1f);

                return Result.none();
            } finally {
                logger.debug("Closing Wiz");
                wiz.close();
            }

        } catch (Throwable e) {
            // Every Throwable becomes a DSErr. If deleting tmp is denied, that failure is added as
            // suppressed, so the original error stays the one returned.
            DSErr err = DSErr.auto(e);
            try {
                Files.delete(tmp);
            } catch (Files.AccessDeniedException ee) {
                err.addSuppressed(ee);
            }
            return Result.err(err);
        }


    }

    /**
     * Exports a project by just using a RAW export to an awiz archive.
     * Notice:
     * <ol>
     * <li>Only the directories "meta" and "previews" will be copied.</li>
     * <li>project.ppm will be copied</li>
     * <li>prints.xml will be copied. </li>
     * </ol>
     *
     * @param source the id of the project in this workspace
     */
    public Result<None, DSErr> exportRCWX(String source, File target) {


        // Only these folders and files are copied; any that are missing in the source are skipped.
        String[] dirsToCopy = {"meta", "previews"};
        String[] blobsToCopy = {"project.ppm", "prints.xml"};
        Options options = Options.OptionsBuilder.createDefaultV1().create();
        // The temp folder is created in the target's parent folder under a random UUID name.
        File tmp = new File(target.getParentFile(), java.util.UUID.randomUUID().toString());

        try {

            File folder = new File(mRoot, "wiz/" + source);
            Files.mkdirs(tmp);
            // The source is opened on the "master" branch of "wiz/<source>", and the destination
            // on the "master" branch of the new temp folder. The "orig" infix keeps the two data
            // source ids apart.
            Result<WIZDataSource, DSErr> dsOrig = WIZDataSource.createOrOpen(DS_ID_PRJ_DATA_NAME + "orig" + tmp.getName(), Options.OptionsBuilder.createDefaultV1().create(), folder, "master");
            Result<WIZDataSource, DSErr> ds = WIZDataSource.createOrOpen(DS_ID_PRJ_DATA_NAME + tmp.getName(), Options.OptionsBuilder.createDefaultV1().create(), tmp, "master");

            for (String dir : dirsToCopy) {
                // A failed existence check counts as absent, and copy results are only read when
                // ok, so an item that fails is skipped without error.
                Result<Boolean, DSErr> has = DS.exists(dsOrig.get(), Path.create(dir));
                if (has.isOk() && has.get()) {
                    Result<Long, DSErr> res = DS.copyDirectory(dsOrig.get(), Path.create(dir), ds.get(), Path.create(dir), null);
                    if (res.isOk()) {
                        res.get();
                    }
                }
            }

            for (String blob : blobsToCopy) {
                Result<Boolean, DSErr> has = DS.exists(dsOrig.get(), Path.create(blob));
                if (has.isOk() && has.get()) {
                    Result<Long, DSErr> res = DS.copyBlob(dsOrig.get(), Path.create(blob), ds.get(), Path.create(blob));
                    if (res.isOk()) {
                        res.get();
                    }
                }
            }

            // Packs the temp folder and moves the result over target, replacing any existing file.
            File workingFile = Archive.asArchiveInPlace(options, tmp);
            Files.move(workingFile, target, Files.MoveOption.MoveOrReplace);

            Files.delete(tmp);

            return Result.none();
        } catch (IOException e) {
            DSErr err = DSErr.auto(e);
            try{
                Files.delete(tmp);
            }catch (Files.AccessDeniedException ee){
                err.addSuppressed(ee);
            }

            return Result.err(err);
        }
    }

    @Deprecated
    private Result<None, DSErr> exportProjectInZip(String id, File output, Progress<Float> progress, Collection<String> additionalBackends) {
        // Splits progress into three equal phases: copy in, document export, zip. Progress is
        // (fraction + cur) / 3, so half of the second phase reports (0.5 + 1) / 3 = 0.5.
        class PGDispatcher implements Progress<Float> {
            private float max = 3;
            private float cur;

            PGDispatcher() {
                cur = 0;
            }

            @Override
            public void publishProgress(Float aFloat) {
                progress.publishProgress((aFloat + cur) / max);
            }

            @Override
            public boolean isInterrupted() {
                return progress.isInterrupted();
            }

            /**
             * Advances to the next phase and reports its start, for example 1/3 after the first
             * copy.
             */
            void next() {
                cur++;
                publishProgress(0.0f);
            }
        }

        PGDispatcher pg = new PGDispatcher();


        // Loads the project, copies its folder raw into a temp folder under mTmp, and opens that
        // as a detached project to export the document into. It strips the tags present before the
        // export, then copies the temp folder into a zip at output.
        return this.load(id).ifOk(prj -> mWorkspace.getProjects().getStats(id).ifOk(stats -> {

            File tmp = new File(mTmp, java.util.UUID.randomUUID().toString());

            try {

                // assertOk throws if either sub data source cannot be created. The resulting
                // exception leaves through the lambda.
                DataSource src = VFS.subDataSource("rawSrc_" + id, stats.getFolder()).assertOk().get();
                DataSource dest = VFS.subDataSource("rawDst_" + id, tmp).assertOk().get();
                Result<Long, DSErr> r1 = DS.copyDirectory(src, Path.getRoot(), dest, Path.getRoot(), pg);
                pg.next();
                if (r1.hasErr()) {
                    return Result.castErr(r1);
                }

                Result<Project, DSErr> prjRes = openProjectFromDetachedFolder(tmp.getName(), tmp);
                if (prjRes.hasErr()) {
                    return Result.castErr(prjRes);
                }
                try {

                    WIZDataSource ds = ((WIZDataSource) prjRes.get().getData());
                    //get tags
                    List<String> tags = ds.getWiz().getTags();
                    Result<None, DSErr> subRes = prj.exportProjectDocument(prjRes.get(), pg, additionalBackends);
                    if (subRes == null) {
                        throw new Panic(prj + ".exportProjectDocument has violated it's contract and returned 'null'");
                    }
                    pg.next();
                    if (subRes.hasErr()) {
                        return Result.castErr(subRes);
                    }

                    //remove tags
                    for (String tag : tags) {
                        ds.getWiz().removeTag(tag);
                    }

                } finally {
                    prjRes.get().destroy();
                }


                // The zip data source writes to output, and the whole temp tree is copied into its
                // root.
                DataSourceZip64 ds = new DataSourceZip64(output);
                r1 = DS.copyDirectory(dest, Path.getRoot(), ds, Path.getRoot(), pg);
                pg.next();
                if (r1.hasErr()) {
                    return Result.castErr(r1);
                }


                return Result.none();
            } catch (IOException | ZipException e1) {
                return Result.err(DSErr.auto(e1));
            } finally {
                prj.destroy();
                try {
                    Files.delete(tmp);
                } catch (Files.AccessDeniedException e) {
                    return Result.err(DSErr.auto(e));
                }
            }


        }));
    }


    /**
     * Combines a WIZDataSource over the folder's "master" branch with a "tmp<name>" subset of the
     * default VFS rooted at mTmp, and returns them as a Project named name. The subset step uses
     * assertOk, so its failure throws; a data source failure is returned as an error.
     */
    private Result<Project, DSErr> openProjectFromDetachedFolder(String name, File tmp) {
        DataSource detTmp = VFS.getDefault().execute(DataSource.IsolationLevel.None, t -> {
            return t.<DSPathSubSet>getAbstraction(DSPathSubSet.class).ifOk(vfs -> vfs.subset("tmp" + name, Path.fromFile(mTmp)));
        }).assertOk().get();

        Result<WIZDataSource, DSErr> ds = WIZDataSource.createOrOpen(DS_ID_PRJ_DATA_NAME + name, Options.OptionsBuilder.createDefaultV1().create(), tmp, "master");
        if (ds.isOk()) {
            return Result.ok(Project.create(name, ds.get(), detTmp));
        }
        return Result.castErr(ds);
    }

    /**
     * Wraps the single source folder in a list for the legacy importer.
     */
    public Result<List<String>, DSErr> importWorkspace(Progress<Float> pg, LegacyWorkspace importer, File src) {
        List<File> tmp = new ArrayList<>();
        tmp.add(src);
        return importer.importWorkspace(pg, this, tmp);
    }


    /**
     * Checks only the single given folder.
     */
    public boolean doesWorkspaceNeedImport(LegacyWorkspace importer, File src) {
        List<File> tmp = new ArrayList<>();
        tmp.add(src);
        return importer.doesWorkspaceNeedImport(tmp);
    }


    /**
     * Clears only the memory cache level of the indices.
     */
    public void clearIndexCache() {
        mWorkspace.getIndices().clear(Workspace.CacheLevel.MEMORY);
    }

    /**
     * listFiles returns null when the folder is missing or cannot be read; that case gives an
     * empty list. Sub-folders are left out.
     */
    public List<File> getImportableArchives() {
        File[] files = mImport.listFiles();
        List<File> res = new ArrayList<>();
        if (files == null) {
            return res;
        }
        for (File f : files) {
            if (f.isFile()) {
                res.add(f);
            }
        }
        return res;
    }

    /**
     * Accepts the zip form or the awiz form. Either is unpacked into a UUID folder under mTmp and
     * moved to "wiz/<uuid>", so the UUID becomes the project id. The project is then loaded,
     * migrated, reloaded, touched and released. The list holds at most one id. It is empty for an
     * unknown format, an IOException or a load failure.
     */
    public List<String> importArchive(File file) {
        if (MPS_2016.isCWX2(file)) { //is zip
            List<String> ps = new ArrayList<>();
            File copy = new File(mTmp, java.util.UUID.randomUUID().toString());
            try {
                Files.mkdirs(copy);
                if (MPS_2016.unzip(file, copy).isOk()) {
                    // MoveOrDiscard is passed for the move into "wiz".
                    Files.move(copy, new File(mRoot, "wiz/" + copy.getName()), Files.MoveOption.MoveOrDiscard);
                    Result<? extends CWProject<?>, DSErr> p1 = load(copy.getName());
                    @SuppressWarnings("unchecked") Result<? extends CWProject<?>, DSErr> p2 = p1.ifOk(t -> {
                        // After both migrations the handle is released and the project loaded
                        // again by id, so the id added below comes from a freshly loaded instance.
                        t.getProject().run(new Migrate_RewriteVirtualFileSystemToDataSource(p1.get()));
                        t.getProject().run(new Migrate_RewriteUrisInVideoProperties(p1.get()));
                        t.destroy();
                        return load(t.getId());
                    });
                    if (p2.isOk()) {
                        ps.add(p2.get().getId());
                        p2.get().touch();
                        p2.get().destroy();
                    }
                }


                return ps;
            } catch (IOException e) {
                LoggerFactory.getLogger(CWWorkspace.class).warn("failed to import project: ", e);
                return new ArrayList<>();
            }

        } else if (MPS_2016.isAWIZ(file)) {
            List<String> ps = new ArrayList<>();
            File copy = new File(mTmp, java.util.UUID.randomUUID().toString());
            try {
                Files.mkdirs(copy);
                Archive.asWiz(Options.OptionsBuilder.createDefaultV1().create(), file, copy, Archive.ConvertOption.MoveOrCopy);
                Files.move(copy, new File(mRoot, "wiz/" + copy.getName()), Files.MoveOption.MoveOrDiscard);
                Result<? extends CWProject<?>, DSErr> p1 = load(copy.getName());
                Result<? extends CWProject<?>, DSErr> p2 = p1.ifOk(t -> {
                    t.getProject().run(new Migrate_RewriteVirtualFileSystemToDataSource(p1.get()));
                    t.getProject().run(new Migrate_RewriteUrisInVideoProperties(p1.get()));
                    t.destroy();
                    return load(t.getId());
                });
                if (p2.isOk()) {
                    ps.add(p2.get().getId());
                    p2.get().touch();
                    p2.get().destroy();
                }
                return ps;
            } catch (IOException e) {
                LoggerFactory.getLogger(CWWorkspace.class).warn("failed to import project: ", e);
                return new ArrayList<>();
            }

        }

        return new ArrayList<>();

    }


    /**
     * Imports every detached project in parallel and returns the ids in submission order. An entry
     * is null where performImport skipped a project. The project store's trade-off is set to
     * MoreSpeed for the duration and reset to null in finally.
     */
    private List<String> importDetachedProjects(Progress<Float> pg, final List<CWDetachedProject> prjs) {
        List<String> importedProjectIdList = new ArrayList<>();

        RefInt progress = new RefInt();
        // An empty list returns at once, before the trade-off is changed.
        if (prjs.size() < 1) {
            return importedProjectIdList;
        }

        try {
            mWorkspace.getProjects().setTradeOff(Workspace.TradeOff.MoreSpeed);

            long t = System.currentTimeMillis();
            List<Future<String>> futs = new ArrayList<>();

            // The fixed pool has twice as many threads as there are cores, named
            // WorkspaceImport_0, WorkspaceImport_1 and so on.
            ExecutorService impExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2, new ThreadFactory() {
                int c = 0;

                @Override
                public Thread newThread(final Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setName("WorkspaceImport_" + c);
                    c++;
                    return thread;
                }
            });
            try {
                for (final CWDetachedProject df : prjs) {

                    Future<String> fut = impExecutor.submit(() -> {

                        long tt = System.currentTimeMillis();
                        String ret = performImport(df);
                        LoggerFactory.getLogger(CWWorkspace.class).info("needed {}ms to import {}", System.currentTimeMillis() - tt, df);
                        // The counter and the progress call run under one lock, so each value is
                        // published once. Values are (count − 1) / size; for 4 projects that is 0,
                        // 0.25, 0.5 and 0.75.
                        synchronized (futs) {
                            progress.inc();

                            if (pg != null) {
                                pg.publishProgress((progress.get() - 1) / (float) prjs.size());
                            }
                            return ret;
                        }
                    });

                    futs.add(fut);

                }
            } finally {
                // shutdown stops new submissions but lets the queued imports finish, so the get
                // calls below still return.
                impExecutor.shutdown();
            }

            for (Future<String> fut : futs) {
                try {
                    String id = fut.get();
                    importedProjectIdList.add(id);
                } catch (Exception e) {
                    // Any exception from a task, including an Error thrown in performImport, ends
                    // the whole import as a Panic.
                    throw new Panic(e);
                }
            }

            LoggerFactory.getLogger(getClass()).info("needed {}ms to import all projects", System.currentTimeMillis() - t);
            return importedProjectIdList;
        } finally {
            mWorkspace.getProjects().setTradeOff(null);
        }


    }

    /**
     * Returns the new project id, or null when nothing was imported. The latest revision is taken
     * to be the last in the list: it decides the model kind and display name. Then each kept
     * revision is written in list order into one new project.
     */
    private String performImport(final CWDetachedProject prj) {

        final List<String> revisions = prj.getRevisions();
        // A project with no revisions is skipped.
        if (revisions.size() == 0) {
            return null;
        }

        while (revisions.size() > mMaxRevisionsToMigrate) {
            // Removes from the list returned by getRevisions, so that list must be mutable
            // whenever it is longer than the limit.
            String skipped = revisions.remove(0);
            LoggerFactory.getLogger(CWWorkspace.class).info("skipping revision {}", skipped);
        }

        Optional<CWDetachedProjectRevision> revisionToMigrate = prj.getRevision(revisions.get(revisions.size() - 1));
        if (!revisionToMigrate.isPresent()) {
            LoggerFactory.getLogger(CWWorkspace.class).warn("latest revision failed, ignoring entire project: {}", prj);
            return null; //we cannot migrate any data, so better to skip
        }

        PhotoworldProjectType projectModelKind = revisionToMigrate.get().getProjectModelKind();
        if (projectModelKind == null) {
            return null; //we cannot migrate any data
        }

        Class<? extends CWProject<?>> typeClz = mModelTypes.get(projectModelKind.getId());
        if (typeClz == null) {
            LoggerFactory.getLogger(CWWorkspace.class).warn("cannot import {} because no class is configured. Please use addProjectModelKinds()", projectModelKind.getId());
            return null;
        }

        @SuppressWarnings("unchecked")
        Result<? extends CWProject<?>, DSErr> empty = this.create((Class) typeClz, revisionToMigrate.get().getDisplayName(), DTProjectStatus.ProjectStatus.Normal);
        try {

            if (empty.hasErr()) {
                LoggerFactory.getLogger(getClass()).warn("failed to allocate new empty project: {}", empty.getErr());
                // An Error is thrown here instead of returning null. It leaves through the future
                // and becomes a Panic in importDetachedProjects.
                throw new OutOfMemoryError("cannot create a new and empty project");
            }

            int currentRevision = 0;
            int migratedRevisions = 0;
            for (final String revisionIdentifier : revisions) {
                // Captured as a final copy for describe in the anonymous processor; it counts only
                // the revisions written so far.
                final int step = currentRevision;
                Optional<CWDetachedProjectRevision> rev = prj.getRevision(revisionIdentifier);
                // A revision that cannot be read is skipped and does not count toward
                // migratedRevisions.
                if (!rev.isPresent()) {
                    LoggerFactory.getLogger(getClass()).warn("revision not available {}", revisionIdentifier);
                    continue;
                }
                final CWDetachedProjectRevision revision = rev.get();

                final Project ds = empty.get().getProject();

                //insert the dataSource and a new revision at the addressed point
                Result<None, DSErr> state = ds.run(new ProjectProcessor<None>() {
                    @Override
                    public Result<None, DSErr> apply(DataSourceTransaction dataSourceTransaction) {
                        //set the commit time:
                        dataSourceTransaction.<DSTransactionTime>getAbstraction(DSTransactionTime.class).onOk(dsTransactionTime -> {
                            dsTransactionTime.setTime(revision.getLastModified());
                        });
                        Scrapers.writeProjectLastMod(dataSourceTransaction, revision.getLastModified());

                        //project meta data
                        Scrapers.writeProjectVersion(dataSourceTransaction, revision.getVersion());

                        //articleIds
                        DTArticles articles = new DTArticles(revision.getArticles());
                        CWProjectIndex.writeProjectArticles(dataSourceTransaction, articles);

                        try {
                            // A failure in insert becomes an error result, which makes the caller
                            // remove the partially imported project.
                            revision.insert(dataSourceTransaction);
                        } catch (Exception ie) {
                            LoggerFactory.getLogger(getClass()).warn("revision insert failed " + revisionIdentifier + ": ", ie);
                            return Result.err(DSErr.auto(ie));
                        }
                        return Result.none();
                    }

                    @Override
                    public JSONObject describe() {
                        JSONObject obj = new JSONObject();
                        obj.put("action", "archiveImport");
                        if (prj.getLocalFile().isPresent()) {
                            obj.put("source", prj.getLocalFile().get().getAbsolutePath());
                        }

                        obj.put("type", revision.getClass().getName());
                        obj.put("version", revision.getVersion());
                        // Shown as "written/total", for example "2/5" while the third of five
                        // revisions is written.
                        obj.put("step", step + "/" + revisions.size());

                        return obj;

                    }
                }, true);

                //any error aborts the import and removes the partially imported project
                if (state.hasErr()) {
                    LoggerFactory.getLogger(getClass()).warn("failed to import at step {} due to: {}", step + "/" + revisions.size(), state.getErr());
                    remove(empty.get().getId()).logErr();
                    LoggerFactory.getLogger(getClass()).warn("deleting partially imported project: {}", empty.get().getId());
                    remove(empty.get().getId()).logErr();
                    return null;
                }

                migratedRevisions++;

                LoggerFactory.getLogger(getClass()).warn("project revision import success {}", revision);
                currentRevision++;
            }
            // If every revision was unreadable, the empty project is removed and the project
            // counts as not imported.
            if (migratedRevisions == 0) {
                LoggerFactory.getLogger(getClass()).warn("failed to migrate any data {}", prj);
                //nothing was migrated, so the empty project is removed from the index
                LoggerFactory.getLogger(getClass()).warn("deleting unused new project {}", empty.get().getId());
                remove(empty.get().getId()).logErr();
                return null;
            }

            LoggerFactory.getLogger(getClass()).warn("project import complete {}", prj);
            // Only a local source that is a folder is moved to mLegacy.
            if (prj.getLocalFile().isPresent() && prj.getLocalFile().get().isDirectory()) {
                //move to the legacy folder
                File src = prj.getLocalFile().get();
                File dst = new File(mLegacy, src.getName());
                int suffix = 0;
                // Picks the first free name. If "p" is taken, it tries "p_0", then "p_1", and so
                // on.
                while (dst.exists()) {
                    dst = new File(mLegacy, src.getName() + "_" + suffix);
                    suffix++;
                }

                // A failed rename is only logged; the import still counts and its id is returned.
                if (!src.renameTo(dst)) {
                    LoggerFactory.getLogger(getClass()).warn("failed to move project {} -> {}", src, dst);
                } else {
                    LoggerFactory.getLogger(getClass()).warn("moved migrated project: {} -> {}", src, dst);
                }
            }

            return empty.get().getId(); //this is here the id of the project
        } finally {
            // The new project's handle is released on every exit, including the null returns and
            // the thrown Error.
            if (empty.isOk()) {
                empty.get().destroy();
            }
        }
    }

    interface CWWorkspaceMigrationContext {
        Result<None, DSErr> add(long version, ExceptionalFunction<DataSourceTransaction, Result<None, DSErr>, IOException> migration);

        File getSource();
    }

    /**
     * Each id is a model kind string. addProjectModelKinds checks registered kinds against these
     * ids, and performImport looks them up in mModelTypes.
     */
    public enum PhotoworldProjectType {
        PHOTODESK_XTCI("PHOTO_DESK_XTCI"),
        PHOTODESK_OMS("PHOTO_DESK_OMS"),
        CALENDAR("cwcalendar"),
        POSTCARD("cwpostcard"),
        PHOTOBOOK("cwbook"),
        PUREBOOK("cwpurebook"),
        MOBILECASE("cwmobilecase"),
        POSTER("cwposter"),
        PRINTCREATIVE("cwprintcreative"),
        PHOTOSCREEN("cwphotoscreen"),
        GREETING_CARD("cwcard"),
        ADVENT_CALENDAR("cwadventcalendar"),
        WALLDECO("cwwalldeco"),
        CASES("cwcases"),
        EVENTBOX("cweventbox"),
        GIFTS("cwgift");
        private final String id;

        PhotoworldProjectType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Linear search; returns null for an unknown id.
         */
        public static PhotoworldProjectType fromId(String id) {
            for (PhotoworldProjectType t : PhotoworldProjectType.values()) {
                if (t.getId().equals(id)) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * A project found outside the workspace. performImport treats the last id from getRevisions as
     * the latest. When estimateBytes is absent, the free-space check counts that project as zero
     * bytes.
     */
    public interface CWDetachedProject {
        List<String> getRevisions();

        //an absent revision is not supported and its migration is skipped
        Optional<CWDetachedProjectRevision> getRevision(String identifier);

        Optional<File> getLocalFile();

        /**
         * Estimated size in bytes, used to check the free space before importing.
         */
        Optional<Long> estimateBytes();
    }

    /**
     * One stored state of a detached project. Its version, last-modified time and articles are
     * written into the transaction before insert adds its own data.
     */
    public interface CWDetachedProjectRevision {
        PhotoworldProjectType getProjectModelKind();
        String getDisplayName();
        long getVersion();
        long getLastModified();
        void insert(DataSourceTransaction txn) throws Exception, MigrationException;
        DTArticles.CWArticles getArticles();
    }

    public static final class MigrationException extends Exception {
        public MigrationException() {
        }

        public MigrationException(Throwable cause) {
            super(cause);
        }

        public MigrationException(String message) {
            super(message);
        }

        public MigrationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * performImport relies on the last revision being the latest in the lists that scanPaths
     * returns.
     */
    public interface CWWorkspaceMigration {
        /**
         * @return true if there is some data to migrate
         */
        boolean isWorkspaceImportNeeded(List<File> searchRoots);

        List<CWDetachedProject> scanPaths(List<File> searchRoots);
        List<CWDetachedProject> scanArchive(File archive);
    }

    /**
     * Each constant pairs a scanner with a check and an import entry point. The only constant,
     * MPS_2016, uses the MPS_2016 scanner class.
     */
    public enum LegacyWorkspace {


        MPS_2016 {
            @Override
            Result<List<String>, DSErr> importWorkspace(Progress<Float> pg, CWWorkspace workspace, List<File> folders) {
                CWWorkspaceMigration sp = new MPS_2016();
                List<CWDetachedProject> detachedProjects = sp.scanPaths(folders);

                return checkFreeSpaceAndImport(pg, workspace, folders, detachedProjects);
            }

            @Override
            boolean doesWorkspaceNeedImport(List<File> folders) {
                CWWorkspaceMigration sp = new MPS_2016();
                return sp.isWorkspaceImportNeeded(folders);
            }
        },


        ;

        /**
         * Adds up the estimated sizes plus a 100 MiB margin and compares the total with the free
         * space of the first folder. For example, 300 MiB estimated needs 400 MiB; with 350 MiB
         * free, the result is a NoSpaceLeft error reading "needed: 400.0, free: 350.0". An empty
         * folder list throws IndexOutOfBoundsException.
         */
        private static Result<List<String>, DSErr> checkFreeSpaceAndImport(Progress<Float> pg, CWWorkspace workspace, List<File> folders, List<CWDetachedProject> detachedProjects) {
            long totalRequired = 0;
            for (CWDetachedProject df : detachedProjects) {
                Optional<Long> bytes = df.estimateBytes();
                if (bytes.isPresent()) {
                    totalRequired += bytes.get();
                }
            }

            long security = 100 * 1024L * 1024L; //in byte
            long totalRequired2 = totalRequired + security;

            long freeBytes = folders.get(0).getFreeSpace();
            if (totalRequired2 > freeBytes) {
                return Result.err(new DSErr(DSErr.DSErrType.NoSpaceLeft, "needed: " + toMegabyte(totalRequired2) + ", free: " + toMegabyte(freeBytes)));
            }

            return Result.ok(workspace.importDetachedProjects(pg, detachedProjects));
        }

        /**
         * Divides by 1024 twice; for example, 104857600 bytes gives 100.0.
         */
        private static float toMegabyte(long bytes) {
            if (bytes == 0) {
                return 0;
            }

            return ((float) bytes / 1024f / 1024f);
        }

        abstract Result<List<String>, DSErr> importWorkspace(Progress<Float> pg, CWWorkspace workspace, List<File> folders);

        abstract boolean doesWorkspaceNeedImport(List<File> folders);

    }

    /**
     * The message is the project id. startCustomProject and stopCustomProject throw it when the
     * folder's existence does not match the request.
     */
    public static class InvalidProjectId extends IOException {
        public InvalidProjectId(String pId) {
            super(pId);
        }
    }

    /**
     * An inner class, so each instance belongs to a workspace; load(String) creates one inside an
     * instance lambda as the cause of its error.
     */
    public class UnsupportedProjectTypeException extends Exception {
        public UnsupportedProjectTypeException() {
        }

        public UnsupportedProjectTypeException(String message) {
            super(message);
        }

        public UnsupportedProjectTypeException(String message, Throwable cause) {
            super(message, cause);
        }

        public UnsupportedProjectTypeException(Throwable cause) {
            super(cause);
        }

        public UnsupportedProjectTypeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }
}
