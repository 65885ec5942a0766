/*
 * Shows a project's prints as RecyclerView rows, each a ViewPrintPhotoRow built with the print
 * list, print types, the known-error map and the preview helper. Removing or duplicating a print
 * changes the project model and this adapter's list, records a history version, and then notifies
 * RecyclerView of that one item. Two listeners are registered with SM in the constructor: a login
 * change resets and rebinds all rows, and an alternative-resource report may swap a print's
 * resource id. destroy() must be called to unregister both. Bound rows are tracked in a set so
 * they can be updated or reset outside normal binding.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.utils.UtilDS;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.view.ViewPrintPhotoRow;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.core.collections.Collections;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import std.Destroyable;
import std.Err;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * An adapter which gets the print types and the actual prints.
 */
public class AdapterPrintPhotos extends RecyclerView.Adapter<AdapterPrintPhotos.ViewHolder> implements Destroyable {

    /**
     * Load errors keyed by resource id, shared with every row view; an entry is read to decide
     * whether a replacement is allowed and removed once its id is replaced.
     */
    private final ConcurrentMap<Id, Err> mKnownErrors = new ConcurrentHashMap<>();
    /**
     * Rows currently bound: added in onBindViewHolder, removed in onViewRecycled, and walked by
     * refresh and updateResourceId.
     */
    private final Set<ViewPrintPhotoRow> mViews = new HashSet<>();
    private final ISourceManager.OnLoginStatusChangedListener mOnLoginStatusChangedListener;
    private final ISourceManager.OnAlternativeDTOFoundListener mOnAlternativeDTOFoundListener;
    private Context mContext;
    private CWProjectAbstractPrints mProject;
    private List<PrintType> mPrintTypes;
    private List<Print> mPrints;

    private ItemClickListener mOnItemClickListener;
    private ItemPreviewLongClickListener mOnItemPreviewLongClickListener;
    private ImagePreviews mImagePreviews;
    private DataSourcePool mDsp;

    public AdapterPrintPhotos(Context context, CWProjectAbstractPrints project, List<PrintType> printTypes, ImagePreviews imagePreviews) {

        mContext = context;
        mProject = project;
        mPrintTypes = printTypes;
        mPrints = new ArrayList<>();
        mImagePreviews = imagePreviews;

        // Pool merged from the project's pool with the VFS cache attached; every row's setModel
        // call receives it.
        mDsp = DataSourcePool.merge(project.getDSPool());
        mDsp.setCache(VFS.getCache());


        mOnLoginStatusChangedListener = SM.get().registerOnLoginStatusChangedListener((source, isLoggedIn) -> {

            refresh();

        });

        mOnAlternativeDTOFoundListener = SM.get().registerOnAlternativeDTOFoundListener((id, alternativeDTOs) -> {

            List<Id> sameAlternatives = Collections.map(alternativeDTOs, dto -> dto.get(DTId.class).get());

            // The current id is among the alternatives, so no swap is needed.
            if (sameAlternatives.contains(id)) {
                // the image is ok
                return;
            }


            // The first alternative is taken as the replacement.
            Id replacementId = sameAlternatives.get(0);


            // replace the resource if the alternative lives on the same data source or the current file is missing
            if (UtilDS.isSameDataSource(replacementId, id) || UtilDS.isFileNotFoundError(mKnownErrors.get(id))) {

                updateResourceId(id, replacementId);

            }

        });

    }

    /**
     * Scans every print, so all prints sharing the old id (for example duplicates) get the
     * replacement; for each one it clears the stale error and rebinds any tracked row showing that
     * print.
     */
    private void updateResourceId(Id id, Id replacementId) {

        for (Print print : mPrints) {

            if (print.resource().get().equals(id)) {

                print.resource().set(replacementId);
                mKnownErrors.remove(id);


                // and refresh views manually
                for (ViewPrintPhotoRow view : mViews) {
                    // Identity comparison works because onBindViewHolder tags each row with the
                    // print object itself.
                    if (view.getTag() == print) {
                        // Passes true here, whereas onBindViewHolder passes false.
                        view.setModel(mDsp, print, true);
                    }
                }

            }

        }


    }


    public void setOnItemClickListener(ItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setOnItemPreviewLongClickListener(ItemPreviewLongClickListener l) {
        mOnItemPreviewLongClickListener = l;
    }


    /**
     * Reset all views to initial state and refresh model.
     */
    protected void refresh() {

        // Previews are torn down first so the rebind triggered by notifyDataSetChanged starts each
        // row from its initial state.
        for (ViewPrintPhotoRow viewPrintPhotoRow : mViews) {

            viewPrintPhotoRow.destroyPreview();

        }

        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // The cast holds because onCreateViewHolder always wraps a ViewPrintPhotoRow.
        ViewPrintPhotoRow vh = (ViewPrintPhotoRow) holder.itemView;
        vh.destroyPreview();
        // Dropping the row keeps refresh and updateResourceId from touching views no longer bound
        // to a print.
        mViews.remove(vh);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypes) {

        // Rows receive the list object held in mPrints at creation time.
        ViewPrintPhotoRow view = new ViewPrintPhotoRow(
                mContext, mPrints, mPrintTypes, mKnownErrors, mImagePreviews);

        view.setOnPreviewLongClickListener(view1 -> {
            Print print = (Print) view.getTag();
            if (mOnItemPreviewLongClickListener != null && print != null) {
                // The index comes from the row's tagged print rather than the holder, so it
                // reflects the list after inserts and removals; a print no longer in the list
                // yields -1.
                int index = mPrints.indexOf(print);
                return mOnItemPreviewLongClickListener.onLongClick(view1, index, view.isError());
            }
            return false;
        });

        view.setOnClickListener(view1 -> {
            Print print = (Print) view.getTag();
            if (mOnItemClickListener != null && print != null) {
                int index = mPrints.indexOf(print);
                mOnItemClickListener.onClick(view, index);
            }
        });

        view.setOnRefresh(this::refresh);

        view.setButtonDuplicateClickListener(view1 -> {

            Print print = (Print) view.getTag();
            if (print == null) {
                return;
            }

            duplicateItem(print);
        });

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Print currentPrint = mPrints.get(position);
        ViewPrintPhotoRow view = (ViewPrintPhotoRow) holder.itemView;
        view.setModel(mDsp, currentPrint, false);
        // The tag is how every click and duplicate listener finds the row's print.
        view.setTag(currentPrint);
        mViews.add(view);
    }

    @Override
    public int getItemCount() {
        return mPrints.size();
    }


    /**
     * Ignored when the project has no model; otherwise the caller's list is kept by reference, so
     * later removals and duplications change that same list.
     */
    public void setModel(List<Print> printList) {
        if(!mProject.getModel().isPresent()){
            return;
        }

        mPrints = printList;
        notifyDataSetChanged();
    }

    /**
     * Removes a current item (and modifies the project model accordingly)
     */
    public void removeItem(int itemPos) {

        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (itemPos < 0) {
            return;
        }

        if (!mProject.getModel().isPresent()) {
            return;
        }

        Print printToBeRemoved = mPrints.get(itemPos);

        // The print leaves the project model and the adapter list before the history version is
        // pushed, so the stored version no longer contains it.
        mProject.getModel().get().prints().remove(printToBeRemoved);
        mPrints.remove(itemPos);

        // post changes
        mProject.getHistoryProvider(mProject).pushVersion(mProject.getModel().get(), "Removed photo");

        notifyItemRemoved(itemPos);

    }

    /**
     * Duplicate this model item
     */
    private void duplicateItem(Print p) {

        if (!mProject.getModel().isPresent()) {
            return;
        }

        // The copy goes right after the original: a print at index 2 gives position 3. A print not
        // in the list gives -1, so position 0.
        int position = mPrints.indexOf(p) + 1;
        Print newPrint = mProject.getEditor().duplicateToPosition(p, position);
        mPrints.add(position, newPrint);

        // post changes
        mProject.getHistoryProvider(mProject).pushVersion(mProject.getModel().get(), "Duplicated photo");

        notifyItemInserted(position);
    }


    @Override
    public void destroy() {
        // Without these calls SM keeps both listeners and keeps invoking refresh and
        // updateResourceId on this adapter.
        SM.get().unregisterListener(mOnLoginStatusChangedListener);
        SM.get().unregisterListener(mOnAlternativeDTOFoundListener);
    }


    public interface ItemClickListener {

        void onClick(View view, int position);

    }

    public interface ItemPreviewLongClickListener {

        boolean onLongClick(View view, int position, boolean isError);

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
