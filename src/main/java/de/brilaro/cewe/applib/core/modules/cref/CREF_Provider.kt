/*
 * Source of a CREF response, or null when there is none; calls may block and throw.
 */
package de.brilaro.cewe.applib.core.modules.cref

interface CREF_Provider {
    @Throws(InterruptedException::class, Exception::class)
    fun requestCREF(): CREF_Response?
}
