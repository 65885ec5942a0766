package de.brilaro.shoppingcart;

import de.brilaro.core.i18n.Money;

/**
 * A price with its net and gross amount.
 */
public interface Cost {
    Money getNet();

    Money getGross();
}
