/*
 * Shows the style-selection step of a calendar assistant and decides which assistant screen comes
 * next. Both constructors build the same callback and then call init, which sets up the action bar
 * and registers that callback on the fragment's signals, so the callback must be assigned first.
 * When the fragment signals a chosen design, a waiting dialog stays up while the maximum number of
 * images per page is looked up. Work then returns through main.runLater to set the forward step,
 * which packs the choice into an InfoAssistent and picks the following screen.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent

import android.os.Bundle
import androidx.annotation.Keep
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.calendar.R
import de.brilaro.cewe.applib.calendar.ui.task.assistent.cal.UIS_AssistentTitleCAL
import de.brilaro.cewe.applib.calendar.ui.task.assistent.colorscheme.UIS_CalendarColorSchemeSelection
import de.brilaro.cewe.applib.core.ui.AbsFragmentUIS
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets
import java.lang.ref.WeakReference

class UIS_StyleSelectionCalendar :
    AbsFragmentUIS<FragmentStyleSelectionCalendar> {
    /**
     * Kept in a field because init registers it only through a WeakReference. The field keeps the
     * callback reachable for as long as this screen lives, so signals are not lost once garbage
     * collection runs.
     */
    private val fragmentCallback: SignalsStyleCalendar

    /**
     * Starts the step fresh for a given article. Unlike the restoring constructor, it tells the
     * fragment to display that article after init has run.
     */
    constructor(controller: UIController<*>?,
                articleId: Int) : super(
        controller,
        { FragmentStyleSelectionCalendar() },
        R.id.UISStyleSelection) {
        fragmentCallback =
            SignalsStyleCalendar { info->
                WaitingDialog.forRunnable(context, false, "", Runnable {
                    // Runs inside the waiting dialog's runnable, before the hop back through
                    // main.runLater, so the dialog covers this per-design lookup.
                    val maxPhotosPerPage =
                        UtilStyleCalendar.maximumNumberOfImagesPerPage(
                            context,
                            info.designElementId
                        )
                    main.runLater {
                        setGoingForward {
                            val infoAssistent =
                                InfoAssistent()
                            infoAssistent.idArticle = info.articleId
                            infoAssistent.style = info.productionID
                            infoAssistent.designElementId =
                                info.designElementId
                            infoAssistent.customDefaultStyle =
                                info.customDefaultStyle
                            infoAssistent.maxPhotosPerPage =
                                maxPhotosPerPage
                            // The selected design's feature list decides the next screen. A design
                            // listing the MULTICOLOR value gets a colour-scheme step first; any
                            // other design goes straight to the title step with the same
                            // InfoAssistent.
                            if (info.design.features.contains(FeaturesOnlineAssets.MULTICOLOR.value)) {
                                UIS_CalendarColorSchemeSelection(
                                    controller,
                                    infoAssistent
                                )
                            } else {
                                UIS_AssistentTitleCAL(
                                    controller,
                                    infoAssistent
                                )
                            }
                        }
                    }
                })
            }
        init()
        fragmentView.withFragment { fragment ->
            fragment.display(articleId)
        }
    }

    @Keep
     constructor(controller: UIController<*>?,
                 saveState: Bundle?) : super(
        controller,
        { FragmentStyleSelectionCalendar() },
        R.id.UISStyleSelection,
        saveState
    ) {
        fragmentCallback =
            SignalsStyleCalendar { info->
                WaitingDialog.forRunnable(context, false, "", Runnable {
                    val maxPhotosPerPage =
                        UtilStyleCalendar.maximumNumberOfImagesPerPage(
                            context,
                            info.designElementId
                        )
                    main.runLater {
                        setGoingForward {
                            val infoAssistent =
                                InfoAssistent()
                            infoAssistent.idArticle = info.articleId
                            infoAssistent.style = info.productionID
                            infoAssistent.designElementId =
                                info.designElementId
                            infoAssistent.customDefaultStyle =
                                info.customDefaultStyle
                            infoAssistent.maxPhotosPerPage =
                                maxPhotosPerPage
                            if (info.design.features.contains(FeaturesOnlineAssets.MULTICOLOR.value)) {
                                UIS_CalendarColorSchemeSelection(
                                    controller,
                                    infoAssistent
                                )
                            } else {
                                UIS_AssistentTitleCAL(
                                    controller,
                                    infoAssistent
                                )
                            }
                        }
                    }
                })
            }
        init()
    }

    /**
     * Must run after fragmentCallback is assigned, because it registers that field. The action
     * bar's up action moves the controller one step backward.
     */
    private fun init() {
        val configurator = actionbarConfigurator
        configurator.setTitle(R.string.assistant_style_title)
        configurator.setHierarchyUpAction { item -> controller.goBackward() }
        configurator.apply()
        fragmentView.withFragment { fragment ->
            SimpleEvent.register(
                fragment.signals,
                WeakReference(fragmentCallback)
            )
        }
    }
}
