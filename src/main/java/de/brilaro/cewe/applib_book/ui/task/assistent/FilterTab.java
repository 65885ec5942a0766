/*
 * Holds a tab's label, background colour, text colour and a tag string for requests as a
 * serializable value. Equality compares all four fields, and two null strings count as equal.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent;

import java.io.Serializable;

public class FilterTab implements Serializable {

    private String mDescription;
    private int mBackgroundColor;
    private int mTextColor;
    private String mFilterTagForRequest;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(final String description) {
        mDescription = description;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(final int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(final int textColor) {
        mTextColor = textColor;
    }

    public String getFilterTagForRequest() {
        return mFilterTagForRequest;
    }

    /**
     * The argument is stored unchanged as the request tag that getFilterTagForRequest returns.
     */
    public void setFilterTagForRequest(final String groupName) {
        mFilterTagForRequest = groupName;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof FilterTab)) return false;

        FilterTab filterTab = (FilterTab) o;

        // The int colours are compared first, then both strings null-safely, so any single
        // differing field makes the tabs unequal.
        if (mTextColor != filterTab.mTextColor) return false;
        if (mBackgroundColor != filterTab.mBackgroundColor) return false;
        if (mDescription != null ? !mDescription.equals(filterTab.mDescription) : filterTab.mDescription != null)
            return false;
        return mFilterTagForRequest != null ? mFilterTagForRequest.equals(filterTab.mFilterTagForRequest) : filterTab.mFilterTagForRequest == null;

    }
}
