package de.brilaro.cewe.applib.core.ui.views.future;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * This future manager can be used if a certain view
 * has to be disabled during the future execution. The corresponding view will be disabled by calling
 * <code>view.setEnabled(false)</code>.
 */
public class ComponentFutureManager extends CustomActionFutureManager {

	public ComponentFutureManager(@NonNull UIController controller,
	@Nullable View view) {
		// The view may be null; the action then does nothing on begin and end.
		super(controller.getContext(), new ViewEnableDisableAction(view));
	}

	/**
	 * Without an action no view is toggled; only failure dialogs remain.
	 */
	public ComponentFutureManager(@NonNull UIController controller) {
		super(controller.getContext());
	}

	public static class ViewEnableDisableAction implements CustomAction {

		private final View mView;

		public ViewEnableDisableAction(@Nullable View v) {
			mView = v;
		}

		@Override
		public void onBegin() {
			if (mView != null)
				mView.setEnabled(false);
		}

		@Override
		public void onEnd() {
			if (mView != null)
				mView.setEnabled(true);
		}
	}
}
