/*
 * Hosts one content view at a time and moves between views with a backstack. Forward navigation
 * records the outgoing view as a backstack node and adds the new view. Back navigation pops the
 * newest node and recreates its view. Each move tells the weakly held transition listeners when it
 * starts and ends, under a lock on their list, and then tells onContentViewChanged about the new
 * view. An indeterminate progress bar fills the frame until content arrives. Saved state bundles
 * the current view node, the superclass state and the backstack, so that restore can rebuild all
 * three.
 */
package de.brilaro.view_navigation

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import de.brilaro.view_navigation.detail.ViewBackstackImpl
import java.lang.ref.WeakReference

open class NavigableFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), INavigation {

    interface OnContentViewChanged {
        fun onContentViewChanged(view: View?)
    }

    var currentView: View? = null
    /**
     * The loading indicator is shown in the frame but never stored as currentView.
     */
    private var mLoadingProgress: ProgressBar = ProgressBar(context)
    val backstack = ViewBackstackImpl()
    /**
     * Listeners are held weakly, so this frame never keeps them alive. Cleared references are
     * pruned whenever a listener is added or removed.
     */
    private var navigationTransitionListener =
        mutableListOf<WeakReference<INavigation.INavigationTransitionListener>>()


    init {
        // In the constructor currentView is still null, so forwardTo pushes nothing onto the
        // backstack, and the progress bar does not become currentView.
        if (childCount == 0) {
            mLoadingProgress.isIndeterminate = true

            val lp = LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            )
            lp.gravity = Gravity.CENTER
            forwardTo(mLoadingProgress, lp)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // At most one child is allowed, and the loading indicator is not treated as content: a
        // content child from the layout takes its place.
        if (childCount > 1 && getChildAt(0) == mLoadingProgress) {
            // Dropping the progress bar here leaves the layout's single content child as the only
            // child.
            removeViewAt(0)
        }
        if (childCount == 1) {
            //the loading indicator does not count as content
            val firstChild = this.getChildAt(0)
            if (firstChild == mLoadingProgress) {
                currentView = null
            } else {
                currentView = firstChild
            }


        } else if (childCount > 1) {
            // For example, a layout that declares two content children ends up here.
            throw RuntimeException("NavigableFrame cannot have more than one child")
        }
    }

    open fun currentView(): View? {
        return this.currentView
    }

    override fun backstack(): IViewBackstack {
        return this.backstack
    }


    var onContentViewChanged: OnContentViewChanged? = null

    fun forwardTo(dest: View?, lp: ViewGroup.LayoutParams?) {
        if (dest is INavigatingContent) {
            (dest as INavigatingContent).setNavigation(this)
        }
        val currentView = this.currentView
        if (currentView != null) {
            // Android saves view state per id, and a view without an id or with saving disabled
            // stores nothing. This gives the outgoing view an id and enables saving before it is
            // captured as a node.
            if (currentView.id == View.NO_ID) {
                currentView.id = View.generateViewId()
            }
            currentView.isSaveEnabled = true
            backstack.nodes().add(ViewBackstackImpl.Node(this.currentView!!))
        }
        // This is captured before currentView is replaced, so listeners receive the old and new
        // views.
        val lastView = this.currentView

        synchronized(navigationTransitionListener) {
            for (l in this.navigationTransitionListener) {
                l.get()?.onStartTransition(lastView, dest, true)
            }
        }
        // This clears every child, the progress bar included, without requesting layout. The
        // addView below triggers the layout.
        removeAllViewsInLayout()


        // Forwarding to the progress bar shows it without recording it as content.
        if (dest != mLoadingProgress) {
            this.currentView = dest
        }
        // A null destination leaves the frame empty, with currentView set to null.
        if (dest != null) {
            if (dest.id == View.NO_ID) {
                dest.id = View.generateViewId()
            }

            if (lp != null) {
                addView(dest, lp)
            } else {
                addView(dest, generateDefaultLayoutParams())
            }

        }
        this.onContentViewChanged?.onContentViewChanged(dest)
        synchronized(navigationTransitionListener) {
            for (l in this.navigationTransitionListener) {
                l.get()?.onEndTransition(lastView, dest, true)
            }
        }
    }

    override fun forwardTo(dest: View?) {
        forwardTo(dest, null)
    }

    override fun backToLast(): Boolean {
        //pop the backstack by one view.

        if (backstack.nodes().isEmpty()) {
            synchronized(navigationTransitionListener) {
                var l: WeakReference<INavigation.INavigationTransitionListener>
                var r: INavigation.INavigationTransitionListener?

                //trigger a fake transition to null
                for (i in this.navigationTransitionListener) {
                    l = i
                    r = l.get()
                    r?.onStartTransition(currentView, null, false)
                }
                for (i in this.navigationTransitionListener) {
                    l = i
                    r = l.get()
                    r?.onEndTransition(currentView, null, false)
                }
            }

            return false
        }
        // This takes the newest node. For example, after moving A to B to C the stack holds [A,
        // B]; going back recreates B and leaves [A].
        val lastToDisable = backstack.nodes().removeAt(backstack.nodes().size - 1)
        val lastView = this.currentView
        val dest = lastToDisable.recreateView(context, this)
        if (dest is INavigatingContent) {
            (dest as INavigatingContent).setNavigation(this)
        }
        synchronized(navigationTransitionListener) {
            for (l in this.navigationTransitionListener) {
                l.get()?.onStartTransition(lastView, dest, false)
            }
        }
        if (currentView != null) {
            removeView(currentView)
        }
        this.currentView = dest
        addView(dest, generateDefaultLayoutParams())
        this.onContentViewChanged?.onContentViewChanged(currentView)
        synchronized(navigationTransitionListener) {
            for (l in this.navigationTransitionListener) {
                l.get()?.onEndTransition(lastView, dest, false)
            }
        }
        return true
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>?) {
        // Children are not dispatched to. The whole content travels inside this frame's bundle,
        // keyed by its own id.
        if (id != 0 && this.isSaveEnabled) {
            container!!.put(id, onSaveInstanceState())
        }
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>?) {
        // This reads back under the same id key that dispatchSaveInstanceState wrote.
        if (id != 0) {
            val state = container!![id]
            if (state != null) {
                onRestoreInstanceState(state)
            }
        }
    }

    /**
     * The keys "current", "super" and "backstack" must match the ones read in
     * onRestoreInstanceState.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val b = Bundle()
        if (currentView != null) {
            b.putParcelable("current", ViewBackstackImpl.Node(currentView!!))
        }
        b.putParcelable("super", super.onSaveInstanceState())
        val backStackBundle = backstack.saveState()
        b.putBundle("backstack", backStackBundle)
        return b
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any content inflated from the layout is dropped, because the saved state supplies the
        // content.
        if (currentView != null) {
            removeView(currentView)
            currentView = null
        }

        // The cast relies on the state coming from onSaveInstanceState.
        val b = state as Bundle
        val superState: Parcelable? = b.getParcelable("super")
        super.onRestoreInstanceState(superState)


        //restore backstack, so on back press to we have the right stack
        backstack.restoreState(b.getBundle("backstack"))
        val current = b.getParcelable<ViewBackstackImpl.Node>("current")
        if (current != null) {
            currentView = current.recreateView(context, this)
            // The restored content replaces the loading indicator.
            removeView(mLoadingProgress)
            addView(currentView, generateDefaultLayoutParams())

            if (currentView is INavigatingContent) {
                (currentView as INavigatingContent).setNavigation(this)
            }

            this.onContentViewChanged?.onContentViewChanged(currentView)
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        val lp = super.generateDefaultLayoutParams()
        // Every view added without explicit params is centered.
        lp.gravity = Gravity.CENTER
        return lp
    }

    override fun addNavigationTransitionListener(listener: WeakReference<INavigation.INavigationTransitionListener>) {
        // The lock is reentrant, so the nested remove call can take it again. Removing by referent
        // first keeps a listener from being registered twice.
        synchronized(navigationTransitionListener) {
            listener.get()?.let {
                removeNavigationTransitionListener(it)
            }
            navigationTransitionListener.add(listener)
            cleanNavigationTransitionListener()
        }
    }

    override fun removeNavigationTransitionListener(listener: INavigation.INavigationTransitionListener) {
        synchronized(navigationTransitionListener) {
            cleanNavigationTransitionListener()
            // Entries match by equality with the referent, so every reference to an equal listener
            // is removed.
            val remove =
                navigationTransitionListener.filter { it.get() == listener }

            for (r in remove) {
                navigationTransitionListener.remove(r)
            }
        }
    }

    /**
     * Callers hold the list lock. No caller outside this file is shown.
     */
    private fun cleanNavigationTransitionListener() {
        val remove = navigationTransitionListener.filter { it.get() == null }
        for (r in remove) {
            navigationTransitionListener.remove(r)
        }
    }

    override fun withNavigationTransitionListeners(listener: INavigation.WithNavigationTransitionListeners) {
        synchronized(navigationTransitionListener) {
            // The callback gets the live list while the lock is held.
            listener.with(navigationTransitionListener)
        }
    }

    companion object {

        @JvmStatic
        fun findNavigation(v: View?): INavigation? {
            if (v == null) {
                return null
            }
            if (v is INavigation) {
                return v
            } else {

                val p = v.parent
                if (p is View) {
                    return findNavigation(p)
                } else {
                    return null
                }
            }
        }
    }


}
