package de.brilaro.core.i18n;

public final class MoneyCalculator {

    /**
     * Multiplies the given money value by a constant factor.
     *
     * @param m
     * @return
     */
    public static Money mul(Money m, int i) {
        // The product can overflow a long without any error.
        return Money.moneyOf(m.currency, m.subunit, m.value * i);
    }

    /**
     * Adds the given money values. The currencies and its subunits are determined
     * by the first given money value. They have to be equal. For example you cannot add "5 USD" to "EUR -3". The value of the first item
     * defines the currency and its subunit.
     *
     * @param money at least 1 money value. The first defines the currency and subunit.
     * @return the sum of all given values.
     */
    public static Money add(Money... money) {
        if (money == null || money.length == 0)
            throw new IllegalArgumentException("you have to provide at least a single money value");

        long val = 0;
        Money last = null;
        for (Money m : money) {
            if (last != null) {
                // Every element must match its predecessor in currency and subunit, so one
                // mismatch anywhere rejects the whole call.
                if (last.subunit != m.subunit || last.currency != m.currency) {
                    throw new IllegalArgumentException("currencies and its unit must be equal");
                }
            }
            // A null element throws NullPointerException, and the sum can overflow without any
            // error.
            val += m.getValue();
            last = m;
        }

        return Money.moneyOf(last.getCurrency(), last.getSubunit(), val);
    }

    /**
     * Subtracts the given money values from the given money. The other values and its currency are determined
     * by the given residual money value.
     *
     * @param residual the money to subtract from. It defines the currency and subunit.
     * @param subtrahend at least 1 money value
     * @return the difference of the residual and all subtrahends.
     */
    public static Money subtract(Money residual, Money... subtrahend) {
        if (subtrahend == null || subtrahend.length == 0)
            throw new IllegalArgumentException("you have to provide at least a single money value");


        long val = residual.getValue();
        for (Money m : subtrahend) {
            // Subtrahends must share the residual's currency and subunit; a null residual or
            // element throws NullPointerException.
            if (residual.subunit != m.subunit || residual.currency != m.currency) {
                throw new IllegalArgumentException("currencies and its unit must be equal");
            }
            val -= m.getValue();
        }

        return Money.moneyOf(residual.getCurrency(), residual.getSubunit(), val);
    }

    /**
     * Creates a new money object with 0 cent precision and does commercial rounding.
     *
     * @param in the value in subunits
     * @return
     */
    public static Money roundCommercially(CurrencyCode curr, CurrencySubunit subunit, double in) {
        // Only the first decimal is kept, so 12.45 becomes 124 and rounds down to 12; the value is
        // rounded half away from zero, so -2.5 gives -3.
        long v = (long) (in * 10);
        int amp = Math.abs((int) (v % 10)); // first decimal digit decides the rounding direction
        if (v >= 0) {
            if (amp >= 5) {
                return Money.moneyOf(curr, subunit, v / 10 + 1);
            } else {
                return Money.moneyOf(curr, subunit, v / 10);
            }
        } else {
            if (amp >= 5) {
                return Money.moneyOf(curr, subunit, v / 10 - 1);
            } else {
                return Money.moneyOf(curr, subunit, v / 10);
            }
        }

    }

    /**
     * Calculates the n % of the given value. There are infinite possible precission steps. This implementation
     * rounds to the nearest subunit of this currency.
     *
     * @param money
     * @param percent 19% VAT => 19,0
     * @return
     */
    public static Money percentOf(Money money, double percent) {
        // 19 percent of 1000 cents is 190.0; the result is rounded to a whole subunit count.
        double v = (percent / 100.0d) * ((double) money.getValue());

        return roundCommercially(money.getCurrency(), money.getSubunit(), v);
    }
}
