/*
 * Writes a fixed set of diagnostics for one crash as JSON files through the given context: system
 * properties, the crash throwable, the crashed thread, JVM memory figures and a stack dump of
 * every live thread. collect produces them in that order. insert serializes a throwable
 * recursively, and both it and the thread dump use insertStacktrace for frame arrays. The files
 * land in the context's per-collector directory, so their names only need to be unique within this
 * class.
 */
package std.services.collectors;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.Map;
import java.util.Set;

import std.services.services.ServiceCrashDataCollector;

public class CollectorSystem implements ServiceCrashDataCollector.DataCollector {

   @Override
   public void collect(ServiceCrashDataCollector.CollectorContext ctx) {
      JSONObject sysprops = new JSONObject();
      // A property whose value is null is recorded as the string "NULL", so every key still
      // appears in the output.
      for (Object key : System.getProperties().keySet()) {
         sysprops.put(key.toString(), System.getProperties().get(key) == null ? "NULL" : System.getProperties().get(key).toString());
      }
      ctx.write("systemProperties.json", sysprops);

      JSONObject throwable = new JSONObject();
      insert(throwable, ctx.getThrowable());
      ctx.write("throwable.json", throwable);

      JSONObject thread = new JSONObject();
      thread.put("id", ctx.getThread().getId());
      thread.put("name", ctx.getThread().getName());
      thread.put("prio", ctx.getThread().getPriority());
      thread.put("state", ctx.getThread().getState().name());
      thread.put("alive", ctx.getThread().isAlive());
      thread.put("interrupted", ctx.getThread().isInterrupted());
      thread.put("daemon", ctx.getThread().isDaemon());
      if (ctx.getThread().getThreadGroup() != null) {
         thread.put("threadGroup", ctx.getThread().getThreadGroup().getName());
      }
      ctx.write("thread.json", thread);

      JSONObject runt = new JSONObject();
      runt.put("processors", Runtime.getRuntime().availableProcessors());
      runt.put("memFree", Runtime.getRuntime().freeMemory());
      runt.put("memMax", Runtime.getRuntime().maxMemory());
      runt.put("memTotal", Runtime.getRuntime().totalMemory());
      // Allocated heap is total minus free: a total of 256 MB with 100 MB free gives 156 MB. The
      // two values are read separately, so the figure is approximate while other threads allocate.
      runt.put("memAlloc", Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
      ctx.write("runtime.json", runt);

      JSONObject allThreads = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      // getAllStackTraces takes one snapshot of the live threads and their frames. Name, id and
      // state are read afterwards, so they reflect that later moment.
      Map<Thread, StackTraceElement[]> allThreadsMap = Thread.getAllStackTraces();
      for (Thread t : allThreadsMap.keySet()) {
         JSONObject jsonThread = new JSONObject();
         jsonThread.put("name",t.getName());
         jsonThread.put("id",t.getId());
         jsonThread.put("state",t.getState());

         JSONObject jsonStack = new JSONObject();
         insertStacktrace(jsonStack,allThreadsMap.get(t));

         jsonThread.put("stacktrace",jsonStack);
         jsonArray.put(jsonThread);
      }
      allThreads.put("threads",jsonArray);
      ctx.write("threads.json",allThreads);

   }

   /**
    * Fills j with message, class name and frames, then recurses into each suppressed throwable
    * under "suppressed" and into the cause under "causedBy". A chain A caused by B caused by C
    * becomes three nested objects.
    */
   private void insert(JSONObject j, Throwable throwable) {
      j.put("msg", throwable.getMessage());
      j.put("type", throwable.getClass().getName());
      insertStacktrace(j, throwable.getStackTrace());
      Throwable[] sup = throwable.getSuppressed();
      if (sup != null && sup.length > 0) {
         JSONArray a = new JSONArray();
         for (Throwable sub : sup) {
            JSONObject jSub = new JSONObject();
            insert(jSub, sub);
            a.put(jSub);
         }
         j.put("suppressed", a);
      }
      if (throwable.getCause() != null) {
         JSONObject jSub = new JSONObject();
         insert(jSub, throwable.getCause());
         j.put("causedBy", jSub);
      }
   }

   private void insertStacktrace(JSONObject j, StackTraceElement[] stackTrace) {
      JSONArray a = new JSONArray();
      for (StackTraceElement e : stackTrace) {
         JSONObject js = new JSONObject();
         js.put("c", e.getClassName());
         js.put("m", e.getMethodName());
         js.put("f", e.getFileName());
         // Line numbers follow StackTraceElement: a negative value means the line is unknown, and
         // -2 marks a native method.
         js.put("l", e.getLineNumber());
         js.put("n", e.isNativeMethod());
         a.put(js);
      }
      j.put("trace", a);

   }

}
