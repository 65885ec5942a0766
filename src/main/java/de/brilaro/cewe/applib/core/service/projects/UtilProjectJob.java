package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.cewe.cmp2.photos.upload.CMPPartialUpload;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import std.HashCalculator;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTHashMD5;
import std.datasource.abstractions.dao.Id;

/**
 * What the push job needs of projects, resources and CMP photos: photos are matched by the MD5
 * hash of their content, in hex.
 */
final class UtilProjectJob {

    private UtilProjectJob() {
    }

    /**
     * @return the project's model as resource access, or null if the model gives none
     */
    static ProjectResourceAccess getResourceAccess(CWProject<?> project) {
        Object model = project.getModel().asNullable();
        return model instanceof ProjectResourceAccess ? (ProjectResourceAccess) model : null;
    }

    /**
     * The CMP ids of the photos already on CMP, by their MD5 hash.
     */
    static Map<String, String> getCmpIdCache(List<DataToTransfer> toTransfer) {
        Map<String, String> cache = new HashMap<>();
        for (DataToTransfer dataToTransfer : toTransfer) {
            if (dataToTransfer.getCMPExisting().isPresent()) {
                putCmpId(cache, dataToTransfer.getCMPExisting().get());
            }
        }
        return cache;
    }

    static void putCmpId(Map<String, String> cmpIdCache, CMPPhoto photo) {
        if (photo.getMD5Hash() != null) {
            cmpIdCache.put(photo.getMD5Hash(), photo.getId());
        }
    }

    static void putCmpId(Map<String, String> cmpIdCache, CMPPartialUpload upload) {
        if (upload.getMd5Hash() != null) {
            cmpIdCache.put(upload.getMd5Hash(), upload.getId());
        }
    }

    /**
     * The MD5 hash of a resource: the one its entry carries, else computed from its content.
     *
     * @throws std.Err.ErrException with the data source's error, e.g. AuthenticationDenied
     */
    static String getHash(DataSourcePool pool, Id id) throws Exception {
        Result<DTO, DSErr> dto = DS.get(pool, id);
        if (dto.isOk()) {
            String hash = dto.get().get(DTHashMD5.class, null);
            if (hash != null) {
                return hash;
            }
        }
        DataSource ds = pool.getDataSource(id.getDataSourceId()).asNullable();
        if (ds == null) {
            throw new DSErr(DSErr.DSErrType.ResourceNotFound, "no data source " + id.getDataSourceId()).asException();
        }
        Result<String, DSErr> hash = DS.getHash(ds, id, HashCalculator.HashAlgorithm.MD5);
        if (hash.hasErr()) {
            throw hash.getErr().asException();
        }
        return hash.get();
    }

    /**
     * The photos on CMP whose content has one of the given MD5 hashes, by hash.
     */
    static Map<String, CMPPhoto> getOnlinePhotosByHashes(ISession cmp, Collection<String> hashes) {
        Map<String, CMPPhoto> res = new HashMap<>();
        List<String> values = new ArrayList<>();
        for (String hash : hashes) {
            if (hash != null && !values.contains(hash)) {
                values.add(hash);
            }
        }
        if (values.isEmpty()) {
            return res;
        }
        Result<List<CMPPhoto>, DSErr> photos = cmp.search("md5Hash", values).logErr();
        if (photos.isOk()) {
            for (CMPPhoto photo : photos.get()) {
                if (photo.getMD5Hash() != null) {
                    res.put(photo.getMD5Hash(), photo);
                }
            }
        }
        return res;
    }
}
