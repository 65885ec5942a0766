/*
 * Hands out Lightroom implementations of the data-source abstraction interfaces, and every one of
 * them shares the same DataSourceAdobeLightroom.
 */
package de.brilaro.adobe.ds

import std.Result
import std.datasource.DSErr
import std.datasource.DataSourceTransaction
import std.datasource.abstractions.ds.DSAuthenticationOAuth2
import std.datasource.abstractions.ds.DSIdRead
import std.datasource.abstractions.ds.DSImageThumbnails
import std.datasource.abstractions.ds.DSLogout
import std.datasource.abstractions.ds.DSQuery
import std.datasource.abstractions.ds.DSRemote

class DataSourceAdobeLightroomTransaction(private val datasource: DataSourceAdobeLightroom) : DataSourceTransaction {
    override fun <T : Any> getAbstraction(abstraction: Class<T>): Result<T, DSErr> {
        // Every call builds a fresh object. OAuth2 authentication and logout are both served by
        // DataSourceAdobeLightroomAuthenticator, and DSRemote is an empty object that overrides no
        // members.
        val r = when (abstraction) {
            DSAuthenticationOAuth2::class.java -> DataSourceAdobeLightroomAuthenticator(datasource)
            DSLogout::class.java -> DataSourceAdobeLightroomAuthenticator(datasource)
            DSQuery::class.java -> DataSourceAdobeLightroomQuery(datasource)
            DSIdRead::class.java -> DataSourceAdobeLightroomReader(datasource)
            DSImageThumbnails::class.java -> DataSourceAdobeLightroomThumbnails(datasource)
            DSRemote::class.java -> object: DSRemote {

            }
            else -> return Result.err(DSErr(DSErr.DSErrType.AbstractionNotAvailable))
        }

        // The cast is unchecked and relies on each branch's class implementing the interface that
        // was requested.
        return Result.ok(r as T)
    }
}
