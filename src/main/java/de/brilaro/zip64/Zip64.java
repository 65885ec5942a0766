/*
 * Keeps an in-memory list of DTOs, one for each entry of a zip archive, and serves lookups, reads,
 * writes, directory creation, deletes and moves against it. Each DTO is built from a zip4j file
 * header by asDTO. The list is rebuilt from all headers at construction and after a move, and
 * patched in place after writes, mkdirs and deletes. Path-based methods convert the path to an Id
 * and delegate to the Id-based ones. File operations resolve the Id to a header through
 * getFileHeaderBy before touching the archive. Writes and mkdirs first delete any entry with the
 * same Id, then hand parameters to the ZipFileExtension along with this instance.
 */
package de.brilaro.zip64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import net.lingala.zip4j.util.Zip4jUtil;

import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.Strings;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathWriteDeflate;

public class Zip64
{
    /**
     * Cached DTOs in the order of the archive's file headers. The refresh methods replace the
     * whole list only when they succeed.
     */
    private List<DTO> zipContent;
    private ZipFileExtension zipFile;
    /**
     * Set only by refreshContent. It is true when the archive passed the zip validity check and
     * false otherwise, for example when the file does not exist yet.
     */
    private boolean existingFile = false;

    /**
     * Throws ZipException when the initial refresh fails, so a constructed instance always starts
     * with a content list read from the archive.
     */
    public Zip64(File zipFile) throws ZipException
    {
        zipContent = new ArrayList<>();

        this.zipFile = new ZipFileExtension(zipFile);
        // get content
        Result<None, DSErr> refreshResult = refreshContent();
        if(!refreshResult.isOk()) throw new ZipException("Unable to get zip content, Err: "+refreshResult.getErr().toString());
    }

    /** Full refresh of zip content, create all DTOs **/
    private Result<None, DSErr> refreshContent()
    {
        System.out.println("Refresh");
        try {
            List<DTO> dtos = new ArrayList<>();

            // An invalid or missing archive gives an empty list rather than an error, and
            // existingFile records which case applied.
            if(zipFile.isValidZipFile())
            {
                existingFile = true;
                List<FileHeader> fileHeaders = zipFile.getFileHeaders();
                for(int i=0;i<fileHeaders.size();i++)
                {
                    dtos.add(asDTO(fileHeaders.get(i)));
                }
            }
            else existingFile = false;

            // Runs in both branches, before the list is replaced; if it throws, the previous
            // zipContent stays in place.
            zipFile.checkZipModelPriv();

            //update content only for succesful
            zipContent = dtos;
            return Result.none();
        } catch (ZipException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    /** Refresh of zip content from the current file headers, create all DTOs without validating the zip file **/
    private Result<None, DSErr> refreshContentQuick()
    {
        System.out.println("RefreshQuick");
        try {
            List<DTO> dtos = new ArrayList<>();
            // Reads the headers directly without the validity check; a ZipException leaves the old
            // list unchanged.
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();
            for(int i=0;i<fileHeaders.size();i++)
            {
                dtos.add(asDTO(fileHeaders.get(i)));
            }
            //update content
            zipContent = dtos;
            return Result.none();
        } catch (ZipException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * Maps one header to a DTO: the Id comes from the entry name split on '/', the path is rebuilt
     * from that Id, and the entry type comes from the header's directory flag. It also sets the
     * parent Id and path, the last-modified time and a revision value.
     */
    private DTO asDTO(FileHeader fileHeader)
    {
        final DTOBuilder builder = DTO.define(DataSourceZip64.ID);
        final Id id = Id.create(DataSourceZip64.ID, Strings.split(fileHeader.getFileName(),'/'));
        builder.put(DTId.class, new DTId(id));
        builder.put(DTPath.class, new DTPath(idToPath(id)));

        if(fileHeader.isDirectory())
        {
            builder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
        }
        else
        {
            builder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular));
        }

        //real root is null
        String parentFilePath = new File(fileHeader.getFileName()).getParent();
        Id parent = null;
        // The parent string comes from java.io.File.getParent, so "a/b.txt" yields "a" while a
        // top-level "b.txt" yields null and gets the empty Id. Root entries are therefore the
        // children of the empty Id.
        if(parentFilePath == null)
        {
            parent = Id.createEmpty(DataSourceZip64.ID);
        }
        else {
            parent = Id.create(DataSourceZip64.ID,
                    Strings.split(parentFilePath,File.separatorChar));
        }
        builder.put(DTParentId.class, new DTParentId(parent));
        builder.put(DTParentPath.class, new DTParentPath(idToPath(parent)));

        // The header time is a packed DOS date-time and is converted to epoch milliseconds.
        builder.put(DTLastMod.class, new DTLastMod(Zip4jUtil.dosToJavaTme(fileHeader.getLastModFileTime())));
        // The entry's CRC-32, rendered as a decimal string, serves as the revision value.
        builder.put(DTRevision.class, new DTRevision(String.valueOf(fileHeader.getCrc32())));

        return builder.create();
    }
    public Result<DTO, DSErr> getByPath(Path path)
    {
        return getById(pathToId(path));
    }
    /**
     * Scans the list linearly under the lock and returns the first DTO whose DTId equals id;
     * otherwise it returns ResourceNotFound.
     */
    public Result<DTO, DSErr> getById(Id id)
    {
        synchronized (this) {
            for (DTO dto : zipContent) {
                if (dto.getAbstraction(DTId.class).isOk() && dto.getAbstraction(DTId.class).get().getValue().equals(id))
                    return Result.ok(dto);
            }
        }
        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
    }
    public Result<List<DTO>, DSErr> getByParentPath(Path path)
    {
        return getByParentId(pathToId(path));
    }
    /**
     * Never returns an error. The result is an empty list when no DTO has that parent, including
     * for unknown ids.
     */
    public Result<List<DTO>, DSErr> getByParentId(Id id)
    {
        final List<DTO> result = new ArrayList<>();
        synchronized (this) {
            for (DTO dto : zipContent) {
                if (dto.getAbstraction(DTParentId.class).isOk() && dto.getAbstraction(DTParentId.class).get().getValue().equals(id))
                    result.add(dto);
            }
        }
        return Result.ok(result);
    }
    public <Res> Result<Res, DSErr> readByPath(Path path, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> readFn)
    {
        return readById(pathToId(path), readFn);
    }
    /**
     * Rejects directories with ResourceNotFound "directory". Otherwise it opens the entry stream
     * and runs readFn on it under the lock, returning readFn's result unchanged. ZipException and
     * IOException both map to ResourceNotFound.
     */
    public <Res> Result<Res, DSErr> readById(Id id, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> readFn)
    {
        final Result<FileHeader, DSErr> fileHeaderResult = getFileHeaderBy(id);
        if(!fileHeaderResult.isOk()) return Result.err(fileHeaderResult.getErr());

        final FileHeader fh = fileHeaderResult.get();
        if(fh.isDirectory()) return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "directory"));

        InputStream is = null;
        synchronized (this)
        {
            try
            {
                is = zipFile.getInputStream(fh);
                return readFn.apply(is);
            } catch (ZipException e) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, e));
            } catch (IOException e) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, e));
            } finally
            {
                // is stays null when getInputStream throws, so there is nothing to close.
                // Otherwise the stream is closed whether readFn returned or threw.
                if(is != null)
                {
                    try { is.close(); } catch(IOException e) { e.printStackTrace(); }
                }
            }
        }
    }
    public <Res> Result<Res, DSErr> writeByPath(Path path, DSPathWriteDeflate.Compression compression, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> writeFn)
    {
        return writeById(pathToId(path), compression, writeFn);
    }
    /**
     * The steps run in a fixed order. First the parameters are built, which fails for an empty Id.
     * Then any existing entry at this Id is deleted, outside the lock, so the name is free. After
     * that the compression is set, and the stream is added under the lock. On success the DTO for
     * the new header is appended instead of doing a full refresh.
     */
    public <Res> Result<Res, DSErr> writeById(Id id, DSPathWriteDeflate.Compression compression, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> writeFn)
    {
        final Result<ZipParameters, DSErr> zipParamsResult = addFilenameAndRootFolder(new ZipParameters(), id, false);
        if(!zipParamsResult.isOk()) return Result.err(zipParamsResult.getErr());

        Result<None, DSErr> prepareResult = prepareWrite(id);
        if(!prepareResult.isOk()) return Result.err(prepareResult.getErr());

        final ZipParameters zipParams = zipParamsResult.get();
        // BEST_SPEED, BEST_COMPRESSION and DEFAULT_COMPRESSION use deflate at the fastest, ultra
        // and normal levels. Any other value stores the data uncompressed.
        switch (compression)
        {
            case BEST_SPEED:
                zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
                break;
            case BEST_COMPRESSION:
                zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
                break;
            case DEFAULT_COMPRESSION:
                zipParams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zipParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                break;
            default:
                zipParams.setCompressionMethod(Zip4jConstants.COMP_STORE);
                break;
        }
        // Marks the entry data as coming from a stream rather than from a source file on disk.
        zipParams.setSourceExternalStream(true);

        synchronized (this)
        {
            final Result<Res, DSErr> writeResult = zipFile.addStream(writeFn, zipParams, this);
            //update content only for successful write
            if(writeResult.isOk())
            {
                //try to add the new added file to dto list
                try {
                    // Relies on the newly added header being the last one in the header list.
                    zipContent.add(asDTO((FileHeader) zipFile.getFileHeaders().get(zipFile.getFileHeaders().size()-1)));
                } catch (ZipException e) {
                    return Result.err(new DSErr(DSErr.DSErrType.ChannelError, e));
                }
            }
            return writeResult;
        }
    }
    /**
     * Deletes the entry only if a DTO exists for id. A delete error is returned, which aborts the
     * calling write or mkdir.
     */
    private Result<None, DSErr> prepareWrite(Id id)
    {
        Result<DTO, DSErr> dtoResult = getById(id);
        if(dtoResult.isOk()) return deleteById(id);
        return Result.none();
    }

    public Result<None, DSErr> mkDirByPath(Path path)
    {
        return mkDirById(pathToId(path));
    }
    /**
     * Follows the same sequence as writeById. The differences are the trailing-slash name, the
     * STORE method and no payload, with zipFile.mkDir doing the write.
     */
    public Result<None, DSErr> mkDirById(Id id)
    {
        final Result<ZipParameters, DSErr> zipParamsResult = addFilenameAndRootFolder(new ZipParameters(), id, true);
        if(!zipParamsResult.isOk()) return Result.err(zipParamsResult.getErr());

        Result<None, DSErr> prepareResult = prepareWrite(id);
        if(!prepareResult.isOk()) return Result.err(prepareResult.getErr());

        final ZipParameters zipParams = zipParamsResult.get();
        zipParams.setCompressionMethod(Zip4jConstants.COMP_STORE);
        zipParams.setSourceExternalStream(true);

        synchronized (this)
        {
            final Result<None, DSErr> mkDirResult = zipFile.mkDir(zipParams, this);
            //update content only for successful write
            if(mkDirResult.isOk())
            {
                //try to add the new added file to dto list
                try {
                    zipContent.add(asDTO((FileHeader) zipFile.getFileHeaders().get(zipFile.getFileHeaders().size()-1)));
                } catch (ZipException e) {
                    return Result.err(new DSErr(DSErr.DSErrType.ChannelError, e));
                }
            }
            return mkDirResult;
        }
    }
    /** Set the filenames and rootFolder parameter. Modifies given parameter and returns it as Result object**/
    private Result<ZipParameters, DSErr> addFilenameAndRootFolder(ZipParameters zipParameters, Id id, boolean isDirectory)
    {
        String[] idSegments;
        final int length = id.getSegmentCount();
        if(length == 0) return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "Invalid id"));
        idSegments = new String[length];
        for(int i=0;i<length;i++) idSegments[i] = id.getSegment(i);

        final StringBuilder stringBuilder = new StringBuilder();
        for(int i=0;i<length;i++)
        {
            stringBuilder.append(idSegments[i]);
            if(i<length-1) stringBuilder.append('/'); //separate but do not append for the last elem
        }
        zipParameters.setRootFolderInZip(stringBuilder.toString());

        if(isDirectory) zipParameters.setFileNameInZip(stringBuilder.toString()+'/');
        else zipParameters.setFileNameInZip(stringBuilder.toString());

        return Result.ok(zipParameters);
    }

    public Result<None, DSErr> deleteByPath(Path path)
    {
        return deleteById(pathToId(path));
    }
    /**
     * A missing header counts as success, so deleting an absent entry is a no-op. Otherwise the
     * header is removed from the archive, then the first matching DTO is removed from the list. A
     * ZipException ends as a ProtocolError.
     */
    public Result<None, DSErr> deleteById(Id id)
    {
        Result<FileHeader, DSErr> fileHeaderResult = getFileHeaderBy(id);
        if(fileHeaderResult.isOk())
        {
            try {
                synchronized (this)
                {
                    zipFile.removeFile(fileHeaderResult.get());

                    //update ram model too
                    for(int i=0;i<zipContent.size();i++)
                    {
                        if(zipContent.get(i).get(DTId.class).equals(id)){
                            zipContent.remove(i);
                            break;
                        }
                    }
                }
                return Result.none();
            } catch (ZipException e) {
            }
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError));
        }
        else return Result.none();
    }
    public Result<None, DSErr> moveByPath(Path sourcePath, Path targetPath)
    {
        return moveById(pathToId(sourcePath), pathToId(targetPath));
    }
    /**
     * Equal ids return at once. The entry is copied under newId by streaming its stored data into
     * addStream with the source's compression method. The list is then rebuilt from the headers,
     * and finally the source entry is deleted.
     */
    public Result<None, DSErr> moveById(Id id, Id newId)
    {
        if (id.equals(newId))
        {
            return Result.none();
        }
        Result<FileHeader, DSErr> sourceFileHeadersResult = getFileHeaderBy(id);
        if(!sourceFileHeadersResult.isOk()) return Result.err(sourceFileHeadersResult.getErr());

        FileHeader sourceFileHeader = sourceFileHeadersResult.get();

        // The directory flag of the source decides whether the target name gets a trailing '/'.
        Result<ZipParameters, DSErr> moveParamsResult = addFilenameAndRootFolder(new ZipParameters(), newId, sourceFileHeader.isDirectory());
        if(!moveParamsResult.isOk()) return Result.err(moveParamsResult.getErr());

        //Move File is equal to add existing file with new name and delete afer this the source file
        final ZipParameters moveParams = moveParamsResult.get();
        moveParams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        moveParams.setCompressionMethod(sourceFileHeader.getCompressionMethod());
        moveParams.setSourceExternalStream(true);

        ZipInputStream inputStream = null;
        try
        {
            synchronized (this)
            {
                inputStream = zipFile.getInputStream(sourceFileHeader);
                zipFile.addStream(inputStream, moveParams);
                //rebuild the DTO list from the updated file headers
                Result<None, DSErr> refreshResult = refreshContentQuick();
                if(!refreshResult.isOk()) return Result.err(refreshResult.getErr());
            }
            // The source stream is closed before deleteById rewrites the archive. Setting it to
            // null keeps the finally block from closing it a second time.
            try { inputStream.close(); } catch(IOException e) { }
            inputStream = null;
            deleteById(id);
            return Result.none();
        } catch (ZipException e) {
            return Result.err(DSErr.auto(e));
        } finally {
            if(inputStream != null) {
                // Reached only when the copy or refresh failed while the stream was still open.
                try { inputStream.close(true); } catch(IOException e) { e.printStackTrace(); }
            }
        }
    }

    /** Looks up the file header for the given id, joining its segments with the file separator **/
    private Result<FileHeader, DSErr> getFileHeaderBy(Id id)
    {
        StringBuilder sbName = new StringBuilder();

        Result<DTO, DSErr> dtoResult = getById(id);
        if(dtoResult.isOk())
        {
            if (dtoResult.get().getAbstraction(DTEntryType.class).isOk())
            {
                //Add segment plus separator if not last segment
                for(int i=0;i<id.getSegmentCount();i++)
                {
                    // '/' segments are skipped
                    if(!"/".equals(id.getSegment(i))) {
                        sbName.append(id.getSegment(i));
                    }
                    // A separator follows every segment except the last, and none is added after a
                    // segment that is itself File.separator.
                    if(i < id.getSegmentCount()-1 && !File.separator.equals(id.getSegment(i))) sbName.append(File.separator);
                }

                try {
                    synchronized (this)
                    {
                        final FileHeader fileHeader = zipFile.getFileHeader(sbName.toString());
                        if(fileHeader != null) return Result.ok(fileHeader);
                    }
                    return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound,"null header"));
                } catch (ZipException e) {
                    return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, e));
                }
            }
        }
        return Result.err(dtoResult.getErr());

    }

    /**
     * Copies the Id segments one-to-one into a Path.
     */
    private Path idToPath(Id id)
    {
        String[] segments = new String[id.getSegmentCount()];
        for(int i=0;i<id.getSegmentCount();i++) segments[i] = id.getSegment(i);
        return Path.create(segments);
    }
    private Id pathToId(Path path)
    {
        return path.toId(DataSourceZip64.ID);
    }

    /**
     * Reflects the last full refresh, which in this class is only the constructor's, because
     * refreshContentQuick does not update it.
     */
    boolean isExistingFile()
    {
        return existingFile;
    }
}
