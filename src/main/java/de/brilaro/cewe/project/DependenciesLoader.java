/*
 * Fetches every font, clipart, design and design style listed in a dependency set, in parallel,
 * and blocks until all are done. Each item becomes a Task. Each design style is wrapped in a
 * background task that also downloads that style's own dependencies. The tasks are joined with
 * Task.withAll, and an error from the join is turned into an exception for the caller.
 */
package de.brilaro.cewe.project;

import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;

import java.util.ArrayList;

import std.Err;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;

public class DependenciesLoader
{
    public static void downloadDependencies(DLCManager dlc, DTDependencies.CWDependencies deps)
            throws InterruptedException, Err.ErrException
    {
        ArrayList<Task> tasks = new ArrayList<>();
        for (String font : deps.getFonts())
        {
            tasks.add(dlc.ensureFont(font));
        }

        for (String clipart : deps.getClipart())
        {
            tasks.add(dlc.getClipart(clipart));
        }

        for (String design : deps.getDesigns())
        {
            tasks.add(dlc.getDesign(design));
        }

        for (String designStyle : deps.getDesignStyles())
        {
            tasks.add(Task.create(Exec.inBackground(), () -> {
                try
                {
                    UtilDownload.downloadStyleDependencies(dlc, dlc.getDesignStyle(designStyle), 4);
                    return Result.none();
                }
                catch (Throwable t)
                {
                    // Any throwable, runtime errors included, becomes a Failed error, so it
                    // reaches the join below instead of escaping the background thread.
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, t));
                }
            }));
        }

        // an already finished task, so the list is never empty
        tasks.add(Task.create(Result.none()));

        Result allRes = Task.withAll(Exec.inBackground(), results ->
        {
            // Results are checked in list order, so with several failures only the first one in
            // the list is reported.
            for (Result r : results)
            {
                if (r.hasErr())
                {
                    return AsyncErr.failed((Err) r.getErr());
                }
            }
            return Result.none();
        }, tasks.toArray(new Task[0])).await();

        if (allRes.hasErr())
        {
            // Real failures rethrow the error's own exception; Interrupted or Ignored results
            // instead interrupt every task and end in InterruptedException.
            if (((AsyncErr) allRes.getErr()).getType() != AsyncErr.AsyncErrType.Interrupted
                    && ((AsyncErr) allRes.getErr()).getType() != AsyncErr.AsyncErrType.Ignored)
            {
                throw ((AsyncErr) allRes.getErr()).asException();
            }
            else
            {
                for (Task t : tasks)
                {
                    t.interrupt();
                }
                throw new InterruptedException();
            }
        }
    }
}
