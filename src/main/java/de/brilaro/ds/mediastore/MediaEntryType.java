/*
 * Two kinds of media store entries, each paired with a fixed text prefix.
 */
package de.brilaro.ds.mediastore;

public enum  MediaEntryType {
    BUCKET("BUCKET_"),
    MEDIA("MEDIA_");

    private String prefix;

    MediaEntryType(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
