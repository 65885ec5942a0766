/*
 * Hands out one lazily created IFileSelection per allowed key, keeps a current key, and relays
 * selection events outward. Each selection it creates reports back through onFilesSelected and
 * onFilesDeselected, which look up the key of the reporting container and pass key, container and
 * ids to every listener still alive. Listeners are held weakly, and cleared references are dropped
 * on each add or remove. All per-key state and the current key are saved to and restored from one
 * Bundle.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker.selection

import android.os.Bundle
import android.os.Parcelable
import de.brilaro.android.fileselection.FileSelection
import de.brilaro.android.fileselection.IFileSelection
import io.ktor.util.collections.ConcurrentList
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import std.datasource.abstractions.dao.Id

/**
 * Manages the lifecycle of IFileSelections for different keys.
 */
class FileSelectionProviderImpl(
    override val availableKeys: List<FileSelectionKey>,
    currentKey: FileSelectionKey
) : FileSelectionProvider, IFileSelection.SelectionChangeListener {
    private val fileSelectionStorage = ConcurrentHashMap<FileSelectionKey, IFileSelection>()
    private val fileSelectionListener = ConcurrentList<WeakReference<FileSelectionProvider.SelectionChangeListener>>()

    override var currentKey: FileSelectionKey = currentKey
        set(value) {
            // A key outside availableKeys is ignored silently; any accepted assignment notifies
            // listeners, even one that repeats the old key.
            if (availableKeys.contains(value)) { //only set it when it's in the list of available selections
                val oldKey = field
                field = value
                fileSelectionListener.forEach {
                    it.get()?.currentKeyChanged(oldKey, value)
                }
            }
        }

    override fun fileSelection(key: FileSelectionKey): IFileSelection? {
        return if (availableKeys.contains(key)) {
            var selection = fileSelectionStorage[key]
            if (selection == null) {
                selection = FileSelection()
                selection.addSelectionListener(WeakReference(this))
                // If another thread stored a selection for this key first, putIfAbsent returns
                // that one and it is used instead, so callers of a key share one instance.
                selection = fileSelectionStorage.putIfAbsent(key, selection) ?: selection
            }
            selection
        } else null
    }


    override fun addListener(listener: WeakReference<FileSelectionProvider.SelectionChangeListener>) {
        // WeakReference uses identity equality, so this only skips the very same reference object
        // being passed again.
        if (!fileSelectionListener.contains(listener)) fileSelectionListener.add(listener)
        removeDeadRefs()
    }

    override fun removeListener(listener: FileSelectionProvider.SelectionChangeListener) {
        // Removal matches on the referent, so every wrapper pointing at this listener is removed.
        fileSelectionListener.removeAll(fileSelectionListener.filter { it.get() == listener })
        removeDeadRefs()
    }

    private fun removeDeadRefs() {
        fileSelectionListener.removeAll(fileSelectionListener.filter { it.get() == null })
    }

    override fun onFilesSelected(container: IFileSelection, ids: List<Id>) {
        // A container not held in the storage produces no event.
        fileSelectionStorage.entries.firstOrNull { it.value == container }?.let {entry ->
            fileSelectionListener.forEach {
                it.get()?.onFilesSelected(entry.key, container, ids)
            }
        }
    }

    override fun onFilesDeselected(container: IFileSelection, ids: List<Id>) {
        fileSelectionStorage.entries.firstOrNull { it.value == container }?.let {entry ->
            fileSelectionListener.forEach {
                it.get()?.onFilesDeselected(entry.key, container, ids)
            }
        }
    }

    override fun restoreInstanceState(savedState: Parcelable) {
        if (savedState !is Bundle) {
            return
        }

        // Going through fileSelection creates a key's selection on demand, so its saved state has
        // somewhere to go.
        availableKeys.forEach { fileSelectionKey ->
            (savedState.getParcelable<Bundle>(fileSelectionKey.identifier))?.let { result ->
                fileSelection(fileSelectionKey)?.restoreInstanceState(result)
            }
        }
        savedState.getString("currentKey")?.let { currentKeyIdentifier ->
            val key = availableKeys.firstOrNull { it.identifier == currentKeyIdentifier }
            if (key != null) {
                // The setter notifies listeners of the restored key; an identifier matching no
                // available key leaves currentKey unchanged.
                currentKey = key
            }
        }
    }

    override fun saveInstanceState(): Parcelable {
        return Bundle().apply {
            // fileSelection also creates an empty selection for any key not yet used, so the
            // Bundle gets an entry under every key's identifier.
            availableKeys.forEach { key ->
                fileSelection(key)?.let { selection ->
                    val result = selection.saveInstanceState()
                    putParcelable(key.identifier, result)
                }
            }
            putString("currentKey", currentKey.identifier)
        }
    }
}
