/*
 * Provides a developer-console hook for checking card designs. initCheatCodes registers a handler
 * on ViewManagementConsole that runs testDesigns. testDesigns shows a waiting dialog, forks a task
 * that clears downloadable resources and calls testAllDesigns, and releases the dialog when the
 * task ends. checkDesign tries to render one design entry onto a fresh card project: it refreshes
 * and reads the cached entry, then loads the design definition. It then builds a card editor for
 * the article, downloads requirements and applies the design to four page groups. The counters and
 * lists passed in are shared, and each list is locked on itself before it is changed.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.card.ui.task.editor.util.Utils;
import de.brilaro.cewe.applib.core.dlc.UtilDependencies;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.card.CardEditor;
import de.brilaro.cewe.card.ProjectDocumentCard;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.svg_designs.CardDesign;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.DataSourceCache;
import std.datasource.implementations.ProviderLocalChildrenVFSUnix;
import std.datasource.implementations.VFSUnix;

public class DesignTests
{

    // Tries to render a design up to three times; errors and failures are collected in the given lists.
    private static void checkDesign(AtomicInteger started, UIController controller, DTO dto, ArrayList errors, DLCManager dlcManager, int article,DesignCategory dc, ArrayList failures, AtomicInteger failed) throws InterruptedException{

        started.incrementAndGet();

        for (int i = 0; i < 3; i++)
        {
            DesignDefinition dd = null;
            try
            {
                System.gc();
                // Refreshes the cache entry for the entry's DTId from the global VFS pool. On
                // error the exception is stored in errors and the next attempt begins, so one
                // design can add up to three errors.
                Result<DTO, DSErr> updated = DataSourceCache.updateId(VFS.getCache(), controller.getGlobalVFSPool(), dto.get(DTId.class).get());
                if (updated.hasErr())
                {
                    synchronized (errors)
                    {
                        errors.add(updated.getErr().asException());
                    }
                    updated.logErr();
                    continue;
                }

                // The read callback ignores the stream and returns none, so only the success of
                // the read matters. A failure is recorded and retried like the refresh.
                Result<None, DSErr> read = DS.read(controller.getGlobalVFSPool(), dto.get(DTId.class).get(), is -> {
                    return Result.none();
                });
                if (read.hasErr()) {
                    synchronized (errors) {
                        errors.add(read.getErr().asException());
                    }
                    read.logErr();
                    continue;
                }

                // await blocks until the definition for the id's last path segment arrives. dd
                // stays null until this succeeds, and the catch block relies on that.
                dd = dlcManager.getDesign(dto.get(DTId.class).get().getLastSegment()).await().get();
                String designId = dd.getDesignId();
                int designElementId = dd.getDesignElementId();
                Log.d(DesignTests.class, "PLUMBRUM: " + designId + "/" + designElementId);

                Design design = new CardDesign(dd);
               
                ProjectDocumentCard projectDocument = new ProjectDocumentCard();
                CardEditor cardEditor = new CardEditor(controller.getCEWE().getModule((CWMResources.class)).getFactory(), projectDocument);
                // The editor sets up an empty project for the article before the design's element
                // id is set at index 0 and its requirements are downloaded.
                cardEditor.initEmpty(article);
                projectDocument.setDesign(0, design.getDesignElementId());
                Utils.downloadRequirements(controller, projectDocument, false);
                controller.getCEWE().getModule(CWMResources.class).getFactory();
               VFSUnix scrapVFS = new VFSUnix( new ProviderLocalChildrenVFSUnix());
               // A ".svg-current" directory in a new local VFS is passed to applyToPPM as scrap
               // space. Failing to create it throws into the catch below.
               Result<None, DSErr> mkdirs = DS.mkdirs(scrapVFS, Path.create(".svg-current"));
               if(mkdirs.hasErr()){
                  throw new RuntimeException("failed to create scrap dir for inline svgs", mkdirs.asException() );
               }
                design.applyToPPM(projectDocument,
                      new GroupId[]{
                      GroupId.Exterior_Front0,
                      GroupId.Exterior_Back0,
                      GroupId.Interior_Back0,
                      GroupId.Interior_Front0}
                , scrapVFS);

                // One successful application ends the method, and no further attempts run.
                return;
            }
            catch (Throwable e)
            {
                // A throw before the definition is loaded ends the method at once, with nothing
                // recorded and no retry.
                if (dd == null)
                {
                    return;
                }
                Throwable failure = e;
                // Logs and records this attempt's design failure. The rethrow is caught at once,
                // so failure ends up holding the wrapping RuntimeException.
                try
                {
                    Log.e(DesignTests.class, "PLUMBRUM: " + dc.getName() + " " + dd.getDesignId() + " fmt: " + article, e);
                    synchronized (failures)
                    {
                        failures.add(new Throwable("Design failed: " + dd.getDesignId() + " " + dd.getDesignPath(), e));
                    }
                    throw new RuntimeException(e);
                }
                catch (Throwable e2)
                {
                    failure = e2;
                }
                // Every failed attempt adds a "Design failed" entry. Only the third one also
                // counts the failure and adds a "DTO failed" entry naming the entry's id.
                if ((i + 1) >= 3)
                {
                    failed.incrementAndGet();

                    Log.e(DesignTests.class, "PLUMBRUM: " + dc.getName() + " " + dto.get(DTId.class).get().getLastSegment() + " fmt: " + article, failure);
                    synchronized(failures){
                       failures.add(new Throwable("DTO failed: " + dto.get(DTId.class).get(), failure));
                    }
                }
            }
        }
    }

    private static void finishTests() {
        throw new RuntimeException("Test finished successfully");
    }
    public static void testAllDesigns(UIController controller, ArticleProvider as) throws InterruptedException {

    }
    public static void testDesigns(UIController controller){

            WaitingDialog wd = new WaitingDialog(controller.getContext(), false, null);
            // The work runs off the calling thread. The finally block releases the dialog whether
            // the task ends normally, by interruption or by another exception.
            Forked.forkRunIgnoreInterrupt(()-> {
                try
                {
                    CWResources cewe = controller.getCEWE().getModule(CWMResources.class).getFactory();
                    UtilDependencies.clearDownloadableResources(controller.getContext());
                    testAllDesigns(controller, cewe.getArticleProvider());
                }
                catch (InterruptedException e)
                {

                }
                finally
                {
                    wd.release();
                }
            });

    }

    public static void initCheatCodes(){
        // Replaces whatever handler the static field held before. The navigation argument the
        // console passes in is not used.
        ViewManagementConsole.sCardStylesTest = (uiController, navigation)->{testDesigns(uiController);};
    }
}
