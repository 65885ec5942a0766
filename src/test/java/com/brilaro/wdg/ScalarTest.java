/*
 * Checks Scalar's density and length conversions against values worked out by hand, each within a
 * small tolerance.
 */
package com.brilaro.wdg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScalarTest {

    @Test
    public void densityPerTenthOfAMillimeterIsATenthOfThePerMillimeterOne() {
        // 10 dots per mm is 1 per tenth of a millimetre; the other way, 1 per tenth is 10 per mm,
        // and 10 × 25.4 mm per inch gives 254 per inch.
        Scalar<Scalar.UnitDensity> dpmm = Scalar.UnitDensity.density(10, Scalar.UnitDensity.DotsPerMillimeter);
        assertEquals(1, dpmm.getAs(Scalar.UnitDensity.DotsPerTenthsOfAMillimeter).doubleValue(), 1e-9);
        Scalar<Scalar.UnitDensity> dptmm = Scalar.UnitDensity.density(1, Scalar.UnitDensity.DotsPerTenthsOfAMillimeter);
        assertEquals(10, dptmm.getAs(Scalar.UnitDensity.DotsPerMillimeter).doubleValue(), 1e-9);
        assertEquals(254, dptmm.getAs(Scalar.UnitDensity.DotsPerInch).doubleValue(), 1e-9);
    }

    @Test
    public void millimetersConvertToPointsAndInches() {
        // 25.4 mm is one inch, which is 72 points and 2540 hundredths of a millimetre.
        Scalar<Scalar.UnitLength> inch = Scalar.UnitLength.length(25.4, Scalar.UnitLength.Milimeter);
        assertEquals(72, inch.getAs(Scalar.UnitLength.Point).doubleValue(), 1e-9);
        assertEquals(1, inch.getAs(Scalar.UnitLength.Inch).doubleValue(), 1e-9);
        assertEquals(2540, inch.getAs(Scalar.UnitLength.HundredthsOfAMillimeter).doubleValue(), 1e-9);
    }

    @Test
    public void dipsConvertToPoints() {
        // 160 DIP coming out as 72 points, one inch, fixes a DIP at 1/160 inch.
        assertEquals(72, Scalar.UnitLength.length(160, Scalar.UnitLength.DIP).getAs(Scalar.UnitLength.Point).doubleValue(), 1e-6);
    }
}
