/*
 * Builds a vertical stack of rows, one per AdapterArray, each a horizontal layout holding an
 * optional caption and a Spinner bound to that adapter. Both the row and its spinner are tagged
 * with the adapter's class. The lookup methods find a spinner by walking the rows and comparing
 * those tags, so two adapters of the same class share one tag. Selections from every spinner go to
 * the single listener in mListener, which is read at the moment of selection, so it may be set
 * before or after the spinners are built. When hiding is requested, a row stays hidden while its
 * adapter holds one item or none.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.model.AdapterArray;
import de.brilaro.android.views.MVW_Wheelspinner;
import de.brilaro.cewe.applib.core.R;

/**
 * Helper view to display a list of {@link Spinner}s, each with an optional caption, stacked vertically. There is also
 * the possibility to set a {@link de.brilaro.android.views.MVW_Wheelspinner.OnItemChangedListener} to all spinners.
 */
public class ViewPriceListSpinnerAndroidStyle extends LinearLayout{
   /**
    * Background of the last spinner created; each loop pass overwrites it, and
    * getStandardBackground hands out copies of it.
    */
   Drawable mStandardBackground;
   Context mContext;
   /**
    * Horizontal caption padding, 10 dp converted to pixels once in the constructor.
    */
   int mPadding;
   MVW_Wheelspinner.OnItemChangedListener mListener;

    public ViewPriceListSpinnerAndroidStyle(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        this.mPadding = UIProperties.dipToPix(10);
        mContext = context;

    }

    /**
     * Appends one row per entry of arrays and keeps rows from earlier calls, so a second call adds
     * rows below the first set. label may be null or shorter than arrays: with three adapters and
     * label {"Size"}, only the first row gets a caption.
     */
    public void setMultipleAdapters(final AdapterArray[] arrays, String[] label, boolean hideUnnecessarySpinners) {

        for (int i = 0; i < arrays.length; i++) {
            final AdapterArray adapter = arrays[i];
            final LinearLayout textAndSpinnerLayout = new LinearLayout(this.getContext());
            textAndSpinnerLayout.setOrientation(HORIZONTAL);
            textAndSpinnerLayout.setTag(adapter.getClass());
            final Spinner spinner = new Spinner(mContext);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (mListener != null) {
                        // The third argument is always true here, whatever caused the selection.
                        mListener.onItemChanged(adapter, position, true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinner.setAdapter(adapter);
            spinner.setTag(adapter.getClass());
            if (hideUnnecessarySpinners) {
                // Initial visibility is set here because the observer below only reacts to later
                // data changes: with a count of 0 or 1 the row is GONE, with 2 or more it is
                // VISIBLE.
                if (adapter.getCount() <= 1) {
                    textAndSpinnerLayout.setVisibility(View.GONE);
                } else {
                    textAndSpinnerLayout.setVisibility(View.VISIBLE);
                }
                // Registered on the adapter itself, so the row re-evaluates its visibility on both
                // changed and invalidated notifications, using the same more-than-one-item rule as
                // above.
                spinner.getAdapter().registerDataSetObserver(new DataSetObserver() {
                    void refresh() {
                        if (adapter.getCount() > 1) {
                            textAndSpinnerLayout.setVisibility(View.VISIBLE);
                        } else {
                            textAndSpinnerLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onInvalidated() {
                        super.onInvalidated();
                        refresh();
                    }

                    @Override
                    public void onChanged() {
                        super.onChanged();
                        refresh();
                    }
                });
            }
            mStandardBackground = spinner.getBackground();
            if (label != null && i < label.length && label[i] != null) {
                TextView textView = new TextView(this.getContext());
                textView.setText(label[i]);
                textView.setPadding(mPadding, 0, mPadding, 0);
                textView.setMinWidth(UIProperties.dipToPix(100));
                textView.setTextColor(this.getContext().getResources().getColor(R.color.text_color_pricelist_very_light));
                textView.setTextSize(ViewPriceListDetails.PRICE_LIST_TEXT_SIZE_SMALL);
                textAndSpinnerLayout.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            // The spinner takes the full remaining width of the row after the caption, if any.
            textAndSpinnerLayout.addView(spinner, new LayoutParams(-1, LayoutParams.WRAP_CONTENT));
            this.addView(textAndSpinnerLayout);
        }
    }

    public Drawable getStandardBackground() {
        if (mStandardBackground == null) {
            return null;
        } else {
            // Each caller gets its own Drawable instance built from the shared constant state
            // rather than the one attached to a spinner.
            return mStandardBackground.getConstantState().newDrawable();
        }

    }

    /**
     * Every spinner of this view will be set a listener. To remove, set {@code null}.
     *
     * @param l the listener
     */
    public void setOnItemChangedListener(MVW_Wheelspinner.OnItemChangedListener l) {
        mListener = l;

    }

    /**
     * Returns the selected position of the first spinner whose row tag and own tag equal the
     * adapter's class. It returns 0 both when nothing matches and when the first item is selected.
     */
    public int getSelectedPositionByAdapter(AdapterArray adapter) {

        for (int i = 0; i < this.getChildCount(); i++) {

            if (this.getChildAt(i).getTag() != null && this.getChildAt(i).getTag().equals(adapter.getClass())) {
                ViewGroup vg = (ViewGroup) this.getChildAt(i);
                for (int j = 0; j < vg.getChildCount(); j++) {
                    if (vg.getChildAt(j).getTag() != null && vg.getChildAt(j).getTag().equals(adapter.getClass())) {
                        return ((Spinner) vg.getChildAt(j)).getSelectedItemPosition();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Unlike the getter, this does not stop at the first match: every spinner tagged with the
     * adapter's class is moved to position.
     */
    public void selectChildBy(AdapterArray adapter, int position) {
        for (int i = 0; i < this.getChildCount(); i++) {

            if (this.getChildAt(i).getTag() != null && this.getChildAt(i).getTag().equals(adapter.getClass())) {
                ViewGroup vg = (ViewGroup) this.getChildAt(i);
                for (int j = 0; j < vg.getChildCount(); j++) {
                    if (vg.getChildAt(j).getTag() != null && vg.getChildAt(j).getTag().equals(adapter.getClass())) {
                        ((Spinner) vg.getChildAt(j)).setSelection(position);
                    }
                }
            }
        }
    }

    /**
     * childIndex counts rows in the order they were added; both the row and its spinner get the
     * colour, and the caption view is left unchanged.
     */
    public void setBackgroundForSpinner(int childIndex, int color) {
        this.getChildAt(childIndex).setBackgroundColor(color);
        ViewGroup vg = (ViewGroup) this.getChildAt(childIndex);
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) instanceof Spinner) {
                vg.getChildAt(i).setBackgroundColor(color);
            }
        }
    }

    /**
     * Returns the first Spinner in the given row; rows built by setMultipleAdapters each contain
     * one, so null only appears for a row without a spinner.
     */
    public Spinner getSpinner(int childIndex) {
        ViewGroup vg = (ViewGroup) this.getChildAt(childIndex);
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) instanceof Spinner) {
                return (Spinner) vg.getChildAt(i);
            }
        }
        return null;
    }
}
