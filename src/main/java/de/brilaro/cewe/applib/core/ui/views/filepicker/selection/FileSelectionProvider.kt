package de.brilaro.cewe.applib.core.ui.views.filepicker.selection

import android.os.Parcelable
import de.brilaro.android.fileselection.IFileSelection
import java.lang.ref.WeakReference
import std.datasource.abstractions.dao.Id

/**
 * FileSelectionProvider is the API, in which all FileSelections are stored.
 */
interface FileSelectionProvider {
    /**
     * As a data class, pairs are equal by key and id, so the sets built below hold each pair once.
     */
    data class SelectionPairImpl(
        override val key: FileSelectionKey,
        override val id: Id
    ) : SelectionPair

    /**
     * One selected id together with the key of the selection it belongs to.
     */
    interface SelectionPair {
        val key: FileSelectionKey
        val id: Id
    }

    /**
     * Interface that allows consumers of this class to register for changes in the
     * current FileSelection
     */
    interface SelectionChangeListener {
        /**
         * Called with the selection that changed and the ids that were just added to it.
         */
        fun onFilesSelected(
            key: FileSelectionKey,
            container: IFileSelection,
            ids: List<Id>
        )

        fun onFilesDeselected(
            key: FileSelectionKey,
            container: IFileSelection,
            ids: List<Id>
        )

        /**
         * Called when currentKey is replaced, with the previous and the new key.
         */
        fun currentKeyChanged(
            oldKey: FileSelectionKey,
            newKey: FileSelectionKey
        )
    }

    /**
     * Registers an implementor of [SelectionChangeListener] to this provider.
     */
    fun addListener(listener: WeakReference<SelectionChangeListener>)

    /**
     * Removes an implementor of [SelectionChangeListener] to this provider. Note that this is only
     * necessary if the reference that was passed doesn not live inherently within the listener.
     */
    fun removeListener(listener: SelectionChangeListener)

    /**
     * Returns all FileSelectionKeys which are supported by this [FileSelectionProvider].
     */
    val availableKeys: List<FileSelectionKey>

    /**
     * Nested concept of a "key" where each key holds an underlying Filetype or specification to
     * which a specific selection belongs. This will allow these keys to be used to differentiate
     * if a document can be contained within one selection or in another.
     */
    fun fileSelection(key: FileSelectionKey): IFileSelection?

    // Mark: - Helper methods

    /**
     * Getter and setter of the current key.
     */
    var currentKey: FileSelectionKey

    /**
     * Helper method that uses the getter of the currentKey in order to fetch the current
     * [IFileSelection].
     */
    val currentFileSelection: IFileSelection
        get() = this.fileSelection(currentKey)!!

    /**
     * This method will return a set of all [SelectionPair]s (key; id) where the
     * [IFileSelection] referenced by the key, contains the id that was paired
     * with the key within the KV. This is a quick way of pooling all data objects
     * together, regardless of their parents.
     *
     */
    fun getSelectedFiles(): Set<SelectionPair> = mutableSetOf<SelectionPair>().also { total ->
        availableKeys.forEach { key ->
            fileSelection(key)?.let { fileSelection ->
                total.addAll(
                    fileSelection.getSelectedFiles().map { SelectionPairImpl(key, it) }
                )
            }
        }
    }

    /**
     * This method will return a set of all [SelectionPair]s (key; id) where the
     * [IFileSelection] referenced by the key, contains the id that was paired
     * with the key within the KV, restricted to the files within the given parent.
     *
     */
    fun selectedFilesIn(parent: Id): Set<SelectionPair> =
        mutableSetOf<SelectionPair>().also { total ->
            availableKeys.forEach { key ->
                fileSelection(key)?.let { fileSelection ->
                    total.addAll(
                        fileSelection.getSelectedFiles(parent).map {
                            // Ids are paired with their key, so the same id under two keys yields
                            // two separate entries.
                            SelectionPairImpl(key, it)
                        }
                    )
                }
            }
        }

    /**
     * Helper method that removes all data in all known fileSelections given their id.
     */
    fun deselect(ids: List<Id>) {
        // Ids are removed from every key's selection; keys without a selection are skipped.
        availableKeys.forEach {
            (fileSelection(it))?.deselect(ids)
        }
    }

    /**
     * Helper method that counts all selected Files in all available [FileSelectionKey]s
     */
    fun getNumberOfSelectedFiles(): Int = availableKeys.sumBy {
        // Keys without a selection add 0. The same id under two keys is counted twice, unlike in
        // the pair sets.
        fileSelection(it)?.countSelectedFiles ?: 0
    }

    /**
     * Deselect all.
     */
    fun deselectAll() {
        // Clears every known selection; keys returning null are skipped.
        availableKeys.forEach {
            fileSelection(it)?.deselectAll()
        }
    }

    /**
     * Stores this provider's state, for use in an Activity's onSaveInstanceState(Bundle) method.
     */
    fun saveInstanceState(): Parcelable

    /**
     * Restores this provider's state, for use in an Activity's onRestoreInstanceState(Bundle).
     */
    fun restoreInstanceState(savedState: Parcelable)
}
