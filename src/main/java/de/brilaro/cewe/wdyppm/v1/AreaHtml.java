/*
 * Accessors for text areas: formatted text, a default text, a background colour, flags for visible
 * background and text, an inner matrix and automatic text size bounds; AreaHtmlWithAddress extends
 * it.
 */
package de.brilaro.cewe.wdyppm.v1;

public interface AreaHtml extends AreaBase, AreaRefinement {
    int getBackgroundColor();

    String getCeweTag();

    String getDefaultText();

    FormattedText getFormattedText();

    /**
     * WARNING! Provide the array instance, it will be used
     */
    void getInnerMatrix(float[] matrix);

    @Deprecated
    float getMargin();

    @Deprecated
    String getMarkup();

    float getMaxAutoTextSize();

    float getMinAutoTextSize();

    boolean hasVisibleBackground();

    boolean hasVisibleText();

    boolean isAutomaticallyManagedTextSize();

    /**
     * Redeclared from AreaBase; Area.isEmpty returns this result from its data object, after
     * updateParent, when the area has data.
     */
    @Override
    boolean isEmpty();

    void setAutomaticallyManagedTextSize(boolean automaticallyManagedTextSize);

    void setBackgroundColor(int backgroundColor);

    void setCeweTag(String ceweTag);

    void setDefaultText(String defaultText);

    void setFormattedText(FormattedText formattedText);

    /**
     * WARNING! Takes the array instance, it wont be copied
     * @param matrix
     */
    void setInnerMatrix(float[] matrix);

    @Deprecated
    void setMargin(float margin);

    @Deprecated
    void setMarkup(String markup);

    void setMaxAutoTextSize(float maxAutoTextSize);

    void setMinAutoTextSize(float minAutoTextSize);
}
