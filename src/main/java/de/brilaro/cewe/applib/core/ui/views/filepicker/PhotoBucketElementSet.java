/*
 * Gives Gson a wrapper object for the photo bucket file, so the JSON is an object whose elements
 * are stored under the field name mElements.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import java.util.HashSet;

/**
 * Set of PhotoBucketElements.
 */
public class PhotoBucketElementSet {
    // *********************************************************************************************
    // FIELDS
    // *********************************************************************************************

    /**
     * Photobucket elements.
     */
    public HashSet<PhotoBucketElement> mElements;

    /**
     * Constructor.
     *
     * @param elements - photobucketElemnts
     */
    public PhotoBucketElementSet(final HashSet<PhotoBucketElement> elements) {
        // The set is stored by reference, so serializing this wrapper reads the caller's live set.
        this.mElements = elements;
    }
}
