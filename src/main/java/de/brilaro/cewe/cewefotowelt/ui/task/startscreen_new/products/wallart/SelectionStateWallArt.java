/*
 * Represents one step of the wall-art choice flow: the current ChoiceLevel, the chosen material
 * and paper, and a WallDecoSelection that collects aspect, size, article id and wallholder.
 * nextChoice and prevChoice never change this object; they return a clone moved one level along
 * the sequence that ChoiceLevel.getValidValues allows for the current material, or null past
 * either end. prevChoice also clears the value of the level being left. getChoices builds
 * candidate states for the tile-based MATERIAL and PAPER levels, and createFullView picks the
 * screen for each level. The material and paper setters also write into the WallDecoSelection, so
 * both stay in step.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views.ViewChooseWallholder;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullChoicePage;
import de.brilaro.core.lang.Objects;

import java.util.ArrayList;
import java.util.List;

import std.Collections;

public class SelectionStateWallArt implements ISelectionState {

    /**
     * Declaration order is the flow order, and every array from getValidValues keeps that order,
     * so a level's index gives its position in the flow.
     */
    enum ChoiceLevel {
        MATERIAL, PAPER, ASPECT, SIZE, WALLHOLDER;

        /**
         * True only when a size has already set an article id and the provider lists at least one
         * wallholder for it. Before SIZE is chosen, rigid materials therefore end their sequence
         * at SIZE.
         */
        static boolean hasWallholderChoices(ViewContext viewContext, WallDecoSelection state) {
            if (state.getArticleId() == null || ViewChooseWallholder.getWallHoldersFor(viewContext.getArticleProvider(), state.getArticleId()).length == 0) {
                return false;
            }
            return true;
        }

        static ChoiceLevel[] getValidValues(ViewContext viewContext, WallArtMaterial material, WallDecoSelection state) {
            // With no material chosen yet, all five levels count as valid, so MATERIAL (index 0)
            // is followed by PAPER.
            if (material == null){
                return values();
            }
            // Poster goes through PAPER. Photoscreen has neither PAPER nor WALLHOLDER. The four
            // rigid materials add WALLHOLDER only when hasWallholderChoices holds.
            switch ((material.getArticleCategory())) {
                case Poster:
                    return new ChoiceLevel[]{MATERIAL, PAPER, ASPECT, SIZE};
                case Photoscreen:
                    return new ChoiceLevel[]{MATERIAL, ASPECT, SIZE};
                case MaterialAluDibond:
                case MaterialAcrylGlass:
                case MaterialSelfAdhesive:
                case MaterialHardFoam:
                    if (hasWallholderChoices(viewContext, state)) {
                        return new ChoiceLevel[]{MATERIAL, ASPECT, SIZE, WALLHOLDER};
                    } else {
                        return new ChoiceLevel[]{MATERIAL, ASPECT, SIZE};
                    }
                default:
                    // Any other article category has no defined flow and is rejected here.
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Every flow starts at MATERIAL unless the full constructor sets another level.
     */
    private ChoiceLevel mChoiceLevel = ChoiceLevel.MATERIAL;
    private WallArtMaterial mMaterial;
    private WallArtPaper mPaper;

    /**
     * Carries the product choices that the later views read and change; getWallDecoSelection hands
     * out this same object.
     */
    private WallDecoSelection mWallDecoSelection;
    private ViewContext mViewContext;

    /**
     * Empty start state: MATERIAL level, no material or paper, and a WallDecoSelection built with
     * null.
     */
    public SelectionStateWallArt(ViewContext viewContext) {
        mViewContext = viewContext;
        mWallDecoSelection = new WallDecoSelection(null);
    }

    /**
     * Stores all arguments as given. clone uses this constructor to copy a state with a chosen
     * level.
     */
    public SelectionStateWallArt(ViewContext viewContext
            , WallArtMaterial material
            , WallArtPaper paper
            , WallDecoSelection wallDecoSelection
            , ChoiceLevel choiceLevel) {
        mViewContext = viewContext;
        mMaterial = material;
        mPaper = paper;
        mChoiceLevel = choiceLevel;
        mWallDecoSelection = wallDecoSelection;
    }

    @Override
    public Product getProduct() {
        return Product.WALL_ART;
    }

    @Override
    public ISelectionState nextChoice() {
        // The sequence is recomputed on each call, so setting the article id can add WALLHOLDER.
        // Example: a Poster at SIZE gives [MATERIAL, PAPER, ASPECT, SIZE], index 3+1 = 4 equals
        // the length, so the result is null, which the views treat as the step into the editor.
        ChoiceLevel[] validChoices = ChoiceLevel.getValidValues(mViewContext, mMaterial, mWallDecoSelection);
        int nextIndex = Collections.indexOf(validChoices, mChoiceLevel) + 1;
        if (nextIndex < validChoices.length) {
            SelectionStateWallArt state = clone();
            state.mChoiceLevel = validChoices[nextIndex];
            return state;
        } else {
            return null;
        }
    }

    @Override
    public ISelectionState prevChoice() {

        // Example: a Photoscreen at SIZE gives [MATERIAL, ASPECT, SIZE], index 2−1 = 1, so the
        // clone steps back to ASPECT.
        ChoiceLevel[] validChoices = ChoiceLevel.getValidValues(mViewContext, mMaterial, mWallDecoSelection);
        int nextIndex = Collections.indexOf(validChoices, mChoiceLevel) - 1;
        if (nextIndex >= 0) {
            SelectionStateWallArt state = clone();
            // The reset runs while the clone still has the old level, so it clears the value
            // chosen on the page being left, not the one being returned to.
            state.resetChoice();
            state.mChoiceLevel = validChoices[nextIndex];
            return state;
        } else {
            return null;
        }
    }

    /**
     * Clears only the value that belongs to the current level. The material stays, because the
     * flow cannot go back before MATERIAL.
     */
    public void resetChoice() {
        switch (mChoiceLevel) {
            case MATERIAL:
                break; // can not reset that anymore
            case PAPER:
                // setPaper(null) clears both mPaper and the paper stored in the selection.
                setPaper(null);
                break;
            case ASPECT:
                mWallDecoSelection.setAspect(null);
                break;
            case SIZE:
                // Clearing the article id together with the size also makes hasWallholderChoices
                // false, so WALLHOLDER drops out of the sequence again.
                mWallDecoSelection.setArticleId(null);
                mWallDecoSelection.setSize(null);
                break;
            case WALLHOLDER:
                mWallDecoSelection.setWallholder(null);
                break;
        }
        if (mChoiceLevel == ChoiceLevel.SIZE) {
            mWallDecoSelection.setArticleId(null);
            mWallDecoSelection.setSize(null);
        }
    }

    @Override
    public String getActionBarTitle(ViewContext ctx) {

        // The ASPECT, SIZE and WALLHOLDER levels use the material's title, so mMaterial must be
        // set by then.
        switch (mChoiceLevel) {
            case MATERIAL:
                return getProduct().getTitle(ctx);
            case PAPER:
                return ctx.getContext().getString(R.string.as_timeline_paper);
            case ASPECT:
            case SIZE:
            case WALLHOLDER:
                return mMaterial.getActionbarTitle();
        }
        throw new IllegalStateException();
    }

    @Override
    public String getPageTitle(ViewContext ctx) {
        // Page titles exist only for MATERIAL and PAPER. Any other level throws.
        switch (mChoiceLevel) {
            case PAPER:
                return mMaterial.getTitle();
            case MATERIAL:
                return getProduct().getTitle(ctx);
        }
        throw new IllegalStateException();
    }

    @Override
    public AbsViewStart createTileView(ViewContext ctx, ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
        // Tiles exist only at the list-based levels MATERIAL and PAPER.
        switch (mChoiceLevel) {
            case MATERIAL:
                return new ViewTile_WallArtMaterial(ctx, this, listener);
            case PAPER:
                return new ViewTile_WallArtPaper(ctx, this, listener);
        }
        throw new IllegalStateException();
    }

    @Override
    public android.view.View createFullView(ViewContext ctx, int sizeInPixel) {
        // MATERIAL and PAPER share the generic choice page. The later levels each get their own
        // wall-art view bound to this state.
        switch (mChoiceLevel) {
            case MATERIAL:
            case PAPER:
                return new ViewSelStateFullChoicePage(ctx, this, sizeInPixel);
            case ASPECT:
                return new ViewFull_ChooseAspect(ctx, this);
            case SIZE:
                return new ViewFull_ChooseSize(ctx, this);
            case WALLHOLDER:
                return new ViewFull_ChooseWallholder(ctx, this);
        }
        throw new IllegalStateException();
    }

    @Override
    public DisclaimerConfig getDisclaimerConfig(ViewContext ctx) {

        // The loop keeps the last material in getValidValues order, and its article category goes
        // into the disclaimer configuration.
        WallArtMaterial max = null;
        for (WallArtMaterial m : WallArtMaterial.getValidValues(ctx)) {
            max = m;
        }

        return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, max.getArticleCategory(), PriceListCategories.allCategories());
    }

    @Override
    public SelectionStateWallArt clone() {
        // Copies material, paper and level by reference and passes the result of
        // WallDecoSelection.clone(), so changes made through the new state's setters reach that
        // returned selection.
        return new SelectionStateWallArt(mViewContext, mMaterial, mPaper,
                mWallDecoSelection.clone(), mChoiceLevel);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        SelectionStateWallArt that = (SelectionStateWallArt) other;
        // Two states are equal when level, material, paper and selection all compare equal.
        return Objects.equals(mChoiceLevel, that.mChoiceLevel) &&
                Objects.equals(mMaterial, that.mMaterial) &&
                Objects.equals(mPaper, that.mPaper) &&
                Objects.equals(mWallDecoSelection, that.mWallDecoSelection) ;
    }

    public WallArtMaterial getMaterial() {
        return mMaterial;
    }

    /**
     * Passing null also clears the material category in the selection.
     */
    public void setMaterial(WallArtMaterial material) {
        mMaterial = material;
        mWallDecoSelection.setMaterial(material == null ? null : material.getArticleCategory());
    }

    public WallArtPaper getPaper() {
        return mPaper;
    }

    public void setPaper(WallArtPaper paper) {
        mPaper = paper;
        mWallDecoSelection.setPaper(paper == null ? null : paper.getArticlePaper());
    }

    public WallDecoSelection getWallDecoSelection() {
        return mWallDecoSelection;
    }

    @Override
    public View createFooter(ViewContext ctx) {
        return null;
    }

    @Override
    public View createTeaser(ViewContext ctx, IParentScrollController callback) {
        return null;
    }

    @Override
    public List<ISelectionState> getChoices(ViewContext ctx) {
        // ASPECT, SIZE and WALLHOLDER return an empty list, because their choices are made inside
        // their full views.
        List<ISelectionState> rv = new ArrayList<>();
        switch (mChoiceLevel) {
            case MATERIAL:
                for (WallArtMaterial mat : WallArtMaterial.getValidValues(ctx)) {
                    // Each candidate is a clone at the same level with only the material changed.
                    // Moving on to the next level is left to nextChoice.
                    SelectionStateWallArt selectionStateWallArt = clone();
                    selectionStateWallArt.setMaterial(mat);
                    rv.add(selectionStateWallArt);
                }
                break;
            case PAPER:
                // The papers offered depend on the material already chosen in this state.
                for (WallArtPaper mat : WallArtPaper.getValidValues(ctx, getMaterial())) {
                    SelectionStateWallArt selectionStateWallArt = clone();
                    selectionStateWallArt.setPaper(mat);
                    rv.add(selectionStateWallArt);
                }
                break;
        }

        return rv;
    }
}
