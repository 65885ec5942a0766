package de.brilaro.cewe.wci;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VariantDataTest {

    /** Turning an area of a copy leaves the original's area as it was. */
    @Test
    public void copyHasAreasOfItsOwn() {
        VariantData data = new VariantData();
        data.motiveAreas = new VariantData.RotatedArea[]{new VariantData.RotatedArea()};
        new VariantData(data).motiveAreas[0].rotation = VariantData.Rotation.CLOCKWISE_90;
        assertEquals(VariantData.Rotation.NO_ROTATION, data.motiveAreas[0].rotation);
    }
}
