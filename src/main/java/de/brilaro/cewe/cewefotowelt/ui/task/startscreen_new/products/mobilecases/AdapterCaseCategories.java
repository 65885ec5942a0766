/*
 * Feeds a RecyclerView with a header row followed by one tile per case category for a single
 * device. Categories are loaded once in the constructor, so adapter position n maps to list index
 * n-1 and the item count is the list size plus one. The header is fully configured when its view
 * is created and is skipped on bind. Category tiles are filled on bind: title, subtitle and price
 * are resolved inside the tile's set callback, and the view setters then run through main.runNow.
 * Clicks on the header and on tiles are forwarded to the Listener.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.concurrent.Interrupt;

import java.util.List;

public class AdapterCaseCategories extends RecyclerView.Adapter<AdapterCaseCategories.ViewHolder>{

    public interface Listener{
        void onClickedCategory(CaseStateCategory state);
        void onClickedInfo(CaseStateCategory state);
        void onClickedChangeDevice();
    }

    /**
     * View types returned by getItemViewType: only position 0 is vtHeader, and every other
     * position is vtCategory.
     */
    private static final int vtHeader = 0;
    private static final int vtCategory = 1;

    List<CaseStateCategory> mCaseCategories;
    String mMarketingName;
    Listener mListener;
    ArticleProvider mArticleProvider;
    private boolean mDeviceWasRecognized;

    /**
     * Plain holder with no cached children; binding casts itemView directly to the tile type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View v){
            super(v);
        }
    }

    /**
     * Loads the device's categories once, so any exception from that lookup or from fetching the
     * article provider escapes and no adapter is built. Stable ids are switched on before the
     * adapter can be attached.
     */
    public AdapterCaseCategories(Context context, String deviceMarketingName, boolean deviceRecognized, Listener l) throws Exception {
        mCaseCategories = CaseStateCategory.getDeviceCategories(context, deviceMarketingName);
        setHasStableIds(true);
        mMarketingName = deviceMarketingName;
        mListener = l;
        mDeviceWasRecognized = deviceRecognized;
        mArticleProvider = AbsApplicationCewe.getCeweResources(context).getArticleProvider();
    }

    /**
     * The header is bound here rather than in onBindViewHolder, so the shown name and recognized
     * flag are fixed for the life of this adapter.
     */
    View createHeaderView(ViewGroup parent){
        ViewCaseCategoryHeader headerView = (ViewCaseCategoryHeader) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_case_category_header, parent, false);
        headerView.setDeviceMarketingName(mMarketingName, mDeviceWasRecognized);
        headerView.setOnClickListener(v -> mListener.onClickedChangeDevice());
        return headerView;
    }

    /**
     * Only inflates and prepares the tile; its content is filled later in onBindViewHolder.
     */
    View createCategoryView(ViewGroup parent){
        ViewTileArticle ret = (ViewTileArticle) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mobilecase_category, parent, false);
        ret.setUpdateVisibility(false);
        ret.setAlpha(1);
        return ret;
    }

    /**
     * Margins change only in landscape: a left tile gets no left margin and half the horizontal
     * tile margin on its right, and a right tile gets the mirror. With tile_marginHorizontal of
     * 16px the two inner halves add up to an 8+8=16px gap. Portrait returns early and keeps the
     * layout's own margins.
     */
    public static void setTileMargin(View v, boolean left){
        if (v.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        int margin = v.getContext().getResources().getDimensionPixelSize(R.dimen.tile_marginHorizontal);
        if (left){
            lp.leftMargin = 0;
            lp.rightMargin = margin/2;
        } else {
            lp.rightMargin = 0;
            lp.leftMargin = margin/2;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position == 0){
            return;
        }
        // position 0 is the header, categories start at index 0 of the list
        int pos = position -1;
        ViewTileArticle v = (ViewTileArticle) holder.itemView;
        // Odd positions are left tiles: position 1 (list index 0) goes left, position 2 (list
        // index 1) goes right.
        setTileMargin(v, position % 2 == 1);
        v.set (() -> {
             v.isLoaded();
             // Checked before the lookups so that an interrupted load stops without touching the
             // view.
             Interrupt.check();

            CaseStateCategory category = mCaseCategories.get(pos);
            String title = v.getContext().getString(category.getTitle());
            String subtitle = v.getContext().getString(category.getSubtitle());

            String lowestPriceString = category.getLowestPrice(v.getContext());
                // Strings and price are resolved first, and only the view setters go through
                // main.runNow.
                main.runNow(() ->{
                    v.setImage(category.getImage());
                    v.setTitle(title);
                    v.setOnClickListener(cl  -> mListener.onClickedCategory(category));
                    v.setInfoAction(() -> mListener.onClickedInfo(category));
                    v.setSubtitle (subtitle);
                    // The price is wrapped in bold markup.
                    v.setPrice(String.format("<b>%s</b>", lowestPriceString));
                });
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup ret, int viewType) {
        if (viewType == vtHeader){
            return new ViewHolder(createHeaderView(ret));
        }
        return new ViewHolder(createCategoryView(ret));
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty category list still shows the header alone.
        return mCaseCategories.size()+1;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as stable ids; this holds because the category list is only assigned in
        // the constructor.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? vtHeader : vtCategory;
    }
}
