package std.services.services;

public interface ServiceCrashHandler {

   void addListener(UncaughtCrashListener listener);
   boolean removeListener(UncaughtCrashListener listener);

   /**
    * Called with the thread that crashed and its throwable; invoked for uncaught crashes and for
    * those passed to notifyCrash.
    */
   interface UncaughtCrashListener{
      /**
       * Gets notified about an uncaught crash in the given thread
       * @param t thread where the crash occured
       * @param e throwable of the crash
       */
      void onUncaughtCrash(Thread t, Throwable e);
   }
}
