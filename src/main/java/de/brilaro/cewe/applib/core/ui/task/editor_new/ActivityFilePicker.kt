/*
 * Shows a file selection screen and returns the ids of the chosen files to the calling activity.
 * The companion builds the launching intent, carrying price text, preselected ids and minimum and
 * maximum counts, and reads the result list back under matching keys. onCreate binds the views and
 * then calls doInit, which initialises the source manager and datasource pool behind a waiting
 * dialog before handing _doInit to main.runLater. _doInit reads the extras, wires the selection
 * view and bottom bar, and applies the preselection. Selection changes enable the next button once
 * at least minImages ids are chosen; confirming stores the ids as the result and finishes, while
 * back steps up inside the selection view or cancels.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.android.core.ui.lifecycle.UIToolBar
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.views.actionbar.IMenuProvider
import de.brilaro.cewe.applib.core.ui.views.actionbar.MenuContainer
import de.brilaro.cewe.applib.core.ui.views.filepicker.AllSourcesAdapter
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.ViewNewFileSelection
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar
import de.brilaro.cewe.applib.core.utils.UtilSourceManagerInit
import de.brilaro.view_navigation.NavigableFrame
import java.io.Serializable
import std.datasource.abstractions.dao.Id

class ActivityFilePicker :
    AppCompatActivity(R.layout.fotopicker_activity),
    IMenuProvider,
    AllSourcesAdapter.IChangeRunnable,
    NavigableFrame.OnContentViewChanged{

    private var result: Intent = Intent()
    /**
     * Stays -1 until _doInit reads the extra; with -1 every selection size, zero included, passes
     * the >= checks.
     */
    private var minImages = -1

    private lateinit var toolbar: UIToolBar
    private lateinit var viewSelection: ViewNewFileSelection
    private lateinit var mBottomBar: ViewButtonNavigationBottomBar
    private lateinit var mMenuContainer: MenuContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        super.onCreate(savedInstanceState)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ico_cancel)
        viewSelection = findViewById(R.id.fileselection)
        mBottomBar = findViewById(R.id.bottom_bar)
        // Handed the real menu in onCreateOptionsMenu and exposed to other code through
        // getMenuContainer.
        mMenuContainer = MenuContainer()//TODO: create this only when the menu is requested?

        doInit()
    }

    fun doInit() {
        // If either init call throws InterruptedException it is caught here, and _doInit is then
        // never scheduled.
        WaitingDialog.forRunnable(this, false, null) {
            try {
                UtilSourceManagerInit.initSourceManager(this)
                AbsApplicationCewe.getInstance(this).getDatasourcePool()
                // UI wiring waits until both init calls have returned.
                main.runLater { _doInit() }
            } catch (ex: InterruptedException) {
            }
        }
    }

    private fun _doInit() {
        val bottomBarPriceText: String? = intent.getStringExtra(EXTRA_BOTTOM_BAR_PRICE_TEXT)

        // Falls back to 0 when the extra is missing; getIntent always writes it, with -1 as its
        // default.
        var maxImages = intent.getIntExtra(EXTRA_MAX_IMAGES, 0)
        minImages = intent.getIntExtra(EXTRA_MIN_IMAGES, -1)

        mBottomBar.show()
        // The initial state enables next only when no minimum applies (0 or -1); onNewSelection
        // updates it from then on.
        mBottomBar.setNextButtonEnabled(minImages <= 0)
        toolbar.setNavigationOnClickListener { onBack() }

        if (bottomBarPriceText != null) {
            mBottomBar.setInfoText(bottomBarPriceText)
        }
        with(viewSelection) {
            setupFileSelection(maxImages)
            addOnSelectionChanged(this@ActivityFilePicker)
            setContentChangeListener(this@ActivityFilePicker)
            // The selection listener and content listener are registered before the preselected
            // ids are applied.
            fileSelectionProvider.currentFileSelection
                .select(getPreselectionFromIntent(intent))
        }

        mBottomBar.nextButtonText = getString(R.string.button_okay)
        mBottomBar.setNextButtonClickListener { onConfirmSelection() }
    }

    fun onConfirmSelection() {
        val selection = viewSelection.fileSelectionProvider.getSelectedFiles()
        val selectedIds = mutableListOf<Id>()

        for (file in selection) {
            selectedIds.add(file.id)
        }
        // Checks the minimum again at confirm time; with minImages 3 and two files chosen, nothing
        // happens and the picker stays open.
        if (selectedIds.size >= minImages) {
            // The ids are copied into a list and stored under the key that getSelectionFromResult
            // reads.
            result.putExtra(EXTRA_RESULT_SELECTION, selectedIds.toList() as Serializable)
            setResult(RESULT_OK, result)
            finish()
        }
    }

    /**
     * Back button goes back in the file selection dialog unless no parent dialog is open.
     */
    fun onBack() {
        // A false return means there is no level left to go back to, so the picker closes as
        // cancelled with no result data.
        if (!viewSelection.navigateBackwards()) {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onBackPressed() {
        onBack()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        mMenuContainer.setMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun getMenuContainer(): MenuContainer {
        return mMenuContainer
    }

    override fun onNewSelection(newSelection: MutableList<Id>, eventId: String?) {
        // For example, with minImages 2, one selected id disables next and two or more enable it.
        if (newSelection.size >= minImages) {
            mBottomBar.setNextButtonEnabled(true)
        } else {
            mBottomBar.setNextButtonEnabled(false)
        }
    }

    override fun onContentViewChanged(v: View?) {
        // Only the top-level sources view shows the cancel icon; deeper views fall back to the
        // default up indicator.
        if (v is ViewAllPhotoSources) {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ico_cancel)
        } else {
            supportActionBar?.setHomeAsUpIndicator(null)
        }
    }

    companion object {
        const val EXTRA_BOTTOM_BAR_PRICE_TEXT = "bottom_bar_price_text"
        const val EXTRA_PRESELECTION_IDS = "image_ids"
        const val EXTRA_MIN_IMAGES = "min_images"
        const val EXTRA_MAX_IMAGES = "max_images"
        const val EXTRA_RESULT_SELECTION = "selection"
        /**
         * Request code for startActivityForResult, which the caller should match when the result
         * comes back.
         */
        const val FILEPICKER_REQUEST = 8745

        @JvmOverloads
        fun startFilePickerForResult(
            activity: Activity,
            bottomBarPriceText: String,
            images: List<Id> = emptyList(),
            minImages: Int = -1,
            maxImages: Int = -1
        ) {
            activity.startActivityForResult(
                getIntent(
                    activity,
                    bottomBarPriceText,
                    images,
                    minImages,
                    maxImages
                ), FILEPICKER_REQUEST
            )
        }

        @JvmStatic
        @JvmOverloads
        fun getIntent(
            activity: Activity,
            bottomBarPriceText: String,
            images: List<Id> = emptyList(),
            minImages: Int = -1,
            maxImages: Int = -1
        ): Intent {
            // The intent targets the application context and always carries all four extras, using
            // the defaults when the caller omits them.
            return Intent(activity.applicationContext, ActivityFilePicker::class.java)
                .putExtra(EXTRA_BOTTOM_BAR_PRICE_TEXT, bottomBarPriceText)
                .putExtra(EXTRA_PRESELECTION_IDS, images as Serializable)
                .putExtra(EXTRA_MIN_IMAGES, minImages)
                .putExtra(EXTRA_MAX_IMAGES, maxImages)
        }

        /**
         * Returns an empty list when the intent is null or has no preselection extra; otherwise
         * the stored value is cast unchecked to a list of ids.
         */
        fun getPreselectionFromIntent(intent: Intent?): List<Id> {
            if (intent != null && intent.hasExtra(EXTRA_PRESELECTION_IDS)) {
                @Suppress("UNCHECKED_CAST")
                return intent.getSerializableExtra(EXTRA_PRESELECTION_IDS) as List<Id>
            }
            return emptyList()
        }

        @JvmStatic
        fun getSelectionFromResult(resultData: Intent?): List<Id> {
            // A cancelled result carries no data, so it yields an empty list here, the same as a
            // missing selection key.
            if (resultData != null && resultData.hasExtra(EXTRA_RESULT_SELECTION)) {
                @Suppress("UNCHECKED_CAST")
                return resultData.getSerializableExtra(EXTRA_RESULT_SELECTION) as List<Id>
            }
            return emptyList()
        }
    }
}
