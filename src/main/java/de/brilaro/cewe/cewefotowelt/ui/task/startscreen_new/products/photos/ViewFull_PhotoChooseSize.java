/*
 * Full-page view for the SIZE level of the photo selection. It shows a size chooser bound to the
 * state's wall deco selection, and shows the action bar's Next button only once a size is chosen.
 * On Next it either moves to the next level or, when SIZE is the last level, opens the editor.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views.ViewChooseSize;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelState;
import de.brilaro.cewe.resources.ArticleCategory;

import std.Procedure;

public class ViewFull_PhotoChooseSize extends AbsViewSelState<SelectionStatePhotos> {
    /**
     * True once the chooser has reported a size; onApplyState reads it to decide whether to show
     * Next.
     */
    private boolean mHasNextChoice;

    public ViewFull_PhotoChooseSize(ViewContext viewContext, SelectionStatePhotos state) {
        super(viewContext, state);
        init();
    }

    private void init() {
        ViewChooseSize viewChooseSize;
        addView(viewChooseSize = new ViewChooseSize(getContext(), getViewContext().getArticleProvider(), getState().getWallDecoSelection()));
        viewChooseSize.setOnChoice(new Procedure<ArticleCategory>() {
            ArticleCategory lastState = viewChooseSize.getSelection();

            /**
             * @param state null means that state is not available
             */
            @Override
            public void apply(ArticleCategory state) {
                // A null state means no size is available, so Next stays hidden. onApplyState is
                // re-run to rebuild the action bar with the new value.
                mHasNextChoice = (state != null);
                onApplyState();
                lastState = state;
            }
        });
    }

    @Override
    protected void onApplyState() {
        super.onApplyState();
        UtilActionbar.configureWithTitle(getViewContext(), false, getState().getActionBarTitle(getViewContext()),
                () -> {
                    if (mHasNextChoice) {
                        getViewContext().getActionbarConfigurator().showNext(item -> {
                            switchToNextChoice();
                        });
                    }
                },
                this::onClickBackButton);
    }

    @Override
    public void switchToNextChoice() {
        ISelectionState nextSelState = getState().nextChoice();
        if (nextSelState == null) {
            super.switchToNextChoice();
            // With no level after SIZE, the editor opens with the format's category and the wall
            // deco selection holding the chosen article; no paper type is passed.
            UtilPhoto.goToEditor(getContext(), getState().getFormat().getArticleCategory(), getState().getWallDecoSelection(), null);
        } else {
            super.switchToNextChoice();
        }

    }

    /**
     * called when view should be reinitialized.
     */
    @Override
    public void setup() {
        // Rebuilds the chooser from the current state instead of keeping the old view.
        removeAllViews();
        init();
    }
}
