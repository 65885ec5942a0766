/*
 * Hands one CREF per type from a producer to a consumer through a private SharedPreferences file.
 * The producer calls broadcastCREF. The consumer calls requestCREF, which polls consumeCREF until
 * the app has been running for requestTimeoutInMillis. A successful read deletes the entry, so a
 * stored CREF is returned at most once.
 */
package de.brilaro.cewe.applib.core.modules.cref

import android.content.Context
import android.content.SharedPreferences

import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.xtci.CREF
import de.brilaro.core.concurrent.Futures

import org.slf4j.LoggerFactory

/**
 * crefType serves as both the preferences file name and the tag on every response.
 */
open class CREF_SharedPreferences(context: Context, val crefType: String, private val requestTimeoutInMillis: Long) : CREF_Provider {

    private val application: AbsApplicationCewe = AbsApplicationCewe.getInstance(context)
    /**
     * Looked up again on each access rather than cached.
     */
    private val sharedPreferences: SharedPreferences
        get() = application.getSharedPreferences(crefType, Context.MODE_PRIVATE)

    /**
     * Clears the whole file before writing, so only the latest CREF is kept. commit writes
     * synchronously and its result is checked, then the value is read back; either failure throws.
     */
    fun broadcastCREF(cref: CREF) {
        require(cref.toCREFString().isNotEmpty()) { "invalid cref" }
        if (!sharedPreferences.edit().clear().putString("cref", cref.toPersistableString())
                .commit()
        ) {
            throw RuntimeException("failed to write cref")
        }
        val read = sharedPreferences.getString("cref", null)
        check(!read.isNullOrEmpty()) { "failed to save cref" }
    }

    /**
     * The entry is removed only after a successful parse. A value that fails to parse is logged,
     * stays stored and yields null on every call.
     */
    private fun consumeCREF(): CREF? {
        val read = sharedPreferences.getString("cref", null)
        if (read == null) {
            return null
        }
        var crefObject: CREF? = null
        try {
            val parsed = CREF.fromString(read)
            sharedPreferences.edit().remove("cref").commit()
            crefObject = parsed
        } catch (e: Exception) {
            LoggerFactory.getLogger(this::class.java).error("failed to parse cref", e)
        }
        return crefObject
    }

    @Throws(InterruptedException::class, Exception::class)
    override fun requestCREF(): CREF_Response? {
        // Time left until the app has run for the timeout, for example 3000 − 1200 = 1800 ms, or 0
        // once the timeout has passed.
        val waitForBroadCastMillis = (requestTimeoutInMillis - application.elapsedTime).coerceAtLeast(0L)
        LoggerFactory.getLogger(this::class.java)
            .info("ensuring at least to wait $requestTimeoutInMillis s. App runs already since ${application.elapsedTime} ms so I have to wait another ${waitForBroadCastMillis} s")
        // The timeout has already passed, so there is one check and no sleep.
        if (waitForBroadCastMillis == 0L) {
            val cref = consumeCREF()
            if (cref == null) {
                return null
            }
            return CREF_Response(cref, crefType)
        }
        LoggerFactory.getLogger(this::class.java).warn("checking shared prefereces with tag: " + crefType)
        // Up to ten checks with a sleep after each, spreading the remaining wait; with 1800 ms
        // left, each sleep is 180 ms.
        for (i in 0..9) {
            val cref = consumeCREF()
            if (cref != null) {
                LoggerFactory.getLogger(this::class.java).info("got campaign information. Keyaccount is " + cref.keyaccount + " found in " + application.elapsedTime + " ms.")
                return CREF_Response(cref, crefType)
            }
            // wait for other component e.g. broadcast receiver
            LoggerFactory.getLogger(this::class.java).warn("waiting for broadcast...")
            // Integer division, so less than 10 ms remaining gives a zero sleep; the interrupt
            // check then lets cancellation end the loop.
            Thread.sleep(waitForBroadCastMillis / 10)
            Futures.checkInterrupt()
        }
        // Reached after ten empty checks, including the sleep after the last one.
        return null
    }

}
