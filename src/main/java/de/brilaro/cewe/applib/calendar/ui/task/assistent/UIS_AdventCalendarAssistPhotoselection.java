package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.content.Context;
import android.os.Bundle;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS_Photoselection;

import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * The first step of the advent calendar assistant: the user picks the one photo of the calendar,
 * which then opens in the advent calendar overview with the first design of the advent calendar
 * style list (R.array.style_whitelist_adventscalendar).
 */
public class UIS_AdventCalendarAssistPhotoselection extends AbsUIS_Photoselection {

	public static Bundle createBundle(Context context, int articleId) {
		return AbsUIS_Photoselection.createBundle(articleId, 1, 1, context.getString(R.string.button_next),
				context.getString(R.string.book_button_to_overview));
	}

	public UIS_AdventCalendarAssistPhotoselection(UIController<?> controller, Bundle args) throws SwitchingException {
		super(controller, args);
	}

	@Override
	public void onContinueWithPhotos(List<Id> selectedPhotos) {
		String[] designIds = getContext().getResources().getStringArray(R.array.style_whitelist_adventscalendar);
		String designId = designIds.length > 0 ? designIds[0] : null;
		Bundle bundle = UIS_OverviewAdventCalendar.createBundle(getArticleId(), selectedPhotos.get(0), designId);
		UIStates.setGoing(UIStates.UIDirection.Forward, getController(), () -> new UIS_OverviewAdventCalendar(getController(), bundle));
	}
}
