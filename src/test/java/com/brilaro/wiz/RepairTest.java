/*
 * Writes two versions of one file into a new repository and closes it. It then damages the folder
 * on disk and expects WizCheck to fail on it. Repair rebuilds the folder into a new one in
 * FULL_HISTORY_REBUILD mode, and the test opens that copy. The rebuilt copy must hold the latest
 * content and both commits, and it must pass the same check.
 */
package com.brilaro.wiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilaro.wiz.connector.datasource.WIZDataSource;
import com.brilaro.wiz.fsck.WizCheck;

import io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import std.Result;
import std.datasource.DS;
import std.datasource.abstractions.dao.Path;

/**
 * A damaged project repository (heads and index gone, a broken pack file beside the good ones)
 * found by the project check, rebuilt into a new folder as the damaged-project screen does it,
 * and opened there.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void damagedProjectIsRebuiltWithItsLastState() throws Exception {
        Options options = Options.OptionsBuilder.createDefaultV1().create();
        File damaged = tmp.newFolder("damaged");
        WIZDataSource ds = WIZDataSource.createOrOpen("data", options, damaged, "master").get();
        Path doc = Path.create("doc", "project.xml");
        // Each write is its own commit, which is why two commits are expected after the rebuild.
        for (String text : new String[]{"<v1/>", "<v2/>"}) {
            DS.write(ds, doc, out -> {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                return Result.ok(text);
            }).get();
        }
        // Closes the data source before its files on disk are deleted or overwritten.
        ds.destroy();
        Files.delete(new File(damaged, "heads"));
        new File(damaged, "index").delete();
        // Adds packs/ff/00, which holds bytes that are not a pack, beside the pack files the
        // writes made.
        File broken = new File(new File(damaged, "packs"), "ff");
        broken.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(broken, "00"))) {
            out.write("not a pack".getBytes(StandardCharsets.UTF_8));
        }

        assertFalse(new WizCheck(options, damaged).check());

        File repaired = new File(tmp.getRoot(), "repaired");
        // The damaged folder is the source, and the repaired folder is created by the repair.
        new Repair(damaged, repaired).repair(options, Repair.RepairMode.FULL_HISTORY_REBUILD);

        WIZDataSource back = WIZDataSource.createOrOpen("back", options, repaired, "master").get();
        assertEquals("<v2/>", DS.readUTF8(back, doc).get());
        // Both commits come back, even though the heads and the index were deleted before the
        // repair.
        assertEquals(2, back.getWiz().getCommits("master").size());
        back.destroy();
        assertTrue(new WizCheck(options, repaired).check());
    }
}
