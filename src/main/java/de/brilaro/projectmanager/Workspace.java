package de.brilaro.projectmanager;

import java.io.File;
import java.util.List;

import std.None;
import std.Result;
import std.concurrent.Progress;
import std.datasource.DSErr;
import std.datasource.DataSource;

public interface Workspace {
    Projects getProjects();

    Indices getIndices();

    /**
     * Controls how aggressively cached index data is kept and cleaned up.
     */
    enum CacheLevel {
        /**
         * Everything what can be held in memory will be hold in memory.
         */
        MEMORY,
        /**
         * Like memory but anything on disk will be deleted up on dispose/finalize
         */
        ONDISK;
    }

    /**
     * Size and entity count of a project folder; only the folder has a getter.
     */
    class ProjectStats {
        private final File folder;
        private final long totalSize;
        private final int entities;

        public ProjectStats(int entities, long sizeBytes, File folder) {
            this.folder = folder;
            this.totalSize = sizeBytes;
            this.entities = entities;
        }

        public File getFolder() {
            return folder;
        }
    }

    interface Indices {
        /**
         * Deletes the cached values out of memory or at least the disk
         */
        void clear(CacheLevel cacheLevel);

        /**
         * Returns the data source for the index described by the definition, building or updating
         * it if needed.
         */
        Result<DataSource, DSErr> get(WorkspaceIndexBuilder.WorkspaceIndexDefinition definition);

        /**
         * If the underlying index needs to be updated or built, the progress updates about the overall progress
         * state between 0 and 1. Implementations are not forced to deliver progress or update it in a defined time span.
         */
        Result<DataSource, DSErr> get(WorkspaceIndexBuilder.WorkspaceIndexDefinition definition, Progress<Float> progress);
    }

    enum TradeOff {
        /**
         * Maximizes the internal cache, applies more calculation effort and tries to balance the relation between
         * memory usage and speed.
         */
        MoreSpeed,
        /**
         * creates a smaller projectfolder at the expense of speed and uses less internal memory.
         */
        LessProjectSize
    }


    interface Projects {
        /**
         * Returns true if the project with the name exists.
         */
        Result<Boolean, DSErr> has(String name);

        /**
         * Returns the project with the given name.
         */

        Result<Project, DSErr> get(String name);

        /**
         * Opens the project and applies the given migrations to reach desiredSchemaVersion.
         */
        Result<Project, DSErr> get(String name, List<Migration> migrations, long desiredSchemaVersion);

        /**
         * Returns the project with the given name.
         *
         * @param name       The name of the project
         * @param readOnly   Whether the project is opened read only.
         */
        Result<Project, DSErr> get(String name, boolean readOnly);

        /**
         * Reports entity count, total byte size and folder of the named project.
         */
        Result<ProjectStats, DSErr> getStats(String name);

        /**
         * Checks the underlying quick mirror and updates it, making it references valid and up to date.
         */
        Result<None, DSErr> updateIndex(String name);

        /**
         * Removes all attached projects
         */
        Result<None, DSErr> clear();

        /**
         * Creates a new project.
         */
        Result<Project, DSErr> create();

        /**
         * Creates a new project with initial metadata taken from the given project.
         */
        Result<Project, DSErr> create(final Project defaultProjectMetadata);

        /**
         * Removes the project from the disk.
         * @param name The project to delete
         */
        Result<None, DSErr> remove(String name);

        /**
         * Selects between speed and project size for later operations.
         */
        void setTradeOff(TradeOff tradeOff);
    }
}
