package de.brilaro.core.i18n;

/**
 * A real currency. Attention: We do not handle in and out of localized representations. We do not know how much
 * precision is needed. Therefore instances of money must be created with the exact value. The calculation has
 * the duty to account the precision. We currently assume no floating point errors at all.
 */
public final class Money extends Number {

    final CurrencyCode currency;
    final CurrencySubunit subunit;
    final long value;

    private Money(CurrencyCode currency, CurrencySubunit subunit, long value) {
        this.currency = currency;
        this.subunit = subunit;
        this.value = value;
    }

    /**
     * This constructor leaves currency and subunit null and the value zero.
     */
    private Money() {
        this.currency = null;
        this.subunit = null;
        this.value = 0;
    }

    /**
     * Creates a new instance of Money using cent as its subunit.
     *
     * @param cur    the currency
     * @param subVal the number of subunit
     * @return a new instance en money
     */
    public static Money moneyOf(CurrencyCode cur, long subVal) {
        return new Money(cur, CurrencySubunit.CENT, subVal);
    }

    /**
     * Creates a new instance of Money. The subVal is without any privileges of NumberFormat stuff. He calculates (as well as you) with additional
     * subunits. This is a basic factory to hold only.
     *
     * @param cur      the currency
     * @param subunit  the subunit like dimes, cents or mills
     * @param valInSub the number of subunit
     * @return a new instance of Money
     */
    public static Money moneyOf(CurrencyCode cur, CurrencySubunit subunit, long valInSub) {
        return new Money(cur, subunit, valInSub);
    }

    /**
     * Returns the value with respect to the given subunit.
     * Hint: you do not have to perform additional calculations when using cent for a currency like DM or Euro
     * as the subunit is set to cent by default.
     *
     * @return the value in subunits
     */
    public long getValue() {
        return value;
    }

    public CurrencyCode getCurrency() {
        return currency;
    }

    public CurrencySubunit getSubunit() {
        return subunit;
    }


    @Override
    public int intValue() {
        // Truncates to the low 32 bits, so amounts beyond the int range wrap around.
        return (int) value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        // Large longs lose precision when widened to float or double.
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((currency == null) ? 0 : currency.hashCode());
        result = prime * result + ((subunit == null) ? 0 : subunit.hashCode());
        result = prime * result + (int) (value ^ (value >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Money other = (Money) obj;
        if (currency != other.currency)
            return false;
        if (subunit != other.subunit)
            return false;
        if (value != other.value)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Money [value=" + value + ", currency=" + currency + ", subunit=" + subunit + "]";
    }

    /**
     * Adds money this to the other money. See {@link MoneyCalculator#add(Money...)}.
     *
     * @param m
     * @return
     */
    public Money add(Money m) {
        return MoneyCalculator.add(this, m);
    }

    /**
     * Subtracts money m from this. See {@link MoneyCalculator#subtract(Money, Money...)}.
     *
     * @param m
     * @return
     */
    public Money subtract(Money m) {
        return MoneyCalculator.subtract(this, m);
    }

    /**
     * Multiplies this money with the constant. See {@link MoneyCalculator#mul(Money, int)}.
     *
     * @param i
     * @return
     */
    public Money mul(int i) {
        return MoneyCalculator.mul(this, i);
    }
}
