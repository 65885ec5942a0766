package de.brilaro.cewe.svg_designs;

import java.util.ArrayList;
import java.util.List;

import std.datasource.DSHandleLocal;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

/**
 * Tells in which data source the files of a design lie.
 */
public interface FileResolver {

    /**
     * Returns the data source that holds the file at the given path.
     */
    DSHandleLocal getDataSourceBehindPath(Path path);

    /**
     * All files lie in the resources.
     */
    class ResourcesFileResolver implements FileResolver {
        private final DataSource mResources;

        public ResourcesFileResolver(DataSource resources) {
            mResources = resources;
        }

        @Override
        public DSHandleLocal getDataSourceBehindPath(Path path) {
            return mResources;
        }
    }

    /**
     * The given files lie in the project (e.g. templates instantiated for it), all others in the
     * resources.
     */
    class ProjectAndResourcesFileResolver implements FileResolver {
        private final DSHandleLocal mProject;
        private final DataSource mResources;
        private final List<Path> mProjectFiles;

        public ProjectAndResourcesFileResolver(DSHandleLocal project, DataSource resources, List<Path> projectFiles) {
            mProject = project;
            mResources = resources;
            mProjectFiles = new ArrayList<>(projectFiles);
        }

        @Override
        public DSHandleLocal getDataSourceBehindPath(Path path) {
            return mProjectFiles.contains(path) ? mProject : mResources;
        }
    }
}
