/*
 * Full-screen page for the WALLHOLDER level, which only rigid materials with wallholder choices
 * reach. It wraps ViewChooseWallholder around the state's WallDecoSelection and, once any choice
 * is emitted, shows a Next action. Next either moves on or, when no later level exists, opens the
 * editor.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views.ViewChooseWallholder;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelState;
import de.brilaro.cewe.resources.AddonCategory;

import std.Procedure;

public class ViewFull_ChooseWallholder extends AbsViewSelState<SelectionStateWallArt> {
    private boolean mHasNextChoice;

    public ViewFull_ChooseWallholder(ViewContext viewContext, SelectionStateWallArt state) {
        super(viewContext, state);
        init();
    }

    private void init() {

        ViewChooseWallholder view = new ViewChooseWallholder(getContext(), getViewContext().getArticleProvider(), getState().getWallDecoSelection());
        addView(view);

        view.setOnChoice(new Procedure<AddonCategory>() {
            @Override
            public void apply(AddonCategory choice) {

                // Any emitted choice, even null, enables Next. Unlike the aspect page, a repeated
                // pick does not advance by itself.
                mHasNextChoice = true;
                onApplyState();
            }
        });
    }

    @Override
    protected void onApplyState() {
        super.onApplyState();

        UtilActionbar.configureWithTitle(getViewContext(), false, getState()
                .getActionBarTitle(getViewContext())
                ,() -> {
                    if (mHasNextChoice) {
                        getViewContext().getActionbarConfigurator().showNext(item -> switchToNextChoice());
                    }
                }, this::onClickBackButton);
    }

    /**
     * Override this method to start the editor
     */
    @Override
    public void switchToNextChoice() {
        // A null result means this is the last level. Example: a rigid material with wallholders
        // has the sequence [MATERIAL, ASPECT, SIZE, WALLHOLDER], so index 3+1 = 4 equals the
        // length.
        if (getState().nextChoice() == null) {
            // the next choice is the editor, and we do NOT end up in a new state, so we directly leave for the editor
            super.switchToNextChoice();
            // goToEditor reads the article id, material and wallholder collected in the selection.
            UtilWallArt.goToEditor(getContext(), getState().getWallDecoSelection());
        } else {
            // just proceed
            super.switchToNextChoice();

        }
    }

    @Override
    public void setup() {
        // Removes the old child view and builds a new one with a fresh listener.
        removeAllViews();
        init();
    }
}
