package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.cmp2.photos.CMPPhoto;

import std.Optional;
import std.datasource.abstractions.dao.Id;

/**
 * One thing a push moves to CMP: a pack file of the project repository (PROJECT), or a photo of
 * the project (CMP), which may already be on CMP (then only its id is taken over).
 */
class DataToTransfer {

    enum DataType {
        PROJECT,
        CMP
    }

    private final DataType mDataType;
    private final Id mId;
    private final String mName;
    private final long mSize;
    private final Optional<CMPPhoto> mCMPExisting;

    DataToTransfer(DataType dataType, Id id, String name, long size, Optional<CMPPhoto> cmpExisting) {
        mDataType = dataType;
        mId = id;
        mName = name;
        mSize = size;
        mCMPExisting = cmpExisting;
    }

    DataType getDataType() {
        return mDataType;
    }

    Id getId() {
        return mId;
    }

    String getName() {
        return mName;
    }

    long getSize() {
        return mSize;
    }

    /**
     * @return the photo on CMP with the same content, if there is one
     */
    Optional<CMPPhoto> getCMPExisting() {
        return mCMPExisting;
    }

    @Override
    public String toString() {
        return mDataType + " " + mId + " '" + mName + "' " + mSize + " bytes" + (mCMPExisting.isPresent() ? " (on CMP)" : "");
    }
}
