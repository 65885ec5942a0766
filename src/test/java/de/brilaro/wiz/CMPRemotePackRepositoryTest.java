/*
 * Starts a local CMP server before each test and stops it after. It logs in with a password
 * session and wraps the API in a compat session that every remote repository here uses. Two WIZ
 * data sources in the temporary folder stand for the phone and the tablet. Each round writes the
 * shared document and pushes or pulls the master branch with overwrite auto-merge. It then
 * destroys and reopens the receiving data source before reading the document back.
 */
package de.brilaro.wiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilaro.wiz.MergeStrategy;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.connector.datasource.WIZDataSource;
import com.brilaro.wiz.remote.RemoteStatus;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CWVersion;
import de.brilaro.cewe.cmp2.Client;
import de.brilaro.cewe.cmp2.account.session.CMPLoginWithPassword;
import de.brilaro.cewe.cmp2.compat.CompatSession;
import de.brilaro.cewe.cmp2.server.CmpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import std.Result;
import std.datasource.DS;
import std.datasource.abstractions.dao.Path;

/**
 * A project repository synchronised through the cloud service as the project jobs do it: pushed
 * from one device, pulled on another, its status compared, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class CMPRemotePackRepositoryTest {
    /**
     * The single document both devices edit, at doc/project.xml inside each data source.
     */
    private static final Path DOC = Path.create("doc", "project.xml");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Options options = Options.OptionsBuilder.createDefaultV1().create();
    private CmpServer server;
    private CompatSession cmp;

    @Before
    public void start() throws Exception {
        server = new CmpServer().start();
        API api = new API("key", "3.2.1-20240701-test-phone", server.discoveryUrl());
        api.setClient(new Client("key", "Photo World", CWVersion.parse("3.2.1-20240701-test-phone"), "Test phone", 6822));
        // The login is posted once and its result is unwrapped with get before any repository is
        // created.
        api.setSession(api.account.session.post(new CMPLoginWithPassword("demo@example.com", "Test phone", "secret", true)).get());
        cmp = new CompatSession(api);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Creates the data source on the first call and opens the existing one later, in a folder of
     * the same name under the temporary root, with the branch name master.
     */
    private WIZDataSource open(String name) throws Exception {
        return WIZDataSource.createOrOpen(name, options, new File(tmp.getRoot(), name), "master").get();
    }

    /**
     * Replaces the document with the UTF-8 bytes of the text. The writer hands the text back as
     * its ok value, and the assertion fails the test if the write does not succeed.
     */
    private static void write(WIZDataSource ds, String text) {
        assertTrue(DS.write(ds, DOC, out -> {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return Result.ok(text);
        }).isOk());
    }

    @Test
    public void projectPushedFromOneDeviceIsPulledOnAnother() throws Exception {
        WIZDataSource phone = open("phone");
        write(phone, "<v1/>");
        CMPRemotePackRepository remote = CMPRemotePackRepository.createNew(cmp, "Book", 6822, 3, 6812, "fotobook", "A4", "{\"id\":\"phone\"}", null).get();
        // a new remote project has no commits yet, so no status: the push job then sends everything
        assertTrue(phone.getWiz().getRemoteStatus(remote, false).isEmpty());
        phone.getWiz().push("master", remote, false, MergeStrategy.AUTO_MERGE_OVERWRITE, null);

        WIZDataSource tablet = open("tablet");
        // A second handle on the same cloud project, found by the id of the project the phone
        // created.
        CMPRemotePackRepository opened = CMPRemotePackRepository.open(cmp, remote.getProject().getId(), null).get();
        tablet.getWiz().pull("master", opened, MergeStrategy.AUTO_MERGE_OVERWRITE, false, null);
        // Destroying and reopening makes the read below go through a freshly opened data source.
        tablet.destroy();
        tablet = open("tablet");
        assertEquals("<v1/>", DS.readUTF8(tablet, DOC).get());

        // a change on the phone puts the tablet behind; the pull brings it up to date
        write(phone, "<v2/>");
        phone.getWiz().push("master", remote, false, MergeStrategy.AUTO_MERGE_OVERWRITE, null);
        // Exactly one push has happened since the tablet's last pull, so it is one entry behind
        // and has nothing of its own.
        RemoteStatus status = tablet.getWiz().getRemoteStatus(opened, false).get(0);
        assertEquals(1, status.getBehind().size());
        assertEquals(0, status.getAhead().size());
        tablet.getWiz().pull("master", opened, MergeStrategy.AUTO_MERGE_OVERWRITE, false, null);
        tablet.destroy();
        tablet = open("tablet");
        assertEquals("<v2/>", DS.readUTF8(tablet, DOC).get());
        assertEquals(0, tablet.getWiz().getRemoteStatus(opened, false).get(0).getBehind().size());

        // changes on both sides: the pull keeps the local state, which the push then writes over the remote
        write(tablet, "<tablet/>");
        write(phone, "<phone/>");
        phone.getWiz().push("master", remote, false, MergeStrategy.AUTO_MERGE_OVERWRITE, null);
        // The returned status shows that both sides diverged: the tablet holds unpushed work and
        // lacks the phone's last push.
        status = tablet.getWiz().pull("master", opened, MergeStrategy.AUTO_MERGE_OVERWRITE, false, null);
        assertTrue(status.getAhead().size() > 0 && status.getBehind().size() > 0);
        tablet.getWiz().push("master", opened, false, MergeStrategy.AUTO_MERGE_OVERWRITE, null);
        // The phone's own <phone/> push has been replaced by the tablet's push, so after reopening
        // the phone reads <tablet/>.
        phone.getWiz().pull("master", remote, MergeStrategy.AUTO_MERGE_OVERWRITE, false, null);
        phone.destroy();
        phone = open("phone");
        assertEquals("<tablet/>", DS.readUTF8(phone, DOC).get());
        phone.destroy();
        tablet.destroy();
    }
}
