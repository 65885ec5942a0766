/*
 * Runs clone, export and delete on a real workspace in a temporary folder through ServiceProjects,
 * whose jobs finish asynchronously. Each step is checked by polling until its outcome shows up, or
 * until a timeout fails the test. The workspace gets a dynamic proxy implementing CWResources.
 * Project names are read back from the workspace index and sorted, so comparisons do not depend on
 * the order of index entries.
 */
package de.brilaro.cewe.applib.core.service.projects;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import de.brilaro.android.abstractfile.impl.SAFFileImpl;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.CWWorkspaceTest;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import std.Optional;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.ds.DSQuery;

/**
 * The workspace's project jobs through the project queue: a project is copied under "Copy of"
 * its name, exported into a file, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceProjectsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ServiceProjects service;

    /**
     * Destroys the service after every test, even when an await failed. The null check covers a
     * test that stopped before the service was built.
     */
    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Lists every index entry with no projection limit, filter or sort, takes each display name,
     * and sorts the names for comparison against fixed lists.
     */
    private static List<String> names(CWWorkspace ws) {
        List<String> names = new ArrayList<>();
        for (DTO dto : DS.list(ws.getIndex().get(), DSQuery.Query.create(DSQuery.ProjectionBuilder.all(), DSQuery.FilterBuilder.none(), DSQuery.SortingBuilder.none())).get()) {
            names.add(dto.get(DTDisplayName.class, ""));
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Polls every 50 ms for at most 20 s. The final assert evaluates the condition again, so
     * success at the deadline still passes and a timeout fails.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void projectIsClonedExportedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The proxy returns a new DataSourcePool for getVFSPool and null for every other
        // CWResources method.
        CWResources resources = (CWResources) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{CWResources.class},
                (proxy, method, args) -> method.getName().equals("getVFSPool") ? DataSourcePool.create() : null);
        CWWorkspace ws = CWWorkspace.open(tmp.newFolder("workspace"), resources, DataSourcePool.create(), "device-1").get();
        ws.addProjectModelKinds(CWWorkspaceTest.PageProject.class);
        CWProject<?> holiday = ws.create(CWWorkspaceTest.PageProject.class, "Holiday", DTProjectStatus.ProjectStatus.Normal).get();
        String id = holiday.getId();
        // Only the id is kept once the project handle is destroyed; every service call below works
        // by id.
        holiday.destroy();
        service = new ServiceProjects(ws, null, tmp.newFolder("tmp"), null, context);

        // %1$s is a format placeholder filled with the original name, which gives "Copy of
        // Holiday".
        service.clone(id, Optional.some("Copy of %1$s"));
        // the copy enters the index under the original's name, then is named
        await(() -> names(ws).equals(java.util.Arrays.asList("Copy of Holiday", "Holiday")));

        File export = new File(tmp.getRoot(), "holiday.cwx");
        // The target is a file Uri wrapped as a SAF file. Completion is detected by the file
        // gaining bytes, not by a callback.
        service.export(context, id, new SAFFileImpl(Uri.fromFile(export)), true);
        await(() -> export.length() > 0);

        service.delete(id, true);
        // Deleting by id removes only the original; the copy has its own index entry and stays.
        await(() -> names(ws).equals(Collections.singletonList("Copy of Holiday")));
    }
}
