/*
 * Declares the database entry point. Invoking the companion with a driver and the feature print
 * adapter builds an instance through newInstance, and Schema is obtained through getSchema.
 */
package de.obberix.calvin.internal

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import de.obberix.calvin.internal.calvinframework.newInstance
import de.obberix.calvin.internal.calvinframework.getSchema

interface VisionDatabase : Transacter {
  val visionDatabaseQueries: VisionDatabaseQueries

  companion object {
    operator fun invoke(driver: SqlDriver, FeaturePrintEntryAdapter: FeaturePrintEntry.Adapter):
        VisionDatabase = VisionDatabase::class.newInstance(driver, FeaturePrintEntryAdapter)

    val Schema: SqlDriver.Schema
      get() = VisionDatabase::class.getSchema()
  }
}
