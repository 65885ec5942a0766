/*
 * Recycler view holder for a section header. It inflates the header binding against the parent
 * without attaching it, then rebinds to itemView so setText can write the label.
 */
package de.brilaro.cewe.applib_book.assistent.config;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.book.databinding.ViewholderHeaderBinding;

public class SelectionDataCategoryViewHolder extends RecyclerView.ViewHolder {

    private ViewholderHeaderBinding mBinding;

    public SelectionDataCategoryViewHolder(ViewGroup parent) {
        super(ViewholderHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false).getRoot());
        mBinding = ViewholderHeaderBinding.bind(itemView);
    }

    public void setText(String text) {
        mBinding.headerText.setText(text);
    }
}
