/*
 * Abstract design-selection state that registers under its own class name. The constructor runs
 * init and restoreInternal, and both are empty, so the contents of the bundle are ignored.
 * createBundle returns an empty Bundle.
 */
package de.brilaro.cewe.applib.core.ui.task;

import android.os.Bundle;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.UIController;

public abstract class AbsUIS_Designselection extends AbsUIS {

	private String              value             = null;


	public AbsUIS_Designselection(final UIController controller, final Bundle icicle)
			throws SwitchingException {
		super(controller, AbsUIS_Designselection.class.getName());

		init();
		restoreInternal(icicle);
	}

	public static Bundle createBundle() {
		Bundle bundle = new Bundle();
		return bundle;
	}

	private void init() {

	}

	private void restoreInternal(final Bundle icicle) {

	}
}
