/*
 * Presents the entries of a DbxEntryPager as a cursor over DTOs. mIndex holds the position. move
 * walks the pages from the start, counting entries up to mIndex + i, and getCurrent walks again to
 * find the entry at mIndex and converts it through the parent. A null pager acts as an empty
 * sequence. revalidate marks this iterator invalid, after which all four Result-returning methods
 * return IteratorInvalidated, and it hands out a new iterator on the same pager once the pager is
 * updated.
 */
package de.brilaro.dbx.vfs;

import de.brilaro.core.json.JSONObject;
import de.brilaro.dbx.DBXErr;
import de.brilaro.dbx.DbxEntry;
import de.brilaro.dbx.DbxEntryPager;

import std.Panic;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.Iterator;

/**
 * An iterator over reified entries.
 * WARNING: this is not a complete reference implementation at all!
 */
class DbxIterator implements Iterator<DTO> {
    private final DataSourceDropbox mParent;
    private final DbxEntryPager mPager;
    /**
     * Set to true by revalidate; no method of this instance sets it back to false.
     */
    private boolean mInvalid;
    /**
     * -1 means before the first entry; entries are numbered from 0 across all pages in order.
     */
    private long mIndex;

    public DbxIterator(DataSourceDropbox parent, DbxEntryPager pager) {
        mParent = parent;
        mPager = pager;
        mInvalid = false;
        mIndex = -1;
        if (mPager != null) {
            final DbxEntryPager.RevalidationListener revalidationListener = new DbxEntryPager.RevalidationListener() {
                @Override
                public void onValid(DbxEntryPager sender) {

                }
            };
            mPager.setDatasetRevalidationListener(revalidationListener);
        }
    }

    @Override
    public Result<Long, DSErr> getSizeHint() {
        if (mInvalid) {
            return Result.err(new DSErr(DSErr.DSErrType.IteratorInvalidated));
        }
        if (mPager == null) {
            return Result.ok(0L);
        }
        // The hint is taken from the pager without walking any pages.
        return Result.ok(mPager.getLeastAmountEntries());
    }

    @Override
    public Result<DTO, DSErr> getCurrent() {
        if (mInvalid) {
            return Result.err(new DSErr(DSErr.DSErrType.IteratorInvalidated));
        }
        if (mPager == null) {
            return Result.err(new DSErr(DSErr.DSErrType.NoData));
        }
        // Counts entries seen so far, so -1 still means none were seen.
        long index = -1;
        // Walks the pager from the start on every call, so the cost grows with the current index;
        // page errors are returned as mapped errors.
        for (Result<DbxEntryPager.DbxPage, DBXErr> pageResult : mPager) {
            if (pageResult.hasErr()) {
                return Result.err(DataSourceDropbox.mapDbxErr(pageResult));
            }
            final DbxEntryPager.DbxPage page = pageResult.assertOk().get();
            for (DbxEntry entry : page.getEntries()) {
                index++;
                if (index == mIndex) {
                    return mParent.convert(Result.ok(entry));
                }
            }
        }

        // Entries existed but none matched mIndex, meaning the index points past the data; an
        // empty pager or the start position yields NoData.
        if (index != -1 && mIndex != -1) {
            throw new Panic();
        }
        return Result.err(new DSErr(DSErr.DSErrType.NoData));
    }

    @Override
    public Result<Long, DSErr> move(long i) {
        if (mInvalid) {
            return Result.err(new DSErr(DSErr.DSErrType.IteratorInvalidated));
        }

        if (mPager == null) {
            return Result.ok(0L);
        }

        // Example: with mIndex -1 and i 3, target is 2 and found steps 0, 1, 2 before stopping, so
        // diff is 3. If only two entries exist, found stops at 1 and diff is 2.
        long target = mIndex + i;
        // stops at the target or, if it is not reachable, at the last entry
        long found = -1;
        pages:
        for (Result<DbxEntryPager.DbxPage, DBXErr> pageResult : mPager) {
            if (mInvalid) {
                return Result.err(new DSErr(DSErr.DSErrType.IteratorInvalidated));
            }
            if (pageResult.hasErr()) {
                return Result.err(DataSourceDropbox.mapDbxErr(pageResult));
            }
            final DbxEntryPager.DbxPage page = pageResult.assertOk().get();
            for (DbxEntry entry : page.getEntries()) {
                // Only true when target is -1, since found starts at -1; the iterator then stays
                // before the first entry.
                if (found == target) {
                    break pages;
                }
                found++;

                if (found == target) {
                    break pages;
                }

            }
        }

        // diff is the distance actually moved, which is smaller than i when the walk ran out of
        // entries.
        long diff = found - mIndex;
        mIndex = found;
        return Result.ok(diff);
    }


    @Override
    public Result<Iterator<DTO>, DSErr> revalidate() {
        if (mInvalid) {
            return Result.err(new DSErr(DSErr.DSErrType.IteratorInvalidated));
        }
        // This instance is invalidated even if the pager update below fails.
        mInvalid = true;
        final DbxEntryPager pager = mPager;
        if (pager == null) {
            return Result.ok(new DbxIterator(mParent, null));
        }

        // The updated pager is shared with the new iterator, which starts again at -1.
        return DataSourceDropbox.mapDbxErr(pager.update().ifOk(b -> Result.ok(new DbxIterator(mParent, pager))));


    }

    /**
     * Always writes index -1 and invalid false, whatever this iterator's state, so an iterator
     * restored by fromJson starts before the first entry.
     */
    public JSONObject toJson() {
        final JSONObject obj = new JSONObject();
        obj.put("index", -1L);
        obj.put("invalid", false);
        if (mPager != null) {
            obj.put("pager", mPager.toJson());
        }
        return obj;
    }

    public static DbxIterator fromJson(DataSourceDropbox parent, JSONObject obj) {
        // The pager is rebuilt against the parent's current session.
        final DbxEntryPager pager = DbxEntryPager.fromJson(parent.getSession(), obj.optJSONObject("pager"));
        DbxIterator it = new DbxIterator(parent, pager);
        it.mInvalid = obj.getBoolean("invalid");
        it.mIndex = obj.getLong("index");
        return it;
    }
}
