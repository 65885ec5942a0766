/*
 * Follows one project through a file-backed workspace. It is created and given a name, a status
 * and a JSON page in one transaction. It is then found through a workspace index built from the
 * name and status scrapers, and loaded back with its page. Finally it is removed, after which
 * neither the project store nor the index knows it.
 */
package de.brilaro.projectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.brilaro.projectmanager.meta.DTProjectStatus;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void projectIsStoredListedAndLoadedBack() {
        Workspace ws = Workspaces.fromDirectory(tmp.getRoot()).get();
        Project created = ws.getProjects().create().get();
        String id = created.getId();
        // The writes are chained with ifOk, so each runs only if the one before succeeded, and
        // isOk covers the whole chain.
        assertTrue(created.getData().execute(DataSource.IsolationLevel.Best, tx -> Scrapers.writeProjectName(tx, "Holiday")
                .ifOk(n -> Scrapers.writeProjectStatus(tx, DTProjectStatus.ProjectStatus.Normal))
                .ifOk(n -> DS.writeUTF8(tx, Path.create("doc", "page1.json"), "{\"photos\":2}"))).isOk());
        created.destroy();

        // the workspace index lists the project with the fields its scrapers read
        WorkspaceIndexBuilder.WorkspaceIndexDefinition definition = WorkspaceIndexBuilder.declare("test")
                .add(Scrapers.createProjectNameScraper())
                .add(Scrapers.createProjectStatusScraper())
                .createDefinition();
        // The index is defined by the two scrapers, so its entries carry the display name and
        // status the project was given.
        DataSource index = ws.getIndices().get(definition).get();
        List<DTO> listed = DS.list(index, DSQuery.Query.create(DSQuery.ProjectionBuilder.all(),
                DSQuery.FilterBuilder.declare().where(DTProjectStatus.class).is(DTProjectStatus.ProjectStatus.Normal).finish(),
                DSQuery.SortingBuilder.none())).get();
        assertEquals(1, listed.size());
        assertEquals("Holiday", listed.get(0).get(DTDisplayName.class).get());
        // The listed entry's id ends with the project's id.
        assertEquals(id, listed.get(0).get(DTId.class).get().getLastSegment());

        // loaded back, the project holds what was stored
        Project loaded = ws.getProjects().get(id).get();
        assertEquals("{\"photos\":2}", DS.readUTF8(loaded.getData(), Path.create("doc", "page1.json")).get());
        loaded.destroy();

        // removed, it is neither found nor listed
        assertTrue(ws.getProjects().remove(id).isOk());
        assertFalse(ws.getProjects().has(id).get());
        assertTrue(ws.getProjects().get(id).hasErr());
        // This list has no filter, so an empty result shows the project has left the index itself,
        // not merely failed a filter.
        assertTrue(DS.list(index, DSQuery.Query.create(DSQuery.ProjectionBuilder.all(), DSQuery.FilterBuilder.none(),
                DSQuery.SortingBuilder.none())).get().isEmpty());
    }
}
