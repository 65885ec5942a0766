/*
 * Opens a workspace in a temporary folder, registers the OMS prints kind and creates a project
 * whose model comes from a PrintsEditor over two small photo files. It then exports the project as
 * a local order into dfmLocalOrders/1. The asserts compare the copied bytes, the exact order text
 * and the progress values passed to the callback.
 */
package de.brilaro.cewe.prints;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.brilaro.cewe.OMSPrintData;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.text.UtilText;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

@RunWith(RobolectricTestRunner.class)
public class CWProjectOMSPrintsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * An order at a store's photo station (DFM) is exported into a local folder: the prints'
     * photos and an order.txt with the access code, the client and one line a print.
     */
    @Test
    public void localOrderHoldsThePhotosAndTheOrderText() throws Exception {
        // Only getVFSPool gets an answer, a new empty pool; every other method of the proxy
        // returns null.
        CWResources resources = (CWResources) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{CWResources.class},
                (proxy, method, args) -> method.getName().equals("getVFSPool") ? DataSourcePool.create() : null);
        CWWorkspace ws = CWWorkspace.open(tmp.newFolder("ws"), resources, DataSourcePool.create(VFS.getDefault()), "device-1").get();
        ws.addProjectModelKinds(CWProjectOMSPrints.class);
        CWProjectOMSPrints project = ws.create(CWProjectOMSPrints.class, "Prints", DTProjectStatus.ProjectStatus.Normal).get();
        File photoA = tmp.newFile("a.jpg");
        File photoB = tmp.newFile("b.jpg");
        // Distinct contents let the asserts tell which photo was copied to which numbered file.
        Files.write(photoA.toPath(), new byte[]{1, 2, 3});
        Files.write(photoB.toPath(), new byte[]{4, 5});
        PrintsEditor editor = PrintsEditor.createNew(resources, Arrays.asList(VFS.wrap(photoA), VFS.wrap(photoB)),
                "DFM_InstantPrint:10x15ip", PrintAspectRatio.CLASSIC);
        // Only the second print gets quantity 3; the order text expects 1 for the first print, as
        // the editor created it.
        editor.getModel().prints().get().get(1).quantity().set(3);
        project.setModel(editor.getModel());

        List<Integer> progress = new ArrayList<>();
        File dir = new File(tmp.getRoot(), "dfmLocalOrders/1");
        // The four values appear in order.txt as ACCESSCODE, KEYACCOUNT, CLIENTID and
        // CLIENTVERSION, and progress::add records each reported value.
        project.exportAsDfmLocalOrder(dir, new OMSPrintData("AB12", "7", "42", "1.0"), progress::add);

        // The photos are renamed by their position in the model, so a.jpg becomes 1.jpg and b.jpg
        // becomes 2.jpg.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dir, "1.jpg").toPath()));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(dir, "2.jpg").toPath()));
        assertEquals("ACCESSCODE=AB12\nKEYACCOUNT=7\nCLIENTID=42\nCLIENTVERSION=1.0\n"
                        + "IMAGE=1.jpg;DFM_InstantPrint:10x15ip;1\nIMAGE=2.jpg;DFM_InstantPrint:10x15ip;3\n",
                UtilText.readUTF(new File(dir, "order.txt")));
        // With two prints the reported progress is 50 and then 100.
        assertEquals(Arrays.asList(50, 100), progress);
    }
}
