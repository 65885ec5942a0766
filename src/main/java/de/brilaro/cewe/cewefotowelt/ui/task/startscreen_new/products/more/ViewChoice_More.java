/*
 * Start-screen page that lists the more tiles. While the selection states load it shows a
 * please-wait tile, then shows one tile per state, or a white info box with the empty text when
 * there are none. View creation and visibility changes are pushed to the main thread through
 * main.run and main.runNow, while initTileViewsOnContent itself may block and throws
 * InterruptedException.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.more;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.cewe.applib.core.ui.views.IActionBarConfigurable;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.core.concurrent.ConditionalValue;

import java.util.ArrayList;
import java.util.List;

public class ViewChoice_More extends ViewSelStateChoicePage implements IActionBarConfigurable {
    // ////////////////////////////// Constructors
    public ViewChoice_More(ViewContext viewContext, ISelectionState state) {
        super(viewContext, state, 0);
    }

    // ////////////////////////////// Methods
    @Override
    protected List<View> initTileViewsOnContent() throws InterruptedException {
        mAddedTiles.clear();
        // add please wait tile, as tile loading takes a while
        final ConditionalValue<View> waitingView = new ConditionalValue<>();
        // The wait view is built on the main thread and handed back through the ConditionalValue,
        // whose get below returns it to this thread.
        main.run(() -> {
            FrameLayout vg = new FrameLayout(getContext());
            ViewPleaseWait pleaseWait = new ViewPleaseWait(getContext());
            FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            plp.setMargins(0, UIProperties.dipToPix(25), 0, 0);
            vg.addView(pleaseWait, plp);
            waitingView.set(vg);
        });
        View pleaseWaitView = waitingView.get();
        addTileViewsToContent(pleaseWaitView);
        // Fetching the states is the slow step that the wait tile covers.
        final List<ISelectionState> states = getStates();
        // The wait tile is hidden rather than removed from the content. It is dropped from
        // mAddedTiles so that the returned list holds only the tiles shown after loading.
        main.run(() -> pleaseWaitView.setVisibility(View.GONE));
        mAddedTiles.remove(pleaseWaitView);

        if (states.isEmpty()) {
            // if no items in list add information to screen
            final LinearLayout emptyInfoHolder = getInfoTextForNoMoreItems();
            // The info box is added straight to the content instead of through
            // addTileViewsToContent, so it is recorded in mAddedTiles by hand.
            main.runNow(() -> getContent().addView(emptyInfoHolder));
            mAddedTiles.add(emptyInfoHolder);
        } else {
            // add a list of normal more tiles
            final List<View> tiles = new ArrayList<>();
            for (ISelectionState state : states) {
                final View v = initTileView(state);
                // Each tile carries the state it was built from as its tag.
                v.setTag(state);
                tiles.add(v);
            }
            // All tiles are added in one call, in the order of the states.
            addTileViewsToContent(tiles.toArray(new View[tiles.size()]));
        }

        return mAddedTiles;
    }

    private LinearLayout getInfoTextForNoMoreItems() {
        LinearLayout infoHolder = new LinearLayout(getContext());
        TextView infoText = new TextView(getContext());
        infoText.setTextColor(Color.BLACK);
        infoText.setText(R.string.tab_more_empty);
        infoText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // These margins are in pixels, as setMargins takes them.
        layoutParams.setMargins(50, 50, 50, 50);
        infoText.setLayoutParams(layoutParams);
        infoHolder.setBackgroundColor(Color.WHITE);
        infoHolder
                .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        infoHolder.addView(infoText);
        return infoHolder;
    }

    /**
     * Every tile gets full width and its own content height with no margins; the view and
     * firstTile arguments are not used.
     */
    @Override
    protected ViewGroup.MarginLayoutParams getTileLayoutParams(View v, boolean firstTile) {
        ViewGroup.MarginLayoutParams mlp;
        mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return mlp;
    }

    @Override
    protected void addTileViewsToContent(View... tileViews) throws InterruptedException {
        addTileViewsToContent(false, tileViews);
    }

    /**
     * Action mode needs no change on this page, so both hooks do nothing.
     */
    @Override
    public void enterActionMode() {

    }

    @Override
    public void exitActionMode() {

    }
}
