/*
 * Presents a directory of zip archives as one read-only tree of virtual paths, described by an
 * index.json array in which each object maps a virtual folder "path" to a zip file "id" in the
 * directory. The constructor loads the index once, and every lookup scans it in order.
 * getZipEntryDescriptor resolves one path and listZipEntryChildren lists the children of a path,
 * both as ZipEntryDescriptor values. ZipEntryAdapter turns those into DTOs for queries, while the
 * read abstractions open the zip and stream a single entry. All work happens inside execute, which
 * only accepts IsolationLevel.None and hands out the one shared NoneVFSTransaction.
 */
package de.brilaro.cewe.resources.provider.assetprovider;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.LoggerFactory;

import std.ExceptionalFunction;
import std.Function;
import std.Lang;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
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
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSPathId;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;

/**
 * A DataSource which uses a Resource directory on the local filesystem as a view on zip archives located in this directory.
 * The directory contains an index.json, a JSON array of objects, each with a "path" (the virtual
 * folder path) and an "id" (the name of the zip file in the directory).
 */
public class VFSReadZipResources implements DataSource {
    /**
     * Separator for virtual paths and for splitting index paths; on its own it is also the virtual
     * root path.
     */
    private final String SEPERATOR = "/";
    /**
     * One transaction object, created up front and reused by every execute call; it keeps no
     * per-call state.
     */
    private final NoneVFSTransaction mNoneTransaction;
    private final File mZipRoot;
    /**
     * Assigned only when index.json exists; without an index file it stays null, and
     * DSQuery.getCapabilities then returns an ok Result holding null.
     */
    private Capabilities mCapabilities;
    /**
     * Set once by the constructor and only read afterwards; entry order matters because lookups
     * return the first entry that matches.
     */
    private JSONArray mIndex;

    /**
     * Creates a new Instance of a data source view on given zip resources
     *
     * @param zipRoot the directory which contains zip files and index file
     */
    public VFSReadZipResources(File zipRoot) {
        mNoneTransaction = new NoneVFSTransaction(this);
        mZipRoot = zipRoot;
        // The directory must exist, because zip files and index.json are resolved relative to it.
        if (!mZipRoot.isDirectory()) {
            throw new RuntimeException("zipRoot has to be a directory");
        }
        File indexFile = new File(mZipRoot, "index.json");
        // Without an index file the source still works, but only the root path "/" can be resolved
        // and every listing comes back empty.
        if (!indexFile.exists()) {
            LoggerFactory.getLogger(VFSReadZipResources.class).debug("running VFS withouth index file");
            mIndex = new JSONArray();
        } else {
            // Declares the four query kinds that withEntries handles, the three abstractions that
            // getAbstraction returns, and the projections that ZipEntryAdapter fills.
            mCapabilities = Capabilities.CapabilitiesBuilder.declare()
                    .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
                    .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
                    .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPath.class)))
                    .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPathChildren.class)))
                    .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.None))
                    .addAbstraction(Capabilities.Cap.guaranteed(DSPathRead.class))
                    .addAbstraction(Capabilities.Cap.guaranteed(DSPathId.class))
                    .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
                    .addProjection(Capabilities.Cap.guaranteed(DTId.class))
                    .addProjection(Capabilities.Cap.guaranteed(DTParentId.class))
                    .addProjection(Capabilities.Cap.guaranteed(DTPath.class))
                    .addProjection(Capabilities.Cap.guaranteed(DTParentPath.class))
                    .addProjection(Capabilities.Cap.guaranteed(DTLastMod.class))
                    .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
                    .addProjection(Capabilities.Cap.guaranteed(DTRevision.class))
                    .addProjection(Capabilities.Cap.guaranteed(DTDisplayName.class))
                    .create();
            try {
                FileInputStream fis = new FileInputStream(indexFile);
                try {
                    // The file is decoded as UTF-8, and its lines are joined again with the
                    // platform line separator before being parsed as one JSON array.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                    String line = null;
                    String addition = System.getProperty("line.separator");
                    StringBuilder builder = new StringBuilder();
                    while (((line = reader.readLine()) != null)) {
                        builder.append(line);
                        builder.append(addition);
                    }
                    mIndex = new JSONArray(builder.toString());
                } finally {
                    // Closing the FileInputStream releases the file handle; the reader only wraps
                    // it and holds no other resource.
                    fis.close();
                }
            } catch (IOException e) {
                // Read failures are turned into an unchecked exception, so construction fails
                // rather than leaving the source with a partial index.
                throw new RuntimeException("failed to parse index.json", e);

            }
        }
    }

    /**
     * Kept private; the DSQuery returned by the transaction reaches it through its mVfs reference.
     */
    private Capabilities getCapabilities() {
        return mCapabilities;
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> function) {
        // Any other isolation level is rejected as an error Result, and the function is never
        // called.
        if (isolationLevel != IsolationLevel.None) {
            return Result.err(new DSErr(DSErr.DSErrType.UnsupportedIsolationLevel, "level is " + isolationLevel));
        }
        // The function runs synchronously on the shared transaction, and its Result is returned
        // unchanged.
        return function.apply(mNoneTransaction);
    }

    /**
     * Find Zip entry descriptor by it's given Path
     *
     * @return the Descriptor of requested entry
     */
    private Result<ZipEntryDescriptor, DSErr> getZipEntryDescriptor(String pathString) {
        // The root is handled before the index is scanned. Its descriptor points at the root
        // directory itself, with an empty name, and is marked as a directory, so the read
        // abstractions refuse it.
        if (pathString.equals(SEPERATOR)) {
            return Result.ok(ZipEntryDescriptor.of(mZipRoot, SEPERATOR, "", true));
        }
        // If index.json was missing, mIndex is empty and nothing but the root is found.
        for (int i = 0; i < mIndex.length(); i++) {
            // Entries are tried in index order and the first match returns, so when index paths
            // overlap, the earlier entry wins.
            JSONObject zipInfo = mIndex.getJSONObject(i);
            String indexPath = zipInfo.getString("path");
            // Substring test for the request being an ancestor folder of the index path or equal
            // to it. Example: request "/a" against index path "/a/b" splits into ["", "a"], so the
            // name is "a". The request is no longer than the index path, so the descriptor is a
            // directory tied to that entry's zip.
            if (indexPath.contains(pathString)) {
                File zipFile = new File(mZipRoot, zipInfo.getString("id"));
                String name = "";
                String[] params = pathString.split(SEPERATOR);
                if (params.length > 1) {
                    name = params[params.length - 1];
                }
                boolean isDir = true;
                if (pathString.length() > indexPath.length()) {
                    isDir = false;
                }
                return Result.ok(ZipEntryDescriptor.of(zipFile, pathString, name, isDir));
            }
            // Request deeper than the index path, meaning a candidate file inside this entry's
            // zip; the segment check below confirms the prefix.
            if (pathString.contains(indexPath)) {
                File zipFile = new File(mZipRoot, zipInfo.getString("id"));
                String name = "";
                String[] params = pathString.split(SEPERATOR);
                String[] indexPathSegs = indexPath.split(SEPERATOR);

                // the requested path has to start with all segments of the index path
                boolean changeInPath = false;
                // Example: index "/a/b" and request "/a/bc". The contains test holds, but segment
                // 2 compares "bc" with "b", so changeInPath is set and the scan moves on to the
                // next index entry.
                for (int k = 0; k < params.length; k++) {
                    String paramSegment = params[k];
                    if (k < indexPathSegs.length) {
                        String indexSegment = indexPathSegs[k];
                        if (!paramSegment.equals(indexSegment)) {
                            changeInPath = true;
                            break;
                        }
                    }
                }
                if (!changeInPath) {
                    // The descriptor's entryName is the path below the index path, which is the
                    // full entry name inside the zip that the readers look up with ZipFile.getEntry.
                    name = pathString.substring(indexPath.length() + 1);
                    // Example: index "/a/b" and request "/a/b/img/x.png" give the entry name
                    // "img/x.png". The descriptor is always a non-directory here, whatever the zip
                    // holds under that name.
                    return Result.ok(ZipEntryDescriptor.of(zipFile, pathString, name, false));
                }
            }
        }
        // Also reached for every path except "/" when the index is empty.
        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
    }

    /**
     * Find the children of a given Path
     *
     * @return a list of the requested entries
     */
    private List<ZipEntryDescriptor> listZipEntryChildren(String parentPathString) {
        // Gathers candidates from every index entry; only descriptors that this method synthesises
        // are deduplicated, not entries read from a zip.
        List<ZipEntryDescriptor> descriptors = new ArrayList<ZipEntryDescriptor>();
        for (int i = 0; i < mIndex.length(); i++) {
            JSONObject zipInfo = mIndex.getJSONObject(i);
            String indexPath = zipInfo.getString("path");
            File zipFile = new File(mZipRoot, zipInfo.getString("id"));
            // On an exact match, every entry of the zip, nested ones included, is listed with path
            // indexPath + "/" + entry name and the full entry name as its name. For example,
            // "/a/b" with entry "img/x.png" yields "/a/b/img/x.png".
            if (parentPathString.equals(indexPath)) {
                ZipFile file = null;
                try {
                    file = new ZipFile(zipFile);
                    Enumeration<? extends ZipEntry> entries = file.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        descriptors.add(ZipEntryDescriptor.of(zipFile, indexPath + SEPERATOR + entry.getName(), entry.getName(), entry.isDirectory()));
                    }
                } catch (IOException e) {
                    // An unreadable zip is logged and skipped; the scan goes on with the remaining
                    // index entries, so the result can be partial.
                    Lang.print("failed to parse zipfile" + zipFile.getPath(), e);
                } finally {
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException e) {
                            Lang.print("failed to close zipfile" + zipFile.getPath(), e);
                        }
                    }
                }
            }
            // substring(1) drops the leading separator, so index paths are expected to start with
            // "/". Example: "/a/b/c" gives ["a", "b", "c"].
            String[] params = indexPath.substring(1).split(SEPERATOR);
            if (parentPathString.equals(SEPERATOR)) {
                // For the root, each index entry adds a folder for its first segment. Because
                // equals ignores zipFile for directories, two zips under "/a/..." produce a single
                // "/a" entry.
                ZipEntryDescriptor e = ZipEntryDescriptor.of(zipFile, SEPERATOR + params[0], params[0], true);
                if (!descriptors.contains(e)) {
                    descriptors.add(e);
                }
            } else {
                StringBuilder builder = new StringBuilder(parentPathString);
                boolean found = false;
                // Adds only the segment right after one that the parent path ends with. Example:
                // parent "/a" and index "/a/b/c": "a" sets found, "b" appends to give "/a/b" (a
                // directory), and "c" is skipped because found was reset.
                for (String param : params) {
                    if (parentPathString.endsWith(param)) {
                        found = true;
                    } else {
                        if (found) {
                            builder.append(SEPERATOR);
                            builder.append(param);
                            String path = builder.toString();
                            boolean isDir = true;
                            // The synthesised path is a file only when it is longer than the index
                            // path. Example: parent "/x/a" with index "/a/b" builds "/x/a/b", 6
                            // characters against 4, so it is not a directory.
                            if (path.length() > indexPath.length()) {
                                isDir = false;
                            }
                            ZipEntryDescriptor desc = ZipEntryDescriptor.of(zipFile, path, param, isDir);
                            if (!descriptors.contains(desc)) {
                                descriptors.add(ZipEntryDescriptor.of(zipFile, path, param, isDir));
                            }
                            // Reset so that only one following segment is added per match.
                            found = false;
                        }
                    }


                }
            }
        }
        // Can be empty; both callers turn an empty list into ResourceNotFound.
        return descriptors;
    }

    /**
     * Wraps an iterator on ZipEntryDescriptors into an iterator on DTOs
     *
     * @return a new iterator on DTOs
     */
    private Iterator<DTO> wrap(final Iterator<ZipEntryDescriptor> iterator) {
        // Conversion is lazy: each descriptor becomes a DTO only when getCurrent is called, while
        // position and size come straight from the wrapped iterator.
        return new Iterator<DTO>() {

            @Override
            public Result<Long, DSErr> getSizeHint() {
                return iterator.getSizeHint();
            }

            @Override
            public Result<DTO, DSErr> getCurrent() {
                return asDTO(iterator.getCurrent());
            }

            @Override
            public Result<Long, DSErr> move(long steps) {
                return iterator.move(steps);
            }

            @Override
            public Result<Iterator<DTO>, DSErr> revalidate() {
                // A revalidated inner iterator is wrapped again so callers keep receiving DTOs,
                // and its error is passed through unchanged.
                Result<Iterator<ZipEntryDescriptor>, DSErr> revalidate = iterator.revalidate();
                if (revalidate.hasErr()) {
                    return Result.err(revalidate.getErr());
                }
                return Result.ok((wrap(revalidate.get())));
            }
        };
    }

    private Result<DTO, DSErr> asDTO(Result<ZipEntryDescriptor, DSErr> result) {
        // An ok descriptor becomes a DTO through ZipEntryAdapter, and an error Result is forwarded
        // as is.
        return result.matchR(descriptor -> {
                    return Result.ok(new ZipEntryAdapter(descriptor).getDTO());
                },
                Result::err);
    }

    @Override
    public String getId() {
        // This id is the namespace given to Id.create for DTId and DTParentId, so ids built from
        // this source carry it.
        return "assets";
    }

    /**
     * A private class for transforming ZipEntryDescriptors to DTOs
     */
    private class ZipEntryAdapter {
        private final DTO mDTO;

        public ZipEntryAdapter(ZipEntryDescriptor zipEntryDescriptor) {
            // The descriptor's string path is converted to a Path through File, and that Path
            // supplies the DTO name, the parent and the id.
            String s = zipEntryDescriptor.path;
            final Path path = Path.fromFile(new File(s));
            final DTOBuilder dto = DTO.define(path.getName());
            dto.put(DTPath.class, new DTPath(path));
            // The parent path and parent id are set only when the Path reports a parent.
            if (path.getParent().isPresent()) {
                dto.put(DTParentPath.class, new DTParentPath(path.getParent().get()));
                dto.put(DTParentId.class, new DTParentId(Id.create(getId(), path.getParent().get())));
            }
            // The display name is the descriptor's entryName; for entries listed from a zip this
            // is the full entry name, which can contain separators.
            dto.put(DTDisplayName.class, new DTDisplayName(zipEntryDescriptor.entryName));
            dto.put(DTEntryType.class, (zipEntryDescriptor.isDirectory ? new DTEntryType(DTEntryType.EntryType.Directory) : new DTEntryType(DTEntryType.EntryType.Regular)));
            // The modification time comes from the descriptor's file: the zip for entries, or the
            // root directory itself for "/".
            dto.put(DTLastMod.class, new DTLastMod(new Long(zipEntryDescriptor.zipFile.lastModified())));
            dto.put(DTId.class, new DTId(Id.create(getId(), path)));
            long lastMod = mZipRoot.lastModified();
            long size = mZipRoot.length();
            // revision derived from the root directory's modification time and size
            String revStr = Long.toHexString((lastMod ^ (lastMod >>> 32)) * 31L + (size ^ (size >>> 32)));
            dto.put(DTRevision.class, new DTRevision(revStr));
            mDTO = dto.create();
        }

        DTO getDTO() {
            return mDTO;
        }


    }


    /**
     * A Class for use in the resource implementation, which represents a zip entry on the filesystem
     */
    private static class ZipEntryDescriptor {
        /**
         * The zip that holds the entry; for the root descriptor it is the root directory.
         */
        private File zipFile;
        /**
         * Full virtual path, such as "/a/b/img/x.png".
         */
        private String path;
        /**
         * Name that the read abstractions pass to ZipFile.getEntry, or the last segment for
         * folders.
         */
        private String entryName;
        private boolean isDirectory;

        private ZipEntryDescriptor(File zipFile, String path, String entryName, boolean isDirectory) {
            this.zipFile = zipFile;
            this.path = path;
            this.entryName = entryName;
            this.isDirectory = isDirectory;
        }

        private static ZipEntryDescriptor of(File zipFile, String path, String entryName, boolean isDirectory) {
            return new ZipEntryDescriptor(zipFile, path, entryName, isDirectory);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ZipEntryDescriptor)) return false;

            ZipEntryDescriptor that = (ZipEntryDescriptor) o;

            if (isDirectory != that.isDirectory) return false;
            if (!isDirectory && (zipFile != null ? !zipFile.equals(that.zipFile) : that.zipFile != null)) return false;
            if (path != null ? !path.equals(that.path) : that.path != null) return false;
            return !(entryName != null ? !entryName.equals(that.entryName) : that.entryName != null);

        }

        @Override
        public int hashCode() {
            // Combines zipFile, path, entryName and isDirectory, in that order, with the usual
            // multiply-by-31 scheme.
            int result = zipFile != null ? zipFile.hashCode() : 0;
            result = 31 * result + (path != null ? path.hashCode() : 0);
            result = 31 * result + (entryName != null ? entryName.hashCode() : 0);
            result = 31 * result + (isDirectory ? 1 : 0);
            return result;
        }
    }

    /**
     * A transaction without isolation which provides the DSQuery, DSPathRead and DSIdRead abstractions.
     * The read abstractions read the zip entries by their given Path or by their given Id and
     * provide a stream which holds the data of found files (if given file not present,
     * DSErr.ResourceNotFound gets returned). No writing is supported, nothing is editable.
     */
    private class NoneVFSTransaction implements DataSourceTransaction {
        /**
         * Reference to the owning source, used to reach its private getCapabilities.
         */
        private VFSReadZipResources mVfs;

        NoneVFSTransaction(VFSReadZipResources vfs) {
            mVfs = vfs;
        }

        @Override
        public <T> Result<T, DSErr> getAbstraction(Class<T> aClass) {
            // Matches exact Class identity and returns a new anonymous implementation on each
            // call; the cast to T is unchecked.
            if (aClass == DSQuery.class) {
                return Result.ok((T) new DSQuery() {
                    @Override
                    public Result<Capabilities, DSErr> getCapabilities() {
                        return Result.ok(mVfs.getCapabilities());
                    }

                    /**
                     * Search for the entries which correspond to the given query and provide an iterator of
                     * DTOs for data extraction
                     *
                     * @param query the query with which will be searched for
                     * @param op the function which is applied to the iterator of found entries
                     * @param <T> the type of data represented by the returned Result
                     * @return a new Result which may contain the requested data
                     */
                    @Override
                    public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, std.datasource.Iterator<DTO>> op) {
                        // The four matchers are tried in a fixed order (id, id children, path,
                        // path children), and the first one that applies handles the query.
                        Optional<QueryByFilterId.QueryByFilterIdAccess> matchesIdQuery = Queries.getMaster(QueryByFilterId.class).apply(query);
                        if (matchesIdQuery.isPresent()) {
                            Id id = matchesIdQuery.get().getId();
                            // The id is converted to a path and joined with "/" before lookup,
                            // with no removal of the root prefix.
                            Result<ZipEntryDescriptor, DSErr> result = getZipEntryDescriptor(id.toPath().join(SEPERATOR));
                            if (result.hasErr()) {
                                return Result.err(result.getErr());
                            }
                            ArrayList<ZipEntryDescriptor> descriptors = new ArrayList<>(1);
                            descriptors.add(result.get());
                            // A one-element iterator; whatever op returns is returned unchanged.
                            return op.apply(wrap(DS.iteratorFrom(descriptors)));
                        }
                        Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> idChildrenQuery = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
                        if (idChildrenQuery.isPresent()) {
                            Id id = idChildrenQuery.get().getParentId();
                            List<ZipEntryDescriptor> entries = listZipEntryChildren(id.toPath().join(SEPERATOR));
                            // An empty listing, including an unknown parent, is reported as
                            // ResourceNotFound instead of an empty iterator.
                            if (entries.size() == 0) {
                                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
                            }
                            return op.apply(wrap(DS.iteratorFrom(entries)));
                        }
                        Optional<QueryByFilterPath.QueryByFilterPathAccess> filterPathQuery = Queries.getMaster(QueryByFilterPath.class).apply(query);
                        if (filterPathQuery.isPresent()) {
                            Path path = filterPathQuery.get().getPath();
                            String strPath = path.join(SEPERATOR);
                            // Maps file-system paths under the root to virtual ones. Example: with
                            // root "/data/assets", the string "/data/assets/a/b" is looked up as
                            // "/a/b".
                            if (strPath.startsWith(mZipRoot.getPath())) {
                                strPath = strPath.substring(mZipRoot.getPath().length());
                            }
                            Result<ZipEntryDescriptor, DSErr> result = getZipEntryDescriptor(strPath);
                            if (result.hasErr()) {
                                return Result.err(result.getErr());
                            }
                            ArrayList<ZipEntryDescriptor> descriptors = new ArrayList<>(1);
                            descriptors.add(result.get());
                            return op.apply(wrap(DS.iteratorFrom(descriptors)));
                        }
                        Optional<QueryByFilterPathChildren.QueryByFilterPathChildrenAccess> filterPathChildrenQuery = Queries.getMaster(QueryByFilterPathChildren.class).apply(query);
                        if (filterPathChildrenQuery.isPresent()) {
                            Path path = filterPathChildrenQuery.get().getParentPath();
                            String pathString = path.join(SEPERATOR);
                            // The root directory itself maps to the virtual root "/"; paths below
                            // it lose the root prefix, as in the single-path case.
                            if (mZipRoot.getPath().equals(pathString)) {
                                pathString = SEPERATOR;
                            } else if (pathString.startsWith(mZipRoot.getPath())) {
                                pathString = pathString.substring(mZipRoot.getPath().length());
                            }
                            List<ZipEntryDescriptor> entries = listZipEntryChildren(pathString);
                            if (entries.size() == 0) {
                                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
                            }
                            return op.apply(wrap(DS.iteratorFrom(entries)));
                        } else {
                            // None of the four matchers applied, so the query is reported as
                            // invalid.
                            return Result.err(DSErr.invalidQuery(query));
                        }


                    }
                });
            } else if (aClass == DSPathRead.class) {
                return Result.ok((T) new DSPathRead() {
                    @Override
                    public <Res> Result<Res, DSErr> read(Path path, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> op) {
                        try {
                            // The joined path is used as it is, without removing the root
                            // directory prefix that the path query removes.
                            Result<ZipEntryDescriptor, DSErr> result = getZipEntryDescriptor(path.join(SEPERATOR));
                            if (!result.isOk()) {
                                return Result.err(result.getErr());
                            }
                            ZipEntryDescriptor descr = result.get();
                            // Folders, the root among them, have no content and are reported as
                            // not found.
                            if (descr.isDirectory) {
                                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
                            }
                            // The ZipFile is closed after the returned stream, in the outer
                            // finally block.
                            ZipFile zipFile = new ZipFile(descr.zipFile);
                            try {
                                // getEntry returns null when the name is missing, which is
                                // reported as ResourceNotFound.
                                ZipEntry entry = zipFile.getEntry(descr.entryName);
                                if (entry == null) {
                                    return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
                                }
                                InputStream is = zipFile.getInputStream(entry);
                                if (is != null) {
                                    BufferedInputStream bin = new BufferedInputStream(is);
                                    try {
                                        // The stream is valid only while op runs; it is closed
                                        // right after op returns or throws.
                                        return op.apply(bin);
                                    } catch (IOException e) {
                                        // An IOException raised by the consumer becomes a channel
                                        // I/O error, kept apart from failures to open or close the
                                        // zip.
                                        return Result.err(DSErr.channelIoErr("the consumer failed to apply", e));
                                    } finally {
                                        bin.close();
                                    }
                                } else {
                                    return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "failed to read data: " + path));
                                }
                            } finally {
                                zipFile.close();
                            }
                        } catch (IOException e) {
                            // Failures to open the zip, get the entry stream or close either one
                            // end up here as ChannelError.
                            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, e));
                        }
                    }
                });
            } else if (aClass == DSIdRead.class) {
                return Result.ok((T) new DSIdRead() {

                    @Override
                    public <Res> Result<Res, DSErr> read(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> op) {
                        try {
                            // Same flow as the path read, except that the entry is resolved from
                            // the id's path.
                            Result<ZipEntryDescriptor, DSErr> result = getZipEntryDescriptor(id.toPath().join(SEPERATOR));
                            if (!result.isOk()) {
                                return Result.err(result.getErr());
                            }
                            ZipEntryDescriptor descr = result.get();
                            if (descr.isDirectory) {
                                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
                            }
                            ZipFile zipFile = new ZipFile(descr.zipFile);
                            try {
                                ZipEntry entry = zipFile.getEntry(descr.entryName);
                                if (entry == null) {
                                    return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
                                }
                                InputStream is = zipFile.getInputStream(entry);
                                if (is != null) {
                                    BufferedInputStream iStream = new BufferedInputStream(is);
                                    try {
                                        return op.apply(iStream);
                                    } catch (IOException e) {
                                        return Result.err(DSErr.channelIoErr("the consumer failed to apply", e));
                                    } finally {
                                        iStream.close();
                                    }
                                } else {
                                    return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "failed to read data: " + id));
                                }
                            } finally {
                                zipFile.close();
                            }
                        } catch (IOException e) {
                            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, e));
                        }

                    }
                });
            }
            // Any class other than the three handled above is refused as an invalid abstraction.
            return Result.err(DSErr.invalidAbstraction(aClass));

        }

    }
}
