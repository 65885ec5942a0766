// Plain stand-in for the Dropbox client (de.brilaro.dbx, not in the first commit; Dropbox is a
// sign-in service and is not rebuilt): a folder listing or search result of a session, page by
// page. No session is ever opened, so nothing implements it and none can be restored.
package de.brilaro.dbx;

import de.brilaro.core.json.JSONObject;

import java.util.List;

import std.Result;

public interface DbxEntryPager extends Iterable<Result<DbxEntryPager.DbxPage, DBXErr>> {
    interface DbxPage {
        List<DbxEntry> getEntries();
    }

    interface RevalidationListener {
        void onValid(DbxEntryPager sender);
    }

    long getLeastAmountEntries();

    void setDatasetRevalidationListener(RevalidationListener listener);

    Result<Boolean, DBXErr> update();

    Iterable<DbxPage> getPages();

    JSONObject toJson();

    static DbxEntryPager fromJson(DbxSession session, JSONObject json) {
        throw new IllegalStateException("no Dropbox session to restore a listing in");
    }
}
