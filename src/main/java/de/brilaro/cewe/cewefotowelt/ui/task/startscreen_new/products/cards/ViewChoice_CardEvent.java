/*
 * Full-page list of card events. It shows a blank-card tile first, then a progress indicator while
 * the event choices load, then one tile per event. View creation and visibility changes are posted
 * to the main thread, while loading runs on the calling thread.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullChoicePage;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.SimpleCondition;

import java.util.ArrayList;
import java.util.List;

public class ViewChoice_CardEvent extends ViewSelStateFullChoicePage {

	private SimpleCondition mSelectedCondition = new SimpleCondition();
	public ViewChoice_CardEvent(ViewContext context, ISelectionState state, int scrollDistance) {
		super(context, state, scrollDistance);
	}

	@Override
	protected List<View> initTileViewsOnContent() throws InterruptedException
	{
		// Clears tiles from an earlier build so repeated calls do not add them twice.
		mAddedTiles.clear();

		SelectionStateCards state = (SelectionStateCards) getState();

		addTileViewsToContent(new ViewTile_CardEventBlank(getViewContext(),state));

		// progress indicator shown while the events are loaded
		ConditionalValue<View> pleaseWaitViewHolder = new ConditionalValue<>();
		// The indicator is built on the main thread and read back here through the holder.
		main.run(() ->{
			FrameLayout frameLayout = new FrameLayout(getContext());
			ViewPleaseWait viewPleaseWait = new ViewPleaseWait(getContext());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0,UIProperties.dipToPix(25),0,0);
			frameLayout.addView(viewPleaseWait,layoutParams);
			pleaseWaitViewHolder.set(frameLayout);
		});
		View pleaseWaitView = pleaseWaitViewHolder.get();
		addTileViewsToContent(pleaseWaitView);

		final List<ISelectionState> states = getStates();
		// The indicator is hidden only after getStates has returned.
		main.run(() -> pleaseWaitView.setVisibility(View.GONE));
		// Removed from the returned list so callers get only the blank tile and the event tiles.
		mAddedTiles.remove(pleaseWaitView);

		List<View> tiles = new ArrayList<>();
		for (ISelectionState s : states) {
			View tile = initTileView(s);
			// Tags each tile with the selection state it was built from.
			tile.setTag(s);
			tiles.add(tile);
		}
		addTileViewsToContent(tiles.toArray(new View[tiles.size()]));
		return mAddedTiles;
	}

}
