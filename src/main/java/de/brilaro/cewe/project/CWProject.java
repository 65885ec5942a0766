/*
 * Manages one project's typed model together with its storage project, data source pool, in-memory
 * undo history and owning workspace. Setup runs in order: onPreCreate attaches the workspace,
 * allocates the photo bucket and history and takes the highest migration version, then onCreate
 * stores the project and pool and, when asked, parses the model through a loader processor and
 * records its hash. Saves go through save, which picks a project processor per SafeKind; each
 * processor runs an optional extra action, writes the last-modified time and then calls the
 * subclass's saveModel. The hash of the last persisted model lets Auto saves be skipped when
 * nothing changed, while other helpers write and read teaser and preview bitmaps, copy referenced
 * files between pools and refuse several calls once the project is destroyed.
 */
package de.brilaro.cewe.project;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ppm.migration.common.Migrate_ChangeQRCodeDirectoryToRAW;
import de.brilaro.cewe.ppm.migration.common.Migrate_ConvertKeyValueToAutoProperties;
import de.brilaro.cewe.ppm.migration.common.Migrate_FlagsAndStatesToMarkers;
import de.brilaro.cewe.ppm.migration.common.Migrate_HTMLFormatText;
import de.brilaro.cewe.ppm.migration.common.Migrate_RemoveInvalidHtml;
import de.brilaro.cewe.ppm.migration.common.Migrate_RemoveLonelyEntangledAreasDrawing;
import de.brilaro.cewe.ppm.migration.common.Migrate_RewriteUrisInVideoProperties;
import de.brilaro.cewe.ppm.migration.common.Migrate_RewriteVirtualFileSystemToDataSource;
import de.brilaro.cewe.ppm.migration.common.Migrate_SpenToImage;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.lang.Destroyable;
import de.brilaro.core.lang.Hashable;
import de.brilaro.core.lang.Objects;
import de.brilaro.history.History;
import de.brilaro.history.HistoryDescriptor;
import de.brilaro.history.HistoryException;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Project;
import de.brilaro.projectmanager.ProjectProcessor;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.Progress;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Base class of a project. It holds the project model, the data source pool, the history and the logic to load,
 * migrate and save the model.
 */
public abstract class CWProject<Type> implements Destroyable {


    /**
     * Folder that saveExtraImage and loadExtraImage combine with the given name, so name a.png
     * becomes the path images/a.png.
     */
    public static String EXTRA_IMAGE_FOLDER_ID = "images";
    public static String EXTRA_IMAGE_TEASER_ID = "teaser";
    /**
     * Folder that savePreviewImage and loadPreviewImage combine with the given name.
     */
    public static String EXTRA_PREVIEW_FOLDER_ID = "preview";


    /**
     * The project model as the elemental domain model
     */
    private Optional<Type> mModel;

    /**
     * Storage-level project set in onCreate; every save processor, getData and getTmp go through
     * it, so those calls need onCreate to have run first.
     */
    private Project mProject;
    /**
     * Copied from the project in onCreate; equals and hashCode depend on it being set.
     */
    private String mId;
    private CWWorkspace mParent;
    /**
     * Pool used to resolve ids when decoding bitmaps; invalidateDataSourcePool refills this same
     * instance instead of replacing it.
     */
    private DataSourcePool mPool;
    /**
     * Undo history; resetHistoryProvider replaces it, dropping every version it held.
     */
    private History mHistory;
    private long mModelVersion; // zero is used if default or no versioning is supported
    /**
     * Hash of the model at load or at the last successful User, Snapshot, Auto or touch save; null
     * when the model is not Hashable and an empty string after Crash or Maintenance saves.
     */
    private String mLastPersistedHash;
    private boolean mDestroyed;

    /**
     * Returns the set itself, not a copy, so changes by a caller are seen by every other holder;
     * it is null until onPreCreate runs.
     */
    public Set<Id> getPhotoBucket() {
        return mPhotoBucket;
    }

    private Set<Id> mPhotoBucket;
    /**
     * At most one listener is held; a later setter call replaces it and null switches notification
     * off.
     */
    private IRestoreFromHistoryListener mRestoreFromHistoryListener;



    /**
     * Attaches the project to its workspace and determines the model version from the newest migration.
     */
    protected final void onPreCreate(CWWorkspace parent) {
        // Throws IllegalStateException if the project was already destroyed.
        checkState();
        mParent = parent;
        mPhotoBucket = new HashSet<>();
        // Keeps the largest version over all migrations, e.g. versions 5, 9 and 7 give 9; 0 stays
        // only if no migration reports a larger one.
        long version = 0;
        for (Migration migration : getMigrations()) {
            if (migration.getVersion() > version) {

                version = migration.getVersion();
            }
        }

        // Each attach starts with a fresh history, so versions from an earlier attach are not
        // restorable.
        resetHistoryProvider();
        mModelVersion = version;
    }

    /**
     * Returns the history provider of this project.
     */
    public final History getHistoryProvider(CWProject<?> p) {
        return mHistory;
    }

    public final void resetHistoryProvider() {
        // Creates a new in-memory history with a copy-constructor serializer, discarding all
        // versions recorded in the previous one.
        mHistory = new MemHistory(32, new MemHistory.CopyConstructorHistorySerializer());
    }

    /**
     * Replaces the model with the stored version and then notifies the listener; when the history
     * cannot read the version it logs, returns false and leaves the model unchanged.
     */
    public boolean restoreFromHistory(HistoryDescriptor version) {
        checkState();
        try {
            // The history returns an untyped object, so the cast to Type is unchecked here.
            setModel((Type) mHistory.readVersion(version));
            if (mRestoreFromHistoryListener != null) {
                mRestoreFromHistoryListener.onRestoreFromHistory();
            }
            return true;
        } catch (HistoryException e) {
            LoggerFactory.getLogger(getClass()).warn("failed to read history version " + version + ": ", e);
        }
        return false;
    }

    public void setRestoreFromHistoryListener(IRestoreFromHistoryListener restoreFromHistoryListener) {
        this.mRestoreFromHistoryListener = restoreFromHistoryListener;
    }

    /**
     * Base method, does currently nothing
     * Override in suitable subclass
     */
    public void onPostCreate() {

    }

    /**
     * With datatype false nothing is parsed and the model is empty; with true the model is parsed
     * inside the project through CWPPLoader and the result is unwrapped with assertOk.
     */
    protected final void onCreate(Project project, DataSourcePool pool, boolean datatype) {
        checkState();
        mId = project.getId();
        mPool = pool;
        mProject = project;
        if (datatype) {

            Result<Optional<Type>, DSErr> result = mProject.run(new CWPPLoader());
            mModel = result.assertOk().get();
            // Seeding the stored hash from the freshly loaded model makes an Auto save right after
            // loading, with no edits, a no-op.
            if (mModel.isPresent() && mModel.get() instanceof Hashable) {

                mLastPersistedHash = Objects.getHash((Hashable) mModel.get());
            }
        } else {
            mModel = Optional.none();
        }
    }

    /**
     * Returns the current version of the model.
     */
    public final long getModelVersion() {
        return mModelVersion;
    }

    public final Optional<Type> getModel() {
        return mModel;
    }

    /**
     * Does not touch mLastPersistedHash, so the next Auto save compares the new model's hash with
     * the previously persisted one.
     */
    public final void setModel(Type model) {
        mModel = Optional.some(model);
    }


    /**
     * Delegates to the storage project, so it needs onCreate to have run.
     */
    public final DataSource getData() {
        return mProject.getData();
    }

    public final DataSource getTmp() {
        return mProject.getTmp();
    }

    /**
     * Marshals the model into a DOM whose root element is named document and streams it to the
     * path built from id inside the transaction; any marshalling or transform failure is rethrown
     * as IOException for DS.write to report, and an empty model raises a Panic before anything is
     * written.
     */
    protected Result<None, DSErr> saveXMLModel(final Optional<Type> model, DataSourceTransaction tx, String id) {
        checkState();
        if (!model.isPresent()) {
            throw new Panic("fix me");
        }
        return DS.write(tx, Path.create(id), new ExceptionalFunction<Result<None, DSErr>, OutputStream, IOException>() {
            @Override
            public Result<None, DSErr> apply(OutputStream os) throws IOException {
                try {
                    XMLMarshaller m = new XMLMarshaller();
                    Document doc = XMLHelper.createDocument("document");
                    m.marshal(doc.getDocumentElement(), model.get());
                    XMLHelper.transform(doc, os);
                    return Result.none();
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
    }


    /**
     * Encodes the bitmap as PNG into the images folder under name and returns that relative path
     * on success; encoder errors are converted to DSErr through their exception.
     */
    public final Result<Path, DSErr> saveExtraImage(DataSourceTransaction tx, final IBitmap teaser, String name) {
        final Path id = getExtraImage(name);

        return DS.write(tx, id, new ExceptionalFunction<Result<None, DSErr>, OutputStream, IOException>() {
            @Override
            public Result<None, DSErr> apply(OutputStream os) throws IOException {

                return UtilBitmap.encodeBitmap(teaser, os, IGraphics.IImageFormat.PNG, 100).mapErr(e -> DSErr.auto(e.asException()));

            }
        }).ifOk(new Function<Result<Path, DSErr>, None>() {
            @Override
            public Result<Path, DSErr> apply(None data) {
                return Result.ok(id);
            }
        });
    }

    /**
     * Same flow as saveExtraImage but encodes JPEG into the preview folder.
     */
    public final Result<Path, DSErr> savePreviewImage(DataSourceTransaction tx, final IBitmap teaser, String name) {
        final Path id = getPreviewImage(name);

        return DS.write(tx, id, new ExceptionalFunction<Result<None, DSErr>, OutputStream, IOException>() {
            @Override
            public Result<None, DSErr> apply(OutputStream os) throws IOException {

                return UtilBitmap.encodeBitmap(teaser, os, IGraphics.IImageFormat.JPEG, 85).mapErr(e -> DSErr.auto(e.asException()));

            }
        }).ifOk(new Function<Result<Path, DSErr>, None>() {
            @Override
            public Result<Path, DSErr> apply(None data) {
                return Result.ok(id);
            }
        });
    }

    /**
     * Reads back what saveExtraImage wrote, from the project's data source.
     */
    public final Result<IBitmap, DecErr> loadExtraImage(String name) {

        Path extraImage = getExtraImage(name);
        return loadDataBitmap(extraImage);

    }

    public final Result<IBitmap, DecErr> loadPreviewImage(String name) {

        Path previewImage = getPreviewImage(name);
        return loadDataBitmap(previewImage);

    }


    /**
     * Turns the relative path into an absolute Id in the project's data source and decodes it
     * through the project pool with the Skia graphics backend and Scale.none().
     */
    private Result<IBitmap, DecErr> loadDataBitmap(Path pathWithinDataBucket) {
        Id id = pathWithinDataBucket.toId(getData().getId());
        DataSourcePool dsPool = getDSPool();
        return UtilBitmap.decodeBitmap(SkiaGraphics.getInstance(), dsPool, id, Scale.none());
    }

    /**
     * Returns the path of the extra image with the given name within the folder {@link de.brilaro.cewe.project.CWProject#EXTRA_IMAGE_FOLDER_ID}.
     *
     * @param name the file name of the image
     * @return the path of the image
     */
    public final Path getExtraImage(String name) {
        return Path.create(EXTRA_IMAGE_FOLDER_ID, name);
    }

    /**
     * Returns the path of the named image inside the preview folder.
     */
    public final Path getPreviewImage(String name) {
        return Path.create(EXTRA_PREVIEW_FOLDER_ID, name);
    }


    /**
     * Saves the current state safe. Depending on the kind, there may be skipping criterias applied.
     */
    public Result<None, DSErr> save(SafeKind kind, AdditionalSafeAction<None> action) {

        // Throws IllegalStateException on a destroyed project before anything is written.
        checkState();

        // For a ProjectDocument model, a dependency processor runs in the project before the save
        // processor of any kind.
        getModel().onPresent(obj -> {
            if (obj instanceof ProjectDocument) {
                ProjectDocument projectDocument = (ProjectDocument) obj;
                mProject.run(new DTDependenciesProjectProcessor(projectDocument));
            }
        });


        // User, Snapshot and Auto refresh the stored hash only when the save succeeded; Crash and
        // Maintenance clear it whatever the outcome, and Maintenance is the only kind passing
        // false as the second run argument.
        switch (kind) {

            case User: {
                Result<None, DSErr> res2 = mProject.run(new CWPPSaveNormal(action, mParent.getDeviceId()), true);
                // The hash is stored only when the save succeeded, so a following Auto
                // save of the same model is skipped.
                if (res2.isOk()) {
                    mLastPersistedHash = getCurrentHash();
                }
                return res2;
            }
            case Snapshot: {
                Result<None, DSErr> res2 = mProject.run(new CWPPSaveSnapshot(action, mParent.getDeviceId()), true);
                if (res2.isOk()) {
                    mLastPersistedHash = getCurrentHash();
                }
                return res2;
            }
            case Auto: {
                // Example: model loaded with hash H and not edited; getCurrentHash gives H again,
                // needsSave returns false and None is returned without running any processor.
                if (!needsSave(mLastPersistedHash)) {
                    return Result.none();
                }
                Result<None, DSErr> res = mProject.run(new CWPPSaveAuto(action, mParent.getDeviceId()), true);
                if (res.isOk()) {
                    mLastPersistedHash = getCurrentHash();
                }
                return res;
            }
            case Crash: {

                Result<None, DSErr> res2 = mProject.run(new CWPPSaveCrash(action, mParent.getDeviceId()), true);
                // reset, so that the next auto save is not skipped
                mLastPersistedHash = "";
                return res2;
            }
            case Maintenance: {

                Result<None, DSErr> res2 = mProject.run(new CWPPSaveMaintenance(action, mParent.getDeviceId()), false);
                // reset, so that the next auto save is not skipped
                mLastPersistedHash = "";
                return res2;
            }


        }

        // Reached only for a SafeKind value without a case above.
        throw new Panic();
    }

    /**
     * Runs an Auto save processor with no extra action and without the unchanged-model check, so
     * the timestamp and model are written even when nothing changed.
     */
    public Result<None, DSErr> touch() {
        Result<None, DSErr> res2 = mProject.run(new CWPPSaveAuto(null, mParent.getDeviceId()), true);
        if (res2.isOk()) {
            mLastPersistedHash = getCurrentHash();
        }

        return res2;
    }

    /**
     * Null when there is no model or it is not Hashable, which needsSave treats as an unknown
     * change.
     */
    private String getCurrentHash() {
        return mModel.isPresent() && mModel.get() instanceof Hashable ? Objects.getHash((Hashable) mModel.get()) : null;
    }

    /**
     * This check is done to only update lm if really something has changed
     */
    private boolean needsSave(String lastModelHash) {
        // A null current hash means change can't be detected, so the save proceeds; otherwise only
        // an equal stored hash skips it, and the empty string stored after Crash or Maintenance is
        // compared like any other value.
        String currentModelHash = getCurrentHash();
        if (currentModelHash != null) {
            if (currentModelHash.equals(lastModelHash)) {
                LoggerFactory.getLogger(getClass()).info("ignored AutoSave request - model is unchanged");
                return false;
            }
        }

        return true;
    }


    /**
     * Extracts the project name.
     *
     * @return the name of the project
     */
    public String getDisplayName() {
        // Reads the name inside the data source with the best isolation level; on failure the
        // error is logged and an empty string returned.
        Result<String, DSErr> result = getData().execute(DataSource.IsolationLevel.Best, Scrapers::readProjectName);
        if (result.isOk()) {
            return result.get();
        }

        // log the failure and fall back to an empty name
        LoggerFactory.getLogger(getClass()).warn("failed to read project name: ", result.getErr().asException());
        return "";
    }

    /**
     * Save without an extra action.
     */
    public final Result<None, DSErr> save(SafeKind kind) {
        return save(kind, null);
    }

    public final Task<None> asyncSave(final SafeKind kind) {
        // Runs save on the workspace's async executor; the task carries the save result.
        return Task.create(getProjects().getAsyncExecutor(), () -> save(kind));
    }

    public final Task<None> asyncSave(final SafeKind kind, AdditionalSafeAction<None> action) {
        return Task.create(getProjects().getAsyncExecutor(), () -> save(kind, action));
    }


    /**
     * Builds a new list on each call: built-in migrations in a fixed order, one more only for
     * CWProjectPPM projects, then the subclass migrations; onPreCreate derives the model version
     * from it.
     */
    public final List<Migration> getMigrations() {
        ArrayList<Migration> migrations = new ArrayList<>();
        migrations.add(Migration.create(new Migrate_ConvertKeyValueToAutoProperties(this), 2015, 3, 5, 13, 12, "Convert effects to AutoProperties"));
        migrations.add(Migration.create(new Migrate_RemoveInvalidHtml(this), 2015, 5, 26, 15, 9, "Remove broken html content"));
        migrations.add(Migration.create(new Migrate_FlagsAndStatesToMarkers(this), 2015, 6, 12, 12, 39, "The old flags are not flexible enough. They are replaced by markers in namespaces"));
        migrations.add(Migration.create(new Migrate_SpenToImage(this), 2015, 6, 12, 12, 40, "Spen library has been removed. Convert the type to"));
        migrations.add(Migration.create(new Migrate_RemoveLonelyEntangledAreasDrawing(this), 2015, 9, 15, 14, 58, "Remove all lonely entangled drawing areas"));
        migrations.add(Migration.create(new Migrate_ChangeQRCodeDirectoryToRAW(this), 2015, 10, 5, 10, 54, "QR-Code has moved to RAW-directory"));
        migrations.add(Migration.create(new Migrate_ChangeQRCodeDirectoryToRAW(this), 2016, 3, 2, 19, 27, "cw-resources have now a unified id namespace and smb-vfs lost his host part to be on par with other networks"));
        migrations.add(Migration.create(new Migrate_RewriteVirtualFileSystemToDataSource(this), 2016, 3, 9, 5, 56, "fix up vfs-uris"));
        migrations.add(Migration.create(new Migrate_RewriteUrisInVideoProperties(this), 2016, 8, 10, 10, 28, "fix up vfs-uris in VideoProperties"));

        // The formatted-text migration needs the workspace resources and the concrete CWProjectPPM
        // type, so only those projects get it.
        if(this instanceof CWProjectPPM){
            migrations.add(Migration.create(new Migrate_HTMLFormatText(getCWResources(),(CWProjectPPM)this), 2021, 5, 27, 22, 8, "transfer html areas to formatted text fields"));
        }


        // Subclass migrations are appended last and getProjectMigrations must not return null.
        migrations.addAll(getProjectMigrations());
        return migrations;
    }

    /**
     * Clients may override it to improve performance.
     * Returns 0
     */
    public long getMinimumProjectVersion() {
        return 0;
    }

    /**
     * Runs a save processor whose extra action writes the status; as with other saves it then
     * writes the timestamp and the model, but mLastPersistedHash is left as it was.
     */
    public final Result<None, DSErr> updateStatus(final DTProjectStatus.ProjectStatus projectStatus) {
        return mProject.run(new CWPPUpdateStatus(new AdditionalSafeAction<None>() {

            @Override
            public Result<None, DSErr> apply(DataSourceTransaction dataSourceTransaction) {
                return Scrapers.writeProjectStatus(dataSourceTransaction, projectStatus);
            }
        }, mParent.getDeviceId()));
    }


    /**
     * Returns the class of the project model.
     */
    public abstract Class<Type> getProjectModelType();

    public abstract String getProjectModelKind();

    /**
     * Migrations provided by the sub project.
     *
     * @return a non null list
     */
    protected abstract List<Migration> getProjectMigrations();


    /**
     * Returns the id of the project.
     */
    public final String getId() {
        return mId;
    }

    /**
     * Returns the owning workspace set in onPreCreate.
     */
    public CWWorkspace getProjects() {
        return mParent;
    }

    public final Project getProject() {
        return mProject;
    }

    public CWResources getCWResources() {
        return getProjects().getCWResources();
    }

    public final DataSourcePool getDSPool() {
        return mPool;
    }

    /**
     * Keeps the same pool object, which others may hold, but swaps its content: each current data
     * source is removed, all sources of a freshly created pool are added, and that pool's cache is
     * taken over, or null when it has none.
     */
    public final void invalidateDataSourcePool() {
        DataSourcePool newPool = mParent.createPool(mProject);
        for (DataSource ds : mPool.getDataSources()) {
            mPool.remove(ds.getId());
        }
        mPool.addAll(newPool);
        mPool.setCache(newPool.getCache().isPresent() ? newPool.getCache().get() : null);
    }

    @Override
    public boolean equals(Object o) {
        // Two projects are equal when they have the same class, the same id and equal model
        // Optionals; mId must be set by onCreate or the id comparison throws NullPointerException.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CWProject<?> that = (CWProject<?>) o;

        if (!mId.equals(that.mId)) {
            return false;
        }

        return mModel != null ? mModel.equals(that.mModel) : that.mModel == null;

    }

    @Override
    public int hashCode() {
        // Mirrors equals by combining the id hash and the model hash with the usual factor 31.
        int result = mId.hashCode();
        result = 31 * result + (mModel != null ? mModel.hashCode() : 0);
        return result;
    }


    /**
     * Rewrites an id of the data source named hr into a local-fs id for its backing file when the
     * pool has that source and its DTO carries a DTLocalFile; other ids, a missing source or a
     * failed lookup leave the id as given.
     */
    protected Id translateId(DataSourcePool pool, Id vfsPath) {
        // A null id is passed back unchanged rather than treated as an error.
        if (vfsPath == null) { // e.g. its is ok when a file is null internally
            return vfsPath;
        }
        if (vfsPath.getDataSourceId().equals("hr")) {

            DataSource hr = pool.getDataSource("hr").asNullable();
            if (hr != null) {

                Result<DTO, DSErr> result = DS.get(hr, vfsPath);
                if (result.isOk()) {

                    File localFile = result.get().get(DTLocalFile.class, null);
                    if (localFile != null) {
                        return Id.create("local-fs", Path.parse(localFile.getAbsolutePath()).asNullable());
                    }
                }
            }
        }


        return vfsPath;
    }

    /**
     * Exports the project model and its referenced data into the given project.
     */
    public abstract Result<None, DSErr> exportProjectDocument(Project project, Progress<Float> progress, Collection<String> whitelist);


    /**
     * Collects the ids of the data sources referenced by the project into the given collection.
     */
    public abstract boolean gatherDataSourceIds(Collection<String> intoResult, Function<Id, Id> replacements);

    /**
     * Copies the file of the given id into the destination transaction, unless it is already resolvable there,
     * not resolvable at all or its data source is on the white list.
     *
     * @return the identifier of the saved replacement
     */
    protected Id transferVDO(final Id id, DataSourcePool oldDataSources, DataSourcePool newDataSources, DataSourcePool destDatasource, DataSourceTransaction dataSourceTransaction, Collection<String> whiteList, Function<String, Id> mapNameToId) {


        // Returns the id as given when it is null, already resolvable in the destination pool, or
        // not resolvable in the old pool; only the null case and the case unresolvable in both
        // pools are logged.
        if (id == null || destDatasource.canResolve(id) || !oldDataSources.canResolve(id)) {
            if (id == null) {
                LoggerFactory.getLogger(getClass()).error("transferVDO: Uri is null");
            } else if (!destDatasource.canResolve(id) && !oldDataSources.canResolve(id)) {
                LoggerFactory.getLogger(getClass()).error("transferVDO: Pool could not resolve uri (" + id.toString() + ")");
            }

            return id;
        }

        //perform copy and adjust header
        Id id2 = translateId(oldDataSources, id);

        // The white list is checked against the translated id's data source, but the original id
        // is returned, so white-listed references stay as they were.
        if (whiteList != null && whiteList.contains(id2.getDataSourceId())) {
            //this can be skipped, this is on the white list
            return id;
        }

        final Id fId = id2;

        // Without a mapper the copy gets a bare random UUID name; createDefaultIdMapper instead
        // keeps the extension and reuses names for equal ids.
        String destName = mapNameToId != null ? mapNameToId.apply(fId) : UUID.randomUUID().toString();
        DataSource dataSource = oldDataSources.getDataSource(id2).get();
        final Path destPath = Path.create("files", destName);
        // Copies the blob from the old source into files/<name> within the destination
        // transaction; the copied length is dropped and replaced by the destination path.
        Result<Path, DSErr> res = dataSource.execute(DataSource.IsolationLevel.None,
                srcTx -> DS.copyBlob(srcTx, fId, dataSourceTransaction, destPath)).ifOk(new Function<Result<Path, DSErr>, Long>() {
            @Override
            public Result<Path, DSErr> apply(Long length) {
                return Result.ok(destPath);
            }
        });

        if (res.hasErr()) {
            LoggerFactory.getLogger(getClass()).error("transferVDO: Could not copy file for uri (" + id2.toString() + ") Err: " + res.getErr().toString());
        }

        // After a successful copy the new file's Id is read back from the transaction, and
        // substituteHref receives it together with the original id's data source id.
        if (res.isOk()) {
            Result<Id, DSErr> res2 = DS.get(dataSourceTransaction, res.get()).assertOk().get().get(DTId.class);
            Id newId = res2.assertOk().get();

            Migrate_RewriteVirtualFileSystemToDataSource.substituteHref(dataSourceTransaction, newId, id.getDataSourceId());

            return newId;

        }


        // When the copy failed the translated id is returned, after the error was logged above.
        return id2;
    }


    /**
     * Creates a mapper which assigns a random name to each id, keeping the file extension of the id. The same id is
     * always mapped to the same name.
     *
     * @return a non null mapper
     */
    public static Function<String, Id> createDefaultIdMapper() {
        // Example: an id whose last segment is photo.jpg maps to a new UUID plus .jpg on the first
        // call, and every later call with an equal id returns that same name; a segment without a
        // dot gets the bare UUID.
        return new Function<String, Id>() {

            //this map stores for each id, the created name, so the same id is parsed to the same name
            Map<Id, String> names = new TreeMap<Id, String>();

            // The name map belongs to this mapper instance and is shared by all its calls;
            // synchronized keeps concurrent callers from creating two names for one id.
            @Override
            public synchronized String apply(Id id) {
                String name = names.get(id);
                if (name != null) {
                    return name;
                }

                name = UUID.randomUUID().toString();
                // lastIndexOf keeps only the final extension, e.g. a.tar.gz gives .gz.
                int idx = id.getLastSegment().lastIndexOf('.');
                if (idx >= 0) {
                    name = name + id.getLastSegment().substring(idx);
                }
                names.put(id, name);

                return name;
            }
        };
    }

    /**
     * Destroys the underlying project, if not already done.
     */
    @Override
    public void destroy() {
        // A second call does nothing; with no project set it also does nothing and the destroyed
        // flag stays false.
        if (mProject != null && !mDestroyed) {
            mProject.destroy();
            mDestroyed = true;
        }
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    /**
     * Guard used by methods that must not run after destroy.
     */
    void checkState() {
        if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
        }
    }

    public abstract XTCIConverter createXTCIConverter();

    public abstract XTCIProducer createXTCIProducer();

    public abstract XTCIPostprocessor createXTCIPostprocessor();


    /**
     * Called inside the project by CWPPLoader during onCreate; its result becomes the model.
     */
    public abstract Optional<Type> parseModel(DataSourceTransaction tx);

    /**
     * Called by every save processor after the last-modified time was written, inside the same
     * transaction.
     */
    public abstract Result<None, DSErr> saveModel(Optional<Type> model, DataSourceTransaction tx);


    /**
     * Returns the underlying model for this project.
     *
     * @return nothing if the type cannot be casted, otherweise the model
     */
    public abstract <E> Optional<E> getAbstraction(Class<E> type);

    /**
     * Returns the article ids of this project.
     */
    public abstract List<Integer> getArticleIds();


    /**
     * The kind picks the processor in save and decides whether the stored hash is refreshed,
     * checked first or cleared.
     */
    public static enum SafeKind {
        /**
         * A save requested by the user
         */
        User,
        /**
         * A save of a snapshot
         */
        Snapshot,
        /**
         * An automatic save, skipped if the model is unchanged
         */
        Auto,
        /**
         * A save after a crash
         */
        Crash,
        /**
         * A save for maintenance purposes
         */
        Maintenance,
    }


    /**
     * Specifies a function to return values for placeholders used for templates
     *
     * @param <Type> the type of the project model
     */
    public interface TemplateWorker<Type extends ProjectDocument> {

        /**
         * Returns the value for the placeholder of the given key
         */
        public String getValue(CWProject<Type> project, String key);


        /**
         * Clears the given image from the given project
         */
        public boolean clearImage(CWProject<Type> project, AreaImage image);
    }

    /**
     * Runs first inside a save's transaction; an error result stops the save before the timestamp
     * and model are written.
     */
    public static interface AdditionalSafeAction<T> {
        public Result<T, DSErr> apply(DataSourceTransaction tx);
    }

    /**
     * Shared body of the save processors: extra action, then last-modified timestamp, then
     * saveModel, all in the transaction handed in by Project.run and stopping at the first error.
     */
    private abstract class CWPPAbsSafe implements ProjectProcessor<None> {

        private final ProjectProcessor<None> mExtraSaveActions;
        private final String mDeviceId;

        public CWPPAbsSafe(AdditionalSafeAction<None> extraSaveActions, String deviceId) {
            // Wraps the caller's action as a processor so it can also be described in JSON.
            if (extraSaveActions != null) {
                mExtraSaveActions = new ProjectProcessor<None>() {
                    @Override
                    public Result<None, DSErr> apply(DataSourceTransaction tx) {
                        return extraSaveActions.apply(tx);
                    }

                    @Override
                    public JSONObject describe() {
                        JSONObject obj = new JSONObject();
                        obj.put("type", CWPPAbsSafe.this.mExtraSaveActions.getClass().getName());
                        return obj;
                    }
                };
            } else {
                mExtraSaveActions = null;
            }
            mDeviceId = deviceId;
        }

        /**
         * Has no extra action and a null device id.
         */
        public CWPPAbsSafe(){
            this(null,null);
        }

        @Override
        public Result<None, DSErr> apply(final DataSourceTransaction tx) {
            //first apply the extra actions
            if (mExtraSaveActions != null) {
                Result<None, DSErr> res = mExtraSaveActions.apply(tx);
                if (res.hasErr()) {
                    return res;
                }
            }
            // The timestamp is taken when apply runs, and the model is saved only if writing it
            // succeeded.
            return Scrapers.writeProjectLastMod(tx, System.currentTimeMillis()).ifOk(new Function<Result<None, DSErr>, None>() {
                @Override
                public Result<None, DSErr> apply(None data) {
                    // Reads the current model at run time, not when the processor was created.
                    return saveModel(getModel(), tx);
                }
            });
        }

        @Override
        public JSONObject describe() {
            // Describes the processor as JSON with the nested action description, when present,
            // and the device id.
            JSONObject obj = new JSONObject();
            if (mExtraSaveActions != null) {
                obj.put("desc", mExtraSaveActions.describe());
            }

            obj.put("deviceId", mDeviceId);
            return obj;
        }
    }

    /**
     * The save subclasses add no behaviour of their own and differ from each other only by class.
     */
    private final class CWPPSaveAuto extends CWPPAbsSafe {


        public CWPPSaveAuto() {
        }

        public CWPPSaveAuto(AdditionalSafeAction<None> extraSaveActions, String deviceId) {
            super(extraSaveActions, deviceId);
        }
    }

    private final class CWPPSaveCrash extends CWPPAbsSafe {


        public CWPPSaveCrash() {
        }

        public CWPPSaveCrash(AdditionalSafeAction<None> extraSaveActions, String deviceId) {
            super(extraSaveActions, deviceId);
        }
    }

    private final class CWPPSaveNormal extends CWPPAbsSafe {


        public CWPPSaveNormal() {
        }

        public CWPPSaveNormal(AdditionalSafeAction<None> extraSaveActions, String deviceId) {
            super(extraSaveActions, deviceId);
        }
    }

    private final class CWPPSaveSnapshot extends CWPPAbsSafe {


        public CWPPSaveSnapshot() {
        }

        public CWPPSaveSnapshot(AdditionalSafeAction<None> extraSaveActions, String deviceId) {
            super(extraSaveActions, deviceId);
        }
    }

    private final class CWPPSaveMaintenance extends CWPPAbsSafe {

        public CWPPSaveMaintenance() {
        }

        public CWPPSaveMaintenance(AdditionalSafeAction<None> extraSaveActions, String deviceId) {
            super(extraSaveActions, deviceId);
        }
    }

    private final class CWPPSaveInit extends CWPPAbsSafe {
        public CWPPSaveInit() {
        }

        public CWPPSaveInit(AdditionalSafeAction<None> extraSaveActions, String deviceId) {
            super(extraSaveActions, deviceId);
        }
    }

    /**
     * An internal task to parse the model
     */
    private final class CWPPLoader implements ProjectProcessor<Optional<Type>> {


        /**
         * Wraps whatever parseModel returns in an Ok result, so an empty Optional becomes a
         * successful empty model.
         */
        @Override
        public Result<Optional<Type>, DSErr> apply(DataSourceTransaction tx) {
            return Result.ok(parseModel(tx));
        }

        @Override
        public JSONObject describe() {
            return new JSONObject();
        }
    }

    /**
     * Used by updateStatus; its extra action writes the project status before the usual timestamp
     * and model writes.
     */
    private final class CWPPUpdateStatus extends CWPPAbsSafe {

        public CWPPUpdateStatus(AdditionalSafeAction<None> extraSaveActions, String deviceId) {
            super(extraSaveActions, deviceId);
        }
    }
}
