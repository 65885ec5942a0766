/*
 * Holds the client settings (client id, version, language, key account) and resolves the base API
 * URL. The URL is looked up in order: the in-memory value, then a fresh web service fetch through
 * DataSourceOnlineAssets.getApiURL, then the optional Cache. A successful fetch is stored in both
 * memory and the cache. Lookup and the URL setter are synchronized on the instance, so they share
 * one lock over alternateAPILink. The plain getters and setters are not synchronized.
 */
package de.brilaro.ds.onlineassets;

import std.Result;
import std.datasource.DSErr;

public class CWClient {

   
    /**
     * Starts null, so the first lookup always goes past the in-memory check.
     */
    private String alternateAPILink=null;
    private int clientId;
    private int version;
    private String language;
    private int keyaccount;
    private Cache mCache;

    public CWClient(int clientId, int version, String language, int keyaccount, Cache cache) {
        this.clientId = clientId;
        this.version = version;
        this.language = language;
        this.keyaccount = keyaccount;
        mCache = cache;
    }

    private boolean isValidApiUrl(String api){
        return  api!=null&& !api.trim().isEmpty() && !"null".equalsIgnoreCase(api.trim())&&api.toLowerCase().startsWith("http");
    }

    /**
     * Try to get the api url from the webservice
     *
     * @return the base api url. If the webservice request fails, a cached value is used.
     */
    public synchronized String getAlternateApiLink() {
        // A usable in-memory value short-circuits the lookup, so at most one fetch succeeds per
        // instance unless the setter clears the value.
        if (isValidApiUrl(alternateAPILink)){
            return alternateAPILink;
        }

        Result<String, DSErr> remote = DataSourceOnlineAssets.getApiURL();
        if (remote.isOk()) {
            // A successful fetch that still fails validation is rejected outright rather than
            // falling back to the cache.
            if (!isValidApiUrl(remote.get())) {
                throw new IllegalArgumentException("apiurl can't be null.");
            }
            if (mCache!=null) {
                // Written under a fixed key so a later failed fetch can recover the value.
                mCache.write("CWClient-API-Url", remote.get());
            }
            alternateAPILink = remote.get();
            return alternateAPILink;
        } else {
            // On fetch failure, a cached value is returned only if it passes the same validation.
            // It is not copied into alternateAPILink, so every later call fetches again.
            String cache = null;
            if (mCache!=null) {
                String tempCache = mCache.read("CWClient-API-Url");
                if (isValidApiUrl(tempCache)) {
                    cache = tempCache;
                }
            }

            if (cache == null) {
                // With no usable cache, the failed result is handed to assertOk before the
                // IllegalArgumentException.
                remote.assertOk();
                throw new IllegalArgumentException("apiurl can't be null.");
            } else {
                return cache;
            }
        }
    }

    /**
     * Stores the value as given; an invalid value is simply ignored by the next lookup.
     */
    public synchronized void setAlternateAPILink(String alternateAPILink) {
        this.alternateAPILink=alternateAPILink;
    }


    public int getClientId() {
        return this.clientId;
    }


    public void setClientId(int clientId)
    {
        this.clientId = clientId;
    }

    public int getVersion() {
        return this.version;
    }


    public void setVersion(int version)
    {
        this.version = version;
    }


    public String getLanguage() {
        return this.language;
    }

    public int getKeyaccount() {
        return this.keyaccount;
    }


    public void setKeyaccount(int keyaccount)
    {
        this.keyaccount = keyaccount;
    }


    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Caller-supplied string store that getAlternateApiLink uses to persist the last fetched URL.
     */
    public interface Cache {
        String read(String key);
        void write(String key, String value);
    }

}
