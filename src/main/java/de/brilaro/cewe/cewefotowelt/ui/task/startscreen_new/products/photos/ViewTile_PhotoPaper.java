/*
 * Start-screen tile for one photo paper in the selection flow. initContent returns a
 * ViewTileArticle at once and fills it from two forked tasks: one sets image and title, the other
 * sets the price. Each task can finish independently of the other.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.core.concurrent.Forked;

public class ViewTile_PhotoPaper extends AbsViewSelStateTile<SelectionStatePhotos>
{

   public ViewTile_PhotoPaper(ViewContext targetContext, SelectionStatePhotos state, ViewSelStateChoicePage.ListenerSwitchToNextState nextSelListener)
   {
      super(targetContext, state, nextSelListener);
   }

   @Override
   public View initContent()
   {
      PhotoPaper paper = getState().getPaper();
      ViewTileArticle viewTile = new ViewTileArticle(getContext());
      Forked.fork(() ->
      {
         viewTile.setImage(paper.getImageId());
         viewTile.setTitle(paper.getTitle());
      });

      // The price is set on its own task, independent of the image and title task above.
      Forked.fork(() ->
      {
         viewTile.setPrice(paper.getPrice());
      });

      return viewTile;
   }
}
