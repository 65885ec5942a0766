/*
 * Lists the product refinements available for one article and shows each one as a ViewRefinement
 * with its title, extra-price text and editor icon. The constructor starts with an empty list and
 * loads the real one on a background task. It then swaps the list and notifies on the main thread,
 * so the adapter shows nothing until loading finishes. The current Group is passed to every view
 * it creates or rebinds.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.RefinementData;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewRefinement;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.core.concurrent.Forked;

import java.util.ArrayList;
import java.util.List;

public class AdapterRefinements extends BaseAdapter {
    private final int mViewWidth;
    private final int mViewHeight;

    private Context mContext;
    private List<RefinementData> refinementDataList;
    private Group mGroup;
    private Drawable mViewBackground;

    public AdapterRefinements(final Context ctx, final int productArticleId, Group group) {
        mContext = ctx;
        refinementDataList = new ArrayList<>();
        mGroup = group;

        // Cell size reuses the effects adapter's dip constants, so refinement cells match effect
        // cells.
        mViewWidth = UIProperties.dipToPix(AdapterEffects.VIEW_SIZE_DIP_WIDTH);
        mViewHeight = UIProperties.dipToPix(AdapterEffects.VIEW_SIZE_DIP_HEIGHT);

        mViewBackground = mContext.getResources().getDrawable(R.drawable.uis_editor_genericbox);

        // load the refinements in the background, then refresh on the main thread
        Forked.forkRun(() -> {
            // The list is loaded here; the reference swap and the notify both run on the main
            // thread where adapter updates belong.
            final List<RefinementData> loaded = UtilProductInfo.getAvailableRefinements(ctx, productArticleId);
            // Both the swap of the list reference and the notify run on the main thread. The
            // adapter view therefore never sees the count change without being told.
            main.runLater(()-> {
                refinementDataList = loaded;
                AdapterRefinements.this.notifyDataSetChanged();
            });
        });
    }

    @Override
    public int getCount() {
        return refinementDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return refinementDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Does not notify; views pick up the new group only when they are next bound through getView.
     */
    public void setGroup(Group grp) {
        this.mGroup = grp;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewRefinement viewRefinement = null;
        RefinementData rd = refinementDataList.get(i);

        // The background is set only on newly created views. Recycled views keep the one they were
        // given when created.
        if (convertView == null) {
            viewRefinement = new ViewRefinement(mContext, mViewWidth, mViewHeight, mGroup, rd.getRefinementType());
            viewRefinement.setBackground(mViewBackground);
        } else {
            viewRefinement = (ViewRefinement) convertView;
        }

        // Rebinding the type and group is needed because a recycled view may have shown a
        // different refinement.
        viewRefinement.setData(rd.getRefinementType(), mGroup);
        String name = rd.getTitle(mContext);
        String priceText = rd.getPlusPriceText(mContext);

        // A refinement without an extra charge yields null, which is shown as an empty price
        // label.
        if (priceText == null) {
            priceText = "";
        }

        viewRefinement.setRefinement(name, priceText, rd.getDrawableEditorRes());
        return viewRefinement;
    }
}
