/*
 * Walks the photobook through three steps while keeping the format, paper and cover chosen so far
 * and the step it is on. getChoices asks BookFormat, BookPaper or BookCover for the valid values
 * of the current step and returns one clone per value, with only that step's field set. nextChoice
 * and prevChoice return new states one step further or back, and never change the state they are
 * called on. The later steps read the earlier choices, so the paper and cover steps need a format.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullChoicePage;
import de.brilaro.core.lang.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * The photobook steps of the start screen: format, then paper, then cover. Each step hands on a
 * clone, so the states on the back stack stay as they were; the cover tile then opens the photo
 * selection of the photobook assistant.
 */
public class SelectionStatePhotobook implements ISelectionState {
    /**
     * nextChoice and prevChoice move between steps by ordinal, so the constants must stay in the
     * order FORMAT, PAPER, COVER.
     */
    enum ChoiceLevel {
        FORMAT,
        PAPER,
        COVER
    }

    /**
     * Each choice stays null until the matching step has produced a choice for it; mFormat must be
     * set before the paper and cover steps, which dereference it.
     */
    private BookFormat mFormat;
    private BookPaper mPaper;
    private BookCover mCover;
    private ChoiceLevel mChoiceLevel = ChoiceLevel.FORMAT;

    /**
     * A fresh state starts at the format step with nothing chosen.
     */
    public SelectionStatePhotobook() {
    }

    private SelectionStatePhotobook(BookFormat format, BookPaper paper, BookCover cover, ChoiceLevel choiceLevel) {
        mFormat = format;
        mPaper = paper;
        mCover = cover;
        mChoiceLevel = choiceLevel;
    }

    @Override
    public Product getProduct() {
        return Product.PHOTOBOOK;
    }

    @Override
    public ISelectionState nextChoice() {
        if (mChoiceLevel == ChoiceLevel.COVER) {
            // COVER is the last step; null tells the caller there is no further step.
            return null;
        }
        SelectionStatePhotobook result = clone();
        // Example: FORMAT has ordinal 0, so ordinal + 1 gives PAPER; the chosen values carry over
        // unchanged.
        result.mChoiceLevel = ChoiceLevel.values()[mChoiceLevel.ordinal() + 1];
        return result;
    }

    @Override
    public ISelectionState prevChoice() {
        if (mChoiceLevel == ChoiceLevel.FORMAT) {
            return null;
        }
        // Stepping back from PAPER clears the paper and returns to FORMAT, keeping the format;
        // stepping back from COVER clears the cover and returns to PAPER.
        SelectionStatePhotobook result = clone();
        // the choice of the level that is left is undone
        if (mChoiceLevel == ChoiceLevel.COVER) {
            result.mCover = null;
        } else {
            result.mPaper = null;
        }
        result.mChoiceLevel = ChoiceLevel.values()[mChoiceLevel.ordinal() - 1];
        return result;
    }

    @Override
    public SelectionStatePhotobook clone() {
        // Only the state object is new; the format, paper and cover objects are shared, which
        // holds because states only reassign these fields and never change the objects.
        return new SelectionStatePhotobook(mFormat, mPaper, mCover, mChoiceLevel);
    }

    @Override
    public List<ISelectionState> getChoices(ViewContext viewContext) {
        // The list is empty when the valid values of the current step are empty.
        List<ISelectionState> result = new ArrayList<>();
        switch (mChoiceLevel) {
            case FORMAT:
                for (BookFormat format : BookFormat.getValidValues(viewContext)) {
                    SelectionStatePhotobook state = clone();
                    state.mFormat = format;
                    result.add(state);
                }
                break;
            case PAPER:
                // The paper step passes the chosen format to BookPaper, which reads its category
                // and size group, so a null format fails here.
                for (BookPaper paper : BookPaper.getValidValues(viewContext, mFormat)) {
                    SelectionStatePhotobook state = clone();
                    state.mPaper = paper;
                    result.add(state);
                }
                break;
            case COVER:
                for (BookCover cover : BookCover.getValidValues(viewContext, mFormat, mPaper)) {
                    SelectionStatePhotobook state = clone();
                    state.mCover = cover;
                    result.add(state);
                }
                break;
        }
        return result;
    }

    @Override
    public String getActionBarTitle(ViewContext viewContext) {
        switch (mChoiceLevel) {
            case PAPER:
                return viewContext.getContext().getString(R.string.as_timeline_paper);
            case COVER:
                return viewContext.getContext().getString(R.string.as_timeline_cover);
            default:
                return getProduct().getTitle(viewContext);
        }
    }

    @Override
    public String getPageTitle(ViewContext viewContext) {
        // Past the format step the page is titled with the chosen format's size name, which relies
        // on mFormat being set.
        return mChoiceLevel == ChoiceLevel.FORMAT ? getProduct().getTitle(viewContext) : mFormat.getTitle();
    }

    @Override
    public DisclaimerConfig getDisclaimerConfig(ViewContext viewContext) {
        // With no format chosen yet, the first format the database offers stands in for the price
        // disclaimer; when there is none, no disclaimer config is returned.
        BookFormat format = mFormat;
        if (format == null) {
            List<BookFormat> formats = BookFormat.getValidValues(viewContext);
            if (formats.isEmpty()) {
                return null;
            }
            format = formats.get(0);
        }
        return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, format.getArticleCategory(), PriceListCategories.allCategories());
    }

    @Override
    public View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController) {
        // The photobook steps show no teaser.
        return null;
    }

    @Override
    public AbsViewStart createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
        // Each step has its own tile view; the format tile is the default, and the format step
        // takes it.
        switch (mChoiceLevel) {
            case PAPER:
                return new ViewTile_BookPaper(viewContext, this, listener);
            case COVER:
                return new ViewTile_BookCover(viewContext, this, listener);
            default:
                return new ViewTile_BookFormat(viewContext, this, listener);
        }
    }

    @Override
    public AbsViewStart createFullView(ViewContext viewContext, int scrollPos) {
        return new ViewSelStateFullChoicePage(viewContext, this, scrollPos);
    }

    @Override
    public View createFooter(ViewContext viewContext) {
        // The photobook steps show no footer.
        return null;
    }

    public BookFormat getFormat() {
        return mFormat;
    }

    public BookPaper getPaper() {
        return mPaper;
    }

    public BookCover getCover() {
        return mCover;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SelectionStatePhotobook)) {
            return false;
        }
        SelectionStatePhotobook other = (SelectionStatePhotobook) obj;
        // Two states are equal only when they are on the same step and hold equal choices,
        // compared with null allowed on either side.
        return mChoiceLevel == other.mChoiceLevel && Objects.equals(mFormat, other.mFormat)
                && Objects.equals(mPaper, other.mPaper) && Objects.equals(mCover, other.mCover);
    }

    @Override
    public int hashCode() {
        // Equal states always share a step, so hashing by the step alone keeps hashCode consistent
        // with equals.
        return mChoiceLevel.hashCode();
    }
}
