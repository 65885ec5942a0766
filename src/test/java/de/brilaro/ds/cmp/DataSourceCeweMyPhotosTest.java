/*
 * Starts a local replacement photo-cloud server for each test. The source is built with three
 * named root folders. The test checks that listings are denied until a signed-in API is attached.
 * After that, the root, timeline and collection listings and reading one photo's bytes all work.
 */
package de.brilaro.ds.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CWVersion;
import de.brilaro.cewe.cmp2.Client;
import de.brilaro.cewe.cmp2.account.session.CMPLoginWithPassword;
import de.brilaro.cewe.cmp2.server.CmpServer;

import java.util.ArrayList;
import java.util.List;

import io.Streams;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud photo source browsed and read through the data-source calls, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceCeweMyPhotosTest {
    private CmpServer server;
    private DataSourceCeweMyPhotos source;

    @Before
    public void start() throws Exception {
        server = new CmpServer().start();
        // The three folder names are the display names that the root listing must return, in this
        // order.
        source = new DataSourceCeweMyPhotos(new DataSourceCeweMyPhotosConfig(
                new DataSourceCeweMyPhotosConfig.Folder("All photos", null, null),
                new DataSourceCeweMyPhotosConfig.Folder("Events", null, null),
                new DataSourceCeweMyPhotosConfig.Folder("Albums", null, null)));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Collects each entry's display name, or null where it has none, keeping the listing's order.
     */
    private static List<String> names(List<DTO> dtos) {
        List<String> names = new ArrayList<>();
        dtos.forEach(dto -> names.add(dto.get(DTDisplayName.class, null)));
        return names;
    }

    @Test
    public void signedInSourceListsFoldersPhotosAndReadsAPhoto() {
        // without a sign-in every listing is denied
        assertTrue(DS.list(source, DataSourceCeweMyPhotos.ROOT_ID).isErr(DSErr.DSErrType.AuthenticationDenied));

        // The API discovers the replacement server's services through its discovery URL.
        API api = new API("key", "3.2.1-20240701-test-phone", server.discoveryUrl());
        api.setClient(new Client("key", "Photo World", CWVersion.parse("3.2.1-20240701-test-phone"), "Test phone", 6822));
        // Password login. The session it returns is stored on the API, so later requests are
        // signed in.
        api.setSession(api.account.session.post(new CMPLoginWithPassword("demo@example.com", "Test phone", "secret", true)).get());
        // From here on, the source makes its requests through this signed-in API.
        source.setAPIIfNull(api);

        assertEquals(List.of("All photos", "Events", "Albums"), names(DS.list(source, DataSourceCeweMyPhotos.ROOT_ID).get()));
        // The timeline lists the photos. The first one is read below.
        List<DTO> photos = DS.list(source, DataSourceCeweMyPhotos.TIMELINE_ID).get();
        assertEquals(List.of("beach.png", "harbour.png", "garden.png"), names(photos));
        assertEquals(List.of("Holidays"), names(DS.list(source, DataSourceCeweMyPhotos.COLLECTIONS_ID).get()));

        // The callback reads the whole stream into a byte array and wraps it in an ok result, and
        // get unwraps it.
        byte[] png = DS.read(source, photos.get(0).get(DTId.class).get(), in -> std.Result.ok(Streams.readFully(in))).get();
        // Bytes 1 to 3 of any PNG file spell "PNG" in ASCII, as part of the format's signature.
        assertEquals("PNG", new String(png, 1, 3));
    }
}
