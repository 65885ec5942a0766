/*
 * Holds one step of the photo product selection on the start screen, and moves between steps by
 * producing new instances rather than changing itself. A state carries the chosen format, paper
 * and wall deco selection, plus the current ChoiceLevel. ChoiceLevel.getValidValues works out from
 * the format and the first-page flag which levels apply, and nextChoice, prevChoice and getChoices
 * clone the state before changing the level or the selection. The level decides which titles, tile
 * view and full view are created, and the format decides the product info view and the disclaimer.
 * The format and paper setters also copy the derived values into the WallDecoSelection.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.startscreen.model.PageType;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.instantprint.ViewFull_FindFilial;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.WallDecoSelection;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullChoicePage;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.core.lang.Objects;

import java.util.ArrayList;
import java.util.List;

import std.Collections;

public class SelectionStatePhotos implements ISelectionState {
    private PhotoFormat mFormat;
    private PhotoPaper mPaper;
    private WallDecoSelection mWallDecoSelection;

    /**
     * Starts at FORMAT, which the productName constructor relies on since it never sets a level.
     */
    private ChoiceLevel mChoiceLevel = ChoiceLevel.FORMAT;

    /**
     * Set when the selection was started with this product on the first start screen page. For
     * instant prints it adds the PAPER level, it blocks stepping back to FORMAT, and it makes the
     * PAPER full view the store search.
     */
    private boolean mIsProductOnFirstStartscreenPage = false;

    public SelectionStatePhotos(PhotoFormat format, PhotoPaper paper, WallDecoSelection wallDecoSelection, ChoiceLevel choiceLevel, boolean isProductOnFirstStartscreenPage) {
        mFormat = format;
        mPaper = paper;
        mWallDecoSelection = wallDecoSelection;
        mChoiceLevel = choiceLevel;
        mIsProductOnFirstStartscreenPage = isProductOnFirstStartscreenPage;
    }

    /**
     * Leaves format and paper null and the level at FORMAT. The flag is set only when the name
     * resolves to Product.PHOTO, and an empty name skips the lookup.
     */
    public SelectionStatePhotos(String productName) {
        if (!productName.isEmpty()) {
            Product product = Product.fromName(productName);
            if (product != null && product.equals(getProduct())) {
                mIsProductOnFirstStartscreenPage = true;
            }
        }
        // Gives setFormat, setPaper and resetChoice a WallDecoSelection to update from the first
        // state on.
        this.mWallDecoSelection = new WallDecoSelection(null);
    }

    @Override
    public Product getProduct() {
        return Product.PHOTO;
    }

    @Override
    public ISelectionState nextChoice() {
        // Moves one step forward through the levels valid for the current format. For a
        // PosterPanorama format off the first page the levels are FORMAT, PAPER, SIZE, so PAPER
        // (index 1) yields a clone at SIZE. SIZE (index 2) gives 3, which equals the length, so
        // null signals there is no further level.
        ChoiceLevel[] validValues = ChoiceLevel.getValidValues(this.mFormat, this.mIsProductOnFirstStartscreenPage);
        int nextIndex = Collections.indexOf(validValues, this.mChoiceLevel) + 1;
        if (nextIndex < validValues.length) {
            SelectionStatePhotos result = clone();
            result.mChoiceLevel = validValues[nextIndex];
            return result;
        }
        return null;
    }

    @Override
    public ISelectionState prevChoice() {
        ChoiceLevel[] validValues = ChoiceLevel.getValidValues(this.mFormat, this.mIsProductOnFirstStartscreenPage);
        int prevIndex = Collections.indexOf(validValues, this.mChoiceLevel) - 1;
        if (prevIndex >= 0) {
            // With the flag set, stepping back to FORMAT is refused. In an instant-print
            // first-page flow (FORMAT, PAPER), going back from PAPER gives prevIndex 0 and returns
            // null.
            if (prevIndex == 0 && mIsProductOnFirstStartscreenPage) {
                return null;
            }
            SelectionStatePhotos result = clone();
            // The reset runs while the clone still has the current level, so it clears what that
            // level chose before the level is lowered. Leaving SIZE for PAPER drops the chosen
            // article id and size on the clone, and this state keeps its own.
            result.resetChoice();
            result.mChoiceLevel = validValues[prevIndex];
            return result;
        }
        return null;
    }

    /**
     * reset the choise that ChoiceLevel points to
     */
    public void resetChoice() {
        // Only SIZE has a choice to clear; at FORMAT and PAPER nothing changes.
        switch (this.mChoiceLevel) {
            case SIZE:
                mWallDecoSelection.setArticleId(null);
                mWallDecoSelection.setSize(null);
        }
    }

    @Override
    public String getActionBarTitle(ViewContext viewContext) {
        // At SIZE the format supplies its own action bar title, so mFormat must be set at that
        // level.
        switch (mChoiceLevel) {
            case FORMAT:
                return getProduct().getTitle(viewContext);
            case PAPER:
                return viewContext.getContext().getString(R.string.as_timeline_paper);
            case SIZE:
                return this.mFormat.getActionbarTitle();
        }
        throw new IllegalStateException();
    }

    @Override
    public String getPageTitle(ViewContext viewContext) {
        // There is no SIZE case, so asking for a page title at SIZE throws.
        switch (mChoiceLevel) {
            case FORMAT:
                return getProduct().getTitle(viewContext);
            case PAPER:
                return mFormat.getTitle();
        }
        throw new IllegalStateException();
    }

    @Override
    public View createFooter(ViewContext viewContext) {
        return null;
    }

    @Override
    public AbsViewStart createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNextState) {
        // Tiles exist only for FORMAT and PAPER; at SIZE this throws.
        switch (this.mChoiceLevel) {
            case FORMAT:
                return new ViewTile_PhotoFormat(viewContext, this, listenerSwitchToNextState);
            case PAPER:
                return new ViewTile_PhotoPaper(viewContext, this, listenerSwitchToNextState);
        }
        throw new IllegalStateException();
    }

    @Override
    public AbsViewStart createFullView(ViewContext viewContext, int scrollPos) {
        switch (this.mChoiceLevel) {
            case FORMAT:
                return new ViewSelStateFullChoicePage(viewContext, this, scrollPos);
            case PAPER:

                if (mFormat.getPageType() == PageType.INSTANTPRINT && mIsProductOnFirstStartscreenPage) {
                    // instant prints chosen on the first page show the find-filial page instead of the paper choice
                    return new ViewFull_FindFilial(viewContext, this);
                } else {
                    return new ViewSelStateFullChoicePage(viewContext, this, scrollPos);
                }
            case SIZE:
                return new ViewFull_PhotoChooseSize(viewContext, this);
        }
        throw new IllegalStateException();
    }

    public ViewProductInfo createProductInfoView(ViewContext viewContext) throws InterruptedException {
        // Panorama posters get their own info view, and every other format uses the photo view.
        // setPhotoFormat can wait, hence the declared InterruptedException.
        if (mFormat.getArticleCategory() == ArticleCategory.PosterPanorama) {
            ViewProductInfo_Panoramas result = new ViewProductInfo_Panoramas(viewContext.getContext());
            result.setPhotoFormat(viewContext, this.mFormat);
            return result;
        }
        ViewProductInfo_Photo result = new ViewProductInfo_Photo(viewContext.getContext());
        result.setPhotoFormat(viewContext, this.mFormat);
        return result;
    }

    @Override
    public DisclaimerConfig getDisclaimerConfig(ViewContext viewContext) {
        // With no format chosen yet, the disclaimer uses the first valid format that has an
        // article category. If none has one, or the chosen format has none, null is returned.
        if (mFormat == null) {
            for (PhotoFormat f : PhotoFormat.getValidValues(viewContext)) {
                if (f.getArticleCategory() != null) {
                    return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, f.getArticleCategory(), PriceListCategories.allCategories());
                }
            }
        } else {
            if (mFormat.getArticleCategory() != null) {
                return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, mFormat.getArticleCategory(), PriceListCategories.allCategories());
            }
        }
        return null;
    }

    @Override
    public SelectionStatePhotos clone() {
        // Passes the wall deco selection's clone rather than the same reference, so resetChoice
        // and the setters on the new state act on that clone.
        SelectionStatePhotos result = new SelectionStatePhotos(this.mFormat, this.mPaper, this.mWallDecoSelection.clone(), this.mChoiceLevel, this.mIsProductOnFirstStartscreenPage);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SelectionStatePhotos other = (SelectionStatePhotos) obj;
        // Two states are equal only when level, format, paper, wall deco selection and first-page
        // flag all match.
        return !(!Objects.equals(this.mChoiceLevel, other.mChoiceLevel) || !Objects.equals(this.mFormat, other.mFormat) || !Objects.equals(this.mPaper, other.mPaper) || !Objects.equals(this.mWallDecoSelection, other.mWallDecoSelection) || !Objects.equals(this.mIsProductOnFirstStartscreenPage, other.mIsProductOnFirstStartscreenPage));
    }

    public PhotoFormat getFormat() {
        return mFormat;
    }

    public void setFormat(PhotoFormat format) {
        this.mFormat = format;
        // The format must not be null here. Its article and aspect categories are pushed into the
        // wall deco selection, which is handed to the size chooser and on to the editor.
        mWallDecoSelection.setMaterial(this.mFormat.getArticleCategory());
        mWallDecoSelection.setAspect(this.mFormat.getAspectCategory());
    }

    public PhotoPaper getPaper() {
        return mPaper;
    }

    public void setPaper(PhotoPaper paper) {
        this.mPaper = paper;
        // A null paper also clears the paper in the wall deco selection.
        mWallDecoSelection.setPaper(paper == null ? null : paper.getArticlePaper());

    }

    public WallDecoSelection getWallDecoSelection() {
        return mWallDecoSelection;
    }

    /**
     * determine all possible next ISelectionState (that can be selected at once)
     *
     * @param viewContext
     */
    @Override
    public List<ISelectionState> getChoices(ViewContext viewContext) {
        // Each choice is a clone at the same level with one value filled in; advancing the level
        // is left to nextChoice. FORMAT gives one per valid format, PAPER one per paper valid for
        // the chosen format, and SIZE an empty list.
        List<ISelectionState> result = new ArrayList<>();
        switch (this.mChoiceLevel) {
            case FORMAT:
                for (PhotoFormat photoFormat : PhotoFormat.getValidValues(viewContext)) {
                    SelectionStatePhotos state = clone();
                    state.setFormat(photoFormat);
                    result.add(state);
                }
                break;
            case PAPER:
                for (PhotoPaper paper : PhotoPaper.getValidValues(viewContext, getFormat())) {
                    SelectionStatePhotos state = clone();
                    state.setPaper(paper);
                    result.add(state);
                }
                break;
        }
        return result;
    }

    @Override
    public View createTeaser(ViewContext viewContext, IParentScrollController scrollToInterface) {
        return null;
    }

    enum ChoiceLevel {
        FORMAT,
        PAPER,
        SIZE;

        /**
         * get a list of all valid ChoiseLevels, one for first startscreen page and one for normal product selection
         */
        static ChoiceLevel[] getValidValues(PhotoFormat format, boolean isProductOnFirstStartscreenPage) {
            // With no format yet, all three levels are possible.
            if (format == null) {
                return ChoiceLevel.values();
            }
            // Instant prints stop after FORMAT unless started from the first page, where PAPER is
            // added.
            if (format.getPageType() == PageType.INSTANTPRINT) {
                if (isProductOnFirstStartscreenPage) {
                    return new ChoiceLevel[]{FORMAT, PAPER};
                }
                return new ChoiceLevel[]{FORMAT};
            }
            // Other formats are split by article category: photo and creative prints need only
            // FORMAT, and panorama posters need all three. Any other category throws.
            switch (format.getArticleCategory()) {
                case Photoprint:
                case PrintCreative:
                    return new ChoiceLevel[]{FORMAT};
                case PosterPanorama:
                    return new ChoiceLevel[]{FORMAT, PAPER, SIZE};
            }
            throw new IllegalArgumentException();
        }
    }
}
