/*
 * Builds the start-screen tile for the selected photobook paper. initContent reads the format and
 * paper from the shared SelectionStatePhotobook, creates a ViewTileArticle and returns it at once.
 * Two separate Forked.fork blocks then fill the image and title, and the subtitle. The subtitle
 * lists the titles of the covers valid for that format and paper pair.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.text.UtilText;

import java.util.ArrayList;
import java.util.List;

public class ViewTile_BookPaper extends AbsViewSelStateTile<SelectionStatePhotobook> {

    public ViewTile_BookPaper(ViewContext viewContext, SelectionStatePhotobook selectionState, ViewSelStateChoicePage.ListenerSwitchToNextState listeners) {
        super(viewContext, selectionState, listeners);
    }

    @Override
    public View initContent() {

        final BookFormat format = getState().getFormat();
        // Both values are captured before forking, so the forked blocks work on this pair even if
        // the selection state changes later.
        final BookPaper paper = getState().getPaper();
        final ViewTileArticle view = new ViewTileArticle(getContext());


        Forked.fork(() -> {
            view.setImage(paper.getImageRes());
            view.setTitle(paper.getTitle());
        });

        // The subtitle gets its own fork because building it queries BookCover.getValidValues for
        // the view context.
        Forked.fork(() -> view.setSubtitle(getSubtitleCovers(format, paper)));
        return view;
    }

    private String getSubtitleCovers(BookFormat format, BookPaper paper) {
        List<String> covers = new ArrayList<String>();
        for (BookCover c : BookCover.getValidValues(getViewContext(), format, paper)) {
            covers.add(c.getTitle());
        }
        // Titles keep the order returned by getValidValues and are joined with an HTML middle-dot
        // entity; for example, covers A and B give "A &middot; B".
        return UtilText.join(covers, " &middot; ");
    }
}
