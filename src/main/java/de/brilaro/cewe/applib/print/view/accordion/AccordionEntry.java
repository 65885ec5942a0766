/*
 * Pairs a header view with the content view that ViewAccordion shows or hides when that header is
 * clicked.
 */
package de.brilaro.cewe.applib.print.view.accordion;

import android.view.View;

public class AccordionEntry {
    View mHeader;
    View mExpandableContent;

    public View getHeader() {
        return mHeader;
    }

    public void setHeader(View header) {
        mHeader = header;
    }

    public View getExpandableContent() {
        return mExpandableContent;
    }

    public void setExpandableContent(View expandableContent) {
        mExpandableContent = expandableContent;
    }
}
