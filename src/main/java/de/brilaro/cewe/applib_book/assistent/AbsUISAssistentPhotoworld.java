/*
 * Shared base for the photo-world assistant screens. Both constructors pass straight to the core
 * assistant base, and the two-argument form adds no floating next button. Back navigation goes to
 * the controller's backward step.
 */
package de.brilaro.cewe.applib_book.assistent;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.AbsUISAssistent;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbsUISAssistentPhotoworld extends AbsUISAssistent {

    public AbsUISAssistentPhotoworld(UIController controller, InfoAssistent settings) throws SwitchingException{
        super(controller, settings, false);
    }

	public AbsUISAssistentPhotoworld(UIController controller, InfoAssistent settings, boolean addFloatingNextButton) throws SwitchingException {
		super(controller, settings, addFloatingNextButton);
	}
	
	/**
	 * Sorts a copy by ascending selection order, so the caller's list keeps its order, and then
	 * selects only the first item. Other items are not deselected, and an empty list makes get(0)
	 * throw.
	 */
	protected void selectedBestCandidate(List<AssistentItem> itms) {
		final ArrayList<AssistentItem> bestItms = new ArrayList<>(itms);
		Collections.sort(bestItms, (o1, o2) -> o1.getSelectionOrder() - o2.getSelectionOrder());
		for (int i = 0; i < bestItms.size(); i++) {
			AssistentItem itm = bestItms.get(i);
		}
		bestItms.get(0).setSelected(true);
	}

	@Override
	protected void goBackToPriorUIState() {
		mController.goBackward();
	}

}
