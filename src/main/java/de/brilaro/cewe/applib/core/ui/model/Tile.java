/*
 * Mutable view model for a tile. It holds text fields, an image given three ways (id string,
 * datasource Id or Bitmap), title colours, a button label resource, layout flags, image paddings
 * and article categories. Only the constructor computes anything: it starts all four image
 * paddings at twice UIProperties.GetPadding(). Every other member is a plain getter or setter with
 * no validation, so null or zero values pass straight through.
 */
package de.brilaro.cewe.applib.core.ui.model;

import android.graphics.Bitmap;
import android.graphics.Color;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.ArrayList;

import std.datasource.abstractions.dao.Id;

/**
 * A Model-Class for holding model data for the tiles
 */
public class Tile {

    /**
     * Plain string image identifier, stored apart from mImageFromDatasource and mImage. This class
     * sets no precedence between the three image sources.
     */
    private String mImageID;
    /**
     * An Id to an image which should come from Datasource
     */
    private Id mImageFromDatasource;
    /**
     * An Image-Bitmap
     */
    private Bitmap mImage;
    private String mTitle;
    private String mSubtitle;
    private String mTeaser;
    private String mStaticMainText;
    private String mPrice;
    private String mDeliveryTime;
    /**
     * Colours are ARGB with full alpha. The title defaults to a medium grey, and its shadow to
     * white.
     */
    private int mTitleColor = 0xFF666666;
    private int mTitleColorShadow = Color.WHITE;
    private boolean imageAsBackground;

    /**
     * String resource id, not text. It defaults to uis_start_btn_create_now until
     * setBtnActionTitle replaces it.
     */
    private int mBtnActionText = R.string.uis_start_btn_create_now;

    private boolean mTextAlignedBottom = false;

    private boolean mEnabled = true;

    /**
     * Defaults to true, so a tile reports an info button unless setHasInfoButton(false) is called.
     */
    private boolean hasInfoButton = true;

    /**
     * null means no extra bottom-right text has been set.
     */
    private String additionalBottomRightButtonText = null;

    /**
     * Both corrections default to 0 and are stored separately from the four image paddings.
     * Nothing in this class adds them together.
     */
    private int customImagePaddingCorrectionLeftRight = 0;
    private int customImagePaddingCorrectionTopBottom = 0;

    // paddings
    private int mImagePaddingLeft;
    private int mImagePaddingTop;
    private int mImagePaddingRight;
    private int mImagePaddingBottom;

    /**
     * null until setAvailableCategories is called. The list is kept by reference, so later changes
     * the caller makes to it show through the getter.
     */
    private ArrayList<ArticleCategory> mAvailableCategories;

    /**
     * Resource id that stays 0 until setGraphicRes is called, because int fields default to zero.
     */
    private int graphicRes;

    /**
     * Example: if GetPadding() returns 8, each side starts at 16.
     */
    public Tile() {
        int defaultImagePadding = UIProperties.GetPadding() * 2;
        mImagePaddingLeft = defaultImagePadding;
        mImagePaddingTop = defaultImagePadding;
        mImagePaddingRight = defaultImagePadding;
        mImagePaddingBottom = defaultImagePadding;
    }

    public void setImageID(String imageID) {
        this.mImageID = imageID;
    }

    public Id getImageFromDatasource() {
        return mImageFromDatasource;
    }

    public void setImageFromDatasource(Id image) {
        this.mImageFromDatasource = image;
    }

    public String getImageID() {
        return mImageID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        this.mPrice = price;
    }

    @SuppressWarnings("unused")
    public boolean isImageAsBackground() {
        return imageAsBackground;
    }

    public void setImageAsBackground(boolean asBackground) {
        this.imageAsBackground = asBackground;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void setImage(Bitmap image) {
        this.mImage = image;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int color) {
        this.mTitleColor = color;
    }

    /**
     * The getter keeps the m prefix in its name, unlike setTitleColorShadow, so callers must use
     * this exact spelling.
     */
    public int getmTitleColorShadow() {
        return mTitleColorShadow;
    }

    public void setTitleColorShadow(int color) {
        this.mTitleColorShadow = color;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean mEnabled) {
        this.mEnabled = mEnabled;
    }

    public void setBtnActionTitle(int resId) {
        this.mBtnActionText = resId;
    }

    public int getBtnActionTitle() {
        return mBtnActionText;
    }

    /**
     * Replaces all four sides at once and discards the constructor defaults. There is no setter
     * for a single side.
     */
    public void setImagePadding(int left, int top, int right, int bottom) {
        this.mImagePaddingLeft = left;
        this.mImagePaddingTop = top;
        this.mImagePaddingRight = right;
        this.mImagePaddingBottom = bottom;
    }

    public int getImagePaddingLeft() {
        return mImagePaddingLeft;
    }

    public int getImagePaddingTop() {
        return mImagePaddingTop;
    }

    public int getImagePaddingRight() {
        return mImagePaddingRight;
    }

    public int getImagePaddingBottom() {
        return mImagePaddingBottom;
    }

    public String getTeaser() {
        return mTeaser;
    }

    public void setTeaser(String teaser) {
        this.mTeaser = teaser;
    }

    @SuppressWarnings("unused")
    public String getStaticMainText() {
        return mStaticMainText;
    }

    public void setStaticMainText(String mainText) {
        this.mStaticMainText = mainText;
    }

    public String getDeliveryTime() {
        return mDeliveryTime;
    }

    public void setDeliveryTime(String mDeliveryTime) {
        this.mDeliveryTime = mDeliveryTime;
    }

    public boolean hasInfoButton() {
        return hasInfoButton;
    }

    public void setHasInfoButton(boolean hasInfoButton) {
        this.hasInfoButton = hasInfoButton;
    }

    public void setAdditionalBottomRightText(String text) {
        this.additionalBottomRightButtonText = text;
    }

    public String getAdditionalBottomRightText() {
        return this.additionalBottomRightButtonText;
    }

    public boolean isTextAlignedBottom() {
        return mTextAlignedBottom;
    }

    public void setTextAlignedBottom(boolean mAlignTextBottom) {
        this.mTextAlignedBottom = mAlignTextBottom;
    }

    public ArrayList<ArticleCategory> getAvailableCategories() {
        return mAvailableCategories;
    }

    public void setAvailableCategories(ArrayList<ArticleCategory> mAvailableCategories) {
        this.mAvailableCategories = mAvailableCategories;
    }

    public void setGraphicRes(int resID) {
        graphicRes = resID;
    }

    public int getGraphicRes() {
        return graphicRes;
    }

    public int getCustomImagePaddingCorrectionLeftRight() {
        return customImagePaddingCorrectionLeftRight;
    }

    public void setCustomImagePaddingCorrectionLeftRight(int customImagePaddingCorrectionLeftRight) {
        this.customImagePaddingCorrectionLeftRight = customImagePaddingCorrectionLeftRight;
    }

    @SuppressWarnings("unused")
    public int getCustomImagePaddingCorrectionTopBottom() {
        return customImagePaddingCorrectionTopBottom;
    }

    public void setCustomImagePaddingCorrectionTopBottom(int customImagePaddingCorrectionTopBottom) {
        this.customImagePaddingCorrectionTopBottom = customImagePaddingCorrectionTopBottom;
    }
}
