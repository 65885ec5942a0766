package de.brilaro.adobe.ds.util

import de.brilaro.adobe.client.util.ResponseWithErrorContentException
import de.brilaro.core.concurrent.Interrupt
import std.Result
import std.datasource.DSErr
import java.time.OffsetDateTime

/**
 * The error of a call made before the sign-in handed over a client (or after the logout), tagged
 * with the data source's id ("adobe_lightroom"), so that the source that is to sign in is known.
 */
fun createMissingClientDSErr(): DSErr = DSErr(DSErr.DSErrType.AuthenticationDenied, "not signed in to Adobe Lightroom")
    .setDataSourceId("adobe_lightroom")

/**
 * An interruption is thrown on; any other failure becomes an error result (401/403 of the
 * service: authentication denied, 404: not found).
 */
fun <T> Throwable.toDSErrResultOrRethrowInterrupt(): Result<T, DSErr> {
    Interrupt.rethrow(this)
    if (this is ResponseWithErrorContentException) {
        when (statusCode) {
            401, 403 -> return Result.err(DSErr(DSErr.DSErrType.AuthenticationDenied, this))
            404 -> return Result.err(DSErr(DSErr.DSErrType.ResourceNotFound, this))
        }
    }
    return Result.err(DSErr.auto(this))
}

/**
 * The service's time stamps (ISO 8601, e.g. "2024-07-01T10:00:00.000Z") in milliseconds; null
 * for an empty or unreadable one.
 */
fun String.timeValue(): Long? {
    if (isBlank()) return null
    return try {
        OffsetDateTime.parse(this).toInstant().toEpochMilli()
    } catch (e: Exception) {
        null
    }
}
