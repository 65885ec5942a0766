/*
 * Keeps one lazily built FontIndex for the app, loaded from a file in the app's files directory,
 * refreshed from three fixed font directories and then written back. The static initializer forces
 * the native libraries to load and installs a fallback supplier in FontDatabase. After that,
 * FontDatabase.createFontChainFor hands its chains to this index's prepareFontChainFor.
 * getInstance is synchronized, so concurrent callers build at most one instance and block while
 * its file and directory work runs.
 */
package de.brilaro.bellerophonjni.android;

import android.content.Context;
import android.util.Log;

import de.brilaro.bellerophonjni.api.FontChain;
import de.brilaro.bellerophonjni.api.FontDatabase;
import de.brilaro.bellerophonjni.api.FontIndex;
import de.brilaro.sohandler.SoContext;

import java.io.File;

public class AndroidFontIndex {

    static AndroidFontIndex sInstance = null;

    static final String[] mFontDirs = new String[]{"/system/fonts", "/system/font","/data/fonts"};

    static AndroidFallbackSupplier sFallbackSupplier = new AndroidFallbackSupplier();
    static {
    	// loader.load() has an empty body; calling it only forces loader's static block to load
    	// the native libraries before any FontIndex is used.
    	loader.load();
    	// The supplier is registered when this class initializes, for example through getInstance
    	// or clear, and not before.
    	FontDatabase.setFallbackSupplier(sFallbackSupplier);
    }

    private File mIndexFile;
    private FontIndex mIndex;

    AndroidFontIndex(Context ctx) {
        mIndexFile = new File(ctx.getFilesDir(), "AndroidFontIndex.idx");
        mIndex = new FontIndex();
        updateIndex();
    }

    /**
     * Read and write failures are logged and ignored, so a missing or unreadable index file just
     * means the index is built from the directories alone. An exception from updateDirectories is
     * not caught: it leaves the constructor, sInstance stays null and the next getInstance
     * retries.
     */
    private void updateIndex() {
        try {
            mIndex.readIndex(mIndexFile.getAbsolutePath());
        } catch (Throwable t) {
            Log.e(getClass().getName(), "Failed to read index", t);
        }

        mIndex.updateDirectories(mFontDirs);

        try {
            mIndex.writeIndex(mIndexFile.getAbsolutePath());
        } catch (Throwable t) {
            Log.e(getClass().getName(), "Failed to write index", t);
        }
    }

    public FontIndex getIndex() {
        return mIndex;
    }

    static void clear() {
    	sFallbackSupplier.clear();
    }

    public static synchronized AndroidFontIndex getInstance() {
        if(sInstance!=null)
            return sInstance;

        return sInstance = new AndroidFontIndex(SoContext.getInstance().getContext());
    }

    static class AndroidFallbackSupplier implements FontDatabase.FallbackFontSupplier {

    	FontChain lastFallback;

    	@Override
    	public FontChain getFallbackFonts(FontChain parent, String text) {
    		// The first fallback request may build the whole index on the calling thread. The
    		// returned chain is also kept in lastFallback until clear runs.
    		return lastFallback = AndroidFontIndex.getInstance().getIndex().prepareFontChainFor(parent, text);
    	}
    	
    	public void clear() {
    		lastFallback = null;
    	}
    }
    
}
