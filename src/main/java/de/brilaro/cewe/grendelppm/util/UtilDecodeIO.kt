/*
 * Wraps DataSourcePool.read so that the consumer's return value becomes an ok Result, and turns a
 * failure into either a thrown cause or null. Every failure path first hands the error to
 * Interrupt.rethrow. The logging variant then reads the same id again as UTF text to build a debug
 * message, and rethrows afterwards.
 */
package de.brilaro.cewe.grendelppm.util

import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.text.UtilText
import org.slf4j.LoggerFactory
import std.ExceptionalFunction
import std.Result
import std.datasource.DSErr
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id
import java.io.InputStream

fun <T> DataSourcePool.readOrThrowCause(dsId: Id, consumer: (inputStream: InputStream) -> T): T = read(dsId, ExceptionalFunction {
    consumer(it).let { result -> Result.ok<T, DSErr>(result) }
}).getOrThrowCause<Throwable> {
    Interrupt.rethrow(it)
    throw it
}

/**
 * Private to this file and used only by the logging variant below. Any failure gives null instead
 * of an exception.
 */
private fun <T> DataSourcePool.readOrNull(dsId: Id, consumer: (inputStream: InputStream) -> T): T? = read(dsId, ExceptionalFunction {
    consumer(it).let { result -> Result.ok<T, DSErr>(result) }
}).onErr<Throwable> { Interrupt.rethrow(it) }
        .getOrNull()

/**
 * On failure, logs the raw file content at debug level before rethrowing the cause.
 */
fun <T> DataSourcePool.readOrLogFileContentAndThrowCause(dsId: Id, consumer: (inputStream: InputStream) -> T): T = read(dsId, ExceptionalFunction {
    consumer(it).let { result -> Result.ok<T, DSErr>(result) }
}).getOrThrowCause<Throwable> {
    Interrupt.rethrow(it)
    // This is a second read of the same id. If it also fails, the message is logged without
    // content and the original error is still thrown.
    val readString = readOrNull(dsId) { UtilText.readUTF(it) } ?: ""
    LoggerFactory.getLogger(javaClass).debug("Could not parse file $dsId with content: \n$readString")
    throw it
}
