/*
 * Wraps a project processor with a version number built from a timestamp, so that it takes effect
 * only once per project. apply reads the persisted project version, runs the delegate only when
 * that version is older, and then writes its own version in the same transaction so the change and
 * the version bump are committed together. Ordering, equality and hashing all use the version
 * alone, which lets ImplWizWorkspace sort migrations and skip the ones already applied.
 */
package de.brilaro.projectmanager;

import de.brilaro.core.json.JSONObject;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * A migration is a processor which will only applied if the target projects version is less than
 * the migration version. If Applied, the migration will be marked as operated on the project.
 */
public final class Migration implements ProjectProcessor<None>, Comparable<Migration> {
    private final String mComment;
    private final long mVersion;
    private final ProjectProcessor<?> mDelegate;

    /**
     * Private; instances come only from create, which derives the version.
     */
    private Migration(ProjectProcessor<?> delegate, long version, String comment) {
        mComment = comment;
        mVersion = version;
        mDelegate = delegate;
    }

    /**
     * The year must be within 0 to 9999, the other values are written with two digits each.
     *
     * @throws IllegalArgumentException if the fixed long cannot be represented properly.
     */
    public static Migration create(ProjectProcessor<?> delegate, int year, int month, int date, int hourOfDay, int minute, String comment) {
        long version = toFixedLong(year, month, date, hourOfDay, minute, 0);
        return new Migration(delegate, version, comment);
    }

    /**
     * Concatenates a four-digit year and two-digit fields into one decimal number, so with a
     * four-digit year a later time gives a larger number; for example, 1234, 5, 6, 7, 8 and 0 give
     * "12340506070800", which parses to 12340506070800.
     */
    public static long toFixedLong(int year, int month, int date, int hourOfDay, int minute, int s) {
        StringBuilder sb = new StringBuilder();
        if (year < 0 || year > 9999) {
            throw new IllegalArgumentException("misformed year " + year);
        }
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("misformed month " + month);
        }
        if (date < 1 || date > 31) {
            throw new IllegalArgumentException("misformed day " + date);
        }
        if (hourOfDay < 0 || hourOfDay > 23) {
            throw new IllegalArgumentException("misformed hours " + hourOfDay);
        }
        if (minute < 0 || minute > 59) {
            throw new IllegalArgumentException("misformed minutes " + minute);
        }

        sb.append(year);
        if (month < 10) {
            sb.append(0);
            sb.append(month);
        } else {
            sb.append(month);
        }
        if (date < 10) {
            sb.append(0);
            sb.append(date);
        } else {
            sb.append(date);
        }
        if (hourOfDay < 10) {
            sb.append(0);
            sb.append(hourOfDay);
        } else {
            sb.append(hourOfDay);
        }
        if (minute < 10) {
            sb.append(0);
            sb.append(minute);
        } else {
            sb.append(minute);
        }
        // Seconds are padded like the other fields; create always passes 0.
        if (s < 10) {
            sb.append(0);
            sb.append(s);
        } else {
            sb.append(s);
        }

        return Long.parseLong(sb.toString());
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        // read the current persisted project version and check if this migration must be applied
        return Scrapers.readProjectVersion(tx)
                .ifOk(persistedVersion -> {
                    if (persistedVersion < mVersion) {
                        // The delegate's value is wrapped and then discarded; only success or
                        // error matters here.
                        Result<?, DSErr> res = mDelegate.apply(tx).ifOk(o -> Result.ok(Optional.some(o)));
                        if (res.isOk()) {
                            // update the version to this one
                            Result<None, DSErr> verRes = Scrapers.writeProjectVersion(tx, mVersion);
                            if (verRes.hasErr()) {
                                return Result.castErr(verRes);
                            }
                            return Result.none();
                        }
                        // On a delegate error the persisted version stays unchanged, so the
                        // migration is attempted again on the next open.
                        return Result.castErr(res);
                    }
                    // nothing to do, we are already up-to-date
                    return Result.none();
                });
    }

    @Override
    public JSONObject describe() {
        JSONObject retVal = new JSONObject();
        retVal.put("type", "migration");
        retVal.put("comment", mComment);
        retVal.put("version", mVersion);
        retVal.put("desc", mDelegate.describe());
        retVal.put("procType", mDelegate.getClass().getName());
        return retVal;
    }

    @Override
    public int compareTo(Migration o) {
        // Orders by version ascending, which is the order ImplWizWorkspace applies migrations in.
        return mVersion < o.mVersion ? -1 : mVersion == o.mVersion ? 0 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Migration migration = (Migration) o;

        // Two migrations with the same version are equal even if their delegates differ.
        return mVersion == migration.mVersion;

    }

    @Override
    public int hashCode() {
        // Folds the high and low halves of the version together, consistent with equals.
        return (int) (mVersion ^ (mVersion >>> 32));
    }

    public long getVersion() {
        return mVersion;
    }
}
