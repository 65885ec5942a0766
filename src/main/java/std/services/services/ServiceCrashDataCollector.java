/*
 * Persists crash diagnostics under a base directory laid out as category, then incident id, then
 * collector class name, then files; the categories are Active, Ignored and Sent. The constructor
 * registers a listener with the crash handler. Each crash it receives, or one passed to
 * notifyCrash, creates the category folders, picks the next free incident id and runs every
 * registered DataCollector with its own CollectorContext. Queries, attach, delete and category
 * moves rediscover incidents by scanning the directory tree, serialized on one private lock.
 * ensureFolder and nextCrashId run before that lock is taken.
 */
package std.services.services;

import de.brilaro.core.json.JSONObject;

import io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.Lang;
import std.Procedure;

/**
 * Allows important findings that might have led to this crash to be acquired and written into a directory. You can also move
 * incidents through different states (active, ignored, sent) to allow an easier sorting process.
 */
public class ServiceCrashDataCollector implements Destroyable {
   /**
    * Guards incident scans, moves, deletes and collections, so a move or delete cannot interleave
    * with a running collection.
    */
   final private Object mLock = new Object();
   final private File mBase;
   final private File mActive;
   final private File mIgnored;
   final private File mSent;
   final private ServiceCrashHandler mHandler;
   final private ServiceCrashHandler.UncaughtCrashListener mListener;
   /**
    * Copy-on-write lets register run while a collection iterates; a running loop keeps the
    * snapshot it started with.
    */
   final private List<DataCollector> mDataCollector;

   public ServiceCrashDataCollector(File base, ServiceCrashHandler handler, DataCollector... c) {
      mBase = base;
      mActive = new File(base, CrashDataCategory.Active.name());
      mIgnored = new File(base, CrashDataCategory.Ignored.name());
      mSent = new File(base, CrashDataCategory.Sent.name());
      mHandler = handler;
      // The category folders must exist before the next id is computed. A result of -1 from
      // nextCrashId means the base directory could not be listed, and then nothing is collected.
      mListener = (t, e) -> {
         if (!ensureFolder()) {
            return;
         }
         int issueNo = nextCrashId();
         if (issueNo==-1){
            return;
         }
         collect(t,e, issueNo);
      };
      mHandler.addListener(mListener);
      mDataCollector = new CopyOnWriteArrayList<>();
      for (DataCollector x : c) {
         register(x);
      }
   }

   /**
    * Takes the same path as a crash from the handler, so a caught exception can be recorded as an
    * incident; it is logged first.
    */
   public void notifyCrash(Thread t, Throwable e){
      LoggerFactory.getLogger(ServiceCrashDataCollector.class).error("notify managed crash: {}", e);
      mListener.onUncaughtCrash(t,e);
   }

   public void register(DataCollector c) {
      this.mDataCollector.add(c);
   }

   /**
    * Returns a list of all found crashes and associated data in the given category
    *
    * @return never null.
    */
   public List<CrashIncident> getCrashIncidents(CrashDataCategory... c) {
      synchronized (mLock) {
         List<CrashIncident> issueList = new ArrayList<>();
         // Passing no categories yields an empty list. Result order follows listFiles, which is
         // unspecified.
         for (CrashDataCategory cat : c) {
            File catDir = new File(mBase, cat.name());
            File f[] = catDir.listFiles();
            if (f == null) {
               continue;
            }
            for (File x : f) {
               try {
                  // Entries whose names are not integers are logged and skipped. Each remaining
                  // directory becomes one CrashIncident whose CrashData entries are its collector
                  // subdirectories.
                  int issueNo = Integer.parseInt(x.getName());
                  File files[] = x.listFiles();
                  if (files == null) {
                     continue;
                  }
                  List<CrashData> crashDataList = new ArrayList<>();
                  for (File xx : files) {
                     List<File> dataFiles = new ArrayList<>();
                     // Plain files directly inside an incident directory list as null and are
                     // skipped, so only collector subdirectories count.
                     File[] move = xx.listFiles();
                     if (move == null) {
                        continue;
                     }
                     for (File moveF : move) {
                        dataFiles.add(moveF);
                     }
                     crashDataList.add(new CrashData(xx.getName(), dataFiles));
                  }
                  issueList.add(new CrashIncident(issueNo, cat, crashDataList));
               } catch (NumberFormatException e) {
                  Lang.println("cannot parse {}", x);

               }
            }
         }
         return issueList;
      }
   }

   /**
    * Runs the given data collector for an already existing incident, so that the collection can be separated from the actual crash
    * or driven by the user.
    *
    * @param issue     the incident
    * @param collector the collector which is forced to execute regardless if there have been occurred already.
    * @return true if the incident was found and the collector did not crash.
    */
   public boolean attach(CrashIncident issue, DataCollector collector) {
      return attach(issue.getId(), collector);
   }

   /**
    * See {@link #attach(CrashIncident, DataCollector)}.
    */
   public boolean attach(int id, DataCollector collector) {
      synchronized (mLock) {
         File issueDir = getDir(id);
         if (issueDir == null) {
            return false;
         }else{
            try{
               // With no real crash, the context carries the current thread and a new exception
               // with message "dummy". The collector writes into the same per-class subdirectory a
               // crash-time run uses, truncating files of the same name.
               CollectorContext ctx = new CollectorContext(Thread.currentThread(), new RuntimeException("dummy"), issueDir, collector);
               collector.collect(ctx);
               Lang.println("collection complete {}", ctx.mDir);
               return true;
            }catch (Throwable t){
               Lang.println("failed to collect data from {}: ", collector);
               t.printStackTrace();
               return false;
            }
         }


      }
   }

   /**
    * Deletes this crash from the system and removes the directory. This is independent from category, so it already handles changes
    * as well.
    */
   public boolean deleteCrash(int crashId) {
      synchronized (mLock) {
         File dir = getDir(crashId);
         if (dir == null) {
            return false;
         }else{
            try {
               // getDir searches all categories, so the incident is removed wherever it currently
               // lives. Access denial yields false.
               Files.delete(dir);
               return true;
            } catch (Files.AccessDeniedException e) {
               return false;
            }
         }
      }
   }

   public boolean changeCategory(int id, CrashDataCategory cat) {
      synchronized (mLock) {
         File dir = getDir(id);
         if (dir == null) {
            return false;
         }else{
            // The target is base/category/id. renameTo reports failure by returning false, which
            // is logged and passed on to the caller.
            File target = new File(mBase, cat.name() + "/" + id);
            boolean res =  dir.renameTo(target);
            if (!res){
               Lang.println("not able to move dir {} -> {}", dir,target);
            }
            return res;
         }
      }
   }

   /**
    * Creates each category folder if missing and checks existence again afterwards. The first
    * folder that still does not exist stops the method with false.
    */
   private boolean ensureFolder() {
      if (!mActive.exists()) {
         mActive.mkdirs();
      }

      if (!mActive.exists()) {
         Lang.println("folder not accessible {}", mActive);
         return false;
      }

      if (!mIgnored.exists()) {
         mIgnored.mkdirs();
      }

      if (!mIgnored.exists()) {
         Lang.println("folder not accessible {}", mIgnored);
         return false;
      }

      if (!mSent.exists()) {
         mSent.mkdirs();
      }

      if (!mSent.exists()) {
         Lang.println("folder not accessible {}", mSent);
         return false;
      }

      return true;
   }

   /**
    * Searches every subdirectory of the base, not only the three categories, and returns the first
    * entry named with the requested integer; for example, id 5 finds Sent/5. Returns null if the
    * base cannot be listed or nothing matches.
    */
   private File getDir(int id) {
      File f[] = mBase.listFiles();
      if (f == null) {
         Lang.println("folder not accessible {}", mBase);
         return null;
      }

      // check all subfolders
      for (File x : f) {
         File[] files = x.listFiles();
         if (files == null){
            Lang.println("folder not accessible {}", x);
            continue;
         }
         // check each folder if it contains an integer name
         for (File xx : files) {
            String name = xx.getName();
            int val;
            try {
               val = Integer.parseInt(name);
               if (val == id) {
                  return xx;
               }
            } catch (NumberFormatException e) {
               Lang.println("cannot parse {}", xx);
               continue;
            }

         }
      }
      return null;
   }

   /**
    * Returns one more than the highest integer name in any category folder, so an incident moved
    * to Sent still reserves its id. With Active/3 and Sent/7 the result is 8. With no incidents it
    * is 0, since maxNo starts at -1.
    */
   private int nextCrashId() {
      File base[] = mBase.listFiles();
      if (base == null) {
         Lang.println("folder not accessible {}", mBase);
         return -1;
      }

      int maxNo = -1;
      // check all subfolders
      File dir = null;
      for (File f : base) {
         File[] files = f.listFiles();
         if (files == null){
            Lang.println("folder not accessible {}", f);
            continue;
         }
         // check each folder if it contains an integer name
         for (File x : files) {
            String name = x.getName();
            int val;
            try {
               val = Integer.parseInt(name);
            } catch (NumberFormatException e) {
               Lang.println("cannot parse {}", name);
               continue;
            }
            if (dir == null || val > maxNo) {
               dir = x;
               maxNo = val;
            }
         }
      }

      return maxNo + 1;
   }


   private void collect(Thread t, Throwable e, int issueNo) {
      synchronized (mLock) {
         File dir = new File(mActive, Integer.toString(issueNo));
         // mkdirs returns false if the directory could not be created or already exists; then no
         // collector runs for this crash.
         if (!dir.mkdirs()) {
            Lang.println("failed to create {}", dir);
            return;
         }

         Lang.println("collecting into {}",dir);

         // A throwable from one collector, or from creating its context, is printed and the loop
         // moves on to the next collector.
         for (DataCollector c : mDataCollector) {
            try {
               CollectorContext pCtx = new CollectorContext(t, e, dir, c);
               c.collect(pCtx);
               Lang.println("collection complete {}", pCtx.mDir);
            } catch (Throwable x) {
               Lang.println("failed to collect data from {}: ", c);
               x.printStackTrace();
            }
         }

      }
   }

   @Override
   public void destroy() {
      // Crashes reported by the handler are no longer collected after this, but notifyCrash still
      // calls the listener directly.
      mHandler.removeListener(mListener);
   }

   /**
    * Associates some arbitrary raw data to a unique namespace, e.g. a class name
    */
   public static class CrashData {
      private final String mNamespace;
      private final List<File> mData;

      /**
       * The namespace is the collector subdirectory name, which is the collector's class name when
       * written through CollectorContext.
       */
      CrashData(String s, List<File> data) {
         mNamespace = s;
         mData = data;
      }


      public List<File> getData() {
         return mData;
      }

      @Override
      public String toString() {
         return "CrashData{" +
            " mNamespace='" + mNamespace + '\'' +
            ", mData=" + mData +
            '}';
      }
   }

   /**
    * Represents an incident. Each incident gets a unique ID.
    */
   public static class CrashIncident {
      private final CrashDataCategory mCategory;
      private final int mId;
      private final List<CrashData> mCrashData;

      public CrashIncident(int id, CrashDataCategory category, List<CrashData> crashData) {
         mCategory = category;
         mId = id;
         mCrashData = crashData;
      }

      public List<CrashData> getCrashData() {
         return mCrashData;
      }

      public int getId() {
         return mId;
      }

      @Override
      public String toString() {
         return "CrashIncident{" +
            "mCategory=" + mCategory +
            ", mId=" + mId +
            ", mCrashData=" + mCrashData +
            '}';
      }
   }

   public enum CrashDataCategory {
      Active,
      Ignored,
      Sent
   }

   /**
    * A simple collectable context wrapping the crashed thread, its throwable and the directory of the collector to gather the data.
    */
   public static class CollectorContext {
      private final File mDir;
      private final Thread mThread;
      private final Throwable mThrowable;

      private CollectorContext(Thread t, Throwable e, File dir, DataCollector c) {
         // Each collector class gets its own subdirectory, so files of different classes never
         // clash; two instances of one class share it.
         mDir = new File(dir, c.getClass().getName());
         mThread = t;
         mThrowable = e;
         mDir.mkdirs();
         // Success is judged by isDirectory, which also accepts an existing directory. Failure
         // throws, so the caller skips this collector.
         if (!mDir.isDirectory()) {
            throw new RuntimeException("not able to create subdir " + mDir);
         }
      }

      public Thread getThread() {
         return mThread;
      }

      public Throwable getThrowable() {
         return mThrowable;
      }

      /**
       * Opens and truncates the named file in the collector's directory and closes it even if
       * serialization fails. Errors are printed rather than thrown, so the collector continues
       * with its next file.
       */
      public void write(String s, JSONObject jsonObject) {
         try {
            FileOutputStream fos = new FileOutputStream(new File(mDir, s));
            try {
               jsonObject.write(fos);
            } finally {
               fos.close();
            }
         } catch (Throwable t) {
            Lang.println("failed to write json");
            t.printStackTrace();
         }
      }

      /**
       * Same contract as the JSON variant, except the procedure writes raw bytes; the stream is
       * closed here once the procedure returns.
       */
      public void write(String s, Procedure<OutputStream> writer) {
         try {
            FileOutputStream fos = new FileOutputStream(new File(mDir, s));
            try {
               writer.apply(fos);
            } finally {
               fos.close();
            }
         } catch (Throwable t) {
            Lang.println("failed to write json");
            t.printStackTrace();
         }
      }

      /**
       * Moves or copies the given File completely into the collected data. The file is not removed if copy is enabled, and on a
       * move it is only removed after a successful copy.
       */
      public void importFile(String s, File f, boolean move) {
         File target = new File(mDir, s);
         // A move first tries a rename. If that fails, for example across file systems, the file
         // is copied in 1024-byte chunks instead.
         if (move && f.renameTo(target)) {
            Lang.println("importFile success {}->{}", f, target);
            return;
         }

         try {
            FileInputStream fis = new FileInputStream(f);
            try {
               FileOutputStream fos = new FileOutputStream(target);
               try {
                  byte[] buf = new byte[1024];
                  while (true) {
                     int cnt = fis.read(buf);
                     if (-1 == cnt) {
                        break;
                     }
                     fos.write(buf, 0, cnt);
                  }
               } finally {
                  fos.close();
               }
            } finally {
               fis.close();
            }
            // The source is deleted only after the copy finished without an exception; the delete
            // result is not checked.
            if (move) {
               f.delete();
            }
         } catch (Throwable t) {
            Lang.println("failed to write json");
            t.printStackTrace();
         }
      }
   }

   /**
    * Provides some device and environment context when a crash occurred.
    */
   public interface DataCollector {
      /**
       * Called for each new incident, or later through attach. Anything it throws is caught and
       * printed by the caller.
       */
      void collect(CollectorContext ctx);
   }


}
