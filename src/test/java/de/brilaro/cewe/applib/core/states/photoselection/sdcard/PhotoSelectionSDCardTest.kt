package de.brilaro.cewe.applib.core.states.photoselection.sdcard

import android.os.Environment
import androidx.fragment.app.FragmentActivity
import de.brilaro.android.sourcemanager.BaseSources.SourceExplorer
import de.brilaro.android.sourcemanager.SourceManager
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapter
import de.brilaro.cewe.applib.core.states.photoselection.DSListRecyclerViewAdapterCacheNone
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionKeyImpl
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProviderImpl
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id
import std.datasource.abstractions.dao.Path

/**
 * Photo selection from the SD-card source: the SD-card fragment's listing of a folder of the
 * (shadow) file system shows sub-folders first, then only the photos, newest first, and tapping a
 * photo selects it into the picker's selection; a key that allows one photo keeps only the last.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoSelectionSDCardTest {
    private lateinit var pictures: File

    /** The source manager is made once per app run; each test here starts and leaves without one. */
    @Before
    @After
    fun forgetSourceManager() {
        val field = SourceManager::class.java.getDeclaredField("sSourceManager")
        field.isAccessible = true
        field.set(null, null)
    }

    private fun file(dir: File, name: String, lastModified: Long) =
        File(dir, name).apply { writeBytes(ByteArray(1)); setLastModified(lastModified) }

    /** The adapter queries in its constructor and must be built off the main thread. */
    private fun listing(): DSListRecyclerViewAdapter {
        pictures = File(Environment.getExternalStorageDirectory(), "Pictures")
        File(pictures, "Trips").mkdirs()
        file(pictures, "beach.jpg", 1_600_000_000_000L)
        file(pictures, "garden.jpg", 1_700_000_000_000L)
        file(pictures, "notes.txt", 1_650_000_000_000L)
        val manager = SourceManager.init()
        val explorer = SourceExplorer()
        manager.addSource(explorer)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FragmentDSPhotoSelectionSDCard()
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        val parent = Id.create(explorer.dataSource.id, Path.fromFile(pictures))
        var adapter: DSListRecyclerViewAdapter? = null
        val loader = Thread {
            adapter = DSListRecyclerViewAdapter(fragment.getAdapterConfig(SourceManager.getDSP(), parent, DSListRecyclerViewAdapterCacheNone))
        }
        loader.start()
        loader.join()
        return adapter!!
    }

    /** The entries in adapter positions (a date grouping puts section headers between them). */
    private fun DSListRecyclerViewAdapter.names() = (0 until itemCount).mapNotNull { grouping.item(it)?.item?.get(DTDisplayName::class.java)?.get() }

    private fun DSListRecyclerViewAdapter.position(name: String) =
        (0 until itemCount).first { grouping.item(it)?.item?.get(DTDisplayName::class.java)?.get() == name }

    private fun DSListRecyclerViewAdapter.id(name: String) = grouping.item(position(name))!!.item!!.get(DTId::class.java).get()

    @Test
    fun folderListsPhotosAndATapSelectsOne() {
        val adapter = listing()
        assertEquals(listOf("Trips", "garden.jpg", "beach.jpg"), adapter.names())

        val key = FileSelectionKeyImpl.fromFileLimit(0)
        val provider = FileSelectionProviderImpl(listOf(key), key)
        adapter.fileSelectionProvider = provider
        // a folder opens, it is not selected
        assertFalse(adapter.toggle(adapter.position("Trips")))
        assertTrue(adapter.toggle(adapter.position("beach.jpg")))
        assertTrue(adapter.toggle(adapter.position("garden.jpg")))
        assertEquals(2, provider.getNumberOfSelectedFiles())
        assertTrue(adapter.isPositionSelected(adapter.position("beach.jpg")))
        // a second tap deselects
        assertTrue(adapter.toggle(adapter.position("beach.jpg")))
        assertEquals(listOf(false, true), listOf(adapter.id("beach.jpg"), adapter.id("garden.jpg"))
            .map { id -> provider.getSelectedFiles().any { it.id == id } })
    }

    @Test
    fun aKeyForOnePhotoKeepsTheLastTap() {
        val adapter = listing()
        val key = FileSelectionKeyImpl.fromFileLimit(1)
        adapter.fileSelectionProvider = FileSelectionProviderImpl(listOf(key), key)
        adapter.toggle(adapter.position("beach.jpg"))
        adapter.toggle(adapter.position("garden.jpg"))
        assertFalse(adapter.isPositionSelected(adapter.position("beach.jpg")))
        assertTrue(adapter.isPositionSelected(adapter.position("garden.jpg")))
        assertEquals(1, adapter.selectedCount)
    }
}
