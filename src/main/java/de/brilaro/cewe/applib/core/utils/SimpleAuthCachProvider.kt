/*
 * Provides an auth cache that is created once from the context at construction, and then returns
 * that same cache on every getAuthCache call.
 */
package de.brilaro.cewe.applib.core.utils

import android.content.Context

import de.brilaro.android.sourcemanager.AuthCacheProvider

class SimpleAuthCachProvider(context: Context) : AuthCacheProvider {

    val mAuthCache: AuthCacheProvider.AuthCache =
            de.brilaro.cewe.applib.core.utils.AuthCache.createAuthCache(context)

    override fun getAuthCache(): AuthCacheProvider.AuthCache? {
        return mAuthCache
    }
}
