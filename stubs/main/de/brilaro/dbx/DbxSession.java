// Plain stand-in for the Dropbox client (de.brilaro.dbx, not in the first commit; Dropbox is a
// sign-in service and is not rebuilt): the calls of a signed-in session, as
// de.brilaro.dbx.vfs.DataSourceDropbox makes them. DbxService never opens one, so nothing
// implements it.
package de.brilaro.dbx;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.Result;

public interface DbxSession {
    /** The thumbnail sizes offered, smallest first. */
    enum ThumbnailSize {
        W64H64(64, 64), W128H128(128, 128), W256H256(256, 256), W640H480(640, 480), W1024H768(1024, 768);

        final int mWidth;
        final int mHeight;

        ThumbnailSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        /** The smallest size that holds w x h, or null if none does. */
        public static ThumbnailSize getFittingSize(int w, int h) {
            for (ThumbnailSize s : values()) {
                if (s.mWidth >= w && s.mHeight >= h) {
                    return s;
                }
            }
            return null;
        }
    }

    enum ThumbnailFormat {
        JPEG, PNG
    }

    <R> Result<R, DBXErr> download(String path, ExceptionalFunction<R, InputStream, IOException> reader);

    <R> Result<R, DBXErr> getThumbnail(String path, ThumbnailFormat format, ThumbnailSize size, ExceptionalFunction<R, InputStream, IOException> reader);

    Result<DbxEntry, DBXErr> getMetadata(String path, boolean withMediaInfo);

    Result<DbxEntryPager, DBXErr> listFolder(String path, boolean withMediaInfo);

    Result<DbxEntryPager, DBXErr> searchFor(String path, String query, int maxResults);
}
