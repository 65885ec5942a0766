package de.brilaro.core.i18n;

/**
 * The divisor is the number of subunits in one base unit; CENT means value 250 stands for 2.50.
 */
public enum CurrencySubunit {
    /**
     * base unit like 1 dollar
     */
    NONE(1),
    /**
     * 1/10 like dime
     */
    DIME(10),
    /**
     * cent like in cent, rappen ...
     */
    CENT(100),
    /**
     * 1/1000 like mill (Egypt pound)
     */
    MILL(1000);
    private int divisor;

    private CurrencySubunit(int div) {
        this.divisor = div;
    }

    public int getDivisor() {
        return divisor;
    }
}
