/*
 * Process-wide registry of fonts keyed by string id, each with an accessor that builds its RawFont
 * on demand. A created font is cached through a weak reference, and also through a strong one when
 * keepInstance is set; purge drops the strong ones, so only fonts still used elsewhere survive.
 * Fonts registered as non-basic are created at registration and listed in order.
 * createFontChainFor puts those first, then the requested font, then optionally hands the chain to
 * the static fallback supplier. The list of fonts, each registered font and the non-basic list are
 * each guarded by their own monitor.
 */
package de.brilaro.bellerophonjni.api;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class FontDatabase {

    public interface FallbackFontSupplier {
        FontChain getFallbackFonts(FontChain parent, String text);
    }

    public interface FontDataAccessor {
        RawFont createRawFont() throws IOException;
    }

    private static class RegisteredFont {
        String id;
        FontDataAccessor accessor;
        /**
         * Strong reference, set only when keepInstance is true; it keeps the font alive until
         * purge clears it.
         */
        RawFont instance = null;
        /**
         * Starts empty, so the first createRawFont always calls the accessor.
         */
        WeakReference<RawFont> weakInstance = new WeakReference<>(null);
        boolean keepInstance = false;
        boolean nonBasicFallback = false;
    }

    private static FontDatabase sFonts = new FontDatabase();
    private static FallbackFontSupplier sFallbackSupplier;

    private List<RegisteredFont> mFonts = new LinkedList<>();
    private List<String> mNonBasicFallbacks = new LinkedList<>();

    /**
     * Linear scan with equals, first match wins; returns null when the id is unknown. Called with
     * mFonts already held from registerFont, which works because monitors are reentrant.
     */
    private RegisteredFont getRegisteredFont(String id) {
        synchronized (mFonts) {
            for (RegisteredFont rf : mFonts) {
                if (rf.id.equals(id)) {
                    return rf;
                }
            }

            return null;
        }
    }

    /**
     * The lookup and the add run under one lock, so two threads cannot register the same id; a
     * duplicate returns false and keeps the existing accessor and flags.
     */
    private boolean registerFont(String id, FontDataAccessor fontDataAccessor, boolean keepInstance, boolean asFallbackFont) {
        synchronized (mFonts) {
            if (getRegisteredFont(id) != null) {
                return false;
            }

            RegisteredFont newFont = new RegisteredFont();
            newFont.id = id;
            newFont.accessor = fontDataAccessor;
            newFont.keepInstance = keepInstance;
            newFont.nonBasicFallback = asFallbackFont;
            mFonts.add(newFont);

            return true;
        }
    }

    /**
     * A duplicate id is ignored silently here.
     */
    public void registerFont(String id, boolean keepInstance, FontDataAccessor fontDataAccessor) {
        registerFont(id, fontDataAccessor, keepInstance, false);
    }

    /**
     * The font is created at once so a broken accessor fails now rather than during layout. If
     * creation throws, the entry is removed again and the IOException propagates. A duplicate id
     * does nothing and is not added to the fallback list.
     */
    public void registerNonBasicFont(String id, boolean keepInstance, FontDataAccessor fontDataAccessor) throws IOException {
        if (registerFont(id, fontDataAccessor, keepInstance, true)) {
            boolean fallbackReg = false;

            try {
                createRawFont(id);

                synchronized (mNonBasicFallbacks) {
                    mNonBasicFallbacks.add(id);
                }
                fallbackReg = true;
            } finally {
                if (!fallbackReg) {
                    // Could not register / initialize font for fallback chain
                    synchronized (mFonts) {
                        mFonts.remove(getRegisteredFont(id));
                    }
                }
            }
        }
    }

    /**
     * Reuses the object while anyone still holds it. For example, two calls on a
     * keepInstance=false font return the same RawFont as long as the first result is referenced,
     * and a new one after it was collected. An unknown id throws IllegalArgumentException, not
     * IOException.
     */
    public RawFont createRawFont(String id) throws IOException {
        RegisteredFont rf = getRegisteredFont(id);
        if (rf == null) {
            throw new IllegalArgumentException(String.format("Font %s not registered", id));
        }

        synchronized (rf) {
            RawFont rawFont = rf.weakInstance.get();
            if (rawFont != null) {
                return rawFont;
            }

            rawFont = rf.accessor.createRawFont();
            if (rf.keepInstance) {
                rf.instance = rawFont;
            }

            rf.weakInstance = new WeakReference<>(rawFont);

            return rawFont;
        }
    }

    /**
     * Locks mFonts and then each font, while createRawFont locks only the font, so the lock order
     * never inverts. Weak references are left intact, so fonts still referenced elsewhere are
     * reused afterwards.
     */
    public void purge() {
        synchronized (mFonts) {
            for (RegisteredFont font : mFonts) {
                synchronized (font) {
                    font.instance = null;
                }
            }
        }

        // Request garbage collection and finalization of the released fonts
        System.gc();
        // Running finalization lets collected RawFonts close their native objects, since
        // RawFont.finalize calls close.
        System.runFinalization();
    }

    /**
     * Fallback fonts are added in registration order; a failure creating any of them aborts the
     * whole chain with that exception.
     */
    private FontChain createFallbackChain() throws IOException {
        FontChain chain = new FontChain();
        synchronized (mNonBasicFallbacks) {
            for (String id : mNonBasicFallbacks) {
                RawFont fallback_rf = createRawFont(id);
                chain.addFont(fallback_rf, true);
            }
        }

        return chain;
    }

    public FontChain createFontChainFor(String id, String text) throws IOException {
        // Non-basic fonts go in with the flag true before the requested font goes in with false.
        FontChain fc = createFallbackChain();
        fc.addFont(createRawFont(id), false);

        if (text == null) {
            return fc;
        }

        // Read once into a local so a concurrent setFallbackSupplier cannot change it between the
        // null check and the call.
        FallbackFontSupplier supp = sFallbackSupplier;
        if (supp == null) {
            return fc;
        }

        // The supplier's result replaces fc as the return value; the Android supplier receives fc
        // as the parent chain.
        return supp.getFallbackFonts(fc, text);
    }

    public static FontDatabase getInstance() {
        return sFonts;
    }

    public static FallbackFontSupplier getFallbackSupplier() {
        return sFallbackSupplier;
    }

    /**
     * Sets or overrides the fallback font supplier used by {@link #createFontChainFor(String, String)}.
     */
    public static void setFallbackSupplier(FallbackFontSupplier mFallbackSupplier) {
        FontDatabase.sFallbackSupplier = mFallbackSupplier;
    }
}
