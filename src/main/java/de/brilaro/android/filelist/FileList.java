/*
 * Keeps an ordered list of DTO containers that fills in asynchronously. setFiles appends one null
 * placeholder per id at once, then forks a background job into mAdders that loads every id in
 * parallel through SM.getDTO and swaps each placeholder for an ok or missing container. getDTO
 * blocks on the FileList monitor until its slot is filled; the loaders wake waiters and tell
 * listeners after each page of loads and once more for any remainder. Alternative DTOs reported by
 * the source manager go through updateItem.
 */
package de.brilaro.android.filelist;

import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.lang.InterruptedRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.Id;

public class FileList {
   private final List<IFileList$FileListListener> mListeners;
   /**
    * Loads counted before waiters and listeners are told: with 30, the 31st load triggers
    * notifyAll and dispatch and resets the counter, so this happens once every 31 loads.
    */
   private int mPageSize = 30;
   /**
    * Thread group, parented at the uppermost group and named after this list, that receives every
    * background loading job started by setFiles.
    */
   ThreadGroup mAdders;
   /**
    * A null entry is a placeholder whose load has not finished; it stays null until its loader
    * writes it.
    */
   protected List<DTOContainer> mItems;
   private final ISourceManager.OnAlternativeDTOFoundListener mOnAlternativeDTOFoundListener;

   public FileList() {
      this.mItems = new ArrayList();
      this.mListeners = new ArrayList();
      this.mAdders = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), this.toString());
      // Only the first alternative DTO is used to replace the entry with the old id.
      this.mOnAlternativeDTOFoundListener = SM.get().registerOnAlternativeDTOFoundListener((oldDTOId, dtos) -> {
         this.updateItem(oldDTOId, dtos.get(0));
      });
   }

   public int getCount() {
      synchronized(this) {
         return this.mItems.size();
      }
   }

   /**
    * Waits on this monitor until the slot is filled; wait releases the monitor so loaders can
    * write. A position outside 0..getCount()-1 makes the list access throw instead of waiting.
    */
   public synchronized DTOContainer getDTO(int position) {
      DTOContainer dto;
      // entries are null until their loader has filled them in
      while((dto = this.mItems.get(position)) == null) {
         try {
            // A slot written by a loader may stay unseen here until the next page notification or
            // the final one after all loads.
            this.wait();
         } catch (InterruptedException e) {
            throw new InterruptedRuntimeException(e);
         }
      }

      return dto;
   }

   /**
    * Returns a task that completes with none once every id is loaded, or is interrupted or failed;
    * the method itself returns before any loading happens.
    */
   public synchronized Task<None> setFiles(List<Id> ids) {
      Task.SettableTask orb = Task.SettableTask.create();
      // Start offset of the new slots, so repeated calls don't overlap: with 10 items and 5 ids,
      // the loads fill slots 10 to 14.
      int idx = this.mItems.size();

      for(int i = 0; i < ids.size(); ++i) {
         this.mItems.add(null);
      }

      Forked.forkInto(this.mAdders, () -> {
         try {
            // Loads since the last notification, shared by all jobs of this call and guarded by
            // its own monitor.
            AtomicInteger ac = new AtomicInteger();
            List<Forked.Job> futures = new ArrayList(ids.size());

            for(int i = 0; i < ids.size(); ++i) {
               int finalI = i;
               futures.add(() -> {
                  try {
                     Interrupt.check();
                     Id id = ids.get(finalI);
                     Result<DTO, DSErr> res = SM.getDTO(id);
                     DTOContainer dtoContainer;
                     // A failed lookup becomes a missing container holding the error, so one bad
                     // id does not fail the task.
                     if (res.isOk()) {
                        dtoContainer = DTOContainer.CreateOk(res.get());
                     } else {
                        dtoContainer = DTOContainer.CreateMissing(id, res.getErr());
                     }

                     // Written under the list monitor; waiters only see it after the next
                     // notifyAll.
                     synchronized(this) {
                        this.mItems.set(idx + finalI, dtoContainer);
                     }
                     // notify listeners once per page of loaded entries
                     synchronized(ac) {
                        // The counter's monitor is taken before the list monitor here.
                        if (ac.incrementAndGet() > this.mPageSize) {
                           synchronized(this) {
                              this.notifyAll();
                              this.dispatchOnListChanged();
                           }

                           ac.set(0);
                        }
                     }
                  } catch (InterruptedException e) {
                     throw new InterruptedRuntimeException(e);
                  }
               });
            }

            // Runs all load jobs, with the available processor count handed in as well.
            Forked.forked(futures, Runtime.getRuntime().availableProcessors());
            // Any loads left over after the last full page still get one final wake-up and
            // listener dispatch.
            if (ac.get() != 0) {
               synchronized(this) {
                  this.notifyAll();
                  this.dispatchOnListChanged();
               }
            }

            orb.set(Result.none());
         } catch (Throwable e) {
            // An interrupt anywhere in the throwable's trace marks the task interrupted; any other
            // error fails it with an AsyncErr of type Failed.
            if (Interrupt.traceContainsInterrupt(e)) {
               orb.interrupt();
            } else {
               orb.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e)));
            }
         }

      });
      return orb;
   }

   /**
    * Linear scan that replaces only the first entry with a matching id; null placeholders are
    * skipped, so an entry still loading is never replaced. Returns false when nothing matches, and
    * wakes waiters but does not dispatch to listeners.
    */
   public synchronized boolean updateItem(Id id, DTO dto) {
      int size = this.mItems.size();

      for(int i = 0; i < size; ++i) {
         DTOContainer item = this.mItems.get(i);
         if (item != null && item.getId().equals(id)) {
            this.mItems.set(i, DTOContainer.CreateOk(dto));
            this.notifyAll();
            return true;
         }
      }

      return false;
   }

   protected void dispatchOnListChanged() {
      for (IFileList$FileListListener listener : this.mListeners) {
         listener.onListChanged();
      }

   }
}
