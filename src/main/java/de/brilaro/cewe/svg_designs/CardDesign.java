package de.brilaro.cewe.svg_designs;

import de.brilaro.cewe.resources.DesignDefinition;

/**
 * The design of a card; rectangles with a custom fill become editable areas.
 */
public class CardDesign extends Design {

    public CardDesign(DesignDefinition definition) throws LoadException {
        super(definition);
    }
}
