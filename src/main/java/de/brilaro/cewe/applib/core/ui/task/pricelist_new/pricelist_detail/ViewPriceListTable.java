/*
 * Shows a price list as a two-column table. Row 0 is a fixed title block (a title and an optional
 * subtitle spanning both columns), and the remaining rows are rebuilt by setContent. Changes to
 * the view tree are posted through main.run. setContent builds its rows inside
 * UIController.asyncViewInit and posts each attachment separately, tagging every post with a
 * generation number from mUpdateCounter so that work left over from an older call is dropped once
 * a newer call has started. cleanTable removes everything after index 0, so the title row must
 * stay the first child.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.FittingTextView;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.core.text.UtilText;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A View that contains a price list as a table.
 */
public class ViewPriceListTable extends TableLayout {

    private Context mController;
    private FittingTextView mTitle;
    private FittingTextView mSubTitle;
    private TableRow mTitleRow;
    private int mPad;
    /**
     * Generation counter: each setContent call takes the next value, and its posted tasks only act
     * while that value is still current. Example: calls A then B take 1 and 2; A's pending row
     * posts then see 2 and return without adding rows.
     */
    AtomicInteger mUpdateCounter=new AtomicInteger();

    public ViewPriceListTable(Context controller) {

        super(controller);
        mController = controller;
        this.setBackgroundColor(Color.WHITE);
        this.setColumnStretchable(0, true);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.mPad = UIProperties.dipToPix(10);
        mTitleRow = new TableRow(controller);
        mTitleRow.setBackgroundColor(Color.WHITE);
        mTitleRow.setGravity(Gravity.CENTER_VERTICAL);
        //title layout
        LinearLayout layoutTitle = new LinearLayout(this.getContext());
        layoutTitle.setOrientation(LinearLayout.VERTICAL);
        //title
        mTitle = new FittingTextView(controller);
        mTitle.setPadding(mPad, mPad, mPad, 0);
        mTitle.setTextSize(20.0F);
        mTitle.setFontSize(14.0F, 20.0F, 20.0F);
        mTitle.setTextColor(this.getContext().getResources().getColor(R.color.text_color_pricelist_light));
        layoutTitle.addView(mTitle);
        //subtitle
        mSubTitle = new FittingTextView(this.getContext());
        mSubTitle.setPadding(mPad, mPad, mPad, 0);
        mSubTitle.setTextColor(this.getContext().getResources().getColor(R.color.text_color_pricelist_light));
        mSubTitle.setVisibility(GONE);
        layoutTitle.addView(mSubTitle);
        // A span of 2 lets the title block cover both the label column and the price column.
        TableRow.LayoutParams span = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        span.span = 2;
        mTitleRow.addView(layoutTitle, span);
        this.addView(mTitleRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }

    public void setTitleTable(final String title) {
            main.run(() -> {
                mTitle.setText(title);
                // A blank title hides the whole title row, and with it the subtitle, whatever the
                // subtitle's own visibility.
                if (UtilText.isBlank(title)) {
                    mTitleRow.setVisibility(GONE);
                    mTitle.setVisibility(GONE);
                } else {
                    mTitleRow.setVisibility(VISIBLE);
                    mTitle.setVisibility(VISIBLE);
                }

                invalidate();
            });

    }

    public void setSubTitleTable(final String subtitle) {
            main.run(() -> {
                mSubTitle.setText(subtitle);
                // Only the subtitle is hidden here; the title row's visibility is left to
                // setTitleTable.
                if (UtilText.isBlank(subtitle)) {
                    mSubTitle.setVisibility(GONE);
                } else {
                    mSubTitle.setVisibility(VISIBLE);
                }

                invalidate();
            });

    }

    /**
     * Takes a {@code List} of String to populate the table. The first {@code List<String>} fills the table with Strings
     * that occur in the row's label, the second {@code List<String>} in the row's description.
     *
     * @param values which should be shown in the label  of the table
     * @param value  which should be shown in the second column of the table
     */
    public void setContent( final List<String> values, final List<String> value) {
        // The id is taken before any async work is queued, so the most recent call holds the
        // highest id.
        final int updateId=mUpdateCounter.incrementAndGet();
        UIController.asyncViewInit(() -> {
            // Clears earlier content rows; this removal is not gated by updateId, so it runs for
            // superseded calls as well.
            cleanTable();
            Context context= getContext();
                main.run(() -> {
                    if(updateId!=mUpdateCounter.get()){
                        return;
                    }
                    // With column 0 both shrinkable and stretchable, long labels wrap while the
                    // right column keeps its content width.
                    setColumnShrinkable(0, true);
                    setColumnStretchable(0, true);
                });
                int tablePad = UIProperties.dipToPix(3);
            // values sets the row count and value is read at the same index, so value needs at
            // least values.size() entries.
            for (int i = 0; i < values.size(); i++) {
                final TableRow row = new TableRow(context);
                // Even indices are white and odd ones light grey, so rows 0, 1 and 2 come out
                // white, grey and white.
                if (i % 2 == 0) {
                    row.setBackgroundColor(Color.WHITE);
                } else {
                    row.setBackgroundColor(Color.LTGRAY);
                }
                TextView item = new TextView(context);
                // Both cells are parsed as compact HTML with a CustomTagHandler, so entries may
                // carry markup rather than plain text.
                item.setText(WDYHtml.fromHtml(values.get(i),Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler()));
                item.setTextColor(this.getContext().getResources().getColor(R.color.text_color_pricelist_light));
                item.setPadding(mPad, tablePad, tablePad, tablePad);
                item.setEllipsize(TextUtils.TruncateAt.MIDDLE);

                item.setSingleLine(false);
                row.addView(item, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                item = new TextView(context);
                item.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                item.setTextColor(this.getContext().getResources().getColor(R.color.text_color_pricelist_very_light));
                item.setText(WDYHtml.fromHtml(value.get(i),Html.FROM_HTML_MODE_COMPACT, null, new CustomTagHandler()));
                item.setPadding(tablePad, tablePad, mPad, tablePad);

                item.setSingleLine(false);

                row.addView(item, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Each row is attached in its own posted task and fades from alpha 0 to 1 over
                // three times the animation duration from UIProperties.
                main.run(() -> {
                    // A row built for an older setContent call is discarded here instead of being
                    // mixed into the newer table.
                    if(updateId!=mUpdateCounter.get()){
                        return;
                    }
                    Animator anim = ObjectAnimator.ofFloat(row, "alpha", 0, 1);
                    anim.setDuration(UIProperties.GetAnimationDuration() * 3L);
                    ViewPriceListTable.this.addView(row, rowParams);
                    anim.start();
                });
            }
        });

    }


    /**
     * Index 0 is the title row built in the constructor; every later child is a content row added
     * by setContent.
     */
    private void cleanTable() {
        main.run(() -> {
            int childCount = getChildCount();
            // remove all except first (=title)
            if (childCount > 1) {
                removeViews(1, childCount - 1);
            }
        });

    }

}
