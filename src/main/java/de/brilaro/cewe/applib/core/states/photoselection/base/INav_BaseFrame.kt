/*
 * Base FrameLayout for screens that a navigation host shows. The host hands itself in through
 * setNavigation, and subclasses then get the navigationChanged hook. The stored navigation drives
 * the rest: navigationFrame passes back and forward to it. When it also implements
 * IFileSelectionFrame, it supplies the selection provider, the info assistant and the title
 * target. These are looked up again on each access, so before a navigation is set they give null
 * and the navigationFrame calls do nothing.
 */
package de.brilaro.cewe.applib.core.states.photoselection.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.applib.core.ui.views.filepicker.IFileSelectionFrame
import de.brilaro.cewe.applib.core.ui.views.filepicker.selection.FileSelectionProvider
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.view_navigation.INavigatingContent
import de.brilaro.view_navigation.INavigation

open class INav_BaseFrame : FrameLayout, INavigatingContent {

    private var navigation: INavigation? = null

    open fun getNavigation(): INavigation? = navigation

    override fun setNavigation(navigation: INavigation?) {
        this.navigation = navigation
        navigationChanged()
    }

    /**
     * Empty hook for subclasses, called after every setNavigation, including a call with null.
     */
    open fun navigationChanged() {

    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        background = resources.getDrawable(R.drawable.default_structured_background)
    }

    /**
     * The category goes through the info assistant on each call, so it is null whenever the
     * navigation is not a file selection frame.
     */
    var articleInformation: ArticleInformation = object : ArticleInformation {
        override fun getCategory() = _infoAssistent?.getCategory()
    }

    val navigationFrame = object : NavigationFrame {
        override fun updateActionBarTitle(title: String) {
            // The false flag is passed to the file selection frame along with the title.
            fileSelectionFrame?.setRequestedTitle(title, false)
        }

        override fun back() {
            navigation?.backToLast()
        }

        override fun forward(view: View) {
            navigation?.forwardTo(view)
        }

    }

    /**
     * A safe cast, so a host that is not a file selection frame yields null instead of throwing.
     */
    val fileSelectionFrame: IFileSelectionFrame?
        get() = navigation as? IFileSelectionFrame

    val fileSelectionProvider: FileSelectionProvider?
        get() = fileSelectionFrame?.getFileSelectionProvider()

    private val _infoAssistent: InfoAssistent?
        get() = fileSelectionFrame?.getInfoAssistent()

    interface ArticleInformation{
        fun getCategory(): ArticleCategory?
    }

    interface NavigationFrame {

        fun updateActionBarTitle(title: String)
        fun back()
        fun forward(view: View)
    }

}
