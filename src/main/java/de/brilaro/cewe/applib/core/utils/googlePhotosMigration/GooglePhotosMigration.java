package de.brilaro.cewe.applib.core.utils.googlePhotosMigration;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.DTPicasaUrisMigrated;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;
import de.brilaro.googlephotosmigration.PicasaPath;
import de.brilaro.googlephotosmigration.PicasaToGooglePhotosMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Moves the images of old projects from Picasa ids to Google Photos ids. The metadata gathered for
 * both (see {@link PicasaToGooglePhotosMapper}) and the state of the migration are kept in the
 * folder "googlePhotosMigration" of the app's files.
 */
public class GooglePhotosMigration {

    /**
     * Finds and replaces the Picasa ids of one kind of project; registered in the
     * {@link MigratorRegistry} for the project class.
     */
    public interface ProjectMigrator {
        /**
         * @param outPicasaIds collects the Picasa ids found, or null to stop at the first one
         * @return true if the project holds Picasa ids
         */
        boolean needsMigration(CWProject project, List<Id> outPicasaIds);

        void migrateProject(PicasaToGooglePhotosMapper mapper, CWProject project) throws Exception;
    }

    private final Context context;
    private final DataSourcePool pool;
    private final MigrationStateMarker marker;
    final PicasaToGooglePhotosMapper mapper;

    /**
     * @param loadPaths true reads the metadata gathered so far right away
     */
    public GooglePhotosMigration(Context context, DataSourcePool pool, boolean loadPaths) {
        this.context = context;
        this.pool = pool;
        File baseDir = new File(context.getFilesDir(), "googlePhotosMigration");
        baseDir.mkdirs();
        marker = new MigrationStateMarker(new File(baseDir, "migration.state"));
        mapper = new PicasaToGooglePhotosMapper(baseDir, pool);
        if (loadPaths) {
            mapper.init();
        }
    }

    public Context getContext() {
        return context;
    }

    public DataSourcePool getPool() {
        return pool;
    }

    public PicasaToGooglePhotosMapper getMapper() {
        return mapper;
    }

    public boolean migrationNotNeeded() {
        return marker.migrationNotNeeded();
    }

    public boolean getCartWasCleared() {
        return marker.getCartWasCleared();
    }

    public void setCartWasCleared(boolean wasCleared) {
        marker.setCartWasCleared(wasCleared);
    }

    /**
     * @return true while the Google Photos metadata to map to has not been gathered yet
     */
    public boolean needsGooglePhotosStuff() {
        return !migrationNotNeeded() && !mapper.hasGooglePhotosPaths();
    }

    /**
     * @return true if no migration is needed or the stored metadata of both sides can be mapped
     */
    public static boolean allDataPresent(Context context) throws InterruptedException {
        GooglePhotosMigration migration = new GooglePhotosMigration(context, AbsApplicationCewe.getDatasourcePool(context), true);
        return migration.migrationNotNeeded() || migration.mapper.canMap();
    }

    public static boolean canMigrateProjectType(Class projectClass) {
        return MigratorRegistry.migratorRegistry().getMigrator(projectClass) != null;
    }

    public static boolean projectNeedsMigration(CWProject project, List<Id> outPicasaIds) {
        ProjectMigrator migrator = MigratorRegistry.migratorRegistry().getMigrator(project.getClass());
        return migrator != null && migrator.needsMigration(project, outPicasaIds);
    }

    /**
     * Scans every project of the workspace; when none holds Picasa ids, the migration is marked as
     * not needed.
     *
     * @return the Picasa ids of all projects, or null if the workspace could not be scanned
     */
    public Set<Id> loadRequiredPicasaFiles() throws InterruptedException {
        List<Id> picasaIds = new ArrayList<>();
        try {
            UtilWorkspaceMigration.scanForProjectsWithPicasaIds(AbsApplicationCewe.getWorkspace(context), false, picasaIds);
        } catch (Exception err) {
            Interrupt.rethrow(err);
            Log.e(getClass(), err);
            return null;
        }
        if (picasaIds.isEmpty()) {
            marker.setMigrationNotNeeded(true);
        }
        return new HashSet<>(picasaIds);
    }

    /**
     * @return how many of the ids have no Picasa metadata gathered yet
     */
    public int getMissingMetadataCount(List<Id> picasaIds) {
        int count = 0;
        for (Id id : picasaIds) {
            if (mapper.getPicasaPath(id) == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return how many Picasa ids of all projects have no metadata gathered yet
     */
    public int getMissingMetadataCount() throws InterruptedException {
        Set<Id> picasaIds = loadRequiredPicasaFiles();
        return picasaIds == null ? 0 : getMissingMetadataCount(new ArrayList<>(picasaIds));
    }

    /**
     * @return the ids that have no Google Photos counterpart; empty while the Google Photos
     * metadata is not gathered, as it is not known yet
     */
    public List<Id> getNonMappableImages(List<Id> picasaIds) {
        List<Id> result = new ArrayList<>();
        if (!mapper.hasGooglePhotosPaths()) {
            return result;
        }
        for (Id id : picasaIds) {
            PicasaPath path = mapper.getPicasaPath(id);
            if (path == null || path.getGooglePhotosId() == null) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Replaces the project's Picasa ids by the mapped ones, saves it and marks it as processed.
     */
    public void migrateProject(CWProject project) throws Exception {
        ProjectMigrator migrator = MigratorRegistry.migratorRegistry().getMigrator(project.getClass());
        if (migrator == null) {
            return;
        }
        migrator.migrateProject(mapper, project);
        project.save(CWProject.SafeKind.Maintenance).get();
        project.getData().execute(DataSource.IsolationLevel.None, tx -> {
            return DTPicasaUrisMigrated.write(tx, new DTPicasaUrisMigrated());
        }).get();
    }
}
