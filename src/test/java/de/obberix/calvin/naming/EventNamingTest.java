/*
 * Builds a library of two five-photo outings twenty days apart, the first taken in Munich and the
 * second without coordinates. It clusters the library with the Calvin instance's clusterer and
 * names each event with German as the geocoder language. Calvin is closed in the finally block, so
 * it is released even when an assertion fails.
 */
package de.obberix.calvin.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.obberix.calvin.Calvin;
import de.obberix.calvin.data.Coordinate;
import de.obberix.calvin.data.Event;
import de.obberix.calvin.data.MediaItem;
import de.obberix.calvin.naming.geocoder.ReverseGeocoderLanguage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * MAIC names the events of the photo library after the town where their photos were taken, in the
 * app's language, from the offline world database; events without a location get no name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventNamingTest {

    private static final long MINUTE = 60_000L;

    private static List<MediaItem> outing(String prefix, long start, Coordinate where) {
        List<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Each id is JSON text holding the photo's own file name, so all ten ids differ.
            String id = "{\"p\":[\"" + prefix + i + ".jpg\"],\"f\":\"\",\"i\":\"mediastore\"}";
            items.add(MediaItem.Companion.from(id, start + i * MINUTE, 4000, 3000, where, false, 0, false));
        }
        return items;
    }

    @Test
    public void eventsAreNamedAfterTheirTown() {
        long june1 = 1780308000000L; // 2026-06-01 10:00 UTC
        List<MediaItem> library = new ArrayList<>(outing("munich-", june1, new Coordinate(48.1374, 11.5755)));
        library.addAll(outing("home-", june1 + 20 * 24 * 60 * MINUTE, null));

        Calvin calvin = new Calvin(RuntimeEnvironment.getApplication(), ReverseGeocoderLanguage.DE);
        try {
            List<Event> events = calvin.getEventClusterer().cluster(library, null);
            // The twenty-day gap splits the library into two events, with the earlier Munich
            // outing first.
            assertEquals(2, events.size());

            MaicEvent munich = new MaicEvent(events.get(0));
            assertEquals(5, munich.getMedia().size());
            EventNamingResult named = calvin.getEventNaming().name(munich.getEvent(), null);
            // The German language setting gives the German form of the town name.
            assertEquals("München", named.getResult());
            assertFalse(named.getFallback());

            EventNamingResult unnamed = calvin.getEventNaming().name(events.get(1), null);
            // With no coordinates there is no town to look up, so the result is null and marked as
            // a fallback.
            assertNull(unnamed.getResult());
            assertTrue(unnamed.getFallback());
        } finally {
            calvin.close();
        }
    }
}
