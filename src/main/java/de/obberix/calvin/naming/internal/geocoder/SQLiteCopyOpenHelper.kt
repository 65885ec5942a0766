/*
 * Wraps a SupportSQLiteOpenHelper so that the database file is seeded from an asset before the
 * delegate first opens it. On the first getWritableDatabase call the file is checked: if it is
 * missing, or its header user version differs from databaseVersion and deleting it succeeds, the
 * asset is copied into a temporary file. That file is opened once with no-op create and upgrade
 * callbacks so PrepackagedDatabaseCallback can prepare it through a driver, and it is then renamed
 * into place. Only after this does the delegate open the file.
 */
package de.obberix.calvin.naming.internal.geocoder

import android.content.Context

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

class SQLiteCopyOpenHelper(private val context: Context,
                           private val copyFromAssetPath: String,
                           private val databaseName: String,
                           private val databaseVersion: Int,
                           private val delegate: SupportSQLiteOpenHelper,
                           private val prepackagedDatabaseCallback: PrepackagedDatabaseCallback) : SupportSQLiteOpenHelper {

  /**
   * Set only after verification returns, so a check or copy that throws is retried on the next
   * call.
   */
  private var verified = false

  override fun getWritableDatabase(): SupportSQLiteDatabase {
    if (!verified) {
      verifyDatabaseFile()
      verified = true
    }

    return delegate.writableDatabase
  }

  /**
   * Readable requests return the writable handle so they also pass through verification.
   */
  override fun getReadableDatabase(): SupportSQLiteDatabase = writableDatabase

  private fun verifyDatabaseFile() {
    val databasePath = context.getDatabasePath(databaseName)
    if (!databasePath.exists()) {
      copyDatabaseFile(databasePath)
    } else {
      // Stays MIN_VALUE when readVersion throws, so the comparison below counts an unreadable
      // header as a mismatch.
      var currentVersion = Integer.MIN_VALUE
      try {
        currentVersion = readVersion(databasePath)
      } catch (ioe: IOException) {
        // An unreadable header is treated as a version mismatch.
      }
      // If deletion fails, the existing file is kept and opened as it is, whatever its version.
      if (currentVersion != databaseVersion && context.deleteDatabase(databasePath.absolutePath)) {
        copyDatabaseFile(databasePath)
      }
    }
  }

  private fun copyDatabaseFile(destinationFile: File) {

    // Copy the database into a temporary file in case the copy is interrupted.
    val tempFile = File.createTempFile("calvin-copy-helper", ".tmp", context.cacheDir)
    tempFile.deleteOnExit()

    context.assets.open(copyFromAssetPath).use { readFrom ->
      FileOutputStream(tempFile).use { writeTo ->
        readFrom.copyTo(writeTo)
      }
    }

    // Initialize the db object as AndroidSqliteDriver does in order to call the prepackaged database callback.
    val openHelper: SupportSQLiteOpenHelper =
      FrameworkSQLiteOpenHelperFactory().create(
        SupportSQLiteOpenHelper.Configuration.builder(context)
          .name(tempFile.absolutePath)
          // Does NOT initialize the database on onCreate or onUpgrade
          .callback(object : SupportSQLiteOpenHelper.Callback(databaseVersion) {
            override fun onCreate(db: SupportSQLiteDatabase) = Unit
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
          })
          .build(),
      )
    // use closes the driver after the callback returns, before the temporary file is renamed.
    AndroidSqliteDriver(openHelper)
      .use { sqlDriver -> prepackagedDatabaseCallback.onPrepackagedDatabase(sqlDriver) }

    // When the rename fails the destination stays absent, so the next call copies the asset again.
    if (!tempFile.renameTo(destinationFile)) {
      throw IOException("Failed to move intermediate file (${tempFile.absolutePath}) to destination (${destinationFile.absolutePath}).")
    }

    // Removes SQLite side files that were created next to the temporary database and no longer
    // match the renamed file.
    File(tempFile.path + "-journal").delete()
    File(tempFile.path + "-shm").delete()
    File(tempFile.path + "-wal").delete()
  }

  override fun close() = delegate.close()

  override fun getDatabaseName(): String? = this.delegate.databaseName

  @Deprecated("")
  override fun setWriteAheadLoggingEnabled(enabled: Boolean) = this.delegate.setWriteAheadLoggingEnabled(enabled)

  /**
   * Runs against the freshly copied temporary database before it becomes the real database file.
   */
  fun interface PrepackagedDatabaseCallback {
    fun onPrepackagedDatabase(sqlDriver: SqlDriver)
  }

  companion object {
    @Throws(IOException::class)
    fun readVersion(databaseFile: File): Int = FileInputStream(databaseFile)
      .use { stream ->
        stream.channel.use { channel ->
          val buffer = ByteBuffer.allocate(4)
          // Locks and reads the four bytes at offset 60, where the SQLite header keeps the
          // big-endian user version; ByteBuffer reads big-endian by default.
          channel.tryLock(60, 4, true)
          channel.position(60)
          // A file too short to hold these bytes is reported as an IOException, which
          // verifyDatabaseFile treats as a version mismatch.
          if (channel.read(buffer) != 4) {
            throw IOException("Can't read user version from SQLite database header.")
          } else {
            // Resets the position to 0 so the int is read from the four bytes just filled.
            buffer.rewind()
            buffer.int
          }
        }
      }
  }
}
