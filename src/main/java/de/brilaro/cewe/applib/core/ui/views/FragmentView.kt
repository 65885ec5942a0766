/*
 * Hosts a fragment inside a FrameLayout. On the first layout it checks that its id is unique and
 * creates the fragment from fragmentFactory. It adds the fragment under a random tag and sets
 * fragmentTrigger, to which withFragment passes callbacks. Saving stores that tag and, where
 * allowed, the fragment's saved state. Restoring finds the fragment by tag or rebuilds it from
 * that state, and waits until attach if needed. Detaching removes the fragment and resets the
 * trigger, so a later layout creates a new one. fragmentFactory must be assigned before the first
 * layout or restore.
 */
package de.brilaro.cewe.applib.core.ui.views

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.utils.UtilBundle
import de.brilaro.android.core.utils.UtilsAndroid
import de.brilaro.core.concurrent.TriggerValue

import java.util.UUID

open class FragmentView<FragmentClass : Fragment> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    lateinit var fragmentFactory: () -> FragmentClass

    private var fragmentTag: String? = null
    private val fragmentTrigger = TriggerValue<FragmentClass>()

    fun withFragment(fn: (FragmentClass) -> Unit) {
        fragmentTrigger.then(fn)
    }

    fun withFragment(fn: TriggerValue.Job<FragmentClass>) {
        fragmentTrigger.then(fn)
    }

    val activity: AppCompatActivity
        get() = UtilsAndroid.contextToActivity(context) as AppCompatActivity

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Once the trigger is set, later layout passes skip creation, so only one fragment is
        // added per trigger cycle.
        if (!fragmentTrigger.isSet) {

            val activity = activity
            // The fragment manager places the fragment by container id. A missing id, or an id
            // that findViewById resolves to a different view first, would put the fragment in the
            // wrong place.
            if (id == View.NO_ID) {
                throw RuntimeException("this view MUST have a valid and restoreable id")
            }

            val view = activity.findViewById<View>(id)
            if (view !== this) {
                throw RuntimeException("the id of this view is ambiguous. This will not work.")
            }

            val fragment: FragmentClass = fragmentFactory.invoke()
            // A fresh random tag lets handleRestore find exactly this fragment again after state
            // restoration.
            fragmentTag = UUID.randomUUID().toString()
            val tx = activity.supportFragmentManager.beginTransaction()
            tx.add(id, fragment, fragmentTag)
            // commitNow adds the fragment synchronously, so it already exists when the trigger is
            // set below.
            tx.commitNow()
            fragmentTrigger.set(fragment)

            // The fragment was added during this layout pass, so another layout is posted for its
            // view to be measured and placed.
            main.runLater {
                requestLayout()
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = UtilBundle.BundleBuilder(null)
            .putParcelable("super", super.onSaveInstanceState())
            .putString("tag", fragmentTag)
            .bundle
        // Uses the same lock as recreateFragment. Once the fragment manager has saved state, the
        // fragment's state isn't captured, and restore then depends on finding the fragment by its
        // tag.
        synchronized(fragmentTrigger) {
            if (fragmentTrigger.isSet) {
                val fragment = fragmentTrigger.get()
                if (!fragment.isStateSaved) {
                    bundle.putParcelable(
                        "fragment",
                        activity.supportFragmentManager.saveFragmentInstanceState(fragment)
                    )
                }
            }
        }
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val bundle = state as Bundle
        super.onRestoreInstanceState(bundle.getParcelable("super"))
        // Restoring needs the activity's fragment manager and this container in place, so an
        // unattached view keeps the bundle until onAttachedToWindow.
        if (isAttachedToWindow) {
            handleRestore(bundle)
        } else {
            restoreOnAttach = bundle
        }

    }

    private var restoreOnAttach: Bundle? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restoreOnAttach?.let { handleRestore(it) }
        restoreOnAttach = null
    }

    private fun handleRestore(bundle: Bundle){
        fragmentTag = bundle.getString("tag")
        // Without a saved tag nothing is restored, and the next layout creates a new fragment.
        fragmentTag?.let {

            // The fragment manager may already hold the fragment under the saved tag. Only when it
            // doesn't is the fragment rebuilt from the saved state with the factory.
            var fragment = activity.supportFragmentManager.findFragmentByTag(fragmentTag) as? Fragment
            if (fragment == null) {
                val savedState = bundle.getParcelable<Fragment.SavedState>("fragment")
                if (savedState == null) {
                    throw RuntimeException("Where is my fragment?")
                }

                fragment = fragmentFactory.invoke()
                fragment.setInitialSavedState(savedState)
                activity.supportFragmentManager.beginTransaction().add(id, fragment, fragmentTag)
                    .commitNowAllowingStateLoss()
            }

            fragmentTrigger.set(fragment as FragmentClass)

            val view = fragment.view
            // A view can have only one parent, so the fragment's view is added here only if
            // nothing holds it yet.
            if (view != null && view.parent == null) {
                addView(view)
            }
        }

    }

    private fun removeCurrentFragment() {
        if (fragmentTrigger.isSet) {
            activity.supportFragmentManager.beginTransaction().remove(fragmentTrigger.get())
                .commitNowAllowingStateLoss()
            // Clearing the tag keeps a later save from pointing to a fragment that was removed;
            // resetting the trigger lets the next layout create a new one.
            fragmentTag = null
            fragmentTrigger.reset()
        }
    }

    override fun onDetachedFromWindow() {
        removeCurrentFragment()
        super.onDetachedFromWindow()
    }

    /**
     * Throws away the current fragment instance but retains its state and recreates it from the factory.
     */
    fun recreateFragment() {
        // Trace: the saved bundle keeps the old tag. removeCurrentFragment removes that fragment
        // and clears the trigger. handleRestore then finds no fragment under the tag and rebuilds
        // one from the saved state, which sets the trigger again. The requested layout therefore
        // skips creation.
        synchronized(fragmentTrigger) {
            if (fragmentTrigger.isSet) {
                val state = onSaveInstanceState()
                removeCurrentFragment()
                requestLayout()
                if (state != null) {
                    onRestoreInstanceState(state)
                }
            }
        }
    }
}
