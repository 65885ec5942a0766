/*
 * Adds two single-entry write operations to zip4j's ZipEngine for the archive named by the
 * engine's zip model. addStreamToZip lets a caller-supplied function write the entry bytes, and
 * mkDir writes an empty directory entry. Both check the parameters first and open a
 * SplitOutputStream on the archive file. When the file already exists, they seek to the start of
 * the old central directory so the new entry is written over it. Finishing the ZipOutputStream
 * then writes a central directory that includes the new entry.
 */
package de.brilaro.zip64;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.SplitOutputStream;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jUtil;
import net.lingala.zip4j.zip.ZipEngine;

import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.datasource.DSErr;

/** Extends ZipEngine with writing an entry through a stream function and creating directory entries.
 * The private method checkParameters and the private field zipModel of ZipEngine are reached by reflection.
 **/
public class ZipEngineExtension extends ZipEngine {
    public ZipEngineExtension(ZipModel zipModel) throws ZipException {
        super(zipModel);
    }

    /**
     * Returns null when reflection fails. The callers' next access to the model then throws, and
     * their catch blocks turn that into an error result.
     */
    private ZipModel getZipModel() {
        try {
            Field fieldZipModel = ZipEngine.class.getDeclaredField("zipModel");
            fieldZipModel.setAccessible(true);
            return (ZipModel) fieldZipModel.get(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Every reflection failure is rethrown as a ZipException. This includes a ZipException from
     * checkParameters itself, which arrives wrapped in InvocationTargetException.
     */
    private void checkParametersPriv(ZipParameters zipParameters) throws ZipException
    {
        try {
            Method method = ZipEngine.class.getDeclaredMethod("checkParameters", ZipParameters.class);
            method.setAccessible(true);
            method.invoke(this, zipParameters);
        } catch (NoSuchMethodException e) {
            throw new ZipException(e);
        } catch (InvocationTargetException e) {
            throw new ZipException(e);
        } catch (IllegalAccessException e) {
            throw new ZipException(e);
        }
    }

    public <Res> Result<Res, DSErr> addStreamToZip(ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> writeFn, ZipParameters parameters)
    {
        if(writeFn == null || parameters == null)
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError,"one of the input parameters is null, cannot add stream to zip"));
        // Names ending in '/' or '\' denote directories and are refused here; mkDir handles them.
        if(parameters.getFileNameInZip().endsWith("/") || parameters.getFileNameInZip().endsWith("\\")) return Result.err(DSErr.auto(new IOException("Trying to write directory, use mkdir")));

        ZipOutputStream outputStream = null;
        boolean finished = false;
        try
        {
            checkParametersPriv(parameters);
            ZipModel zipModel = getZipModel();

            // True when the archive file already exists. In that case an existing archive without
            // an end-of-central-directory record is refused.
            boolean split = Zip4jUtil.checkFileExists(zipModel.getZipFile());

            SplitOutputStream splitOutputStream = new SplitOutputStream(new File(zipModel.getZipFile()), zipModel.getSplitLength());

            outputStream = new ZipOutputStream(splitOutputStream, zipModel);

            if(split)
            {
                if(zipModel.getEndCentralDirRecord() == null) throw new ZipException("invalid end of central directory record");
                splitOutputStream.seek(zipModel.getEndCentralDirRecord().getOffsetOfStartOfCentralDir());
            }

            // No source file is given because the entry bytes come from writeFn.
            outputStream.putNextEntry(null, parameters);

            final Result<Res, DSErr> result = writeFn.apply(outputStream);
            // The entry is only closed when writeFn succeeds; finish runs here, or in the finally
            // block if an earlier step fails, so the central directory is always rewritten.
            if(result.isOk()) outputStream.closeEntry();

            // Set before finish() so that a failing finish is not attempted again in the finally
            // block.
            finished = true;
            outputStream.finish();
            return result;
        }
        catch (Exception e)
        {
            return Result.err(DSErr.auto(e));
        }
        finally
        {
            if(outputStream != null)
            {
                if(!finished) try { outputStream.finish(); } catch (ZipException e) { e.printStackTrace(); } catch (IOException e) { e.printStackTrace(); }
                try { outputStream.close(); } catch (IOException e) { }
            }
        }
    }

    /**
     * Accepts only names ending in '/' or '\'. It runs the same open, seek and finish sequence as
     * addStreamToZip, but closes the entry immediately, so no data is written.
     */
    public Result<None, DSErr> mkDir(ZipParameters parameters)
    {
        if(parameters == null)
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError,"input parameters is null, cannot create dir"));
        if(!parameters.getFileNameInZip().endsWith("/") && !parameters.getFileNameInZip().endsWith("\\")) {
            return Result.err(DSErr.auto(new IOException("Trying to write file, use write instead")));
        }

        ZipOutputStream outputStream = null;
        boolean finished = false;
        try
        {
            checkParametersPriv(parameters);
            ZipModel zipModel = getZipModel();

            boolean split = Zip4jUtil.checkFileExists(zipModel.getZipFile());

            SplitOutputStream splitOutputStream = new SplitOutputStream(new File(zipModel.getZipFile()), zipModel.getSplitLength());

            outputStream = new ZipOutputStream(splitOutputStream, zipModel);

            if(split) {
                if(zipModel.getEndCentralDirRecord() == null) throw new ZipException("invalid end of central directory record");
                // Writing starts at the old central directory offset, so the new directory entry
                // overwrites it and finish writes the updated directory after it.
                splitOutputStream.seek(zipModel.getEndCentralDirRecord().getOffsetOfStartOfCentralDir());
            }

            outputStream.putNextEntry(null, parameters);
            outputStream.closeEntry();

            finished = true;
            outputStream.finish();
            return Result.none();
        }
        catch (Exception e)
        {
            return Result.err(DSErr.auto(e));
        }
        finally
        {
            if(outputStream != null) {
                // Finishes the stream when an earlier step threw, so a central directory is still
                // written after any partially added entry.
                if(!finished) try { outputStream.finish(); } catch (IOException e) { e.printStackTrace(); } catch (ZipException e) { e.printStackTrace(); }
                try { outputStream.close(); } catch (IOException e) { }
            }
        }
    }
}
