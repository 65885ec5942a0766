/*
 * Feeds a RecyclerView with a list of ShopJourney entries, building one ViewHolderGifts per row
 * and filling it from the journey at that position. A tap on a row first reports the journey
 * through the signals callback, then navigates from the row's own view: to selectCategory when the
 * journey has a category, otherwise to goToPip when it has a product.
 */
package de.brilaro.applib_giftshop;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.applib_giftshop.fragments.FragmentProductSelectionDirections;
import de.brilaro.cewe.resources.shop.ShopJourney;

import java.util.List;

public class AdapterShop extends RecyclerView.Adapter<ViewHolderGifts> {

    /**
     * Replaced as a whole by setItems; the list is stored as given, not copied.
     */
    List<ShopJourney> mNextJourneys;
    private UIS_GiftShop_Frag.GiftShopSignals mSignals;

    public AdapterShop(List<ShopJourney> nextJourneys, UIS_GiftShop_Frag.GiftShopSignals signals) {
        mNextJourneys = nextJourneys;
        mSignals = signals;
    }

    /**
     * Sets the items and notifies the adapter to update itself.
     *
     * @param disciplines The items to set.
     */
    public void setItems(List<ShopJourney> disciplines) {
        mNextJourneys = disciplines;
        // Redraws every row, since the new list may differ from the old one at any position.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolderGifts onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderGifts(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderGifts holder, int position) {
        ShopJourney journey = mNextJourneys.get(position);
        holder.setupWith(journey);
        // A rebound holder gets a new listener that replaces the old one, so a tap always acts on
        // the currently shown journey.
        holder.itemView.setOnClickListener(view -> {
            mSignals.tapItem(journey);
            // Category takes priority when both are set; with neither set, the tap is only
            // reported and nothing navigates.
            if (journey.getCategory() != null) {
                NavDirections directions = FragmentProductSelectionDirections.selectCategory(journey);
                NavController navController = Navigation.findNavController(holder.itemView);
                navController.navigate(directions);
            } else if (journey.getProduct() != null) {
                NavDirections directions = FragmentProductSelectionDirections.goToPip(journey.getProduct());
                NavController navController = Navigation.findNavController(holder.itemView);
                navController.navigate(directions);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNextJourneys.size();
    }
}
