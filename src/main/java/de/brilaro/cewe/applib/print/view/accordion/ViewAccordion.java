/*
 * Lays out header and content pairs in a vertical stack, with only one content view showing at a
 * time. The first entry added starts open and selected, and later ones start closed. A header
 * click opens its own content, hides the other contents with an AutoTransition and updates
 * selection on any child that is Selectable. Content views are told apart from headers by a shared
 * tag, not by tracking the entries.
 */
package de.brilaro.cewe.applib.print.view.accordion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

public class ViewAccordion extends LinearLayout {
    private final static String EXPANDABLE_TAG = "expandable";

    public ViewAccordion(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewAccordion(Context context) {
        super(context);
        init();
    }

    public ViewAccordion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void addEntry(AccordionEntry entry) {
        // Read before any view is added, so only an entry added to an empty accordion starts open.
        boolean isFirst = getChildCount() == 0;

        LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Headers take only their own height, while content with weight 1 fills the space left
        // over; hidden content takes none of it.
        viewLp.weight = 0;
        addView(entry.getHeader(), viewLp);

        viewLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        viewLp.weight = 1;
        addView(entry.getExpandableContent(), viewLp);

        // This tag is the only way the click handler knows a child is content, so any other child
        // tagged the same way would be opened and closed too.
        entry.getExpandableContent().setTag(EXPANDABLE_TAG);

        if (isFirst) {
            entry.getExpandableContent().setVisibility(View.VISIBLE);
        } else {
            entry.getExpandableContent().setVisibility(View.GONE);
        }

        // Only the new entry is updated here, so adding a second entry leaves the first one
        // selected and marks the second as not selected.
        setEntrySelection(entry, isFirst);
        configureOnClickListenerForEntry(entry);
    }

    private void configureOnClickListenerForEntry(AccordionEntry entry) {
        entry.getHeader().setOnClickListener(v -> {
            for (int i = 0; i < getChildCount(); i++) {
                // The visibility changes made after this call are animated with an AutoTransition,
                // not applied in one jump.
                TransitionManager.beginDelayedTransition(this, new AutoTransition());
                View currentChildView = getChildAt(i);
                if (currentChildView.getTag() != null && currentChildView.getTag().equals(EXPANDABLE_TAG)) {
                    if (currentChildView == entry.getExpandableContent()) {
                        currentChildView.setVisibility(View.VISIBLE);
                    } else {
                        currentChildView.setVisibility(View.GONE);
                    }
                }
                if (currentChildView instanceof Selectable) {
                    Selectable selectableView = (Selectable) currentChildView;
                    // True for both views of the clicked entry and false for every other
                    // Selectable child, including ones added outside addEntry.
                    boolean selected = currentChildView == entry.getHeader() || currentChildView == entry.getExpandableContent();
                    selectableView.selectionStateChanged(selected);
                }
            }
        });
    }

    private void setEntrySelection(AccordionEntry entry, boolean selected) {
        if (entry.getHeader() instanceof Selectable) {
            Selectable selectableView = (Selectable) entry.getHeader();
            selectableView.selectionStateChanged(selected);
        }
        if (entry.getExpandableContent() instanceof Selectable) {
            Selectable selectableView = (Selectable) entry.getExpandableContent();
            selectableView.selectionStateChanged(selected);
        }
    }

    public interface Selectable {
        void selectionStateChanged(boolean isSelected);
    }
}
