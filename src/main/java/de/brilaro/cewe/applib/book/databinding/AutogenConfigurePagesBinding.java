/*
 * Binds the autogen_configure_pages layout by resolving fifteen child views into public final
 * fields next to the ConstraintLayout root. The children include a SeekBar, a SwitchMaterial and
 * several TextViews and layouts. Callers either use an inflate overload, which inflates,
 * optionally attaches and then binds, or pass an already inflated root straight to bind. bind
 * looks the views up one after another and builds the object only when every lookup succeeds, so a
 * constructed binding never holds a null field.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;

import de.brilaro.cewe.applib.book.R;

public final class AutogenConfigurePagesBinding {
    /**
     * Typed as ConstraintLayout because bind casts the root to that type; both getRoot and
     * getRootView return it.
     */
    private final ConstraintLayout rootView;

    /**
     * Every public view field below is set once in the constructor and is non-null, because bind
     * calls the constructor only after each lookup returned a view.
     */
    public final TextView avgText;

    public final ConstraintLayout centerLayout;

    public final TextView infoText;

    public final TextView maxPageCount;

    public final TextView minPageCount;

    public final SeekBar pagesSelect;

    public final LinearLayout preview;

    public final TextView recommendation;

    public final LinearLayout sliderLayout;

    public final ConstraintLayout smartDistributionLayout;

    public final TextView smartImageDistributionDesc;

    public final TextView smartImageDistributionTitle;

    public final SwitchMaterial smartSwitch;

    public final LinearLayout texts;

    public final TextView warnings;

    /**
     * Private, so instances come only from bind, which passes already checked views in this fixed
     * parameter order.
     */
    private AutogenConfigurePagesBinding(ConstraintLayout rootView, TextView avgText,
            ConstraintLayout centerLayout, TextView infoText, TextView maxPageCount,
            TextView minPageCount, SeekBar pagesSelect, LinearLayout preview, TextView recommendation,
            LinearLayout sliderLayout, ConstraintLayout smartDistributionLayout,
            TextView smartImageDistributionDesc, TextView smartImageDistributionTitle,
            SwitchMaterial smartSwitch, LinearLayout texts, TextView warnings) {
        this.rootView = rootView;
        this.avgText = avgText;
        this.centerLayout = centerLayout;
        this.infoText = infoText;
        this.maxPageCount = maxPageCount;
        this.minPageCount = minPageCount;
        this.pagesSelect = pagesSelect;
        this.preview = preview;
        this.recommendation = recommendation;
        this.sliderLayout = sliderLayout;
        this.smartDistributionLayout = smartDistributionLayout;
        this.smartImageDistributionDesc = smartImageDistributionDesc;
        this.smartImageDistributionTitle = smartImageDistributionTitle;
        this.smartSwitch = smartSwitch;
        this.texts = texts;
        this.warnings = warnings;
    }

    /**
     * The lookups run in a fixed order and stop at the first view that findViewById cannot find in
     * rootView or its descendants. A view that is found but has the wrong class fails its cast
     * with ClassCastException instead.
     */
    public static AutogenConfigurePagesBinding bind(View rootView) {
        // id always holds the ID of the latest lookup, so when a lookup yields null, control falls
        // out of the nesting with id still naming that view. For example, if avg_text is found but
        // centerLayout is not, id equals R.id.centerLayout and the exception reports that resource
        // name.
        int id = R.id.avg_text;
        TextView avgText = (TextView) rootView.findViewById(id);
        if (avgText != null) {
            id = R.id.centerLayout;
            ConstraintLayout centerLayout = (ConstraintLayout) rootView.findViewById(id);
            if (centerLayout != null) {
                id = R.id.info_text;
                TextView infoText = (TextView) rootView.findViewById(id);
                if (infoText != null) {
                    id = R.id.maxPageCount;
                    TextView maxPageCount = (TextView) rootView.findViewById(id);
                    if (maxPageCount != null) {
                        id = R.id.minPageCount;
                        TextView minPageCount = (TextView) rootView.findViewById(id);
                        if (minPageCount != null) {
                            id = R.id.pages_select;
                            SeekBar pagesSelect = (SeekBar) rootView.findViewById(id);
                            if (pagesSelect != null) {
                                id = R.id.preview;
                                LinearLayout preview = (LinearLayout) rootView.findViewById(id);
                                if (preview != null) {
                                    id = R.id.recommendation;
                                    TextView recommendation = (TextView) rootView.findViewById(id);
                                    if (recommendation != null) {
                                        id = R.id.sliderLayout;
                                        LinearLayout sliderLayout = (LinearLayout) rootView.findViewById(id);
                                        if (sliderLayout != null) {
                                            id = R.id.smartDistributionLayout;
                                            ConstraintLayout smartDistributionLayout = (ConstraintLayout) rootView.findViewById(id);
                                            if (smartDistributionLayout != null) {
                                                id = R.id.smart_image_distribution_desc;
                                                TextView smartImageDistributionDesc = (TextView) rootView.findViewById(id);
                                                if (smartImageDistributionDesc != null) {
                                                    id = R.id.smart_image_distribution_title;
                                                    TextView smartImageDistributionTitle = (TextView) rootView.findViewById(id);
                                                    if (smartImageDistributionTitle != null) {
                                                        id = R.id.smartSwitch;
                                                        SwitchMaterial smartSwitch = (SwitchMaterial) rootView.findViewById(id);
                                                        if (smartSwitch != null) {
                                                            id = R.id.texts;
                                                            LinearLayout texts = (LinearLayout) rootView.findViewById(id);
                                                            if (texts != null) {
                                                                id = R.id.warnings;
                                                                TextView warnings = (TextView) rootView.findViewById(id);
                                                                if (warnings != null) {
                                                                    // Reached only when all fifteen lookups succeeded;
                                                                    // the root itself must be a ConstraintLayout or this
                                                                    // cast throws.
                                                                    return new AutogenConfigurePagesBinding((ConstraintLayout) rootView, avgText, centerLayout, infoText, maxPageCount, minPageCount, pagesSelect, preview, recommendation, sliderLayout, smartDistributionLayout, smartImageDistributionDesc, smartImageDistributionTitle, smartSwitch, texts, warnings);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its full resource name, so the message names
        // the view that is missing from the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates without a parent, so the root gets no layout parameters from a container and is not
     * attached anywhere.
     */
    public static AutogenConfigurePagesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AutogenConfigurePagesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout parameters for the
        // root from parent without adding it. The separate addView below attaches the root only
        // when asked, and with attachToParent true and a null parent it throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.autogen_configure_pages, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same object as getRootView, widened to View.
     */
    public View getRoot() {
        return getRootView();
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }
}
