/*
 * Writes a small file and a large one into a new repository, one commit each, and reads them back.
 * It closes the repository, turns its folder into an archive, and converts that archive back into
 * a separate repository. The rebuilt copy must hold the same two files in a single pack file.
 */
package com.brilaro.wiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilaro.wiz.connector.datasource.WIZDataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

/**
 * Files written into a project's pack repository as the workspace does it (one transaction a
 * commit), read back, then the packs merged into one archive and the repository rebuilt from it.
 */
@RunWith(RobolectricTestRunner.class)
public class WizFilePackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the UTF-8 bytes of the text to the path and returns DS.write's result; the callback's
     * ok value is the text itself, and the callers check only isOk.
     */
    private static Result<String, DSErr> write(DataSource ds, Path path, String text) {
        return DS.write(ds, path, out -> {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return Result.ok(text);
        });
    }

    @Test
    public void filesWrittenReadBackAndMergedIntoOneArchive() throws Exception {
        File folder = tmp.newFolder("project.wiz");
        Options options = Options.OptionsBuilder.createDefaultV1().create();
        WIZDataSource ds = WIZDataSource.createOrOpen("data", options, folder, "master").get();
        StringBuilder big = new StringBuilder();
        // Builds "0,1,2,…,49999,", which is 238890 digits plus 50000 commas, or 288890 ASCII
        // characters, far larger than the small XML file.
        for (int i = 0; i < 50000; i++) {
            big.append(i).append(',');
        }
        assertTrue(write(ds, Path.create("doc", "project.xml"), "<project/>").isOk());
        assertTrue(write(ds, Path.create("media", "big.txt"), big.toString()).isOk());
        assertEquals("<project/>", DS.readUTF8(ds, Path.create("doc", "project.xml")).get());
        assertEquals(big.toString(), DS.readUTF8(ds, Path.create("media", "big.txt")).get());
        // One commit for each of the two writes.
        assertEquals(2, ds.getWiz().getCommits("master").size());
        // Before the merge the writes have left at least two pack files.
        assertTrue(ds.getWiz().getPackFiles().size() >= 2);
        // Closes the data source before its folder is converted.
        ds.destroy();

        // Converts the repository folder and returns the archive file, which isArchive then
        // confirms.
        File archive = Archive.asArchiveInPlace(options, folder);
        assertTrue(Archive.isArchive(options, archive));
        File rebuilt = new File(tmp.getRoot(), "rebuilt.wiz");
        Archive.asWiz(options, archive, rebuilt, Archive.ConvertOption.Copy);

        WIZDataSource back = WIZDataSource.createOrOpen("back", options, rebuilt, "master").get();
        // After the round trip through the archive, both files live in a single pack file.
        assertEquals(1, back.getWiz().getPackFiles().size());
        assertEquals("<project/>", DS.readUTF8(back, Path.create("doc", "project.xml")).get());
        assertEquals(big.toString(), DS.readUTF8(back, Path.create("media", "big.txt")).get());
        back.destroy();
    }
}
