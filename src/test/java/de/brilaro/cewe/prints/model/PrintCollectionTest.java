package de.brilaro.cewe.prints.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.brilaro.property.Properties;
import java.util.Arrays;
import org.junit.Test;
import std.datasource.abstractions.dao.Id;

public class PrintCollectionTest {

    private static Print print(Id photo, String articleId, int quantity, PrintAspectRatio ratio) {
        Print print = Properties.create(Print.class);
        print.resource().set(photo);
        print.articleId().set(articleId);
        print.quantity().set(quantity);
        print.aspectRatio().set(ratio);
        return print;
    }

    /**
     * A new prints project starts with last-used settings holding the defaults (no article yet, so
     * the photo selection stores its print config there); its prints, each with its own aspect
     * ratio, are kept apart from a copy of the model as the undo history takes it.
     */
    @Test
    public void printsWithAspectRatiosAreWrittenAndReadBack() {
        PrintCollection model = Properties.create(PrintCollection.class);
        LastUsedSettings settings = model.lastUsedSettings().get();
        assertEquals(PrintAspectRatio.CLASSIC, settings.defaultAspectRatio().get());
        assertEquals(Integer.valueOf(1), settings.defaultQuantity().get());
        assertEquals("", settings.defaultArticleId().get());
        settings.defaultArticleId().set("6001");
        settings.defaultAspectRatio().set(PrintAspectRatio.ORIGINAL);
        model.lastUsedSettings().set(settings);

        Id first = Id.create("MediaStore", "DCIM", "a.jpg");
        Id second = Id.create("MediaStore", "DCIM", "b.jpg");
        model.prints().set(Arrays.asList(
                print(first, "6001", 2, PrintAspectRatio.ORIGINAL),
                print(second, "6002", 1, PrintAspectRatio.CLASSIC)));
        model.prints().get().get(1).matrix().set(Arrays.asList(1f, 0f, 5f, 0f, 1f, 7f, 0f, 0f, 1f));

        // the project's undo history keeps copies of the model (MemHistory copies managed models)
        PrintCollection copy = Properties.createCopy(model);
        copy.prints().get().get(0).quantity().set(5);
        copy.prints().remove(copy.prints().get().get(1));

        assertEquals("6001", copy.lastUsedSettings().get().defaultArticleId().get());
        assertEquals(PrintAspectRatio.ORIGINAL, copy.lastUsedSettings().get().defaultAspectRatio().get());
        assertEquals(1, copy.prints().size());
        assertEquals(2, model.prints().size());
        Print a = model.prints().get().get(0);
        Print b = model.prints().get().get(1);
        assertEquals(first, a.resource().get());
        assertEquals(Integer.valueOf(2), a.quantity().get());
        assertEquals(Integer.valueOf(5), copy.prints().get().get(0).quantity().get());
        assertEquals(PrintAspectRatio.ORIGINAL, a.aspectRatio().get());
        assertNull(a.matrix().get());
        assertEquals("6002", b.articleId().get());
        assertEquals(PrintAspectRatio.CLASSIC, b.aspectRatio().get());
        assertEquals(Arrays.asList(1f, 0f, 5f, 0f, 1f, 7f, 0f, 0f, 1f), b.matrix().get());
    }
}
