/*
 * Opens a workspace in the temporary root, registers the XTCI prints kind, creates a project and
 * fills it from two media-store ids with article 6001, the ORIGINAL ratio and MATT paper. One
 * print is duplicated and given a new article, the project is saved and loaded again by id, and
 * the loaded project is converted to order positions.
 */
package de.brilaro.cewe.prints;

import static org.junit.Assert.assertEquals;

import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

@RunWith(RobolectricTestRunner.class)
public class CWProjectXTCIPrintsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The photo selection creates a prints project from the chosen photos; it is stored, loaded
     * again from the workspace with its prints and paper type, and priced per article.
     */
    @Test
    public void printsProjectIsStoredLoadedAndPricedPerArticle() throws Exception {
        CWResources resources = (CWResources) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{CWResources.class},
                (proxy, method, args) -> method.getName().equals("getVFSPool") ? DataSourcePool.create() : null);
        CWWorkspace ws = CWWorkspace.open(tmp.getRoot(), resources, DataSourcePool.create(), "device-1").get();
        ws.addProjectModelKinds(CWProjectXTCIPrints.class);
        CWProjectXTCIPrints created = ws.create(CWProjectXTCIPrints.class, "Prints", DTProjectStatus.ProjectStatus.Normal).get();
        Id a = Id.create("MediaStore", "DCIM", "a.jpg");
        Id b = Id.create("MediaStore", "DCIM", "b.jpg");
        created.initEmpty("Prints", Arrays.asList(a, b), new CWProjectAbstractPrints.PrintConfig("6001", PrintAspectRatio.ORIGINAL, DTPhotoPaperType.PhotoPaperType.MATT));
        // The copy of the second print, showing photo b, goes to index 2 and gets article 6002, so
        // the list reads a, b, b with articles 6001, 6001 and 6002.
        created.getEditor().duplicateToPosition(created.getPrints().get(1), 2).articleId().set("6002");
        // The save comes before the load, and the load's checks rely on the stored prints and
        // paper type.
        created.save(CWProjectAbstractPrints.SafeKind.User);

        CWProjectXTCIPrints loaded = ws.load(CWProjectXTCIPrints.class, created.getId()).get();
        assertEquals(3, loaded.getPrints().size());
        assertEquals(b, loaded.getPrints().get(2).resource().get());
        assertEquals(PrintAspectRatio.ORIGINAL, loaded.getPrints().get(0).aspectRatio().get());
        assertEquals(DTPhotoPaperType.PhotoPaperType.MATT, loaded.getPhotoPaperType());

        // Three prints give two positions: the two prints on article 6001 add up to quantity 2,
        // and the one on 6002 keeps quantity 1.
        List<OrderPosition> positions = loaded.createXTCIConverter().convert(loaded, 1);
        assertEquals(2, positions.size());
        assertEquals(Integer.valueOf(6001), positions.get(0).getArtId());
        assertEquals(Integer.valueOf(2), positions.get(0).getQuantity());
        assertEquals(Integer.valueOf(1), positions.get(1).getQuantity());
    }
}
