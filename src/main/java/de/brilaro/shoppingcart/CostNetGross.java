package de.brilaro.shoppingcart;

import de.brilaro.core.i18n.Money;

/**
 * A cost given by one of its amounts and the VAT share (0.19 for 19 %); the other amount is
 * derived and rounded to the currency's subunit.
 */
public class CostNetGross implements Cost {
    private final Money mNet;
    private final Money mGross;

    private CostNetGross(Money net, Money gross) {
        mNet = net;
        mGross = gross;
    }

    public static CostNetGross costOfGross(Money gross, double vatShare) {
        long net = Math.round(gross.getValue() / (1d + vatShare));
        return new CostNetGross(Money.moneyOf(gross.getCurrency(), gross.getSubunit(), net), gross);
    }

    public static CostNetGross costOfNet(Money net, double vatShare) {
        long gross = Math.round(net.getValue() * (1d + vatShare));
        return new CostNetGross(net, Money.moneyOf(net.getCurrency(), net.getSubunit(), gross));
    }

    static Cost sum(Cost a, Cost b) {
        return new CostNetGross(a.getNet().add(b.getNet()), a.getGross().add(b.getGross()));
    }

    @Override
    public Money getNet() {
        return mNet;
    }

    @Override
    public Money getGross() {
        return mGross;
    }

    @Override
    public String toString() {
        return "net " + mNet + ", gross " + mGross;
    }
}
