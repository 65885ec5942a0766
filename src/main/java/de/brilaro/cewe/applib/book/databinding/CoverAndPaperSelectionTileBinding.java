/*
 * Binds the cover_and_paper_selection_tile layout by resolving the seven views of a selection tile
 * under a ConstraintLayout root. These are a SelectionIconView, a UniImage inside a CardView box,
 * a RelativeLayout and three AppCompatTextViews. The inflate overloads inflate the layout,
 * optionally add it to a parent and hand it to bind; bind can also be called on a view inflated
 * elsewhere. bind constructs the binding only after every lookup returns a view, so the public
 * fields are never null.
 */
package de.brilaro.cewe.applib.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.ui.task.styleselection.SelectionIconView;
import de.brilaro.uni_image.UniImage;

public final class CoverAndPaperSelectionTileBinding {
    /**
     * Held as ConstraintLayout because bind casts the root to that type.
     */
    private final ConstraintLayout rootView;

    public final SelectionIconView coverAndPaperSelectionCheckbox;

    public final AppCompatTextView coverAndPaperSelectionDescription;

    public final UniImage coverAndPaperSelectionImage;

    public final CardView coverAndPaperSelectionImageBox;

    public final RelativeLayout coverAndPaperSelectionLayout;

    public final AppCompatTextView coverAndPaperSelectionPrice;

    public final AppCompatTextView coverAndPaperSelectionText;

    /**
     * Only bind calls this, after all seven views have been checked for null.
     */
    private CoverAndPaperSelectionTileBinding(ConstraintLayout rootView,
            SelectionIconView coverAndPaperSelectionCheckbox,
            AppCompatTextView coverAndPaperSelectionDescription, UniImage coverAndPaperSelectionImage,
            CardView coverAndPaperSelectionImageBox, RelativeLayout coverAndPaperSelectionLayout,
            AppCompatTextView coverAndPaperSelectionPrice, AppCompatTextView coverAndPaperSelectionText) {
        this.rootView = rootView;
        this.coverAndPaperSelectionCheckbox = coverAndPaperSelectionCheckbox;
        this.coverAndPaperSelectionDescription = coverAndPaperSelectionDescription;
        this.coverAndPaperSelectionImage = coverAndPaperSelectionImage;
        this.coverAndPaperSelectionImageBox = coverAndPaperSelectionImageBox;
        this.coverAndPaperSelectionLayout = coverAndPaperSelectionLayout;
        this.coverAndPaperSelectionPrice = coverAndPaperSelectionPrice;
        this.coverAndPaperSelectionText = coverAndPaperSelectionText;
    }

    /**
     * Each lookup searches rootView and its descendants and runs only when the previous one
     * succeeded. A view that is found but has another class throws ClassCastException at its cast.
     */
    public static CoverAndPaperSelectionTileBinding bind(View rootView) {
        // id is overwritten before each lookup, so on failure it names the first view that was not
        // found. For example, if the checkbox and description exist but the image does not, id is
        // R.id.cover_and_paper_selection_image when control reaches the throw.
        int id = R.id.cover_and_paper_selection_checkbox;
        SelectionIconView coverAndPaperSelectionCheckbox = (SelectionIconView) rootView.findViewById(id);
        if (coverAndPaperSelectionCheckbox != null) {
            id = R.id.cover_and_paper_selection_description;
            AppCompatTextView coverAndPaperSelectionDescription = (AppCompatTextView) rootView.findViewById(id);
            if (coverAndPaperSelectionDescription != null) {
                id = R.id.cover_and_paper_selection_image;
                UniImage coverAndPaperSelectionImage = (UniImage) rootView.findViewById(id);
                if (coverAndPaperSelectionImage != null) {
                    id = R.id.cover_and_paper_selection_image_box;
                    CardView coverAndPaperSelectionImageBox = (CardView) rootView.findViewById(id);
                    if (coverAndPaperSelectionImageBox != null) {
                        id = R.id.cover_and_paper_selection_layout;
                        RelativeLayout coverAndPaperSelectionLayout = (RelativeLayout) rootView.findViewById(id);
                        if (coverAndPaperSelectionLayout != null) {
                            id = R.id.cover_and_paper_selection_price;
                            AppCompatTextView coverAndPaperSelectionPrice = (AppCompatTextView) rootView.findViewById(id);
                            if (coverAndPaperSelectionPrice != null) {
                                id = R.id.cover_and_paper_selection_text;
                                AppCompatTextView coverAndPaperSelectionText = (AppCompatTextView) rootView.findViewById(id);
                                if (coverAndPaperSelectionText != null) {
                                    return new CoverAndPaperSelectionTileBinding((ConstraintLayout) rootView, coverAndPaperSelectionCheckbox, coverAndPaperSelectionDescription, coverAndPaperSelectionImage, coverAndPaperSelectionImageBox, coverAndPaperSelectionLayout, coverAndPaperSelectionPrice, coverAndPaperSelectionText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; the full resource name lets the message
        // identify the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static CoverAndPaperSelectionTileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CoverAndPaperSelectionTileBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters for the root without attaching it. addView
        // attaches the root separately and throws NullPointerException if attachToParent is true
        // and parent is null.
        View root = inflater.inflate(R.layout.cover_and_paper_selection_tile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Same object as getRootView, typed as View.
     */
    public View getRoot() {
        return getRootView();
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }
}
