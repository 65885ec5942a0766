/*
 * Keeps a workspace directory with projects under "wiz", temporary data under "tmp" and index data
 * under "index". Projects open as WIZDataSource repositories that share one write thread pool, and
 * each has a temporary subset of the default VFS. Removal first creates a sibling "<id>.rm" marker
 * directory, so a half-finished removal already counts as gone and is finished on the next get.
 * Built index data sources are cached by definition id, and project commits, removals and clears
 * push their changes into every cached index. Opening with migrations reads or initializes the
 * stored project version, rejects versions that are too old and applies newer migrations in
 * ascending order.
 */
package de.brilaro.projectmanager;

import com.brilaro.wiz.ArrayPoolFactory;
import com.brilaro.wiz.Compression;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.connector.datasource.WIZDataSource;

import io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.LoggerFactory;

import std.None;
import std.Panic;
import std.Result;
import std.concurrent.Progress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathSubSet;
import std.datasource.abstractions.ds.DSTransactionCommitHook;

class ImplWizWorkspace implements Workspace {
    /**
     * Thread pool handed to wiz for concurrent writes, one thread per available processor.
     */
    private final ExecutorService mConcurrentWritePool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("ImplWizWorkspace_writeAccelerator");
            return t;
        }
    });
    /**
     * The callback reads mIndicies, which is initialized on a later line and is still null while
     * this field is built; this only works because refresh is called after construction has
     * finished.
     */
    private final ImplProjects mProjects = new ImplProjects(new QuickRefreshCallback() {

        @Override
        public void refresh(List<File> changedOrAdded) {
            mIndicies.quickRefreshIndex(changedOrAdded);
        }
    });

    /**
     * Holds the index data source cache that the project operations below update.
     */
    private final ImplIndicies mIndicies = new ImplIndicies();


    private final File mDirBase;
    private final File mDirProjects;
    private final File mDirTmp;
    private final File mDirIndex;


    /**
     * Derives the three subdirectories from the base and creates any that are missing, so a
     * constructed workspace always has them on disk.
     */
    ImplWizWorkspace(File mDirBase) throws IOException {
        this.mDirBase = mDirBase;
        mDirProjects = new File(mDirBase, "wiz");
        mDirTmp = new File(mDirBase, "tmp");
        mDirIndex = new File(mDirBase, "index");

        ensureDir(mDirProjects);
        ensureDir(mDirTmp);
        ensureDir(mDirIndex);
    }

    private void ensureDir(File d) throws IOException {
        // mkdirs also returns false when the directory already exists, so isDirectory separates
        // that case from a real failure; a regular file with the same name still fails.
        if (!d.mkdirs() && !d.isDirectory()) {
            throw new IOException("unable to access directory " + d);
        }
    }

    File getDirIndex() {
        return mDirIndex;
    }

    File getDirProjects() {
        return mDirProjects;
    }

    @Override
    public ImplProjects getProjects() {
        return mProjects;
    }

    @Override
    public ImplIndicies getIndices() {
        return mIndicies;
    }

    public interface QuickRefreshCallback {
        void refresh(List<File> changedOrAdded);
    }

    /**
     * Works on the outer workspace's project directory, index cache and write pool.
     */
    class ImplProjects implements Projects {
        /**
         * Stays null until setTradeOff is called, which leaves compression at the library default;
         * it only affects projects opened after it is set.
         */
        private TradeOff mTradeOff;
        private QuickRefreshCallback mRefreshCallback;

        ImplProjects(QuickRefreshCallback refreshCallback) {
            mRefreshCallback = refreshCallback;
        }

        @Override
        public void setTradeOff(TradeOff tradeOff) {
            this.mTradeOff = tradeOff;
        }

        @Override
        public Result<Boolean, DSErr> has(String id) {
            File dir = new File(mDirProjects, id);
            // A pending removal marker makes the project count as absent even if its directory
            // still exists.
            if (new File(mDirProjects, id + ".rm").exists()) {
                return Result.ok(false);
            }
            return Result.ok(dir.isDirectory());
        }

        @Override
        public Result<ProjectStats, DSErr> getStats(String id) {
            File dir = new File(mDirProjects, id);
            if (new File(mDirProjects, id + ".rm").exists()) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
            }

            // Adds length() of every listed entry, directories included, to the size, but counts
            // only regular files as chunks; for example, two files of 100 and 50 bytes give 2
            // chunks and at least 150 bytes.
            List<File> files = Files.listRecursive(dir);
            int chunks = 0;
            long size = 0;
            for (File file : files) {
                size += file.length();
                if (file.isFile()) {
                    chunks++;
                }
            }
            return Result.ok(new ProjectStats(chunks, size, dir));
        }

        /**
         * Returns only live project directories, skipping marker directories and any directory
         * whose marker exists; listFiles returns null for a missing or unreadable directory, which
         * gives an empty list.
         */
        List<File> getProjectsFolders() {
            File[] files = mDirProjects.listFiles();
            if (files == null) {
                return new ArrayList<>();
            }
            List<File> stats = new ArrayList<>(files.length);
            for (File file : files) {
                if (file.isDirectory()) {
                    if (file.getName().endsWith(".rm") || new File(file.getParentFile(), file.getName() + ".rm").exists()) {
                        continue;
                    }
                    stats.add(file);
                }
            }
            return stats;
        }


        @Override
        public Result<Project, DSErr> get(String id, List<Migration> migrations, long minRequiredProjectVersion) {
            Result<Project, DSErr> project = get(id);
            if (project.isOk()) {
                DataSource dataSource = project.get().getData();
                Result<Long, DSErr> projectVersion = dataSource.execute(DataSource.IsolationLevel.None, tx -> Scrapers.readProjectVersion(tx));
                // A failed read is taken to mean that no version is stored yet.
                if (projectVersion.hasErr()) {
                    // no version stored yet, the project starts at version 0
                    Result<None, DSErr> written = project.get()
                            .getData()
                            .execute(
                                    DataSource.IsolationLevel.None,
                                    tx -> Scrapers.writeProjectVersion(tx, 0));
                    if (written.hasErr()) {
                        return Result.castErr(written);
                    }
                    projectVersion = Result.ok(0l);
                }

                // Refuses the project before any migration runs if it is older than the caller
                // accepts.
                if (minRequiredProjectVersion > projectVersion.get()) {
                    return Result.err(new DSErr(DSErr.DSErrType.UnsupportedProtocolVersion, "the current project version (" + projectVersion.get() + ") is below the minimum version for the product (" + minRequiredProjectVersion + ")"));
                }

                // Sorts the caller's list in place, so it must be mutable; ascending order lets
                // each migration see what the earlier ones wrote.
                Collections.sort(migrations);
                for (int i = 0; i < migrations.size(); i++) {
                    Migration migration = migrations.get(i);
                    // With stored version 5 and migrations 3, 7 and 9, only 7 runs and then 9; the
                    // first failure stops the loop and returns that error.
                    if (migration.getVersion() > projectVersion.get()) {
                        Result<None, DSErr> applied = project.get().run(migration);
                        if (applied.hasErr()) {
                            return Result.castErr(applied);
                        } else {
                            projectVersion = Result.ok(migration.getVersion());
                        }
                    }
                }

            }
            return project;
        }

        @Override
        public Result<Project, DSErr> get(String id) {
            return get(id, true);
        }

        @Override
        public Result<Project, DSErr> get(String id, boolean pooling) {
            // A null or blank id is reported as not found rather than resolving to the projects
            // directory itself.
            if (id == null || id.trim().isEmpty()) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "the project id is invalid '" + id + "'"));
            }
            File dir = new File(mDirProjects, id);
            File prjTmp = new File(dir, "prjTmp");
            File rmMarker = new File(mDirProjects, id + ".rm");

            // For a pending removal, tries to finish deleting the directory and the marker and
            // logs any failure; either way the project is reported as not found.
            if (!dir.exists() || rmMarker.exists()) {
                if (rmMarker.exists()) {
                    try {
                        Files.delete(dir);
                        Files.delete(rmMarker);
                    } catch (IOException e) {
                        LoggerFactory.getLogger(ImplProjects.class).warn("failed to delete project which is pending for removal: ", e);
                    }
                }
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, id));
            }

            // The temp data source is a subset of the default VFS rooted at the project's "prjTmp"
            // directory; assertOk throws if it cannot be created.
            DataSource tmp = VFS.getDefault()
                    .execute(DataSource.IsolationLevel.None, transaction -> {
                        return transaction.getAbstraction(DSPathSubSet.class)
                                .ifOk(dsPathSubSet -> {
                                    return dsPathSubSet.subset("tmp" + id, Path.fromFile(prjTmp));
                                });
                    }).assertOk().get();

            Options.OptionsBuilder optionsBuilder = Options.OptionsBuilder.createDefaultV1();
            optionsBuilder.setThreadPoolWrite(mConcurrentWritePool);
            // Repository pooling stays on either way; without pooling, only the array pool is
            // turned off and the master index is kept on disk.
            optionsBuilder.setRepositoryPooling(true);
            if (!pooling) {
                optionsBuilder.setArrayPool(ArrayPoolFactory.noPool());
                optionsBuilder.setMasterIndexMode(Options.DataAccessMode.ON_DISK);
            }
            // LessProjectSize maps to AutoGZIP and MoreSpeed to no compression; any other value
            // throws Panic.
            if (mTradeOff != null) {
                switch (mTradeOff) {
                    case LessProjectSize:
                        optionsBuilder.setCompression(Compression.AutoGZIP);
                        break;
                    case MoreSpeed:
                        optionsBuilder.setCompression(Compression.None);
                        break;
                    default:
                        throw new Panic();
                }
            }
            // Opens the repository in the project directory, or creates it there, for example in
            // the empty directory made by create.
            Result<WIZDataSource, DSErr> wiz = WIZDataSource.createOrOpen("data" + id, optionsBuilder.create(), dir, "master");
            // On success, a commit hook on the data source reruns updateProject for every cached
            // index after each commit; if the hook can't be registered, the error is only logged
            // and the project is still returned.
            if (wiz.isOk()) {
                // create the project wrapper
                Project prj = Project.create(id, wiz.get(), tmp);

                // register a commit hook upon the master, which updates the search indices

                prj.getData().execute(
                        DataSource.IsolationLevel.None,
                        tx -> tx.getAbstraction(DSTransactionCommitHook.class)
                                .ifOk(dsTransactionCommitHook -> dsTransactionCommitHook.add(snapshot -> getIndices().updateProject(prj)))

                ).logErr();

                return Result.ok(prj);
            }
            return Result.castErr(wiz);
        }

        @Override
        public Result<Project, DSErr> create() {
            File dir;

            // Draws random UUID names until one is not in use.
            do {
                dir = new File(mDirProjects, UUID.randomUUID().toString());
            } while (dir.exists());

            // exists() also covers a directory that appeared between the check and mkdirs; the new
            // directory is then opened with pooling.
            if (dir.mkdirs() || dir.exists()) {
                return get(dir.getName());
            }

            return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "cannot create " + dir));

        }

        /**
         * Creates an empty project, then copies the template's whole root into it inside a
         * Best-isolation transaction on the target, nested in one on the source; progress may be
         * null, as in the overload below.
         */
        public Result<Project, DSErr> create(Project fromTemplate, Progress<Float> progress) {
            return create().ifOk(target -> {
                return fromTemplate.getData()
                        .execute(DataSource.IsolationLevel.Best, sourceTx -> {
                            return target.getData()
                                    .execute(DataSource.IsolationLevel.Best, tx -> DS.copyDirectory(sourceTx, Path.getRoot(), tx, Path.getRoot(), progress));
                        })
                        .ifOk(numCopied -> Result.ok(target));
            });
        }

        @Override
        public Result<Project, DSErr> create(Project fromTemplate) {
            return create(fromTemplate, null);
        }


        @Override
        public Result<None, DSErr> remove(String id) {
            File dir = new File(mDirProjects, id);
            if (dir.exists()) {
                try {
                    // Closes any open repository handles on the directory first so deletion can
                    // proceed; a failure is only logged.
                    Wiz.forceClose(dir);
                } catch (IOException e) {
                    LoggerFactory.getLogger(ImplProjects.class).warn("failed to forceClose {} -> {}", dir, e);
                }
                File rmMarker = new File(mDirProjects, id + ".rm");
                // The marker is created before the index cleanup and file deletion, so a crash
                // midway still leaves the project treated as removed by has, get and
                // getProjectsFolders.
                if (rmMarker.mkdirs() || rmMarker.exists()) {
                    // we have been successful in adding the "delete me marker"
                    try {
                        List<String> delIds = new ArrayList<>();
                        delIds.add(id);
                        mIndicies.deleteIdsFromIndex(delIds);
                        // A deletion failure is only logged and the call still returns none,
                        // because the marker makes the next get finish the job.
                        Files.delete(dir);
                        Files.delete(rmMarker);
                    } catch (IOException e) {
                        LoggerFactory.getLogger(ImplProjects.class).warn("failed to delete project which is pending for removal: ", e);
                    }
                } else {
                    return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "failed to mark as deleted " + rmMarker));
                }
            }
            return Result.none();
        }

        @Override
        public Result<None, DSErr> clear() {
            // Stops at the first marker that can't be created and returns its error; projects
            // already handled stay deleted and later ones are left in place.
            for (File project : getProjectsFolders()) {
                String projectId = project.getName();
                File rmMarker = new File(mDirProjects, projectId + ".rm");
                if (rmMarker.mkdirs() || rmMarker.exists()) {
                    // we have been successful in adding the "delete me marker"
                    try {
                        Files.delete(project);
                        Files.delete(rmMarker);
                    } catch (IOException e) {
                        LoggerFactory.getLogger(ImplProjects.class).warn("failed to delete project which is pending for removal: ", e);
                    }
                } else {
                    return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "failed to mark as deleted " + rmMarker));
                }
            }

            // Refreshes the indices with whatever project folders remain after deletion.
            mRefreshCallback.refresh(getProjectsFolders());
            return Result.none();
        }

        @Override
        public Result<None, DSErr> updateIndex(String id) {
            // Opens the project, rebuilds every cached index from it, and destroys the opened
            // instance in finally whether or not the rebuild worked.
            Result<Project, DSErr> prjResult = get(id);
            if (prjResult.isOk()) {
                Project project = prjResult.get();
                try {
                    return mIndicies.updateProject(project);
                } finally {
                    // do not close the default index, because it was in the
                    // cache
                    prjResult.get().destroy();
                }
            }
            return Result.castErr(prjResult);
        }
    }

    /**
     * Every access to the cache is synchronized on the map itself.
     */
    private class ImplIndicies implements Indices {
        private final Map<String, ImplIndexDatasource> mCache = new HashMap<>();

        ImplIndicies() {

        }

        @Override
        public Result<DataSource, DSErr> get(WorkspaceIndexBuilder.WorkspaceIndexDefinition definition, Progress<Float> progress) {
            // The whole lookup and build runs under the lock, so concurrent callers for the same
            // id build only once; a failed refresh is returned without being cached.
            synchronized (mCache) {
                ImplIndexDatasource ds = mCache.get(definition.getId());
                if (ds != null) {
                    return Result.ok(ds);
                }
                return new ImplIndexDatasource(ImplWizWorkspace.this, definition).refresh()
                        .ifOk(dataSource -> {
                            mCache.put(definition.getId(), dataSource);
                            return Result.ok(dataSource);
                        });
            }
        }

        /**
         * Returns none whatever each rebuild produced.
         */
        Result<None, DSErr> updateProject(Project project) {
            synchronized (mCache) {
                for (ImplIndexDatasource ds : mCache.values()) {
                    ds.rebuild(project);
                }
            }
            return Result.none();
        }

        Result<None, DSErr> quickRefreshIndex(List<File> changedOrAdded) {
            synchronized (mCache) {
                for (ImplIndexDatasource ds : mCache.values()) {
                    ds.selectiveRefresh(changedOrAdded, false);
                }
            }
            return Result.none();
        }

        Result<None, DSErr> deleteIdsFromIndex(List<String> changedOrAdded) {
            synchronized (mCache) {
                for (ImplIndexDatasource ds : mCache.values()) {
                    ds.deleteIdsFromIndex(changedOrAdded);
                }
            }
            return Result.none();
        }

        @Override
        public Result<DataSource, DSErr> get(WorkspaceIndexBuilder.WorkspaceIndexDefinition definition) {
            // Supplies a progress sink that discards values and never reports an interruption.
            return get(definition, new Progress<Float>() {
                @Override
                public void publishProgress(Float progress) {
                 /* noop */
                }

                @Override
                public boolean isInterrupted() {
                    return false;
                }
            });
        }

        @Override
        public void clear(CacheLevel level) {
            // MEMORY only empties the cache, so the next get builds and refreshes the index again;
            // other levels throw Panic.
            switch (level) {
                case MEMORY:
                    synchronized (mCache) {
                        mCache.clear();
                    }
                    break;
                case ONDISK:
                    throw new Panic("not yet implemented");
                default:
                    throw new Panic();
            }
        }


    }


}
