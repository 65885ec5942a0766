/*
 * Teaser for instant print: a vertical layout whose inflated content fills the height left above a
 * navigation bar. The bar's next button builds the state's full view and asks it to switch to the
 * next choice.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.instantprint;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.databinding.ViewInstantPrintPipBinding;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelState;

public class ViewInstantPrintPip extends LinearLayout{

	private ViewButtonNavigationBottomBar mNavigation;

	public ViewInstantPrintPip(ViewContext vctx, final SelectionStateInstantPrint selectionState){
		super(vctx.getContext());

		setOrientation(VERTICAL);

		mNavigation = new ViewButtonNavigationBottomBar(getContext());


		// Inflated with attachToParent false, so the layout params given to addView below apply.
		ViewInstantPrintPipBinding binding = ViewInstantPrintPipBinding.inflate(LayoutInflater.from(getContext()), this, false);

		mNavigation.setNextButtonSubText(getResources().getString(R.string.view_instant_print_pip_continue));
		mNavigation.setNextButtonClickListener(view -> {
			// The full view is built only to call switchToNextChoice on it; the cast requires
			// createFullView to return an AbsViewSelState.
			AbsViewSelState v = (AbsViewSelState)selectionState.createFullView(vctx, 0);
			v.switchToNextChoice();
		});


		// Height 0 with weight 1 gives the content all height the wrap-content bottom bar leaves
		// free.
		addView(binding.getRoot(), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mNavigation, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
