/*
 * Feeds a list view with design tiles plus an optional load-more row, which is marked by the
 * LOAD_MORE_VIEW instance. The chosen design is shared through a MutableLiveData: tapping a tile
 * sets it, and each newly created tile observes it and marks itself selected when the value equals
 * its tag. Tiles also flag designs missing from the whitelist and designs marked as test designs.
 */
package de.brilaro.applib.eventbox.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.lifecycle.MutableLiveData;

import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader;
import de.brilaro.core.lang.Objects;

import java.util.List;

import std.datasource.abstractions.dao.Id;

public class AdapterEventboxDesigns extends BaseAdapter {
    /**
     * Matched by reference in getItemViewType, so only this exact instance placed in the list
     * turns a row into the load-more view.
     */
    public static final EventBoxStyleDownloader.DesignElement LOAD_MORE_VIEW = new EventBoxStyleDownloader.DesignElement();
    private final List<EventBoxStyleDownloader.DesignElement> mDesigns;
    private int mArticleId;
    private MutableLiveData<EventBoxStyleDownloader.DesignElement> mChosen;
    private Id mCoverImage;
    private Runnable mOnFail;
    private List<String> mWhitelist;

    public AdapterEventboxDesigns(int articleId, List<EventBoxStyleDownloader.DesignElement> designs, Id coverImage, MutableLiveData<EventBoxStyleDownloader.DesignElement> chosendesign, List<String> whitelist, Runnable onNonRecoverableError) {
        this.mDesigns = designs;
        this.mArticleId = articleId;
        this.mChosen = chosendesign;
        this.mCoverImage = coverImage;
        this.mOnFail = onNonRecoverableError;
        this.mWhitelist = whitelist;

    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for design tiles and 1 for the load-more row, both below the 2 reported by
        // getViewTypeCount.
        return LOAD_MORE_VIEW == getItem(position) ? 1 : 0;
    }

    @Override
    public int getCount() {
        return mDesigns.size();
    }

    @Override
    public EventBoxStyleDownloader.DesignElement getItem(int position) {
        return mDesigns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    View getSelectionView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = new ViewDesignSelectionTile(parent.getContext());

            View finalConvertView = convertView;
            // The observer is attached once, when the tile is created, and it compares against the
            // tile's current tag, so it stays correct after the tile is rebound to another
            // position.
            mChosen.observeForever(designElement -> finalConvertView.setSelected(Objects.equals(mChosen.getValue(), finalConvertView.getTag())));
        }

        final ViewDesignSelectionTile tile = (ViewDesignSelectionTile) convertView;
        // A recycled tile needs its selected state set here for the item it is now showing.
        tile.setSelected(Objects.equals(mDesigns.get(position), mChosen.getValue()));
        tile.setup(mArticleId, mDesigns.get(position), mCoverImage, mOnFail);

        tile.setOnClickListener(v -> {
            mChosen.setValue(mDesigns.get(position));
        });
        // The tag is what the observer above compares with the chosen value, so it must track the
        // bound item.
        tile.setTag(mDesigns.get(position));

        // Both flags stay false for a null item; with a null whitelist no tile is flagged as
        // missing from it.
        boolean notInWhitelist = false;
        boolean testDesign = false;
        if (mDesigns.get(position) != null) {
            if (mWhitelist != null) {
                notInWhitelist = !mWhitelist.contains(mDesigns.get(position).designElementId);
            }
            testDesign = mDesigns.get(position).isTestDesign();
        }

        tile.setWarning(notInWhitelist);
        tile.setTest(testDesign);
        return tile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(getItemViewType(position) == 0)
            return getSelectionView(position, convertView, parent);

        // The load-more row is inflated anew on each call instead of reusing convertView; tapping
        // it invalidates the data set so the list redraws.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.eventbox_more_designs_online, parent, false);
        v.setOnClickListener(v1 -> notifyDataSetInvalidated());
        return v;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

}
