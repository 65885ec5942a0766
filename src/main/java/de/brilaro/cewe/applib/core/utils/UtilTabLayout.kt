/*
 * Keeps a TabLayout in step with a RecyclerView, with one tab per adapter item and the tab index
 * equal to the item position. setupWithRecyclerView builds a RecyclerViewHandle and enables it.
 * Scrolling selects the tab of the first fully visible item, and selecting a tab scrolls the list
 * to that item. The selectingFromScroll flag stops the two listeners from driving each other.
 */
package de.brilaro.cewe.applib.core.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout

class UtilTabLayout {
    companion object {
        @JvmStatic
        fun setupWithRecyclerView(
            recyclerView: RecyclerView,
            tabLayout:TabLayout
        ):RecyclerViewHandle {
            val h = RecyclerViewHandle(recyclerView, tabLayout)
            h.enable()
            return h
        }
    }

    class RecyclerViewHandle(
        var recyclerView: RecyclerView,
        var tabLayout: TabLayout
    ) {

        /**
         * True only while the scroll listener calls select(), so the tab callbacks it triggers
         * leave the list where it is.
         */
        private var selectingFromScroll = false

        private val scroll = object :RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager
                if (lm is androidx.recyclerview.widget.LinearLayoutManager) {
                    // Selecting the tab here also fires the tab listener, which skips scrolling
                    // while selectingFromScroll is set. If no item is fully visible the position
                    // is -1, getTabAt returns null, and nothing is selected.
                    tabLayout.getTabAt(lm.findFirstCompletelyVisibleItemPosition())?.apply {
                        selectingFromScroll = true
                        select()
                        selectingFromScroll = false
                    }
                }
            }
        }

        private val tab = object :TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.apply {
                    if (!selectingFromScroll) recyclerView.scrollToPosition(position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.apply {
                    if (!selectingFromScroll) recyclerView.scrollToPosition(position)
                }
            }
        }

        /**
         * Tabs are added before the listeners are attached, so the automatic selection of the
         * first added tab does not scroll the list. The item count is read once, and a missing or
         * empty adapter adds no tabs.
         */
        fun enable() {
            val count = recyclerView.adapter?.itemCount ?: 0
            if(count > 0) {
                for(i in 0 until count) {
                    tabLayout.addTab(tabLayout.newTab())
                }
            }
            recyclerView.addOnScrollListener(scroll)
            tabLayout.addOnTabSelectedListener(tab)
        }

        /**
         * Listeners are removed before the tabs, so tab changes during removal never reach them.
         */
        fun disable() {
            recyclerView.removeOnScrollListener(scroll)
            tabLayout.removeOnTabSelectedListener(tab)
            tabLayout.removeAllTabs()
        }

        /**
         * Rebuilds the tabs for the current item count, since calling enable() again without
         * disable() would add a second set of tabs and listeners.
         */
        fun update() {
            disable()
            enable()
        }

    }
}
