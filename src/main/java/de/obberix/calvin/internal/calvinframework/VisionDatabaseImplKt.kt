/*
 * Extension functions on the VisionDatabase class reference that give callers the schema and an
 * instance without naming the implementation.
 */
@file:JvmName("VisionDatabaseImplKt")

package de.obberix.calvin.internal.calvinframework

import com.squareup.sqldelight.db.SqlDriver

import de.obberix.calvin.internal.VisionDatabase

import kotlin.reflect.KClass

public fun KClass<VisionDatabase>.getSchema(): SqlDriver.Schema = VisionDatabaseImpl.Schema

/**
 * Each call builds a new database object on the given driver.
 */
public fun KClass<VisionDatabase>.newInstance(
  driver: SqlDriver,
  featurePrintEntryAdapter: de.obberix.calvin.internal.FeaturePrintEntry.Adapter
): VisionDatabase = VisionDatabaseImpl(driver, featurePrintEntryAdapter)
