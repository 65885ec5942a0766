/*
 * Full-screen page for the ASPECT level. It wraps ViewChooseAspect around the state's
 * WallDecoSelection and shows a Next action once an aspect is selected. It also advances when the
 * same aspect is picked twice in a row.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views.ViewChooseAspect;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelState;
import de.brilaro.cewe.resources.ArticleCategory;

import std.Procedure;

public class ViewFull_ChooseAspect extends AbsViewSelState<SelectionStateWallArt> {
    /**
     * Holds whether the last emitted choice was non-null. The action-bar callback reads it to
     * decide whether Next appears.
     */
    private boolean mHasNextChoice;


    public ViewFull_ChooseAspect(ViewContext viewContext, SelectionStateWallArt state) {
        super(viewContext, state);
        init();
    }

    private void init() {

        ViewChooseAspect view = new ViewChooseAspect(getContext(), getViewContext().getArticleProvider(), getState().getWallDecoSelection());

        addView(view);
        view.setOnChoice(new Procedure<ArticleCategory>() {

            // Starts from the view's current selection, so tapping an already preselected aspect
            // advances at once.
            ArticleCategory lastCall = view.getSelection();
            @Override
            public void apply(ArticleCategory articleCategory) {
                mHasNextChoice = articleCategory != null;
                // The action bar is refreshed first, so Next appears or disappears before a
                // possible switch.
                onApplyState();

                if (mHasNextChoice) {
                    // always switch if clicked again, even if no selection was emitted
                    if (articleCategory == lastCall) {
                        switchToNextChoice();
                    }
                }
                lastCall = articleCategory;
            }

        });
    }

    @Override
    protected void onApplyState() {
        super.onApplyState();
        // Next is added only while a non-null aspect is selected, and back goes to
        // onClickBackButton.
        UtilActionbar.configureWithTitle(getViewContext(), false, getState()
                .getActionBarTitle(getViewContext())
                ,() -> {
                    if (mHasNextChoice) {
                        getViewContext().getActionbarConfigurator().showNext(item -> switchToNextChoice());
                    }
                }, this::onClickBackButton);
    }

    @Override
    public void setup() {
        // Rebuilding makes a new listener, whose lastCall starts again from the current selection.
        removeAllViews();
        init();
    }
}
