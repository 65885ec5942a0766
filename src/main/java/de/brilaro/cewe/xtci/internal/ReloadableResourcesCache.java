/*
 * Caches a string value per id together with the last-change date and an integer id it was stored
 * under, in two TypedMaps that are loaded at construction and written back to two files in the
 * same directory. putLastChangeDateAndValueInCache records entries in memory, and only commit
 * persists them. getValueIfStillValid hands back the stored value when getLastChangeDateFromCache
 * finds a matching id and a cached date not older than the caller's date. resetCache empties only
 * the date map, so later lookups miss while the stored values remain.
 */
package de.brilaro.cewe.xtci.internal;

import de.brilaro.core.collections.TypedMap;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.LoggerFactory;

import std.Optional;

public class ReloadableResourcesCache {
    /**
     * Second-precision pattern without a zone, so milliseconds are dropped when a date is stored;
     * getLastChangeDateFromCache parses with the same pattern.
     */
    private SimpleDateFormat mXTCIDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private File lastChangeFile;
    private File valueFile;

    private TypedMap lastChangeCacheMap;
    private TypedMap valueMap;

    public static final String ADDRESS_LAYOUT = "ADDRESS_LAYOUT";
    public static final String SITEMAP = "SITEMAP";

    public static final String KA_SQUARE_LOGO = "KA_SQUARE_LOGO";
    public static final String KA_LANDSCAPE_LOGO = "KA_LANDSCAPE_LOGO";
    public static final String KA_MENUBAR_LOGO = "KA_MENUBAR_LOGO";

    public ReloadableResourcesCache(File lastChangeFile) {
        this.lastChangeFile = lastChangeFile;
        // The value file always sits next to the last-change file under a fixed name, so two
        // caches built from files in one directory share it.
        valueFile = new File(this.lastChangeFile.getParent(), "reloadable.value.cache");

        lastChangeCacheMap = TypedMap.loadOrCreate(this.lastChangeFile);
        valueMap = TypedMap.loadOrCreate(valueFile);
    }

    /**
     * The value map and both files are left as they are; a later commit writes the emptied date
     * map to disk.
     */
    public void resetCache() {
        lastChangeCacheMap.clear();
    }

    public void putLastChangeDateAndValueInCache(String reloadableId, Date lastChangeDate,
                                                 int kaId, Optional<String> value) {
        // stored as "<date>?<id>"
        String lastChangeDateStr = null;
        // Entries have the form date, question mark, kaId. A null date puts null for the id, and
        // getLastChangeDateFromCache returns null for a null entry.
        if (lastChangeDate != null)
            lastChangeDateStr = mXTCIDate.format(lastChangeDate) + "?" + kaId;
        lastChangeCacheMap.put(reloadableId, lastChangeDateStr);

        // An absent Optional keeps any value stored earlier under the same id.
        if (value.isPresent())
            valueMap.put(reloadableId, value.get());
    }

    public String getValueIfStillValid(String reloadableId, Date lastChangeDateToComp, int groupId) {
        Date lastChangeDateFromCache = getLastChangeDateFromCache(reloadableId, groupId);
        if (lastChangeDateFromCache != null) {

            // The cache is valid when its date equals or follows the given one;
            // lastChangeDateToComp must not be null, because Date.compareTo throws on null. Since
            // stored dates lose their milliseconds, a cached 10:15:30.000 compared with
            // 10:15:30.400 gives -1, so null is returned.
            if (lastChangeDateFromCache.compareTo(lastChangeDateToComp) >= 0) {
                return valueMap.get(reloadableId);
            }
        }
        return null;
    }

    /**
     * Splits at the last question mark: an entry ending in "?5" yields its date for groupId 5 and
     * null for groupId 6. A suffix that is not an integer throws NumberFormatException, an
     * unparsable date is logged and yields null, and a missing entry or missing separator yields
     * null.
     */
    public Date getLastChangeDateFromCache(String reloadableId, int groupId) {
        String lastChangeDateStr = lastChangeCacheMap.get(reloadableId);
        Date lastChangeDate = null;

        if (lastChangeDateStr == null)
            return null;
        if (lastChangeDateStr.lastIndexOf("?") == -1)
            return null;

        String dateStr = lastChangeDateStr.substring(0, lastChangeDateStr.lastIndexOf("?"));
        int idInCacheHit = Integer.valueOf(lastChangeDateStr.substring(lastChangeDateStr.lastIndexOf("?") + 1)).intValue();

        if (groupId != idInCacheHit) {
            return null;
        }

        if (dateStr != null) {
            SimpleDateFormat mXTCIDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                lastChangeDate = mXTCIDate.parse(dateStr);
            } catch (ParseException e) {
                LoggerFactory.getLogger(ReloadableResourcesCache.class).
                        error("Could not parse String: " + dateStr);

            }
        }

        return lastChangeDate;
    }

    public void commit() throws IOException {

        // Each map is saved to a temporary file named after the current millisecond, the old file
        // is deleted and the temporary file is renamed in its place. The finally block removes the
        // temporary file when saving threw or the rename failed. An IOException from the first
        // save propagates before the value map is written.
        synchronized (lastChangeFile) {
            File tmp = new File(lastChangeFile.getParentFile(), System.currentTimeMillis() + ".tmp");
            try {
                lastChangeCacheMap.save(tmp);
                lastChangeFile.delete();
                tmp.renameTo(lastChangeFile);
            } finally {
                if (tmp.exists()) {
                    tmp.delete();
                }
            }
        }

        synchronized (valueFile) {
            File tmp = new File(valueFile.getParentFile(), System.currentTimeMillis() + ".tmp");
            try {
                valueMap.save(tmp);
                valueFile.delete();
                tmp.renameTo(valueFile);
            } finally {
                if (tmp.exists()) {
                    tmp.delete();
                }
            }
        }
    }
}
