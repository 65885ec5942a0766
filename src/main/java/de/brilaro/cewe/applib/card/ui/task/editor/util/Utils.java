/*
 * Fetches the designs a card document refers to, plus any fonts those designs need, and wraps that
 * work in a cancelable waiting dialog for a project result. For each design id, the design content
 * is resolved through the download manager. The design is parsed in the background, missing fonts
 * are fetched in parallel limited-background tasks, and the calling thread waits for each design
 * before moving to the next. Any failed design aborts the whole run with an exception.
 */
package de.brilaro.cewe.applib.card.ui.task.editor.util;

import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.card.ProjectDocumentCard;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.core.concurrent.GCD;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import std.Err;
import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;

public class Utils
{

  /**
   * Convenience overload that always registers downloaded fonts for later text rendering.
   */
  public static List<Design> downloadRequirements(UIController controller,
                                                  ProjectDocumentCard projDoc) throws Exception
  {
    return downloadRequirements(controller, projDoc, true);
  }

  /**
   * Downloads every Design and needed Fonts of the Project
   *
   * @param controller    the {@link UIController} to get the access to the {@link std.Factory} which is needed
   *                      to get the contents from the canonical document ids
   * @param projDoc       The ProjectDocumentCard
   * @param registerFonts defines if the download font should be registered in order to later be used for text rendering
   * @return the downloaded Designs {@link Design}
   */
  public static List<Design> downloadRequirements(UIController controller,
                                                  ProjectDocumentCard projDoc, boolean registerFonts) throws Exception
  {
    List<Design> designs = new ArrayList<>();
    CWMResources modResources = controller.getCEWE().getModule(CWMResources.class);
    DLCManager dlcManager = modResources.getFactory().getDlcManager();

    // Designs are handled one at a time in document order. Null ids are skipped, so the returned
    // list can be shorter than getNumDesigns().
    for (int i = 0; i < projDoc.getNumDesigns(); i++)
    {
      final String canonicalDesignId = projDoc.getDesign(i);
      if (canonicalDesignId == null)
      {
        continue;
      }
      // The download error, if any, is passed through unchanged; on success the raw result is
      // parsed into a Design inside this background callback.
      Result<Design, AsyncErr> design = dlcManager.getDesign(canonicalDesignId).whenDone(
          Exec.inBackground(),
          (designResult) -> {
            if (designResult.hasErr())
            {
              return Result.err(designResult.getErr());
            }
            try
            {
              Design svgDesign = new Design(designResult.get());
              ArrayList<Task<None>> fonts = new ArrayList<>(8);
              for (final String fontName : svgDesign.getRequiredFonts())
              {
                // Fonts already known to the Skia font manager are not fetched again.
                if (SkiaGraphics.getInstance().getFontManager().getFontFamily(fontName) == null)
                { // only queue tasks if missing
                  fonts.add(Task.create(Exec.inLimitedBackground(), () -> {
                    // A font failure is only logged and then turned into an empty success, so a
                    // missing font never fails the design.
                    Result<None, AsyncErr> ensurefont = dlcManager.ensureFont(fontName, registerFonts).await();
                    ensurefont.logErr();
                    return Result.none();
                  }));
                }
              }
              // An already finished task is added so withAll always receives at least one task,
              // even when no font is missing.
              fonts.add(Task.create(Result.none()));

              // Returns the first error found among the task results, otherwise the parsed design.
              Result<Design, AsyncErr> awaitAll = Task.withAll(Exec.inBackground(), (arr) -> {
                for (Result<?, AsyncErr> result : arr)
                {
                  if (result.hasErr())
                  {
                    return Result.err(result.getErr());
                  }
                }
                return Result.ok(svgDesign);
              }, fonts.toArray(new Task[fonts.size()])).await();

              // When the wait is interrupted, the pending font tasks are interrupted too so they
              // do not keep running.
              if (awaitAll.hasErr() && awaitAll.getErr().getType() == AsyncErr.AsyncErrType.Interrupted)
              {
                for (Task<?> t : fonts)
                {
                  t.interrupt();
                }
              }
              return awaitAll;
            }
            catch (Exception ex)
            {
              // Exceptions such as a failed Design parse become a Failed AsyncErr with the
              // exception attached.
              return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, new Err<>(new Throwable(), ex)));
            }
          }).await();

      // The first failing design throws its error as an exception and discards the designs
      // collected so far.
      if (design.hasErr())
      {
        throw design.getErr().asException();
      }
      designs.add(design.get());
    }
    return designs;
  }

  /**
   * Downloads the design- and font-requirements for the project with a wating dialog
   *
   * @param controller {@link UIController}
   * @param project    {@link Result} of a {@link CWProject}
   * @return the {@link Result} with the existing or newly generated {@link CWProject}
   */
  public static Result<CWProject, AsyncErr> downloadRequirementsWithWaitingDialog(final UIController controller,
                                                                                  final Result<? extends CWProject, AsyncErr> project)
  {
    // An incoming error is returned as is, without starting a download or showing a dialog.
    if (project.isOk())
    {
      // show progress dialog while loading
      final Future<Result<CWProject, AsyncErr>> currentTask = GCD.submit("downloadRequirements",
          new Callable<Result<CWProject, AsyncErr>>()
          {

            @Override
            public Result<CWProject, AsyncErr> call() throws Exception
            {
              try
              {
                // Any exception from the download becomes a Failed result instead of propagating
                // out of the future.
                ProjectSpecifics.downloadRequirements(controller, project.get());
                return Result.ok(project.get());
              }
              catch (Exception ex)
              {
                return Result.err(AsyncErr.failed(new std.Err<Throwable>(new Throwable(), ex)));
              }
            }
          });
      // The dialog is bound to the future and is cancelable, so dismissing it can cancel the task;
      // a cancellation then surfaces as CancellationException below.
      DefaultFutureManager.getInstance(controller.getContext())
          .prepare(currentTask)
          .setCancelable(true)
          .attach();

      try
      {
        // Blocks the caller until the download finishes, fails or is cancelled.
        return currentTask.get();
      }
      catch (InterruptedException ie)
      {
        // An interrupted wait also cancels the background download before reporting Interrupted.
        currentTask.cancel(true);
        return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
      }
      catch (ExecutionException e)
      {
        return Result.err(AsyncErr.failed(new Err<Throwable>(e)));
      }
      catch (CancellationException ce)
      {
        // Cancellation, for example from the dialog, is reported as Interrupted, the same as an
        // interrupted wait.
        return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
      }
    }
    else
    {
      return Result.err(project.getErr());
    }
  }

}
