/*
 * Runs DataSourceSmb against a local SMB server that serves a temporary folder as the share photos
 * for one user. A wrong password must be denied and the right one accepted. The server root must
 * list the share, and the share and its subfolder must list their entries with type, size and
 * modification time. A photo must read back byte for byte. The server starts before each test and
 * stops after it.
 */
package de.brilaro.vfs.smb.ds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.brilaro.vfs.smb.server.SmbServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.Streams;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSAuthenticationServer;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildren;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network share source as the app joins it (the login form's checked login, then the listing
 * of the server, a share and a folder, and the reading of a photo) against the replacement SMB
 * server serving a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceSmbTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SmbServer server;
    private Path beach;
    /**
     * One source serves the login, the listings and the read.
     */
    private final DataSourceSmb source = new DataSourceSmb();

    @Before
    public void start() throws Exception {
        Path dir = tmp.getRoot().toPath();
        // The 11 bytes of "beach photo" are the size DTBlobSize must report.
        beach = Files.write(dir.resolve("beach.jpg"), "beach photo".getBytes(StandardCharsets.UTF_8));
        Files.createDirectory(dir.resolve("trip"));
        Files.write(dir.resolve("trip/hill.jpg"), "hill".getBytes(StandardCharsets.UTF_8));
        // the share enumeration of jcifs-ng always goes to port 445: wait while another run holds it
        for (int tries = 0; server == null; tries++) {
            try {
                // Starting on a busy port throws BindException. The loop retries every 500 ms and
                // rethrows on the 121st failure, after about a minute of waiting.
                server = new SmbServer(dir, "photos", "anna", "secret").start(445);
            } catch (BindException busy) {
                if (tries == 120) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    private Result<None, DSErr> login(String user, String password) {
        // Runs one transaction that hands the server's host, the user and the password to the
        // source's authentication abstraction and returns its result.
        return source.execute(DataSource.IsolationLevel.None, tx -> tx.getAbstraction(DSAuthenticationServer.class).get()
                .updateAuthentication(server.host(), user, password, true));
    }

    private Map<String, DTO> children(Id parent) {
        // Lists a parent's direct children keyed by display name. The TreeMap makes key sets print
        // sorted, as in "[beach.jpg, trip]", and a repeated name would keep only its last entry.
        DSQuery.Query query = Queries.getMaster(QueryByFilterIdChildren.class).create(DSQuery.ProjectionBuilder.all(), parent);
        Map<String, DTO> byName = new TreeMap<>();
        for (DTO dto : DS.query(source, query).get()) {
            byName.put(dto.get(DTDisplayName.class).get(), dto);
        }
        return byName;
    }

    @Test
    public void logsInListsTheShareAndReadsAPhoto() throws IOException {
        assertEquals(DSErr.DSErrType.AuthenticationDenied, login("anna", "wrong").getErr().getType());
        assertEquals(true, login("anna", "secret").isOk());

        // An empty id carrying the source's ID is the server root, whose children are the shares.
        Map<String, DTO> shares = children(Id.createEmpty(DataSourceSmb.ID));
        assertEquals("[photos]", shares.keySet().toString());
        Map<String, DTO> top = children(shares.get("photos").get(DTId.class).get());
        assertEquals("[beach.jpg, trip]", top.keySet().toString());
        assertEquals(DTEntryType.EntryType.Regular, top.get("beach.jpg").get(DTEntryType.class).get());
        assertEquals(Long.valueOf(11), top.get("beach.jpg").get(DTBlobSize.class).get());
        assertEquals(Long.valueOf(beach.toFile().lastModified()), top.get("beach.jpg").get(DTLastMod.class).get());
        assertEquals(DTEntryType.EntryType.Directory, top.get("trip").get(DTEntryType.class).get());
        Map<String, DTO> trip = children(top.get("trip").get(DTId.class).get());
        assertEquals("[hill.jpg]", trip.keySet().toString());

        byte[] read = DS.read(source, top.get("beach.jpg").get(DTId.class).get(), in -> Result.ok(Streams.readFully(in))).get();
        assertArrayEquals("beach photo".getBytes(StandardCharsets.UTF_8), read);
    }
}
