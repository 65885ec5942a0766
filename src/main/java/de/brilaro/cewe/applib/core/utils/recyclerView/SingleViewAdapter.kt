package de.brilaro.cewe.applib.core.utils.recyclerView

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Recycler view adapter for displaying one single view. Can be used to make static views behave like adapters.
 */
class SingleViewAdapter(val view: View) : RecyclerView.Adapter<SingleViewAdapter.ViewHolder>() {

    /**
     * The holder wraps the shared view passed to the adapter. It does not inflate a new one.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Every call returns a holder around the same view instance, with exactly one item.
         */
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return 1
    }

    /**
     * The view is static, so there is nothing to bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }
}
