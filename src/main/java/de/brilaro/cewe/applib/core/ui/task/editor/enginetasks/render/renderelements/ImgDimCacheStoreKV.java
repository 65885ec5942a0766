/*
 * Caches image width and height in a key-value store chosen by an alias, one entry per key,
 * optionally tagged with the source's last-modified time so lookups can reject entries whose
 * source changed. Every put and get first runs a version check that may clear the store, then
 * opens its own session and closes it in a finally block.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import com.brilaro.wdg.Dimension;

import de.brilaro.jkvc.Entry;
import de.brilaro.jkvc.Result;
import de.brilaro.jkvc.Session;
import de.brilaro.jkvc.SessionManager;

import std.datasource.DTO;
import std.datasource.abstractions.dao.DTLastMod;

public class ImgDimCacheStoreKV implements ImgDimCache
{
    /**
     * Compared with the stored "version" entry by checkInit; any other stored value clears the
     * whole store.
     */
    private static final int STORE_CONTENT_VERSION = 2;
    /**
     * Alias passed to SessionManager.createSession for every session this class opens.
     */
    private final String mAlias;

    public ImgDimCacheStoreKV(String alias)
    {
        mAlias = alias;
    }

    @Override
    public void putDimension(String key, DTO operationMeta, Dimension dimension)
    {
        checkInit();

        Session session = SessionManager.createSession(mAlias);
        try
        {
            Entry entry = new Entry();
            // Without metadata no lastModified is written, so a read that also passes no metadata
            // returns the entry without any staleness check.
            if (operationMeta != null)
            {
                entry.setLong("lastModified", operationMeta.get(DTLastMod.class).get());
            }
            entry.setInt("width", dimension.getWidth());
            entry.setInt("height", dimension.getHeight());
            // The "dim" prefix keeps dimension entries apart from the "version" entry; for
            // example, key "a.jpg" is stored as "dima.jpg".
            session.put("dim" + key, entry);
        }
        finally
        {
            session.close();
        }
    }

    @Override
    public Dimension getDimension(String key, DTO operationMeta)
    {
        checkInit();

        Session session = SessionManager.createSession(mAlias);
        try
        {
            // Uses the same prefixed key that putDimension writes.
            Result result = session.get("dim" + key);
            if (result == null)
            {
                return null;
            }
            else
            {
                // a cached entry is stale once the source's last modification time differs
                if (operationMeta != null && result.getLong("lastModified") != operationMeta.get(DTLastMod.class).get())
                {
                    return null;
                }
                else
                {
                    int width = result.getInteger("width");
                    int height = result.getInteger("height");
                    return new Dimension(width, height);
                }
            }
        }
        finally
        {
            session.close();
        }
    }

    /**
     * If the store holds no "version" entry, nothing is removed.
     */
    private void checkInit()
    {
        Session session = SessionManager.createSession(mAlias);
        try
        {
            Result result = session.get("version");
            if (result != null)
            {
                if (result.getInteger("version") != STORE_CONTENT_VERSION)
                {
                    // This runs before the caller opens its own session, so the caller's following
                    // get or put sees the cleared store.
                    session.removeAll();
                }
            }
        }
        finally
        {
            session.close();
        }
    }
}
