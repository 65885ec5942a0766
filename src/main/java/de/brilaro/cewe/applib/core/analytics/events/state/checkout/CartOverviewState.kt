/*
 * Analytics checkout state "Cart Overview", built only from a list of article ids. Its product
 * data is derived from those ids by ProductsData.ofDistinctSortedArticles, so only the ids
 * themselves are parceled.
 */
package de.brilaro.cewe.applib.core.analytics.events.state.checkout

import android.os.Parcel
import android.os.Parcelable

import de.brilaro.cewe.applib.core.analytics.events.data.ProductsData

class CartOverviewState(
    val articleIds: List<Int>
) : CheckoutState(
    type = "Cart Overview",
    productsData = ProductsData.ofDistinctSortedArticles(articleIds)
) {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes a length prefix, then each id in list order; for [5, 3] the parcel gets 2, 5, 3.
        dest.writeInt(articleIds.size)
        articleIds.forEach {
            dest.writeInt(it)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CartOverviewState> = object : Parcelable.Creator<CartOverviewState> {
            override fun createFromParcel(source: Parcel): CartOverviewState {
                // The count read first sizes the list and bounds the loop. The rebuilt ids pass
                // through the constructor, so productsData is derived again.
                val articleIdsSize = source.readInt()
                val articleIds = ArrayList<Int>(articleIdsSize)

                repeat(articleIdsSize) {
                    articleIds.add(source.readInt())
                }

                return CartOverviewState(
                    articleIds = articleIds
                )
            }

            override fun newArray(size: Int): Array<out CartOverviewState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
