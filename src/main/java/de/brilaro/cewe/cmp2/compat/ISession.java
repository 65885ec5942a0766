package de.brilaro.cewe.cmp2.compat;

import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.cewe.cmp2.photos.PhotosEndpoint;
import de.brilaro.cewe.cmp2.photos.upload.CMPPartialUpload;
import de.brilaro.cewe.cmp2.projects.CMPNewProject;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.files.CMPFile;
import de.brilaro.cewe.cmp2.projects.previews.CMPPreview;
import de.brilaro.httpclient.HTTPBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import std.Err;
import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * Common interface abstracting everything we need from a connected cewe session including locking of
 * projects.
 * <p>
 * Implementations map everything to the api and manage locks while hiding this complexity from the caller.
 * getFiles returns all files of a CMPProject.
 */
public interface ISession {
    /**
     * Fails with PermissionDenied unless the session has a login and a refresh token.
     */
    Result<None, DSErr> connectXTCISession(String machineName);

    Result<List<CMPProject>, DSErr> getProjects();

    Result<CMPProject, DSErr> getProject(String projectId);

    Result<List<CMPPhoto>, DSErr> search(final String attr, final List<String> values);

    Result<List<CMPPhoto>, DSErr> search(final String attr, final String value);

    Result<CMPPhoto, DSErr> getDetailedPhoto(final String photoId);

    Result<CMPProject, DSErr> createProject(final String matOrderId, long matSizeWidth, long matSizeHeight, long passpartouSize, String matId, String materialColor, String clientMetaInfo, CMPNewProject.OpsOrderData opsOrderData);

    /**
     * Takes a new lock on the project, whoever currently holds it, and returns the project with
     * the granted lock id.
     */
    Result<CMPProject, DSErr> forceLock(CMPProject p);

    /**
     * Delete the lock bound to this project. If there is no lock, nothing happens.
     */
    Result<None, DSErr> deleteLock(CMPProject p);

    /**
     * Same as delete project
     */
    Result<None, DSErr> delete(final CMPProject p);

    <R> Result<CMPFile, DSErr> upload(CMPProject p, String fileName, HTTPBody.MultipartStreamProducer<R> producer, long length, String orderId);

    <R> Result<CMPFile, DSErr> upload(CMPProject p, String fileName, String mimeType, String category, String title, HTTPBody.MultipartStreamProducer<R> producer, long length, String orderId);

    /**
     * The whole stream is sent as one chunk inside the project's lock; the returned upload must
     * have an id, otherwise the call fails with NoData.
     */
    Result<CMPPartialUpload, DSErr> uploadMedia(CMPProject project, String filename, InputStream inputStream, final long length, CMPNewProject.OpsOrderData opsOrderData);

    /**
     * An empty list succeeds at once, without locking.
     */
    Result<None, DSErr> connectMedia(final CMPProject project, List<String> mediaId);

    /**
     * An empty list succeeds at once; larger lists are removed in chunks.
     */
    Result<None, DSErr> disconnectMedia(final CMPProject project, List<String> mediaIds);

    Result<CMPProject, DSErr> updateMetaInfo(final CMPProject project, final String title, final String clientMetaInfo, CMPNewProject.OpsOrderData opsOrderData);

    /**
     * title and productDescription may be null
     */
    Result<CMPProject, DSErr> updateMetaInfo(final CMPProject project, final String title, final String productDescription, final String clientMetaInfo, CMPNewProject.OpsOrderData opsOrderData);

    /**
     * @param project  the project to update
     * @param percent  the percent value from the range [0..1[
     * @param opsOrder the opsOrder data
     * @param isOwner  true if locked by this session, false if the project's current lock id is used as is
     */
    Result<CMPProject, DSErr> updateUploadPercent(final CMPProject project, float percent, CMPNewProject.OpsOrderData opsOrder, final boolean isOwner);

    /**
     * Read-only listing; it takes no lock.
     */
    Result<List<CMPPhoto>, DSErr> listConnectedMedia(final CMPProject project);

    /**
     * The stream is sent as the project's PREVIEW under the project lock.
     */
    Result<CMPPreview, DSErr> updatePreview(CMPProject p, InputStream in, final long size);

    <Res> Result<Res, DSErr> getPreview(CMPProject p, ExceptionalFunction<Result<Res, Err>, InputStream, IOException> reader);

    <Res> Result<Res, DSErr> getFile(CMPProject project, String fileId, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> streamReader);

    <Res> Result<Res, DSErr> getFileByName(CMPProject project, String file, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> streamReader);

    /**
     * Read-only; it takes no lock.
     */
    Result<List<CMPFile>, DSErr> getFiles(CMPProject p);

    /**
     * An empty list succeeds without a request; otherwise files are deleted in chunks under one
     * lock.
     */
    Result<None, DSErr> deleteFiles(CMPProject p, List<String> fileIds);

    /**
     * replace consists of upload, listfiles and deletefiles, kind of atomically
     */
    <R> Result<CMPFile, DSErr> replace(CMPProject p, String filename, HTTPBody.MultipartStreamProducer<R> producer, long length, String orderId);

    /**
     * replace consists of upload, listfiles and deletefiles, kind of atomically
     */
    <R> Result<CMPFile, DSErr> replace(CMPProject p, String filename, String mimeType, String category, String title, HTTPBody.MultipartStreamProducer<R> producer, long length, String orderId);

    /**
     * Returns null when the photo has no original name and no extension can be derived from its
     * MIME type.
     */
    String tryGuessOriginalFilename(CMPPhoto photo);

    <Res> Result<Res, DSErr> downloadPhoto(CMPPhoto photo, PhotosEndpoint.PhotoSize size, ExceptionalFunction<Result<Res, Err>, InputStream, IOException> streamReader);

    /**
     * Returns if the project's lock is bound to this device
     */
    boolean isLockedBySameDevice(CMPProject p);
}
