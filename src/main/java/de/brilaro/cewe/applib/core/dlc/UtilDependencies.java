/*
 * Downloads the fonts, cliparts, designs and design styles that a project depends on, and clears
 * previously downloaded resources. downloadDependencies turns each dependency id into a Task from
 * the DLCManager, waits for all of them together, and turns the first error into either an
 * InterruptedException or the error's own exception. downloadProjectIndexDepdendencies takes the
 * dependency list stored in the workspace index entry for a project id. If no list is stored
 * there, it loads the project, gathers the list from its document, records it through
 * CWProjectIndex and then downloads it. clearDownloadableResources removes a files folder and five
 * "cw" collections from the resource data source.
 */
package de.brilaro.cewe.applib.core.dlc;

import android.content.Context;

import com.brilaro.wiz.connector.datasource.WIZDataSource;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.modules.ICWMWorkspace;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.app.AbsModuleManager;
import de.brilaro.core.io.UtilFile;

import java.io.File;
import java.util.ArrayList;

import std.Err;
import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

public class UtilDependencies
{
   /**
    * May only be called from background thread.
    * @throws InterruptedException
    */
   public static void downloadDependencies(final Context ctx, DTDependencies.CWDependencies deps)
         throws InterruptedException, Err.ErrException
   {


      // The manager is resolved through the module manager's resources factory; the tasks below
      // only matter for their side effect of fetching content into it.
      AbsModuleManager<?> mm = AbsApplicationCewe.getInstance(ctx).getCEWEModuleManager();
      CWMResources resources = mm.getModule(CWMResources.class);
      DLCManager dlcManager = resources.getFactory().getDlcManager();

      ArrayList<Task<?>> tasks = new ArrayList<>();

      for(String id : deps.getFonts())
      {
         tasks.add(dlcManager.ensureFont(id));
      }

      for(String id : deps.getClipart())
      {
         tasks.add(dlcManager.getClipart(id));
      }

      for(String id : deps.getDesigns())
      {
         tasks.add(dlcManager.getDesign(id));
      }

      // Design styles have no task-returning call here, so each is wrapped in a background task
      // that fetches the style and then its dependencies. Any throwable becomes a Failed AsyncErr,
      // so it is reported through the combined result instead of escaping the worker.
      for(String id : deps.getDesignStyles())
      {
         tasks.add(Task.create(Exec.inBackground(), () ->
         {
            try
            {
               DesignStyleV2 entity = dlcManager.getDesignStyle(id);
               UtilDownload.downloadStyleDependencies(AbsApplicationCewe.getInstance(ctx)
                                                                        .getCEWEModuleManager()
                                                                        .getModule(CWMResources.class)
                                                                        .getFactory()
                                                                        .getDlcManager(),
                                                      entity, 4);
               return Result.none();
            }
            catch(Throwable err)
            {
               return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, err));
            }
         }));
      }

      // An already finished empty result keeps the task array non-empty even when every dependency
      // list is empty.
      tasks.add(Task.create(Result.none()));

      // withAll runs the combining callback on a background executor once every task has a result;
      // await blocks the calling thread until then. Only the first error found in result order is
      // kept.
      Result<None, AsyncErr> awaited = Task.withAll(Exec.inBackground(), res ->
      {
         // just stop if any error occurred
         for(Result<?, AsyncErr> e : res)
         {
            if(e.hasErr())
            {
               return AsyncErr.failed(e.getErr());
            }
         }

         return Result.none(); // we ignore all results, because we only need the side effects
      }, tasks.toArray(new Task[tasks.size()])).await();

      if(awaited.hasErr())
      {
         // Interrupted and Ignored are both treated as cancellation: every task gets an interrupt
         // and the caller sees a plain InterruptedException.
         if(awaited.getErr().getType() == AsyncErr.AsyncErrType.Interrupted
               || awaited.getErr().getType() == AsyncErr.AsyncErrType.Ignored)
         {
            for(Task t : tasks)
            {
               t.interrupt();
            }

            throw new InterruptedException();
         }

         // Any other error type is rethrown as the error's own exception, matching the declared
         // Err.ErrException.
         throw awaited.getErr().asException();
      }
   }

   /**
    * The id is looked up in the workspace index data source; passing null as default makes deps
    * null when the entry holds no dependency list.
    */
   public static void downloadProjectIndexDepdendencies(UIController ctrl, String id) throws Exception
   {
      DataSource ds = ctrl.getWorkspace().getIndex().assertOk().get();
      DTO dto = DS.get(ds, Id.create(ds.getId(), id)).assertOk().get();
      DTDependencies.CWDependencies deps = dto.get(DTDependencies.class, null);

      if(deps != null)
      {
         downloadDependencies(ctrl.getContext(), deps);
      }
      else
      {
         try
         {
            // get() waits for the project to load before its document is read.
            CWProject proj = ctrl.getCEWE().getModule(ICWMWorkspace.class).getWorkspace().load(id).get();
            DTDependencies.CCWDependencies deps2 = new DTDependencies.CCWDependencies();
            // Only a ProjectDocument model contributes dependencies; for any other model deps2
            // stays empty and that empty list is still written and downloaded.
            if(proj.getModel().asNullable() instanceof ProjectDocument)
            {
               ((ProjectDocument) proj.getModel().get()).gatherDependencies(deps2);
            }

            // Records the gathered list through CWProjectIndex in a transaction on the project's
            // data before the download starts, so the record is kept even if a download fails.
            proj.getData().execute(DataSource.IsolationLevel.Default,  t->{
               CWProjectIndex.writeProjectDependencies(t, new DTDependencies(deps2));
               return Result.none();
            });


            downloadDependencies(ctrl.getContext(), deps2);
         }
         catch(Throwable e)
         {
            // Every failure in this branch, including an interruption, reaches the caller wrapped
            // in a plain Exception.
            throw new Exception(e);
         }
      }
   }

   public static void clearDownloadableResources(Context ctx) throws InterruptedException
   {
      // Deletes the "calendar-dependencies" folder under the app's files directory, then the
      // downloaded collections by their "cw" ids.
      File dir = new File(ctx.getFilesDir(),"calendar-dependencies");
      UtilFile.deleteRecursive(dir);

      WIZDataSource ds = AbsApplicationCewe.getCeweResources(ctx).getResources();
      DS.delete(ds,Id.create("cw", "layoutCollections"));
      DS.delete(ds,Id.create("cw", "styleV2"));

      DS.delete(ds,Id.create("cw","cliparts"));
      DS.delete(ds,Id.create("cw","designs"));
      DS.delete(ds,Id.create("cw","fonts"));
   }
}
