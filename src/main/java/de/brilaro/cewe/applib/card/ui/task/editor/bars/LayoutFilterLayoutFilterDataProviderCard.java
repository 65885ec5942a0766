package de.brilaro.cewe.applib.card.ui.task.editor.bars;

import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter.LayoutFilterLayoutFilterDataProviderBase;

/**
 * The layout filter of the card editor: the layouts of the card's product type (the base filter).
 */
public class LayoutFilterLayoutFilterDataProviderCard extends LayoutFilterLayoutFilterDataProviderBase {
	public LayoutFilterLayoutFilterDataProviderCard(BarControllerCard barController) {
		super(barController);
	}
}
