package de.obberix.calvin.clustering;

import static org.junit.Assert.assertEquals;

import de.obberix.calvin.data.Event;
import de.obberix.calvin.data.MediaItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** The photo analysis groups a photo library into events, as the smart event book's event list shows them. */
public class EventClustererTest {

    private static final long MINUTE = 60_000L;

    private static List<MediaItem> burst(String prefix, long start, int count) {
        List<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(MediaItem.Companion.from(prefix + i, start + i * MINUTE, 4000, 3000, null, false, 0, false));
        }
        return items;
    }

    /**
     * Two outings nine days apart become two events, each with its own photos, whatever order the
     * library lists them in; the event ids follow from the photos.
     */
    @Test
    public void outingsDaysApartBecomeSeparateEvents() {
        long june1 = 1780308000000L; // 2026-06-01 10:00 UTC
        long june10 = june1 + 9 * 24 * 60 * MINUTE;
        List<MediaItem> first = burst("beach-", june1, 6);
        List<MediaItem> second = burst("zoo-", june10, 4);
        List<MediaItem> library = new ArrayList<>(second);
        library.addAll(first);
        Collections.shuffle(library, new java.util.Random(7));

        List<Event> events = new EventClusterer().cluster(library, null);

        assertEquals(2, events.size());
        assertEquals(6, events.get(0).getMediaItems().size());
        assertEquals(4, events.get(1).getMediaItems().size());
        assertEquals(june1, events.get(0).getStartDate());
        assertEquals(june1 + 5 * MINUTE, events.get(0).getEndDate());
        assertEquals(june10, events.get(1).getStartDate());
        assertEquals(Event.Companion.from(events.get(0).getMoments()).getId(), events.get(0).getId());
        assertEquals(events.get(0).getId(), new EventClusterer().cluster(first, null).get(0).getId());
    }
}
