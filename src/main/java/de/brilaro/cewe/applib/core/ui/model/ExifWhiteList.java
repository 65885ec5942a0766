/*
 * Supplies a fixed, ordered list of eighteen EXIF tags, described by its doc comment as a
 * whitelist for filtering the interesting metadata.
 */
package de.brilaro.cewe.applib.core.ui.model;

import de.brilaro.android.views.exif.ExifTags;

import java.util.ArrayList;
import java.util.List;

/**
 * Exif whitelist to filter the interesting data
 *
 */
public class ExifWhiteList
{
    
    public static List<ExifTags> getWhiteList()
    {
        // Each call builds a new mutable list, so a caller can change its copy without affecting
        // later calls. Callers receive the tags in the insertion order below, starting with
        // DateTimeOriginal and ending with ColorProfile.
        List<ExifTags> exifWhiteList = new ArrayList<>();
        
        exifWhiteList.add(ExifTags.DateTimeOriginal);
        exifWhiteList.add(ExifTags.FileSize);
        exifWhiteList.add(ExifTags.ImageWidth);
        exifWhiteList.add(ExifTags.Orientation);
        exifWhiteList.add(ExifTags.Make);
        exifWhiteList.add(ExifTags.Model);
        exifWhiteList.add(ExifTags.FocalLength);
        exifWhiteList.add(ExifTags.ShutterSpeedValue);
        exifWhiteList.add(ExifTags.ISOSpeedRatings);
        exifWhiteList.add(ExifTags.Flash);
        exifWhiteList.add(ExifTags.ApertureValue);
        exifWhiteList.add(ExifTags.ExposureTime);
        exifWhiteList.add(ExifTags.Software);
        exifWhiteList.add(ExifTags.Copyright);
        exifWhiteList.add(ExifTags.GPSLatitude);
        exifWhiteList.add(ExifTags.GPSLongitude);
        exifWhiteList.add(ExifTags.GPSAltitude);
        exifWhiteList.add(ExifTags.ColorProfile);
        
        return exifWhiteList;
        
    }
    
}
