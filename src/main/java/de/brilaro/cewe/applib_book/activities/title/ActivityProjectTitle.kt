/*
 * Lets the user edit a project's name, title and refinement choice on a ViewProjectTitlePB, then
 * returns the edited InfoAssistent to the caller. A Config arrives through the intent built by
 * getStartIntent, and its InfoAssistent seeds the view. Apply copies the view's values back into
 * that same object and returns it with RESULT_OK, which callers read with result. Back navigation,
 * or a missing config, returns RESULT_CANCELED.
 */
package de.brilaro.cewe.applib_book.activities.title

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.applib_book.assistent.photobook.ViewProjectTitlePB
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider

class ActivityProjectTitle : AppCompatActivity() {
    private lateinit var config: Config
    private lateinit var infoAssistent: InfoAssistent


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state is checked before the intent so a recreated activity keeps its config. If
        // neither holds one, the activity cancels and returns before inflating the layout.
        config = (savedInstanceState?.getParcelable<Config>(configIdentifier)
            ?: intent.getParcelableExtra<Config>(configIdentifier))
                ?: run {
                    cancel()
                    return
                }
        // A restored copy wins over config.infoAssistent, which only holds the values the screen
        // started with.
        infoAssistent = savedInstanceState?.getParcelable<InfoAssistent>(infoAssistentIdentifier)
            ?: config.infoAssistent

        setContentView(R.layout.activity_project_title_configuration)

        val pb = findViewById<ViewProjectTitlePB>(R.id.projectView)
        val toolbar = findViewById<Toolbar>(R.id.actionBar)

        setSupportActionBar(toolbar)
        setTitle(R.string.as_timeline_title)
        toolbar.setNavigationOnClickListener { cancel() }

        // The view starts from infoAssistent, so restored edits are shown again after
        // recreation.
        pb.initRefinementView(infoAssistent)
        pb.bottomBar.setNextButtonClickListener { done() }
        pb.bottomBar.nextButtonText = resources.getString(R.string.button_apply)
        pb.bottomBar.nextButtonSubText = ""
    }

    /**
     * Changes infoAssistent in place rather than building a new object. It needs the layout
     * already set, and it must run before the object is saved or returned, or the view's latest
     * edits are lost.
     */
    private fun updateInfoAssistent() {
        val pb = findViewById<ViewProjectTitlePB>(R.id.projectView)

        with(infoAssistent) {
            name = pb.title
            title = pb.projectTitle
            refinementType = pb.selectedRefinementType
            refinementId = pb.selectedRefinementId
        }
    }

    /**
     * This is wired to the bottom bar's apply button, and its result extra uses the key that
     * result() reads.
     */
    fun done() {
        // infoAssistent stays unset when onCreate bailed out without a config
        if (this::infoAssistent.isInitialized) {
            updateInfoAssistent()
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(infoAssistentIdentifier, infoAssistent)
            })
            finish()
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Refreshing from the view first means the saved copy includes edits not yet applied, which
     * onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        updateInfoAssistent()
        outState.putParcelable(configIdentifier, config)
        outState.putParcelable(infoAssistentIdentifier, infoAssistent)
    }

    data class Config(
        val projectId: String,
        val infoAssistent: InfoAssistent,
        val bookInfo: ProjectProvider.BookInfo
    ) : Parcelable {

        override fun describeContents() = 0

        /**
         * The write order must match createFromParcel. BookInfo is written inline without a class
         * name, so it is read back through its own CREATOR.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(projectId)
            parcel.writeParcelable(infoAssistent, flags)
            bookInfo.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            /**
             * The !! calls throw if a null string or InfoAssistent comes back from the parcel.
             */
            override fun createFromParcel(parcel: Parcel) = Config(
                parcel.readString()!!,
                parcel.readParcelable<InfoAssistent>(Config::class.java.classLoader)!!,
                ProjectProvider.BookInfo.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<Config?>(size)
        }
    }

    companion object {
        private const val configIdentifier = "config"
        private const val infoAssistentIdentifier = "infoAssistent"

        fun getStartIntent(context: Context, config: Config) =
            Intent(context, ActivityProjectTitle::class.java).apply {
                putExtra(configIdentifier, config)
            }

        /**
         * Returns null for a null intent or a cancelled result, since cancel adds no extra.
         */
        fun result(intent: Intent?) =
            intent?.getParcelableExtra<InfoAssistent?>(infoAssistentIdentifier)
    }
}
