package de.brilaro.android.sourcemanager;

import android.view.View;

import java.util.List;

import std.Err;
import std.None;
import std.Optional;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

/**
 * A source manager controls all different sources of the data sources. Usually the set of available
 * data sources vary by their location (local or remote) or their connection capabilities.
 * Its state may change through (probably concurrent) operations, so observing a state multiple times
 * within a method may give different answers. Ask the source manager again before performing an
 * operation instead of relying on an earlier answer.
 */
public interface ISourceManager {

    /**
     * Returns the list of sources.
     *
     * @return
     */
    List<ISource> getSources();

    /**
     * Adds a source and sorts all sources by preferred location
     *
     * @param source
     */
    void addSource(ISource source);

    /**
     * Removes a source with a certain {@link ISource#getId()}
     *
     * @param sourceId
     */
    void removeSourceBySourceId(String sourceId);

    /**
     * Returns a source backing the given data source id.
     *
     * @param dataSourceId
     * @return
     */
    Optional<ISource> guessSourceByDataSourceId(String dataSourceId);

    /**
     * Returns a source by the internal id.
     *
     * @param sourceId
     * @return
     */
    Optional<ISource> getSourceBySourceId(String sourceId);

    /**
     * Returns the full set of data sources which are currently available by this source manager.
     *
     * @return the data source pool which contains all possible data sources.
     */
    DataSourcePool getDataSourcePool();

    /**
     * Returns a ready to use error handler which may be used to repair a non existing {@linkplain DTO}.
     *
     * @param ctxp the context provider used to find the context.
     * @param id   the id in question which was not found
     * @param err  of the error
     * @return
     */
    Task<IErrorHandler> getErrHandler(ContextProvider ctxp, Id id, Throwable err);

    /**
     * Returns a ready to use error handler which may be used to repair a non existing {@linkplain DTO}.
     *
     * @param ctxp             the context provider used to find the context.
     * @param id               the id in question which was not found
     * @param err              of the error
     * @param errHandlerConfig
     * @return
     */
    Task<IErrorHandler> getErrHandler(ContextProvider ctxp, Id id, Throwable err, ErrHandlerSettings errHandlerConfig);

    /**
     * Returns a list of all available data source ids, each id only once
     *
     * @return never null
     */
    List<String> getDataSourceIds();

    /**
     * Backs a data source to a source.
     */
    interface ISource {
        /**
         * Returns the source id.
         *
         * @return
         */
        String getId();

        /**
         * Return the data source
         *
         * @return
         */
        DataSource getDataSource();

        /**
         * Returns true if this source provides a metadata api based on {@linkplain std.datasource.abstractions.ValueObject}.
         *
         * @return true, if this source support value objects and produce DTM<T>, otherwise false
         */
        boolean hasMetaDataAPI();

        /**
         * Returns the resource id for the name
         *
         * @return
         */
        int getResIdName();

        /**
         * Returns the resource id for the description
         *
         * @return
         */
        int getResIdDescription();

        /**
         * Returns the resource id for the icon
         *
         * @return
         */
        int getResIdIcon();

        /**
         * Returns a preference value for the storage location
         *
         * @return lower values sort sources earlier.
         */
        int getPreferredLocation();

        /**
         * Returns the root directory id of this source.
         *
         * @return
         */
        Id getRootDirectory();

        /**
         * Returns a view with controls for the specific source (e.g. login and logout)
         *
         * @param ctxp
         * @param settingsOwnerIn
         * @return
         */
        View getSettingsView(ContextProvider ctxp, SettingsOwner settingsOwnerIn);

        /**
         * Returns the filter of this source. May return none.
         *
         * @return
         */
        Optional<DTMimeType.MimeType.Filter> getFilterMimeType();

        /**
         * Sets a filter for this source.
         *
         * @param filterMimeType
         */
        void setFilterMimeType(DTMimeType.MimeType.Filter filterMimeType);

        /**
         * Returns the last known last online status. This is an out of order, without thread guarantees!
         *
         * @return
         */
        Optional<Boolean> isOnlineLastKnown();

        /**
         * Returns if the source is online. This may be a long running operation and runs in an async fashion.
         *
         * @param authCacheProvider
         * @param checkAccess       true to also perform a costly operation to ensure that the data access
         *                          inside this data source is even possible.
         * @return
         */
        Task<Boolean> isOnline(AuthCacheProvider authCacheProvider, boolean checkAccess);

        /**
         * Returns if this source is supposed to be online. If this return false, you can safe measure your
         * assumptions that calls on the datasource will not timeout or blocking IO.
         *
         * @return
         */
        boolean isOnlineSource();

        /**
         * Executes a login in a typical context, e.g. entering an password. This may be a long running operation and
         * runs in an async fashion.
         *
         * @param contextProvider
         * @return
         */
        Task<None> login(ContextProvider contextProvider);

        /**
         * Executes the {@link std.datasource.abstractions.ds.DSLogout#logout()} and removes or resets all relevant
         * caches in this source related manager.
         *
         * @return
         */
        Task<None> logout(ContextProvider contextProvider);

        /**
         * This method is triggered if this source returns an error which indicates an outdated or out of sync session
         * or credentials. If this returns non error, then the state of the data source is like after a previous login,
         * otherwise the user must re-login to establish a new session and credentials for data access.
         *
         * @param contextProvider
         * @param err
         * @return
         */
        Task<None> reactivateExpiredAccount(ContextProvider contextProvider, Err err);

        /**
         * Returns true if this source is visible in navigation
         */
        boolean isVisible();


        /**
         * If this icon is usually forbidden to be colored by user settings (e.g. because of logos or other typical brand
         * usages.
         *
         * @return true if this icon is definitely forbidden to be colored.
         */
        boolean isIconForbiddenToBeColored();

    }

    /**
     * Interface to an owner of the settings.
     */
    interface SettingsOwner {
        /**
         * Whether the settings view may currently show or trigger loading; the view reads this
         * rather than keeping its own flag.
         */
        boolean isLoadingEnabled();

        /**
         * Switches loading on or off for the settings view, for example while a login task runs.
         */
        void enabledLoading(boolean state);

        /**
         * Asks the owner to dismiss the settings view, for example after a finished login or
         * logout.
         */
        void closeSettings();
    }

    /**
     * Register a new observer for login and logout events. The listener is only held by a weak reference, so the
     * caller must keep a reference to it.
     *
     * @param l the new listener
     * @return same instance
     */
    OnLoginStatusChangedListener registerOnLoginStatusChangedListener(OnLoginStatusChangedListener l);

    /**
     * Removes the listener if present and returns true only when it was found; an overload exists
     * per listener type.
     */
    boolean unregisterListener(OnLoginStatusChangedListener l);

    /**
     * Delivers a login or logout of the source with this id to every registered listener that is
     * still reachable.
     */
    void notifyOnLoginStatusChanged(String sourceId, boolean isLogin);

    /**
     * Receives the resolved source rather than its id, so listeners need not look it up again.
     */
    interface OnLoginStatusChangedListener {
        void onLoginStatusChanged(ISource source, boolean isLogin);
    }

    /**
     * Register a new observer for alternative dto found events. The listener is only held by a weak reference, so
     * the caller must keep a reference to it.
     *
     * @param l the new listener
     * @return same instance
     */
    OnAlternativeDTOFoundListener registerOnAlternativeDTOFoundListener(OnAlternativeDTOFoundListener l);

    /**
     * Returns true only if this exact listener instance was registered and has now been removed.
     */
    boolean unregisterListener(OnAlternativeDTOFoundListener l);

    /**
     * Tells the listeners that other DTOs were found for an id that could not be resolved
     * directly.
     */
    void notifyOnAlternativeDTOFound(Id id, List<DTO> dto);

    /**
     * The alternatives list holds the candidates found for the same id.
     */
    interface OnAlternativeDTOFoundListener {
        void onAlternativeDTOFound(Id id, List<DTO> alternatives);
    }

    /**
     * Register a new observer for error fixed events. The listener is only held by a weak reference, so the caller
     * must keep a reference to it.
     *
     * @param l the new listener
     * @return same instance
     */
    OnErrFixedListener registerOnDSErrFixed(OnErrFixedListener l);

    /**
     * Returns true only if this exact listener instance was registered and has now been removed.
     */
    boolean unregisterListener(OnErrFixedListener l);

    /**
     * Tells the listeners that an error on the given id was repaired and which DTO now stands for
     * it.
     */
    void notifyOnErrFixed(Id id, DTO dto, Err err);

    /**
     * Receives the original error together with the repaired DTO.
     */
    interface OnErrFixedListener {
        void onErrFixed(Id id, DTO dto, Err err);
    }

}
