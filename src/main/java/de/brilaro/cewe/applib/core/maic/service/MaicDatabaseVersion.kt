/*
 * Clears cached database files once per version change. migrate compares the version stored in
 * private shared preferences with dbVersion. When the stored value is lower, it deletes each
 * listed file under the app's data directory and then records the new version.
 */
package de.brilaro.cewe.applib.core.maic.service

import android.content.Context
import java.io.File

class MaicDatabaseVersion {

    companion object {
        const val dbVersion = 15

        /**
         * Paths are relative to the data directory; each database is listed under both databases/
         * and no_backup/, together with its journal file.
         */
        val files = listOf(
            "databases/MediaEvaluatorCache.sqlite",
            "databases/ReverseGeocoderCache.sqlite",
            "databases/MediaEvaluatorCache.sqlite-journal",
            "databases/ReverseGeocoderCache.sqlite-journal",
            "databases/world_international_2.sqlite3",
            "databases/world_international_2.sqlite3-journal",
            "no_backup/MediaEvaluatorCache.sqlite",
            "no_backup/ReverseGeocoderCache.sqlite",
            "no_backup/MediaEvaluatorCache.sqlite-journal",
            "no_backup/ReverseGeocoderCache.sqlite-journal",
            "no_backup/world_international_2.sqlite3",
            "no_backup/world_international_2.sqlite3-journal",
        )

        @JvmStatic
        fun migrate(context: Context): Boolean {
            val prefs = context.getSharedPreferences("MaicDatabaseVersion", Context.MODE_PRIVATE)
            val oldDbVersion = prefs.getInt("MaicDatabaseVersion", 0)
            if (oldDbVersion < dbVersion) {
                files.forEach { delete(context, it) }
                // commit writes synchronously, so the version is stored before migrate returns
                // true. A fresh install reads the default 0 and so also triggers deletion.
                prefs.edit().putInt("MaicDatabaseVersion", dbVersion).commit()
                return true
            }
            return false
        }

        fun delete(context: Context, file: String) {
            try {
                var root = context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                ).applicationInfo.dataDir
                // The separator is appended only when missing, so root plus a relative path always
                // forms one valid path.
                if (!root.endsWith(File.separator)) {
                    root += File.separator
                }
                val target = File(root + file)
                if (target.exists()) {
                    target.delete()
                }
            } catch (t: Throwable) {
                // Failures are printed and swallowed, so a file that cannot be deleted stops
                // neither the remaining deletions nor the version update.
                t.printStackTrace()
            }
        }
    }
}
