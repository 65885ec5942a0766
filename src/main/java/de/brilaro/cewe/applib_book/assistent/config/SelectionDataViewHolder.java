/*
 * Recycler view holder for one selectable tile with a title, an optional image, an optional
 * description, a price and a selection icon. bindData fills the views from a SelectionDataInfo and
 * starts the price calculation off the main thread through ViewThreads. The result is posted back
 * to the main thread, where it is shown only if the holder is still bound to the same data. The
 * icon itself is not clickable, and callers drive it through select and getSelectionView.
 */
package de.brilaro.cewe.applib_book.assistent.config;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.book.databinding.CoverAndPaperSelectionTileBinding;
import de.brilaro.cewe.applib.core.ui.task.styleselection.SelectionIconView;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.uni_image.UniImage;

import java.io.Serializable;

public class SelectionDataViewHolder extends RecyclerView.ViewHolder {

    private SelectionDataInfo mData;
    /**
     * Set on every bind and read by the background price task, hence volatile. It is cleared only
     * once the price for the currently bound data is shown.
     */
    private volatile boolean mNeedsPriceCalculation = false;
    /**
     * Holds the title's max lines from the inflated layout. It is restored whenever a description
     * is shown, after a bind without a description had cut the title to two lines.
     */
    private int mTitleMaxLines;
    private CoverAndPaperSelectionTileBinding mBinding;
    private AppCompatTextView mTitle;
    private TextView mDescription;
    private AppCompatTextView mPrice;
    private UniImage mImage;
    private CardView mImageCardView;
    private SelectionIconView mSelectionIconView;
    private ViewThreads mThreads;

    public SelectionDataViewHolder(ViewGroup parent) {
        super(CoverAndPaperSelectionTileBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false).getRoot());
        mBinding = CoverAndPaperSelectionTileBinding.bind(itemView);
        mTitle = mBinding.coverAndPaperSelectionText;
        mTitleMaxLines = mTitle.getMaxLines();
        mDescription = mBinding.coverAndPaperSelectionDescription;
        mPrice = mBinding.coverAndPaperSelectionPrice;
        mImage = mBinding.coverAndPaperSelectionImage;
        mImageCardView = mBinding.coverAndPaperSelectionImageBox;
        mSelectionIconView = mBinding.coverAndPaperSelectionCheckbox;
        mSelectionIconView.setClickable(false);
        mThreads = new ViewThreads(itemView);
    }

    /**
     * Holders are recycled, but views hidden here (selection icon) and the title
     * gravity and clickability are not reset for later data.
     */
    public void bindData(SelectionDataInfo data) {
        mData = data;
        mTitle.setText(data.getTitleResId());
        // A drawable id of 0 means no image, so the image box is removed and the title is centred.
        if (data.getDrawableResId() != 0) {
            mImage.setImageResource(data.getDrawableResId());
            mImageCardView.setVisibility(View.VISIBLE);
        } else {
            mImageCardView.setVisibility(View.GONE);
            mTitle.setGravity(Gravity.CENTER);
        }

        if (mData.getDescription() != null) {
            mDescription.setText(data.getDescription());
            mDescription.setVisibility(View.VISIBLE);
            mTitle.setMaxLines(mTitleMaxLines);
        } else {
            mDescription.setVisibility(View.GONE);
            mTitle.setMaxLines(2);
        }

        mNeedsPriceCalculation = true;

        // Items without payload data cannot be selected. INVISIBLE hides the icon but keeps its
        // layout space, unlike GONE.
        if (mData.getData() == null) {
            itemView.setClickable(false);
            mSelectionIconView.setVisibility(View.INVISIBLE);
        } else {
            mSelectionIconView.setVisibility(View.VISIBLE);
        }

        // Clears the price left over from earlier data while the new price is computed.
        mPrice.setText(null);
        mThreads.switchThreadIgnoreInterrupt(() -> {
            if (mNeedsPriceCalculation && data.getPriceCalculator() != null) {
                final String formattedPrice = data.getPriceCalculator().calculatePrice(itemView.getContext());
                mThreads.main(() -> {
                    // Identity check that drops stale results. For example, bind A, then rebind to
                    // B before A's price returns: A's price is discarded, and the flag stays true
                    // for B.
                    if (mData == data) {
                        if (mPrice != null) {
                            mPrice.setText(formattedPrice);
                        }
                        mNeedsPriceCalculation = false;
                    }
                });
            }
        });
    }

    /**
     * Returns the bound SelectionDataInfo itself, typed as Serializable, or null before the first
     * bind.
     */
    public Serializable getData() {
        return mData;
    }

    public void select(boolean selected) {
        mSelectionIconView.setSelected(selected);
    }

    public View getSelectionView() {
        return mSelectionIconView;
    }
}
