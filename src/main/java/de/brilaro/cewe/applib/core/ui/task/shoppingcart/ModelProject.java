/*
 * Holds one cart project's data in a mutable object that is filled through setters and read by
 * getters. The copy constructor copies each field one by one, so a copy starts out equal to its
 * source. The quantity bounds are constants that no setter changes, and a single flag decides both
 * whether the quantity is shown and whether it may be changed.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.graphics.Bitmap;

import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.core.i18n.Money;
import de.brilaro.shoppingcart.Order;

import java.util.List;
import java.util.Map;

import std.datasource.DTO;

/**
 * One project of the cart as the cart and checkout screens show it: its order, type, summary,
 * preview, texts, quantity, shipping group and price.
 */
public class ModelProject {
    /** The fewest and the most copies of a project that the cart lets the user order. */
    private static final int MINIMUM_QUANTITY = 1;
    /**
     * setQuantity() stores any int without checking it against these bounds, so keeping the
     * quantity between 1 and 99 is left to the code that calls it.
     */
    private static final int MAXIMUM_QUANTITY = 99;

    private String mProjectId;
    private PhotoworldProjectType mType;
    private DTO mProjectSummary;
    private Order mCartOrder;
    private Bitmap mPreview;
    private String mTitle;
    private String mDescription;
    /**
     * Stays 0 until set, which is below MINIMUM_QUANTITY, so a new project does not start with a
     * valid quantity.
     */
    private int mQuantity;
    /**
     * true by default, so a new project shows its quantity and lets it be changed until
     * setQuantityShouldBeShown(false) is called.
     */
    private boolean mQuantityShouldBeShown = true;
    /**
     * Projects that share this string count as one group in ModelCart.getNumberOfShippingGroups().
     */
    private String mShippingGroup;
    private Money mTotalPriceMoney;
    private List<OrderPosition> mOrderPositions;
    /**
     * Keyed by article id; the field holds the map passed to the setter, not a copy of it.
     */
    private Map<Integer, Integer> mArticleQuantityMap;

    public ModelProject() {
    }

    /**
     * Copies all thirteen fields by hand, so any field added to the class must also be added here,
     * or copies will lose its value.
     */
    public ModelProject(ModelProject other) {
        mProjectId = other.mProjectId;
        mType = other.mType;
        mProjectSummary = other.mProjectSummary;
        mCartOrder = other.mCartOrder;
        // Only references are taken for the bitmap, summary and order, so the copy and its source
        // share these objects.
        mPreview = other.mPreview;
        mTitle = other.mTitle;
        mDescription = other.mDescription;
        mQuantity = other.mQuantity;
        mQuantityShouldBeShown = other.mQuantityShouldBeShown;
        mShippingGroup = other.mShippingGroup;
        mTotalPriceMoney = other.mTotalPriceMoney;
        // The list and the map below are shared, not copied, so editing them through the copy also
        // edits the source's.
        mOrderPositions = other.mOrderPositions;
        mArticleQuantityMap = other.mArticleQuantityMap;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public void setProjectId(String projectId) {
        mProjectId = projectId;
    }

    public PhotoworldProjectType getType() {
        return mType;
    }

    public void setType(PhotoworldProjectType type) {
        mType = type;
    }

    /**
     * The name of the project's type; projects of one type are listed together.
     */
    public String getTypeName() {
        // The null check lets projects without a type return null instead of throwing on name().
        return mType == null ? null : mType.name();
    }

    public DTO getProjectSummary() {
        return mProjectSummary;
    }

    public void setProjectSummary(DTO projectSummary) {
        mProjectSummary = projectSummary;
    }

    public Order getCartOrder() {
        return mCartOrder;
    }

    public void setCartOrder(Order cartOrder) {
        mCartOrder = cartOrder;
    }

    public Bitmap getPreview() {
        return mPreview;
    }

    public void setPreview(Bitmap preview) {
        mPreview = preview;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public int getMinimumQuantity() {
        return MINIMUM_QUANTITY;
    }

    public int getMaximumQuantity() {
        return MAXIMUM_QUANTITY;
    }

    /**
     * The quantity can be changed only where it is shown.
     */
    public boolean isQuantityAllowed() {
        // Reads the same field as quantityShouldBeShown(), so the two can never disagree;
        // setQuantityShouldBeShown() changes both at once.
        return mQuantityShouldBeShown;
    }

    public boolean quantityShouldBeShown() {
        return mQuantityShouldBeShown;
    }

    public void setQuantityShouldBeShown(boolean quantityShouldBeShown) {
        mQuantityShouldBeShown = quantityShouldBeShown;
    }

    public String getShippingGroup() {
        return mShippingGroup;
    }

    public void setShippingGroup(String shippingGroup) {
        mShippingGroup = shippingGroup;
    }

    public Money getTotalPriceMoney() {
        return mTotalPriceMoney;
    }

    public void setTotalPriceMoney(Money totalPriceMoney) {
        mTotalPriceMoney = totalPriceMoney;
    }

    public List<OrderPosition> getOrderPositions() {
        return mOrderPositions;
    }

    public void setOrderPositions(List<OrderPosition> orderPositions) {
        mOrderPositions = orderPositions;
    }

    /**
     * The quantity of each article (id) that the project's order positions hold.
     */
    public Map<Integer, Integer> getArticleQuantityMap() {
        return mArticleQuantityMap;
    }

    public void setArticleQuantityMap(Map<Integer, Integer> articleQuantityMap) {
        mArticleQuantityMap = articleQuantityMap;
    }
}
