/*
 * Runs the cloud client against a fresh local server for each test: @Before starts it and points
 * the API at its discovery URL with a client identity, and @After stops it. One test covers
 * discovery, a failed and a successful password sign-in and the photo list. The other pushes a
 * project with a file through CompatSession and pulls both back. Sign-in stores the session in the
 * API, so later calls on the same API carry it.
 */
package de.brilaro.cewe.cmp2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.cmp2.account.session.CMPLoginWithPassword;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.compat.CompatSession;
import de.brilaro.cewe.cmp2.errors.APIError;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.server.CmpServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

import io.Streams;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.DTLastMod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud service through the app's client (API and its endpoints, CompatSession as the project
 * jobs use it) against the replacement server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CmpAPITest {
    private CmpServer server;
    private API api;

    @Before
    public void start() throws Exception {
        server = new CmpServer().start();
        // The version string given here matches the one parsed for the client below.
        api = new API("key", "3.2.1-20240701-test-phone", server.discoveryUrl());
        api.setClient(new Client("key", "Photo World", CWVersion.parse("3.2.1-20240701-test-phone"), "Test phone", 6822));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Posts a password login for the server's demo account and stores the returned session.
     */
    private void signIn() {
        CMPSession session = api.account.session.post(new CMPLoginWithPassword("demo@example.com", "Test phone", "secret", true)).get();
        api.setSession(session);
    }

    @Test
    public void discoverySignInAndPhotos() {
        assertEquals(server.serviceUrl(), api.getServiceURL().get().toString());
        // Before sign-in the photo list answers with an APIError rather than an empty list.
        assertTrue(api.photos.all.get().getErr() instanceof APIError);
        assertTrue(api.account.session.post(new CMPLoginWithPassword("demo@example.com", "Test phone", "wrong", true)).hasErr());

        signIn();
        assertTrue(api.getSession().getRefreshToken() != null);
        List<CMPPhoto> photos = api.photos.all.get().get();
        // The server's account holds three photos, the first being beach.png, 64 pixels wide.
        assertEquals(3, photos.size());
        assertEquals("beach.png", photos.get(0).getName());
        assertEquals(64, photos.get(0).getWidth());
        // on a device outside UTC the photo's change time stays the same instant
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched so that any zone-dependent conversion would change the
        // timestamp, and it is restored in finally for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(photos.get(0).getTsChanged(), (long) photos.get(0).asDTO(null).get().get(DTLastMod.class).get());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void projectIsPushedAndPulled() {
        signIn();
        CompatSession cmp = new CompatSession(api);
        CMPProject pushed = cmp.createProject("My photo book", 6822, 3, 6812, "fotobook", "A4", "{\"id\":\"local-1\"}", null).get();
        byte[] mcf = "<fotobook/>".getBytes(StandardCharsets.UTF_8);
        // The upload's content comes from a writer callback given the output stream, with its
        // length passed separately as mcf.length.
        cmp.upload(pushed, "project.mcf", "mcf", "1.0", "application/xml", out -> {
            out.write(mcf);
            return null;
        }, mcf.length, null).get();

        CMPProject pulled = cmp.getProject(pushed.getId()).get();
        assertEquals("{\"id\":\"local-1\"}", pulled.getClientMetaInfo());
        // The download reads the file's stream fully into bytes, which must equal the uploaded
        // ones.
        Result<byte[], DSErr> content = cmp.getFileByName(pulled, "project.mcf", in -> Result.ok(Streams.readFully(in)));
        assertArrayEquals(mcf, content.get());
        // An unknown project id fails with ResourceNotFound instead of an empty result.
        assertTrue(cmp.getProject("no-such-project").isErr(DSErr.DSErrType.ResourceNotFound));
    }
}
