/*
 * A generic navigation frame that shows a FragmentDSPhotoSelection for one parent Id. When the
 * fragment signals open for a DTO, create() builds a new instance of the runtime subclass, points
 * it at the DTO's DTId and forwards to it. Title updates go to the action bar, and errors schedule
 * a back step on the main thread. The init block checks up front that the required constructor
 * exists.
 */
package de.brilaro.cewe.applib.core.states.photoselection.ds

import android.content.Context

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.states.photoselection.base.INav_BaseFrame
import de.brilaro.cewe.applib.core.ui.views.FragmentView
import de.brilaro.view_navigation.INavigatingContent

import java.lang.ref.WeakReference

import kotlin.reflect.KFunction

import std.Panic
import std.datasource.DTO
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id

abstract class INav_DSPhotoSelection @JvmOverloads constructor(
    context: Context,
    fragmentFactory: () -> FragmentDSPhotoSelection = ::FragmentDSPhotoSelection
) : INav_BaseFrame(context), INavigatingContent {
    private val fragmentView = FragmentView<FragmentDSPhotoSelection>(context)
    open val fragmentSignals = object : FragmentDSPhotoSelection.Signals {
        override fun open(position: Int, dto: DTO) {
            val selection = this@INav_DSPhotoSelection.create(context)
            // Assumes the DTO carries a DTId whose value is an Id; otherwise the cast throws.
            val id = dto[DTId::class.java].get() as Id
            selection.setParent(id)
            navigationFrame.forward(selection)
        }
        override fun updateTitle(title: String) {
            navigationFrame.updateActionBarTitle(title)
        }
        override fun onError(t: Throwable) {
            main.runLater { navigationFrame.back() }
        }
    }

    open fun create(context: Context): INav_DSPhotoSelection {
        // Uses reflection to pick the first constructor of the runtime class that has exactly one
        // parameter of type Context, so each drill-down level is the same subclass as this one.
        return this::class.constructors.first { findConstructor(it) }.call(context)
    }

    // a subclass must offer a constructor taking only a Context, so create() can instantiate it
    private fun <T> findConstructor(it: KFunction<T>): Boolean {
        return it.parameters.size == 1 && it.parameters.first().type.classifier == Context::class
    }

    init {
        // Runs before anything else, so a subclass without a Context-only constructor fails at
        // construction rather than on the first open.
        reflectionCheck()
        fragmentView.id = R.id.INav_DSPhotoSelection
        fragmentView.fragmentFactory = fragmentFactory
        addView(fragmentView)
        // Only a WeakReference is registered, so the fragmentSignals field is what keeps this
        // listener alive.
        fragmentView.withFragment { it.registerSignals(WeakReference(fragmentSignals)) }
    }

    private fun reflectionCheck() {
        if (this@INav_DSPhotoSelection::class.constructors.firstOrNull { findConstructor(it) } == null) {
            throw Panic("No matching constructor found ${this@INav_DSPhotoSelection::class}.")
        }
    }

    fun setParent(parent: Id) {
        fragmentView.withFragment {it.display(parent)}
    }

    override fun navigationChanged() {
        super.navigationChanged()
        // Hands the fragment the current fileSelectionProvider after each navigation change.
        fragmentView?.withFragment {
            it.setFileSelectionProvider(fileSelectionProvider)
        }
    }

}
