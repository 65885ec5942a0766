// Plain stand-in for the Dropbox client (de.brilaro.dbx, not in the first commit; Dropbox is a
// sign-in service and is not rebuilt): a file or folder entry of a session's listing. No session
// is ever opened, so nothing implements it.
package de.brilaro.dbx;

import std.Optional;

public interface DbxEntry {
    String getId();

    String getName();

    String getPathLower();

    interface DbxFile extends DbxEntry {
        String getRevision();

        long getModServer();

        long getSize();

        Optional<PhotoMetadata> getMetadataPhoto();
    }

    interface DbxFolder extends DbxEntry {
    }

    interface PhotoMetadata {
        int getWidth();

        int getHeight();
    }
}
