/*
 * Options for ErrHandlerBuilder, set through chained methods that return this. Alternative-path
 * search starts enabled and can only be turned off, and the DTO cache flag starts false.
 */
package de.brilaro.android.sourcemanager;

public class ErrHandlerSettings {

    private boolean mSearchForAlternativePathEnabled = true;
    private boolean mUseDTOCache;

    public ErrHandlerSettings() {
    }

    public ErrHandlerSettings disableSearchForAlternativePath() {
        mSearchForAlternativePathEnabled = false;
        return this;
    }

    public ErrHandlerSettings disableDTOCache() {
        mUseDTOCache = false;
        return this;
    }

    boolean isSearchForAlternativePathEnabled() {
        return mSearchForAlternativePathEnabled;
    }

    boolean isUseDTOCache() {
        return mUseDTOCache;
    }
}
