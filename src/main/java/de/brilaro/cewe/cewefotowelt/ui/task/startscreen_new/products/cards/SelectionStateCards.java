/*
 * Drives the greeting-card branch of the start screen as a two-step selection: first a card
 * format, then an event for that format. Each step is a ChoiceLevel. Moving forward or back
 * returns a modified copy and leaves the current instance unchanged, so earlier states stay usable
 * when navigating back. At the format step the choices are copies carrying each valid format, and
 * at the event step they are copies carrying each event loaded for the chosen format. The loaded
 * event result is cached per instance, so the footer can show an error view when loading failed.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullChoicePage;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.core.lang.Objects;

import java.util.ArrayList;
import java.util.List;

import std.Result;
import std.datasource.DSErr;

public class SelectionStateCards implements ISelectionState{



	public SelectionStateCards(ChoiceLevel choiceLevel, CardFormat format, CardEvent event) {
		mChoiceLevel = choiceLevel;
		mFormat = format;
		mEvent = event;
	}

	public SelectionStateCards() {
	}

	/**
	 * Starts at FORMAT. The declaration order of ChoiceLevel defines the step order that
	 * nextChoice and prevChoice walk.
	 */
	ChoiceLevel mChoiceLevel = ChoiceLevel.FORMAT;
	CardFormat mFormat;
	CardEvent mEvent;

	@Override
	public Product getProduct() {
		return Product.GREETING_CARDS;
	}

	@Override
	public ISelectionState nextChoice() {
		// Advances by ordinal. From FORMAT (0), p becomes 1, which is below the 2 levels, so the
		// copy moves to EVENT. From EVENT, p becomes 2, and null signals that there is no further
		// step.
		int p = mChoiceLevel.ordinal();
		p++;
		if (p < ChoiceLevel.values().length) {
			SelectionStateCards s = clone();
			s.mChoiceLevel = ChoiceLevel.values()[p];
			return s;
		}
		return null;
	}

	@Override
	public ISelectionState prevChoice() {
		int p = mChoiceLevel.ordinal();
		// From EVENT (1) the copy goes back to FORMAT (0); at FORMAT, null is returned.
		if (p > 0) {
			SelectionStateCards s = clone();
			s.mChoiceLevel = ChoiceLevel.values()[p - 1];
			return s;
		}
		return null;
	}

	@Override
	public String getActionBarTitle(ViewContext context) {
		switch (mChoiceLevel) {
			case EVENT:
				return context.getContext().getString(R.string.card_wizard_step_choose_event_title);
			case FORMAT:
				return getProduct().getTitle(context);
			default:
				throw new IllegalStateException();
		}
	}


	@Override
	public String getPageTitle(ViewContext context) {
		switch (mChoiceLevel) {
			case EVENT:
				// At the event step the page is titled with the chosen format, so mFormat must
				// already be set by then.
				return mFormat.getTitle();
			case FORMAT:
				return getProduct().getTitle(context);
			default:
				throw new IllegalStateException();
		}
	}

	@Override
	public AbsViewStart createTileView(ViewContext context, ViewSelStateChoicePage.ListenerSwitchToNextState switchStateListener) {
		switch (mChoiceLevel) {
			case EVENT:
				return new ViewTile_CardEvent(context, this, switchStateListener);
			case FORMAT:
				return new ViewTile_CardFormat(context, this, switchStateListener);
			default:
				throw new IllegalStateException();
		}
	}

	@Override
	public AbsViewStart createFullView(ViewContext context, int scrollDistance) {
		switch (mChoiceLevel) {
			case EVENT:
				return new ViewChoice_CardEvent(context, this, scrollDistance);
			case FORMAT:
				return new ViewSelStateFullChoicePage(context, this, scrollDistance);
			default:
				throw new IllegalStateException();
		}
	}


	@Override
	public View createTeaser(ViewContext context, IParentScrollController parentScrollController) {
		return null;
	}

	@Override
	public DisclaimerConfig getDisclaimerConfig(ViewContext context) {
		return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.GreetingCard, PriceListCategories.allCategories());
	}



	public CardFormat getFormat() {
		return mFormat;
	}

	public void setFormat(CardFormat format) {
		mFormat = format;
	}

	public CardEvent getEvent() {
		return mEvent;
	}

	public void setEvent(CardEvent event) {
		mEvent = event;
	}

	@Override
	public SelectionStateCards clone() {
		// Copies the level, format and event but not the cached event result, so each copy loads
		// its own events.
		return new SelectionStateCards(mChoiceLevel, mFormat, mEvent);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SelectionStateCards that = (SelectionStateCards) o;
		// Compares only the selection itself and leaves the cached event result out.
		return Objects.equals(mChoiceLevel, that.mChoiceLevel) &&
				Objects.equals(mFormat, that.mFormat) &&
				Objects.equals(mEvent, that.mEvent);
	}



	private Result<List<CardEvent>, DSErr> mLastCardEvents;

	/**
	 * Reloads when nothing is cached yet or when force is true. Otherwise it returns the previous
	 * result, including an error result.
	 */
	private Result<List<CardEvent>, DSErr> getCardEvents(ViewContext context, boolean force) throws InterruptedException {
		if (mLastCardEvents == null || force) {
			mLastCardEvents = CardEvent.getValidValues(context, getFormat());
		}
		return mLastCardEvents;
	}

	private enum ChoiceLevel {
		FORMAT, EVENT,
	}

	@Override
	public List<ISelectionState> getChoices(ViewContext context) {
		List<ISelectionState> result = new ArrayList<>();
		switch (mChoiceLevel) {
			case FORMAT:
				for (CardFormat f : CardFormat.getValidValues(context)) {
					SelectionStateCards s = clone();
					s.setFormat(f);
					result.add(s);
				}
				break;
			case EVENT:
				Result<List<CardEvent>, DSErr> cardEvents = null;
				try {
					// Forces a reload, so a fresh list is fetched each time the choices are built;
					// this also refreshes the cache that createFooter reads.
					cardEvents = getCardEvents(context, true);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and yields no choices.
					Thread.currentThread().interrupt();
					return new ArrayList<>();
				}
				// On an error result no event choices are added; the failure is shown by
				// createFooter instead.
				if (cardEvents.isOk()) {
					for (CardEvent f : cardEvents.get()) {
						SelectionStateCards s = clone();
						s.setEvent(f);
						result.add(s);
					}
				}
				break;
		}
		return result;
	}

	@Override
	public android.view.View createFooter(ViewContext context) {
		try {
			// Uses the cached result without forcing a reload, so it reflects the last getChoices
			// call, or loads once if none has happened yet.
			if (this.mChoiceLevel == ChoiceLevel.EVENT && getCardEvents(context, false).hasErr()) {
				return new ViewFooter_CardEventError(context, this);
			}
		} catch (InterruptedException e) {
		}
		return null;

	}
}
