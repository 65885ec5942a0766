/*
 * Defines a SQLite database reached through a SqlDriver. The class extends TransacterImpl so
 * transactions run on that driver, and it exposes one queries object built from this instance and
 * the same driver. The nested Schema either builds the version-4 tables from scratch or upgrades
 * an older database in steps. The steps run in ascending order, and each one is guarded by a
 * version range, so an upgrade from 1 to 4 runs all three in sequence.
 */
package de.obberix.calvin.internal.calvinframework

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

import de.obberix.calvin.internal.VisionDatabase

internal class VisionDatabaseImpl(
  driver: SqlDriver,
  internal val featurePrintEntryAdapter: de.obberix.calvin.internal.FeaturePrintEntry.Adapter
) : TransacterImpl(driver), VisionDatabase {
  /**
   * Built once at construction and given this database and the driver it was created with.
   */
  override val visionDatabaseQueries: VisionDatabaseQueriesImpl = VisionDatabaseQueriesImpl(this,
      driver)

  public object Schema : SqlDriver.Schema {
    // Must equal the highest step in migrate; a schema change needs this raised together with a
    // new step guarded by oldVersion <= 4.
    public override val version: Int
      get() = 4

    // Creates the final layout directly. It must match the result of migrating: AiEntry as in the
    // step past 2, and FeaturePrintEntry as in the step past 3.
    public override fun create(driver: SqlDriver): Unit {
      driver.execute(null, """
          |CREATE TABLE AiEntry (
          |    mediaId TEXT NOT NULL PRIMARY KEY,
          |    convenienceConfidence REAL NOT NULL,
          |    aestheticsScore REAL NOT NULL,
          |    colorHarmony REAL NOT NULL,
          |    depthOfField REAL NOT NULL,
          |    goodLighting REAL NOT NULL,
          |    interestContent REAL NOT NULL,
          |    objectEmphasis REAL NOT NULL,
          |    vividColors REAL NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE FeaturePrintEntry (
          |    mediaId TEXT NOT NULL PRIMARY KEY,
          |    featurePrint BLOB NOT NULL
          |)
          """.trimMargin(), 0)
      // mediaId is not unique here or in FaceEntry, so one media item can have many label or face
      // rows, each keyed by its own autoincrement id.
      driver.execute(null, """
          |CREATE TABLE LabelEntry (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    mediaId TEXT NOT NULL,
          |    label TEXT NOT NULL,
          |    confidence REAL NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE FaceEntry (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
          |    mediaId TEXT NOT NULL,
          |    captureQuality REAL NOT NULL,
          |    positionQuality REAL NOT NULL,
          |    sizeQuality REAL NOT NULL,
          |    boundingBoxLeft REAL NOT NULL,
          |    boundingBoxTop REAL NOT NULL,
          |    boundingBoxWidth REAL NOT NULL,
          |    boundingBoxHeight REAL NOT NULL,
          |    smilingProbability REAL NOT NULL,
          |    leftEyeOpenProbability REAL NOT NULL,
          |    rightEyeOpenProbability REAL NOT NULL,
          |    eulerY REAL NOT NULL
          |)
          """.trimMargin(), 0)
    }

    // Step k runs when oldVersion <= k and newVersion > k. For example, old 2 and new 4 runs the
    // steps for 2 and 3 but skips the one for 1.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ): Unit {
      // Stored results are discarded, not converted: three tables are emptied and AiEntry is
      // rebuilt empty with a new column set.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(null, "DELETE FROM FeaturePrintEntry", 0)
        driver.execute(null, "DELETE FROM LabelEntry", 0)
        driver.execute(null, "DELETE FROM FaceEntry", 0)
        driver.execute(null, "DROP TABLE AiEntry", 0)
        driver.execute(null, """
            |CREATE TABLE AiEntry (
            |    mediaId TEXT NOT NULL PRIMARY KEY,
            |    convenience REAL NOT NULL,
            |    nonConvenience REAL NOT NULL,
            |    aesthetics REAL NOT NULL,
            |    colorHarmony REAL NOT NULL,
            |    depthOfField REAL NOT NULL,
            |    goodLighting REAL NOT NULL,
            |    interestContent REAL NOT NULL,
            |    objectEmphasis REAL NOT NULL,
            |    vividColors REAL NOT NULL
            |)
            """.trimMargin(), 0)
      }

      // Rebuilds AiEntry again with the same columns that create uses.
      if (oldVersion <= 2 && newVersion > 2) {
        driver.execute(null, "DELETE FROM FeaturePrintEntry", 0)
        driver.execute(null, "DELETE FROM LabelEntry", 0)
        driver.execute(null, "DELETE FROM FaceEntry", 0)
        driver.execute(null, "DROP TABLE AiEntry", 0)
        driver.execute(null, """
            |CREATE TABLE AiEntry (
            |    mediaId TEXT NOT NULL PRIMARY KEY,
            |    convenienceConfidence REAL NOT NULL,
            |    aestheticsScore REAL NOT NULL,
            |    colorHarmony REAL NOT NULL,
            |    depthOfField REAL NOT NULL,
            |    goodLighting REAL NOT NULL,
            |    interestContent REAL NOT NULL,
            |    objectEmphasis REAL NOT NULL,
            |    vividColors REAL NOT NULL
            |)
            """.trimMargin(), 0)
      }

      // AiEntry keeps its table but loses its rows. FeaturePrintEntry is emptied, dropped and
      // recreated empty.
      if (oldVersion <= 3 && newVersion > 3) {
        driver.execute(null, "DELETE FROM FeaturePrintEntry", 0)
        driver.execute(null, "DELETE FROM LabelEntry", 0)
        driver.execute(null, "DELETE FROM FaceEntry", 0)
        driver.execute(null, "DELETE FROM AiEntry", 0)
        driver.execute(null, "DROP TABLE FeaturePrintEntry", 0)
        driver.execute(null, """
            |CREATE TABLE FeaturePrintEntry (
            |    mediaId TEXT NOT NULL PRIMARY KEY,
            |    featurePrint BLOB NOT NULL
            |)
            """.trimMargin(), 0)
      }
    }
  }
}
