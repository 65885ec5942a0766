package de.brilaro.shoppingcart;

import java.io.Serializable;

import de.brilaro.core.i18n.Money;

/**
 * A price with its net and gross amount.
 */
public interface Cost extends Serializable {
    Money getNet();

    Money getGross();
}
