/*
 * Builds the start-screen tile for the selected photobook format. initContent creates a
 * ViewTileArticle and returns it at once, while a Forked.fork block fills in the image, title,
 * subtitle and info action from the state's BookFormat. The info action opens a product-info
 * dialog for the format, again inside Forked.fork.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.core.concurrent.Forked;

public class ViewTile_BookFormat extends AbsViewSelStateTile<SelectionStatePhotobook> {


    public ViewTile_BookFormat(ViewContext viewContext, SelectionStatePhotobook selectionState, ViewSelStateChoicePage.ListenerSwitchToNextState listeners) {
        super(viewContext, selectionState, listeners);
    }

    @Override
    public View initContent() {
        // The format is read once, before the forked block, so the block fills the tile from this
        // captured value.
        final BookFormat format = getState().getFormat();
        final ViewTileArticle view = new ViewTileArticle(getContext());


        Forked.fork(() -> {
            view.setImage(format.getImageRes());
            view.setTitle(format.getTitle());
            view.setSubtitle(format.getSubtitle());
            // showProductInfo calls getState().getFormat() again when triggered, so the dialog
            // shows the format current at that moment, not the one captured above.
            view.setInfoAction(ViewTile_BookFormat.this::showProductInfo);
        });

        return view;
    }

    private void showProductInfo() {
        Forked.fork(() -> {
            ViewProductInfo_BookFormat info = new ViewProductInfo_BookFormat(getContext());
            try {
                // setBookFormat declares InterruptedException; if it is thrown, showAsDialog is
                // skipped and the exception is discarded.
                info.setBookFormat(getViewContext(), getState().getFormat());
                info.showAsDialog();
            } catch (InterruptedException e) {

            }
        });
    }
}
