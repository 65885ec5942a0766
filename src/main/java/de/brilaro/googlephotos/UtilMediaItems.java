/*
 * Builds download URLs from a media item's base URL and parses creation timestamps into Date
 * values. Size and download options are appended after an equals sign. A zero width or height
 * falls back to the size recorded in the item's metadata.
 */
package de.brilaro.googlephotos;

import de.brilaro.googlephotos.rest.v1.MediaItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class UtilMediaItems {

    /**
     * Matches a dot followed by digits, which is the fractional-seconds part removed before
     * parsing.
     */
    protected static Pattern sSecondFracPattern = Pattern.compile("\\.[0-9]+");
    protected static DateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    static {
        // Timestamps are read as UTC. DateFormat.parse stops after the seconds, so any trailing
        // zone text is ignored.
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    public static String getDownloadUrl(String baseUrl, int width, int height) {
        // For example, a base URL u with width 640 and height 480 gives "u=w640-h480-c".
        return String.format("%s=w%d-h%d-c", baseUrl, width, height);
    }

    public static String getDownloadUrl(MediaItem it, int width, int height) {
        // The long metadata size is narrowed to int by the cast.
        width = width == 0 ? (int) it.mediaMetadata.width : width;
        height = height == 0 ? (int) it.mediaMetadata.height : height;
        return getDownloadUrl(it.baseUrl, width, height);
    }

    public static String getOriginalDownloadUrl(MediaItem it) {
        // The "=d" suffix requests the original file rather than a resized copy.
        return String.format("%s=d", it.baseUrl);
    }

    public static Date getDate(String dirty) throws ParseException {
        // strip the fractional seconds before parsing
        String clean = sSecondFracPattern.matcher(dirty).replaceFirst("");
        return sDateFormat.parse(clean);
    }


}
