package de.obberix.calvin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import kotlin.Pair;
import org.junit.Test;

/** The geocoder cache keys places by an 8-character geohash and looks up their neighbours. */
public class GeohashTest {

    @Test
    public void cellCentreLiesNearThePointAndNeighboursDiffer() {
        Geohash hash = new Geohash(52.52, 13.405, 8);
        Pair<Double, Double> centre = hash.toLatLon();
        // an 8-character cell is about 19 m x 38 m
        assertEquals(52.52, centre.getFirst(), 0.001);
        assertEquals(13.405, centre.getSecond(), 0.001);
        assertEquals(hash, new Geohash(hash.getValue()));
        assertNotEquals(hash, hash.getEast());
        assertEquals(hash, hash.getEast().getWest());
        assertEquals(9, hash.neighbourhood(true).size());
    }
}
