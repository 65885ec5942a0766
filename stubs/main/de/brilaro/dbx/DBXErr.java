// Plain stand-in for the Dropbox client (de.brilaro.dbx, not in the first commit; Dropbox is a
// sign-in service and is not rebuilt): the client's error, by the types that
// de.brilaro.dbx.vfs.DataSourceDropbox maps to data source errors.
package de.brilaro.dbx;

import std.Err;

public class DBXErr extends Err<DBXErr.DBXErrType> {
    public enum DBXErrType {
        BadInputParameter, Unauthorized, BadOAuth, PathNotFound, MalformedPath, ProtocolError, TooManyRequests,
        QuotaExceeded, TemporarilyUnavailable, Http, TooManyEntries, ProtocolGarbage, UnsupportedImage, NotModified
    }

    public DBXErr(DBXErrType type, String description) {
        super(type, description);
    }
}
