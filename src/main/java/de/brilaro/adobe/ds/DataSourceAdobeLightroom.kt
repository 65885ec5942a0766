/*
 * Registers under the id "adobe_lightroom" and holds the one Lightroom client that the other
 * classes read and replace. Each transaction gets a new DataSourceAdobeLightroomTransaction bound
 * to this instance. Closing the source closes whatever client is current.
 */
package de.brilaro.adobe.ds

import de.brilaro.adobe.client.AdobeLightroomClient
import std.Function
import std.Result
import std.datasource.DSErr
import std.datasource.DataSource
import std.datasource.DataSourceTransaction
import java.io.Closeable

class DataSourceAdobeLightroom : DataSource, Closeable {
    override fun getId(): String {
        return "adobe_lightroom"
    }

    // replacing the client closes the previous one
    var client: AdobeLightroomClient? = null
        set(value) {
            // The outgoing client is closed before the new one is stored, so assigning null, as
            // logout does, also shuts the old client down.
            field?.close()
            field = value
        }

    override fun <T : Any?> execute(
        isolationLevel: DataSource.IsolationLevel,
        transactionFunc: Function<Result<T, DSErr>, DataSourceTransaction>
    ): Result<T, DSErr> {
        // The requested isolation level is not consulted, and every level runs the function the
        // same way.
        return transactionFunc.apply(DataSourceAdobeLightroomTransaction(this))
    }

    override fun close() {
        client?.close()
    }

    companion object
}
