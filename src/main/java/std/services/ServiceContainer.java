package std.services;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import std.Err;
import std.Features;

/**
 * Container that declares modules, starts and stops them by type or instance, and reports status
 * changes and leak trackings.
 */
public interface ServiceContainer {

    <T> DeclaredModule declare(ServiceDSL.Module service);

    /**
     * Turns recording of ModuleTrackings on or off; getTrackings reports what was recorded.
     */
    void setTracking(boolean enable);

    List<DeclaredModule> getModules();

    void start(Class<?> type);

    void stop(Object which);

    void remove(Object which);

    /**
     * With onlyImported set, the removal is limited to imported entries of the module.
     */
    void remove(Object which, boolean onlyImported);

    /**
     * The receiver is called for every status change of every module in this container.
     */
    void registerModuleStatusReceiver(ModuleStatusReceiver moduleStatusReceiver);

    void shutdown();

    List<ModuleTrackings> getTrackings();

    enum ServiceStatus {
        /**
         * The service is down.
         */
        Stopped,
        /**
         * The service is in transition of coming up and requesting
         * requirements from other services.
         */
        Starting,
        /**
         * The service is up and running.
         */
        Running,
        /**
         * The service is going down.
         */
        Stopping,
        /**
         * The service could not be started or failed while running.
         */
        Failed,
    }

    /**
     * A status receiver gets all status changes of every single service in the service container
     */
    interface ModuleStatusReceiver {
        /**
         * If the given module changed its status
         *
         * @param services       the module, which status has changed
         */
        void onModuleStatusChanged(DeclaredModule services);
    }

    /**
     * Every service that is declared within this container is used here as interface to perform
     * to and receive something from a service implementation
     */
    interface DeclaredModule {
        /**
         * Returns the service container, where this service is declared in
         *
         * @return the container
         */
        ServiceContainer getContainer();

        /**
         * Errors collected while the module failed; the first entry is the one
         * Services.crashWhenModuleFailing checks.
         */
        List<ModuleError> getErrors();

        /**
         * Returns the service status, where in state this service is
         *
         * @return a status of the service
         */
        ServiceStatus getStatus();

        void stop();

        void start();

        void remove();

        /**
         * True when this module exports the given type.
         */
        boolean exportsType(Class<?> instance);

        List<Class<?>> getExportedTypes();

        /**
         * Source position where the module was declared, used to label trackings in reports.
         */
        StackTraceElement getDeclaredAt();
    }

    /**
     * One module failure plus a flag a receiver sets so the failure is not treated as unhandled.
     */
    class ModuleError {
        private final Err<?> mErr;
        private boolean mHandled;

        public ModuleError(Err<?> err) {
            mErr = err;
        }

        public Err<?> getError() {
            return mErr;
        }

        public boolean isHandled() {
            return mHandled;
        }

        /**
         * Setting this on the first error keeps crashWhenModuleFailing from rethrowing it.
         */
        public void setHandled(boolean handled) {
            mHandled = handled;
        }
    }

    /**
     * Simple wrapper on an instance to check, if the wrapped object is gone (by garbage collected) or not.
     */
    class TrackedReference extends WeakReference<Object> {
        private final String mType;
        private final int mPtr;

        /**
         * A null instance gives an empty type name and zero id, and isGone is true from the start.
         */
        public TrackedReference(Object instance) {
            super(instance);
            if (instance != null) {
                mType = instance.getClass().getName();
                // The identity hash tells instances apart in reports without holding a strong
                // reference.
                mPtr = System.identityHashCode(instance);
            } else {
                mType = "";
                mPtr = 0;
            }
        }

        boolean isGone() { return get() == null; }

        @Override
        public String toString() {
            // Prints like "a.B@(12345): alive"; the status is read fresh on each call.
            return mType + "@(" + mPtr + "): " + ((get() == null) ? "dead" : "alive");
        }
    }

    /**
     * Weak references to a module and everything it exported, tracked, imported or ran, for leak
     * checks.
     */
    class ModuleTrackings {
        private final StackTraceElement mModuleDeclaredAt;
        private final List<TrackedReference> mExported = new ArrayList<>();
        private final TrackedReference mModule;
        private final List<TrackedReference> mTracked;
        private final List<TrackedReference> mImported;
        private final List<TrackedReference> mRunOnce;
        private boolean mModuleDestroyed;

        public ModuleTrackings(StackTraceElement declaredAt, Object module) {
            mModuleDeclaredAt = declaredAt;
            mModule = new TrackedReference(module);
            mTracked = new ArrayList<>();
            mImported = new ArrayList<>();
            mRunOnce = new ArrayList<>();
        }

        public void setModuleDestroyed(boolean destroyed) {
            mModuleDestroyed = destroyed;
        }

        public List<TrackedReference> getRunOnce() {
            return mRunOnce;
        }

        public List<TrackedReference> getExported() {
            return mExported;
        }

        public List<TrackedReference> getImported() {
            return mImported;
        }

        public List<TrackedReference> getTracked() {
            return mTracked;
        }

        /**
         * A leak needs the module to be destroyed while an exported or tracked object is still
         * reachable.
         */
        public boolean hasLeaked() {
            boolean leaked = mModule.isGone() || mModuleDestroyed;
            // A module that is still alive and not destroyed never counts as leaked.
            if (!leaked) {
                return false;
            }
            for (TrackedReference export : mExported) {
                // A module that was only collected but never marked destroyed is not reported
                // here, even with live exports.
                if (!export.isGone() && mModuleDestroyed) {
                    return true;
                }
            }
            for (TrackedReference track : mTracked) {
                if (!track.isGone() && mModuleDestroyed) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append(ImplServiceContainer.asString(mModuleDeclaredAt)).append(":\n")
                    .append(" ->").append(mModule).append('\n');
            // The report marks live objects more loosely than hasLeaked: a collected module is
            // enough, no destroy mark needed.
            boolean leaked = mModule.isGone() || mModuleDestroyed;
            if (mExported.size() > 0) {
                b.append("exported:\n");
                for (TrackedReference export : mExported) {
                    b.append("  ").append(export);
                    if (leaked && !export.isGone()) {
                        b.append("[memory leak*]");
                    }
                    b.append('\n');
                }
            }
            if (mTracked.size() > 0) {
                b.append("tracked:\n");
                for (TrackedReference track : mTracked) {
                    b.append("  ").append(track);
                    if (leaked && !track.isGone()) {
                        b.append("[memory leak*]");
                    }
                    b.append('\n');
                }
            }
            // Imported and run entries are listed but never marked as leaks, since the module does
            // not own them.
            if (mImported.size() > 0) {
                b.append("imported:\n");
                for (TrackedReference imports : mImported) {
                    b.append("  ").append(imports).append('\n');
                }
            }
            if (mRunOnce.size() > 0) {
                b.append("run:\n");
                for (TrackedReference run : mRunOnce) {
                    b.append("  ").append(run).append('\n');
                }
            }
            return b.toString();
        }
    }

    /**
     * Lets a service track instances within its lifetime.
     */
    interface ServiceContext {
        <T> T track(T instance);
    }

    /**
     * Feature switch for extra debug behaviour of the container.
     */
    enum FeaturesContainer implements Features.Feature {
        Debug;

        public boolean isActive() {
            return Features.isActive(this);
        }
    }
}
