package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views.ViewChooseSize;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelState;
import de.brilaro.cewe.resources.ArticleCategory;

import std.Procedure;

public class ViewFull_ChooseSize extends AbsViewSelState<SelectionStateWallArt> {
    private boolean mHasNextChoice;

    public ViewFull_ChooseSize(ViewContext viewContext, SelectionStateWallArt state
    ) {
        super(viewContext, state);
        init();
    }

    private void init() {

        ViewChooseSize view = new ViewChooseSize(getContext(), getViewContext().getArticleProvider(), getState().getWallDecoSelection());
        addView(view);

        view.setOnChoice(new Procedure<ArticleCategory>() {

            // Starts from the existing selection so tapping the preselected size counts as a
            // repeat tap.
            ArticleCategory lastCall = view.getSelection();
            @Override
            public void apply(ArticleCategory articleCategory) {
                mHasNextChoice = articleCategory != null;
                onApplyState();

                if (mHasNextChoice) {
                    if (articleCategory == lastCall) {
                        // always switch if clicked again, even if no selection was emitted
                        // if there is a next choice, otherwise we already switch into the editor
                        if (getState().nextChoice() != null) {
                            switchToNextChoice();
                        }
                    }
                }
                lastCall = articleCategory;
            }
        });
    }

    @Override
    protected void onApplyState() {
        super.onApplyState();
        UtilActionbar.configureWithTitle(getViewContext(),
                false,
                getState().getActionBarTitle(getViewContext()),
                () -> {
                    if (mHasNextChoice) {
                        getViewContext().getActionbarConfigurator().showNext(item -> switchToNextChoice());
                    }
                },
                this::onClickBackButton);
    }

    /**
     * Override this method to start the editor
     */
    @Override
    public void switchToNextChoice() {
        // Null means SIZE is the final level for this material, with no wall holder step.
        if (getState().nextChoice() == null) {
            // the next choice is the editor, and we do NOT end up in a new state, so we directly leave for the editor
            super.switchToNextChoice();
            // Runs after the base switch, using the selection of this page's state.
            UtilWallArt.goToEditor(getContext(), getState().getWallDecoSelection());
        } else {
            // just proceed
            super.switchToNextChoice();
        }
    }

    @Override
    public void setup() {
        removeAllViews();
        init();
    }
}
