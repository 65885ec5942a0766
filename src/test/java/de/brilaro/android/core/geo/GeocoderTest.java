/*
 * Starts a local GeocodingServer and points the static Geocoder server URL at it. The first test
 * looks up addresses and checks the coordinates and address parts parsed from the replies. The
 * second expects OverQueryLimitException from a server built with 0.
 */
package de.brilaro.android.core.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeocoderTest {

    @Test
    public void addressGivesCoordinatesAndItsParts() throws Exception {
        // try-with-resources closes the server once the lookups are done, even if an assertion
        // fails.
        try (GeocodingServer server = new GeocodingServer(10)) {
            // The URL is set statically, so every Geocoder created afterwards uses the local
            // server.
            Geocoder.setServerUrl(server.url());
            // Asks for at most 5 results, with "GB" as the country code.
            List<Address> found = new Geocoder().getFromLocationName("Baker Street 221B, London", 5, "GB");

            assertEquals(1, found.size());
            // The coordinates are compared within 1e-6 degrees.
            assertEquals(51.523767, found.get(0).getLatitude(), 1e-6);
            assertEquals(-0.158555, found.get(0).getLongitude(), 1e-6);
            assertEquals("London", found.get(0).getLocality());
            assertEquals("NW1 6XE", found.get(0).getPostalCode());

            // a postal code first is sent with the country code in front
            List<Address> byCode = new Geocoder().getFromLocationName("26133 Oldenburg", 5, "DE");
            assertEquals("Meerweg", byCode.get(0).getThoroughfare());
            // An address with no match gives an empty list, not an exception.
            assertTrue(new Geocoder().getFromLocationName("Nowhere Lane", 5, "DE").isEmpty());
        }
    }

    /**
     * The test passes only if the lookup throws this exception.
     */
    @Test(expected = Geocoder.OverQueryLimitException.class)
    public void overQuotaIsReported() throws Exception {
        try (GeocodingServer server = new GeocodingServer(0)) {
            Geocoder.setServerUrl(server.url());
            new Geocoder().getFromLocationName("Berlin", 5, "DE");
        }
    }
}
