/*
 * Builds a development screen that lists the visible sources of the shared SourceManager in a
 * vertical RecyclerView. The constructor inflates the layout and wires the adapter with its click
 * listener. It fills the adapter with the filtered list, then sets the layout manager and the
 * bottom bar's next action before handing the view to setContentView. Clicking a source shows a
 * toast with its name resource, and the next button shows a placeholder toast. Nothing goes to the
 * price list.
 */
package de.brilaro.cewe.cewefotowelt.ui.shinyfilepicker;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.startscreen.debug.AbsUISDevelopment;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.cewefotowelt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShinyFilepickerState extends AbsUISDevelopment {

    public ShinyFilepickerState(UIController uic) throws SwitchingException {
        super(uic);

        // Inflated with no parent, so the root's layout params do not apply here; the view is
        // attached later by setContentView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.shiny_filepicker, null);

        RecyclerView rv = view.findViewById(R.id.sources_list);
        ShinyFilepickerAdapter adapter = new ShinyFilepickerAdapter(getContext());
        rv.setAdapter(adapter);
        adapter.setClickListener((source) -> {
            Toast.makeText(getContext(), source.getResIdName(), Toast.LENGTH_SHORT).show();
        });

        // only visible sources are listed
        List<ISourceManager.ISource> sources = new ArrayList<>();
        // The source list is read once, during construction, and never rebuilt, so later changes
        // to source visibility do not show until the screen is created again.
        for (ISourceManager.ISource source : SourceManager.get().getSources()) {
            if (source.isVisible())
                sources.add(source);
        }
        adapter.setDataSources(sources);
        // Needed because setDataSources only replaces the list reference and does not notify the
        // RecyclerView itself.
        adapter.notifyDataSetChanged();

        LinearLayoutManager llManager = new LinearLayoutManager(getContext());
        llManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(llManager);
        // Tells RecyclerView that changes to the items do not change the list's own size, so it
        // can skip a full relayout of the view.
        rv.setHasFixedSize(true);

        ViewButtonNavigationBottomBar bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.setNextButtonClickListener((v) -> {
            Toast.makeText(getContext(), "[next]", Toast.LENGTH_SHORT).show();

        });

        setContentView(view);
    }

    @Override
    protected List<PriceListCategories> getCategoriesToPricelist() {
        // Empty, so this screen offers no categories to the price list.
        return Collections.emptyList();
    }
}
