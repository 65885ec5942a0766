/*
 * Runs a module container: declared modules are scanned for their declarations, given their own
 * executor, and started, stopped or removed together with the modules they depend on or that
 * import from them. Lifecycle requests are queued through later() onto one daemon container
 * thread, so declaring, starting, stopping, removing, receiver registration and status sweeps run
 * one at a time in submission order. Starting walks a dependency list built depth-first, and for
 * each entry injects imports and creates exports inside that module's own executor while the
 * container thread waits for the result. Each status change is broadcast to the DeclarationEvent
 * declarations of the registered modules, and each notice queues a full sweep to the
 * ModuleStatusReceivers. The module list is copy-on-write, so callers can read it while the
 * container thread changes it.
 */
package std.services;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.Panic;
import std.RefObject;
import std.Reflection;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.ExecutorService;
import std.concurrent.Task;
import std.services.DeclarationScanner.DeclarationAfter;
import std.services.DeclarationScanner.DeclarationEvent;
import std.services.DeclarationScanner.DeclarationExecutor;
import std.services.DeclarationScanner.DeclarationExport;
import std.services.DeclarationScanner.DeclarationImport;
import std.services.DeclarationScanner.DeclarationRequire;
import std.services.DeclarationScanner.DeclarationRunOnce;
import std.services.DeclarationScanner.DeclarationWant;

/**
 * The lifecycle methods return right after queueing their work; the effects happen later on the
 * container thread.
 */
class ImplServiceContainer implements ServiceContainer {

    /**
     * Modules in declaration order. Entries are only added or removed inside queued tasks, and
     * every loop over the list walks a snapshot, so removing a module inside such a loop does not
     * disturb it.
     */
    private final List<ImplDeclaredService> mServices = new CopyOnWriteArrayList<>(); //thread safe to show it concurrently


    /**
     * Tracking records of modules declared while tracking was on; appended on the container thread
     * and emptied by setTracking(false).
     */
    private final List<ModuleTrackings> mTrackings = new ArrayList<>();
    /**
     * Only read or changed inside later() tasks, so it is confined to the container thread.
     */
    private final List<ModuleStatusReceiver> mStatusReceivers = new ArrayList<>();
    /**
     * Single-thread executor behind later(); its one worker is the container thread that all
     * queued lifecycle tasks share.
     */
    private final Executor mExecutor;
    /**
     * Read on the container thread and on module threads during inject, create and track; while
     * false, no TrackedReference is recorded.
     */
    private boolean mTracking;
    /**
     * Set by the thread factory when the pool creates its worker, so it stays null until the first
     * task is submitted.
     */
    private Thread mExecutorThread;

    ImplServiceContainer() {
        // One worker thread, marked daemon so the container does not keep the JVM alive, and named
        // with this container's identity hash to tell containers apart.
        mExecutor = Exec.from(Executors.newFixedThreadPool(1, r -> {
            Thread t = new Thread(r);
            mExecutorThread = t;
            t.setDaemon(true);
            t.setName("serviceContainer[" + System.identityHashCode(ImplServiceContainer.this) + "]");
            return t;
        }));
        // Registered once per container; at JVM exit it calls shutdownAndAwait.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                shutdownAndAwait();
            }
        });
    }

    private void shutdownAndAwait() {
    }

    @Override
    public void setTracking(boolean b) {
        // Runs on the caller's thread, not through later(); turning tracking off drops the records
        // gathered so far, so turning it back on starts from an empty list.
        mTracking = b;
        if (!b) {
            mTrackings.clear();
        }
    }

    @Override
    public List<ModuleTrackings> getTrackings() {
        // Returns the live list, so later tracked declarations show up in it and
        // setTracking(false) empties it.
        return mTrackings;
    }

    @Override
    public List<DeclaredModule> getModules() {
        // Copies the copy-on-write list into a plain list, so the caller gets a fixed snapshot
        // that later declarations or removals do not change.
        return new ArrayList<>(mServices);
    }

    @Override
    public  ImplDeclaredService declare(ServiceDSL.Module m) {
        ImplDeclaredService service;
        // Built on the caller's thread, not inside the queued task, because the constructor takes
        // the declaration site from the current thread's stack.
        service = new ImplDeclaredService(m);
        // Scanning and registration happen later on the container thread, so when declare returns
        // the object is not yet listed by getModules and its declarations are not yet scanned.
        later(() -> {
            // Tracking is recorded before the duplicate check, so a repeated declaration is still
            // tracked.
            if(mTracking) {
                mTrackings.add(service.getTrackings());
            }
            // A second declaration of the same module instance only produces a notice, named after
            // the declared one (this one is not scanned), and is not added again.
            for (ImplDeclaredService s : mServices) {
                if (s.mModule == service.mModule) {
                    notify(ServiceNotificationType.ServiceAddingIgnored, s, null);
                    return;
                }
            }
            try {
                // init scans the declarations and builds the module executor; if it throws, the
                // module is never added and only a notice is logged.
                service.init();
                mServices.add(service);
                // The module is added first, so the replay lets its own event declarations see
                // every registered module, itself included, before the ServiceAdded notice.
                replayStatusChangedTo(service);
                notify(ServiceNotificationType.ServiceAdded, service, null);
            } catch (Throwable e) {
                notifyLifecycleErr(ServiceNotificationType.ServiceAddingIgnored, service, e);
            }
        });
        return service;
    }


    private void later(Runnable runnable) {
        // An error result from submitting is handed to notifyErrAlreadyShutdown; later() itself
        // returns nothing to the caller.
        Result<None, AsyncErr> task = mExecutor.submit(runnable);
        task.onErr(err -> notifyErrAlreadyShutdown("this container has been shutdown already", err));
    }
    private void notifyErrAlreadyShutdown(String s, AsyncErr err) {
        //todo fire into callback
        Lang.println("TODO fire into callback {}",err);
    }

    /**
     * Logs a line such as "ServiceAdded - Foo:Bar", with the dst name in parentheses when dst is
     * given, then queues a status sweep; since this runs on the container thread, the sweep runs
     * after the current task ends.
     */
    private void notify(ServiceNotificationType type, ImplDeclaredService src, ImplDeclaredService dst) {
        StringBuilder msg = new StringBuilder();
        msg.append(type);
        msg.append(' ');
        msg.append('-');
        msg.append(' ');
        msg.append(src.getName());
        if (dst != null) {
            msg.append('(');
            msg.append(dst.getName());
            msg.append(')');
        }
        log(msg.toString());
        fireStatus();

    }



    private void notifyLifecycleErr(ServiceNotificationType type, ImplDeclaredService src, Throwable exception) {
        // Same shape as notify, but uses the debug name with the declaration site and appends the
        // exception in compact form on the next line.
        String msg = type + " - " + src.getDebugName() + "\n" + Err.ErrFormatter.Compact.format(new Err<>(None.NIL,exception));
        log(msg);
        fireStatus();
    }


    private void notifyServiceUnknown(DeclaredModule declaredService) {
        log("unkown service " + declaredService);
    }
    private void notifyServiceUnknown(Class<?> c) {
        log("unkown service " + c.getName());
    }


    /**
     * Prints only while the Debug feature is active; the args are handed to Lang.println together
     * with the message.
     */
    private void log(String s, Object... args) {
        if (FeaturesContainer.Debug.isActive()) {
            Lang.println(s, args);
        }
    }

    @Override
    public void remove(Object  o) {
        // Removes the module and every module importing from it, directly or transitively.
        remove(o, true);
    }

    @Override
    public void remove(Object  o, boolean actAlongModuleDependencies) {
            // A null argument is ignored.
            if(o == null) {
                return;
            }
            // A Class selects every module whose export is assignable to it, so passing an
            // interface removes all modules exporting an implementation of it.
            if (o instanceof Class) {
                later(() -> {
                    for (ImplDeclaredService service : mServices) {
                        if (service.exports((Class<?>) o)) {
                            // removeInternal only queues another task, so the removals happen
                            // after this scan has finished.
                            removeInternal(service, actAlongModuleDependencies);
                        }
                    }
                });
            } else if (o instanceof DeclaredModule) {
                // removeInternal queues its own task, so this branch needs no later().
                removeInternal((DeclaredModule) o, actAlongModuleDependencies);
            } else {
                // A module object is matched by identity against the declared module instances.
                if (o instanceof ServiceDSL.Module) {
                    later(() -> {
                        for (ImplDeclaredService service : mServices) {
                            if (service.getModule() == o) {
                                removeInternal(service, actAlongModuleDependencies);
                            }
                        }
                    });
                } else { //search for exported values
                    // Any other object is matched by identity against the current export values of
                    // running modules; the search stops at the first module that exports it.
                    later(() -> {
                        services:
                        for (ImplDeclaredService service : mServices) {
                            if (service.getStatus() != ServiceStatus.Running ) {
                                continue;
                            }
                            for (DeclarationExport like : service.getByType(DeclarationExport.class)) {
                                if (like.getExport() == o) {
                                    removeInternal(service, actAlongModuleDependencies);
                                    break services;
                                }
                            }
                        }
                    });
                }
            }
    }

    /**
     * Takes down the module and all modules importing from it. With actAlongModuleDependencies
     * every one of them is removed and has its executor shut down; without it the importers are
     * only stopped and stay registered, and only the given module is removed and has its executor
     * shut down.
     */
    private void removeInternal(DeclaredModule declaredService, boolean actAlongModuleDependencies) {
        if(declaredService == null){
            return;
        }
        later(() -> {
            // Checked when the task runs, because an earlier queued task may already have removed
            // the module.
            if (mServices.indexOf(declaredService) == -1) {
                notifyServiceUnknown(declaredService);
                return;
            }
            try {
                List<ImplDeclaredService> children = getChildren((ImplDeclaredService) declaredService, ChildMode.MayImportIncludingTransitive);
                // The module itself is appended last, so its exports are freed after the importers
                // found by getChildren. Example: B imports A's export and C imports B's; removing
                // A processes B, C, then A.
                children.add((ImplDeclaredService) declaredService);
                for (ImplDeclaredService child : children) {
                    switch (child.mStatus) {
                        case Starting:
                        case Stopping:
                            // Starting and Stopping are set only inside module executor tasks that
                            // the container thread waits for, and this task also runs on the
                            // container thread, so it finds them finished.
                            throw new InternalError("starting a module blocks this thread, this state cannot be reached");
                        case Running:
                            takeDown(child, actAlongModuleDependencies || child == declaredService);
                            break;
                        case Failed:
                        case Stopped:
                            break;
                        //explicit future support!
                        default:
                            throw new InternalError("implement me " + child.mStatus);
                    }
                    if (actAlongModuleDependencies) {
                        mServices.remove(child);
                        // Broadcast after the removal, so the removed module's own event
                        // declarations are no longer asked.
                        onStatusChanged(child);
                        log("removed {}", child.getDebugName());
                        continue;
                    }
                    if (declaredService == child) {
                        mServices.remove(child);
                        onStatusChanged(child);
                        log("removed {}", child.getDebugName());
                    }
                }

            } catch (Throwable e) {
                // Any throw, the state checks above included, ends the loop, leaving the remaining
                // children as they were, and is reported against the module that was asked for.
                notifyLifecycleErr(ServiceNotificationType.ServiceStopFailed, (ImplDeclaredService) declaredService, e);
            }
        });
    }

    /**
     * Frees the exports of the module inside its own executor. The calling thread is blocked until that is done.
     */
    private  void takeDown(ImplDeclaredService m, boolean stopExecutor) {
        log("stopping {}", m.getDebugName());
        // Only running modules are taken down; modules in any other state are left as they are.
        if (m.mStatus == ServiceStatus.Running) {
            try {
                // Exports are freed on the same module executor that created them, while the
                // calling thread waits in await().
                Result<None, AsyncErr> result = Task.create(m.getExecutor(), () -> {
                    m.mStatus = ServiceStatus.Stopping;
                    for (DeclarationExport e : m.getByType(DeclarationExport.class)) {
                        e.freeExport();
                    }
                    return Result.none();
                }).await();
                // stop passes false and keeps the executor so the module can be started again;
                // remove passes true for the module it was asked to remove.
                if(stopExecutor){

                    m.getExecutor().shutdown();
                }
            } finally {
                // In finally, so even when freeing fails the module ends Stopped, its trackings
                // are marked destroyed and the change is broadcast.
                m.getTrackings().setModuleDestroyed(true);
                m.mStatus = ServiceStatus.Stopped;
                onStatusChanged(m);
            }



        }
    }

    @Override
    public  void start(Class<?> aClass) {
        // Every module exporting a type assignable to aClass is started; each start(s) queues its
        // own task, which runs after this one.
        later(() -> {
            boolean found = false;
            for (ImplDeclaredService s : mServices) {
                if (s.exports(aClass)) {
                    found = true;
                    start(s);
                }
            }
            if (found) {
                return;
            }
            // Logged only when no registered module exports the type.
            notifyServiceUnknown(aClass);
        });
    }


    /**
     * Asks every event declaration of every registered module about each export type of the
     * changed module. Example: a module with two exports and three listening modules with one
     * event each gives up to six calls, and a module without exports gives none. Consumed ends the
     * broadcast at once; otherwise Processed wins over Ignored.
     */
    private DeclarationScanner.EventAction onStatusChanged(ImplDeclaredService status) {
        boolean processed = false;
        for(ImplDeclaredService dest: mServices) {
            for (DeclarationEvent event : dest.getByType(DeclarationEvent.class)) {
                for (DeclarationExport like : status.getByType(DeclarationExport.class)) {
                    DeclarationScanner.EventAction action = event.onStatusChanged(status, like.getDeclaredType(), dest);
                    switch (action) {
                        case Ignored:
                            break;
                        case Processed:
                            processed = true;
                            break;
                        case Consumed:
                            return action;
                        default:
                            throw new Panic("not implemented " + action);
                    }
                }
            }
        }
        if(processed) {
            return DeclarationScanner.EventAction.Processed;
        }
        return DeclarationScanner.EventAction.Ignored;
    }

    /**
     * Replays the status of all known modules to the events of the given listener module.
     */
    private DeclarationScanner.EventAction replayStatusChangedTo(ImplDeclaredService listener) {
        boolean processed = false;
        // The mirror of onStatusChanged: one listener against every registered module and export,
        // with the same Consumed, Processed and Ignored rules.
        for (DeclarationEvent event : listener.getByType(DeclarationEvent.class)) {
            for (ImplDeclaredService status : mServices) {
                for (DeclarationExport like : status.getByType(DeclarationExport.class)) {
                    DeclarationScanner.EventAction action = event.onStatusChanged(status, like.getDeclaredType(), listener);
                    switch (action) {
                        case Ignored:
                            break;
                        case Processed:
                            processed = true;
                            break;
                        case Consumed:
                            return action;
                        default:
                            throw new Panic("not implemented " + action);
                    }
                }
            }
        }
        if(processed) {
            return DeclarationScanner.EventAction.Processed;
        }
        return DeclarationScanner.EventAction.Ignored;
    }

    /**
     * Starts the module after everything it depends on. The identity search runs on the container
     * thread, so a module removed before this task runs is reported as unknown.
     */
    public  void start(DeclaredModule m) {
        later(() -> {
            for (ImplDeclaredService s : mServices) {
                if (s == m) {
                    switch (s.mStatus) {
                        // A module that is still stopping is handed to submitIntoExecutor instead
                        // of being started in this task.
                        case Stopping: {
                            s.submitIntoExecutor(() -> {
                                start(m);
                            });
                            return;
                        }
                        case Failed:
                        case Stopped:
                            break;
                        case Starting:
                        // A module that is starting or already running needs nothing.
                        case Running:
                            return;
                        //explicit future support!
                        default:
                            throw new InternalError("implement me " + s.mStatus);
                    }
                    // Set from inside the module executor tasks to the module that failed, so the
                    // catch below knows whose error to read; a RefObject because a lambda cannot
                    // assign a local.
                    RefObject<ImplDeclaredService> lastError = new RefObject<>();
                    // Copied from the failing dependency's newest error, so the error recorded on
                    // s is marked handled exactly when that one was.
                    boolean lastHandled = false; //last error handled?
                    try {
                        log(s.getDebugName());
                        List<ImplDeclaredService> dependencies = new LinkedList<>();
                        // Dependencies come first and s itself last. Example: s requires X
                        // exported by A, and A requires Y exported by B, gives [B, A, s].
                        // Ambiguous, missing or cyclic dependencies throw here and land in the
                        // catch below with lastError still empty.
                        buildDependencyList(s, 0, dependencies);
                        log("creating tree...");
                        for (ImplDeclaredService dependency : dependencies) {

                            // Each entry starts on its own executor while the container thread
                            // waits, so later entries find earlier ones Running when inject
                            // searches the list.
                            Result<ImplDeclaredService, AsyncErr> result = Task.create(dependency.getExecutor(), () -> {
                                try {
                                    log("checking dependency {}", dependency.getDebugName());
                                    if (dependency.mStatus == ServiceStatus.Running) {
                                        log("   ok");
                                        return Result.ok(dependency);
                                    }
                                    // Stopped and Failed modules are both started again; any other
                                    // state falls through to the exception below.
                                    if (dependency.mStatus == ServiceStatus.Stopped || dependency.mStatus == ServiceStatus.Failed) {
                                        log("   starting... {}", dependency);
                                        dependency.mStatus = ServiceStatus.Starting;
                                        //instantiate dependencies as well // query dependencies for exports!
                                        inject(dependency, dependencies);
                                        create(dependency);
                                        dependency.mStatus = ServiceStatus.Running;
                                        log("   ok");
                                        //TODO may fire second times to the same service
                                        onStatusChanged(dependency);
                                        return Result.ok(dependency);
                                    }

                                    throw new IllegalStateException(
                                            "TODO fix me " + dependency.mStatus + "(" + dependency.getDebugName() + ")");
                                } catch (Throwable t) {
                                    log("failed to create {}", dependency);
                                    t.printStackTrace();
                                    // Recorded for the catch on the container side, which uses it
                                    // to tell a failed dependency from a failed s.
                                    lastError.set(dependency);
                                    dependency.mStatus = ServiceStatus.Failed;
                                    AsyncErr err = new AsyncErr(AsyncErr.AsyncErrType.Failed, t);
                                    final ModuleError error = dependency.addError(err, false);
                                    // If some event declaration processed or consumed the failure,
                                    // the error is marked handled and no failure notice is logged.
                                    if (onStatusChanged(dependency) == DeclarationScanner.EventAction.Ignored) {
                                        notifyLifecycleErr(ServiceNotificationType.ServiceStartFailed, s, t);
                                    } else {
                                        error.setHandled(true);
                                    }
                                    return Result.err(err);
                                }

                            }).await();
                            // The first failing entry aborts the loop, so later entries, s
                            // included, are not tried.
                            if (result.hasErr()) {
                                throw new DependencyFailedToInitialze("cannot create: " + s.getDebugName() + " because a dependency cannot be created: " + lastError.get(), result.getErr().asException());
                            }
                        }
                        //nun haben die dependencies einen status.. und sind andie exports resolved ( getservice)

                        //nun können wir wirklich loslegen
                        s.mStatus = ServiceStatus.Running;
                        //TODO firte running
                    } catch (Throwable e) {
                        if (lastError.get() != null && lastError.get().getErrors().size() > 0) {
                            // addError puts the newest error at index 0, so this reads the failure
                            // just recorded on that module.
                            lastHandled = lastError.get().getErrors().get(0).isHandled();
                        }
                        // When s itself failed, its status and error were already set inside its
                        // task; otherwise s becomes Failed with the dependency failure or the
                        // lookup error. Example: with [B, A, s] and A failing, A and s both end
                        // Failed while B stays Running.
                        if (lastError.get() != s) {
                            s.mStatus = ServiceStatus.Failed;
                            ModuleError error = s.addError(new AsyncErr(AsyncErr.AsyncErrType.Failed, e), lastHandled);
                            if (onStatusChanged(s) == DeclarationScanner.EventAction.Ignored) {
                                notifyLifecycleErr(ServiceNotificationType.ServiceStartFailed, s, e);
                            } else {
                                error.setHandled(true);
                            }
                            //TODO fire status!

                        }
                    }
                    return;

                }

            }
            // Reached only when no registered module is this instance.
            notifyServiceUnknown(m);
        });

    }

    /**
     * Fills the module's Require and Want declarations. Container, context and executor requests
     * are served from the module itself first; every other type takes the export of the first
     * running module in the dependency list that exports an assignable type.
     */
    private void inject(ImplDeclaredService service, List<ImplDeclaredService> dependencies) {
        List<Object> trackMagics = new ArrayList<>();

        for (DeclarationRequire essential : service.getByType(DeclarationRequire.class)) {
            if (isMagicDependency(essential.getDeclaredType())) {
                Object magic = insertMagic(service, essential);
                if(mTracking){
                    service.getTrackings().getImported().add(new TrackedReference(magic));
                }
                // The declaration objects are remembered so the next two loops skip them.
                trackMagics.add(essential);
            }
        }
        for (DeclarationWant essential : service.getByType(DeclarationWant.class)) {
            if (isMagicDependency(essential.getDeclaredType())) {
                Object magic = insertMagic(service, essential);
                if(mTracking){
                    service.getTrackings().getImported().add(new TrackedReference(magic));
                }
                trackMagics.add(essential);
            }
        }
        for (DeclarationRequire essential : service.getByType(DeclarationRequire.class)) {
            if (trackMagics.contains(essential)) {
                continue;
            }
            //inject is not a good term here.
            boolean found = false;
            for (ImplDeclaredService t : dependencies) {
                if (t.getStatus() == ServiceStatus.Running) {
                    if (t.exports(essential.getDeclaredType())) {
                        found = true;
                        Object exportedInstance = t.getExportedInstance(essential.getDeclaredType());
                        if(mTracking){
                            service.getTrackings().getImported().add(new TrackedReference(exportedInstance));
                        }
                        essential.setValue(exportedInstance);
                        break;
                    }
                }
            }
            if (!found) {
                // A missing required export throws, which the start task turns into a Failed
                // status.
                throw new InternalError("no running module exports " + essential);
            }
        }
        // A missing want does not fail the start: it becomes Optional.none().
        for (DeclarationWant optional : service.getByType(DeclarationWant.class)) {
            if (trackMagics.contains(optional)) {
                continue;
            }
            boolean found = false;
            for (ImplDeclaredService t : dependencies) {
                if (t.getStatus() == ServiceStatus.Running) {
                    if (t.exports(optional.getDeclaredType())) {
                        found = true;
                        Object exportedInstance = t.getExportedInstance(optional.getDeclaredType());
                        if(mTracking){
                            service.getTrackings().getImported().add(new TrackedReference(exportedInstance));
                        }
                        optional.setValue(Optional.some(exportedInstance));
                        break;
                    }
                }
            }
            if (!found) {
                optional.setValue(Optional.none());
            }
        }
    }

    /**
     * Creates every export in declaration order, then runs each run-once declaration; called on
     * the module's executor from start, and the first throw skips the rest and fails the module.
     */
    private void create(ImplDeclaredService dependency) throws Throwable {
        for (DeclarationExport like : dependency.getByType(DeclarationExport.class)) {
            like.createExport();
            if(mTracking){
                dependency.getTrackings().getExported().add(new TrackedReference(like.getExport()));
            }
        }
        for (DeclarationRunOnce imp : dependency.getByType(DeclarationRunOnce.class)) {
            imp.execute();
            if(mTracking){
                dependency.getTrackings().getRunOnce().add(new TrackedReference(imp.getRunner()));
            }
        }


    }

    /**
     * Compares exact classes, so a subtype or supertype of these three is resolved as an ordinary
     * export.
     */
    private boolean isMagicDependency(Class<?> requiredType) {
        if (requiredType == ServiceContext.class) {
            return true;
        }
        if (requiredType == ServiceContainer.class) {
            return true;
        }
        if (requiredType == Executor.class) {
            return true;
        }
        return false;
    }

    /**
     * Sets the declaration and returns the same value, so inject can also track it; inject only
     * calls this for types that passed isMagicDependency.
     */
    private Object insertMagic(ImplDeclaredService service, DeclarationRequire essential) {
        if (essential.getDeclaredType() == ServiceContainer.class) {
            essential.setValue(service.getContainer());
            return service.getContainer();
        } else if (essential.getDeclaredType() == ServiceContext.class) {
            essential.setValue(service.getContext());
            return service.getContext();
        } else if (essential.getDeclaredType() == Executor.class) {
            essential.setValue(service.getExecutor());
            return service.getExecutor();
        } else {
            throw new InternalError();
        }
    }

    /**
     * Same as the Require variant, but the value is wrapped in Optional.some.
     */
    private Object insertMagic(ImplDeclaredService service, DeclarationWant optional) {
        if (optional.getDeclaredType() == ServiceContainer.class) {
            optional.setValue(Optional.some(service.getContainer()));
            return service.getContainer();
        } else if (optional.getDeclaredType() == ServiceContext.class) {
            optional.setValue(Optional.some(service.getContext()));
            return service.getContext();
        } else if (optional.getDeclaredType() == Executor.class) {
            optional.setValue(Optional.some(service.getExecutor()));
            return service.getExecutor();
        } else {
            throw new InternalError();
        }
    }


    /**
     * Resolves each Require, Want and After type to the one module exporting it, skipping
     * container, context and executor types. A missing Require throws DependencyNotResolvable,
     * while a missing Want or After is left out; two exporters of one type throw
     * NotUniqueException for all three kinds.
     */
    List<ImplDeclaredService> getDirectDependencies(ImplDeclaredService service) throws NotUniqueException, DependencyNotResolvable, DependencyCycleDetected {
        List<ImplDeclaredService> list = new ArrayList<>();
        for (DeclarationRequire essential : service.getByType(DeclarationRequire.class)) {
            if (isMagicDependency(essential.getDeclaredType())) {
                continue;
            }
            ImplDeclaredService other = getUniqueServiceForExport(essential.getDeclaredType());
            if (other == null) {
                throw new DependencyNotResolvable(essential.getDeclaredType() + " is not defined [" + service.getDebugName() + "]");
            }
            list.add(other);
        }
        for (DeclarationWant optional : service.getByType(DeclarationWant.class)) {
            if (isMagicDependency(optional.getDeclaredType())) {
                continue;
            }
            ImplDeclaredService other = getUniqueServiceForExport(optional.getDeclaredType());
            if (other != null) {
                list.add(other);
            }
        }
        for (DeclarationAfter optional : service.getByType(DeclarationAfter.class)) {
            if (isMagicDependency(optional.getWannaBeAfter())) {
                continue;
            }
            ImplDeclaredService other = getUniqueServiceForExport(optional.getWannaBeAfter());
            if (other != null) {
                list.add(other);
            }
        }

        //scan for cycles here!
        for (ImplDeclaredService root : list) {
            // A module that exports a type it also depends on resolves to itself and is reported
            // as a cycle.
            if (root == service) {
                throw new DependencyCycleDetected(root.getDebugName() + " depends on itself");
            }
        }

        //remove duplicates
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(i) == list.get(j)) {
                    list.remove(j);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Appends service after its dependencies, depth-first, and skips modules already listed, so
     * each module appears once and after the modules it depends on.
     */
    void buildDependencyList(ImplDeclaredService service, int indent, List<ImplDeclaredService> list) throws NotUniqueException, DependencyNotResolvable, DependencyCycleDetected {
        // A cycle never reaches the list.add below, so recursion runs until this depth limit.
        // Example: A needs B and B needs A gives A at depth 0, B at 1, A at 2 and so on until
        // depth 21 throws; a real chain deeper than that fails the same way.
        if (indent > 20) {
            throw new DependencyCycleDetected("is this computable or halte-problem?");
        }
        for (ImplDeclaredService t : list) {
            if (t == service) {
                return; //jump over
            }
        }
        // Indentation for the debug tree, two spaces per level, built only while Debug is active.
        String spaces = null;
        if (FeaturesContainer.Debug.isActive()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < indent; i++) {
                sb.append(' ');
                sb.append(' ');
            }
            spaces = sb.toString();
        }
        List<ImplDeclaredService> direct = getDirectDependencies(service);
        //call first  the dependencies and the call this node

        for (ImplDeclaredService d : direct) {
            if (FeaturesContainer.Debug.isActive()) {
                log("{}+{}", spaces, d.getDebugName());
            }
            buildDependencyList(d, indent + 1, list);
        }
        list.add(service);

    }

    enum ChildMode {
        /**
         * child is anything, which imports exported values directly or transitively
         */
        MayImportIncludingTransitive,
        /**
         * child is anything, which imports exported values of this module directly
         */
        MayImport,
        /**
         * child is anything, which imports exported values of this module directly and the instance matches this
         */
        HasInstance,
    }

    /**
     * is child, when it imports a type of the parent directly or indirectly.
     */
    List<ImplDeclaredService> getChildren(ImplDeclaredService test, ChildMode mode) {
        ArrayList<ImplDeclaredService> list = new ArrayList<>();
        services:
        for (ImplDeclaredService service : mServices) {
            // The module is not its own child at this level.
            if (service == test) {
                continue;
            }
            for (DeclarationImport imports : service.getByType(DeclarationImport.class)) {
                // A service counts when the parent exports a type assignable to one of its
                // imports; in MayImport and transitive mode the first such import decides.
                if (test.exports(imports.getDeclaredType())) {
                    switch (mode) {
                        case MayImport:
                            list.add(service);
                            continue services;
                        case HasInstance:
                            // Only running importers whose imported value is one of the parent's
                            // current export objects count; otherwise the next import of the same
                            // service is tried.
                            if (service.mStatus == ServiceStatus.Running) {
                                for (DeclarationExport export : test.getByType(DeclarationExport.class)) {
                                    if (imports.getImportedValue() == export.getExport()) {
                                        list.add(service);
                                        continue services;
                                    }
                                }
                            }
                            break;
                        case MayImportIncludingTransitive:
                            if (list.contains(service) == false) {
                                list.add(service);
                            }
                            // The recursion adds the importers of this importer; the contains
                            // checks keep each module in the list once.
                            for (ImplDeclaredService child : getChildren(service, mode)) {
                                if (list.contains(child) == false) {
                                    list.add(child);
                                }
                            }
                            continue services;
                        //explicit future support!
                        default:
                            throw new InternalError();
                    }

                }
            }
        }
        return list;
    }

    /**
     * Scans every module so a second exporter is detected; returns null when no module exports the
     * type.
     */
    ImplDeclaredService getUniqueServiceForExport(Class<?> declaredType) throws NotUniqueException {
        ImplDeclaredService service = null;
        for (ImplDeclaredService d : mServices) {
            if (d.exports(declaredType)) {
                if (service != null) {
                    throw new NotUniqueException(declaredType + " is ambiguous: " + service.getDebugName() + " vs " + d.getDebugName());
                }
                service = d;
            }
        }
        return service;
    }

    @Override
    public void stop(Object o) {
        if (o == null) {
            return;
        }
        // Class arguments select every module exporting an assignable type.
        if (o.getClass() == Class.class) {
            later(() -> {
                for (ImplDeclaredService service : mServices) {
                    if (service.exports((Class<?>) o)) {
                        stopInternal(service);
                    }
                }
            });
        } else if (o instanceof DeclaredModule) {
            // stopInternal queues its own task, so this branch needs no later().
            stopInternal((DeclaredModule) o);
        } else {
            if (o instanceof ServiceDSL.Module) {
                later(() -> {
                    for (ImplDeclaredService service : mServices) {
                        if (service.getModule() == o) {
                            stopInternal(service);
                        }
                    }
                });

            } else { //search for exported values
                // Only running modules are searched, and only the first module holding the export
                // is stopped.
                later(() -> {
                    services:
                    for (ImplDeclaredService dep : mServices) {
                        if (dep.getStatus() != ServiceStatus.Running) {
                            continue;
                        }
                        for (DeclarationExport like : dep.getByType(DeclarationExport.class)) {
                            if (like.getExport() == o) {
                                stopInternal(dep);
                                break services;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Takes down the module and its transitive importers but keeps them registered with their
     * executors, so they can be started again.
     */
    private void stopInternal(DeclaredModule m) {
        later(() -> {
            // Checked when the task runs, since a removal queued earlier may have run first.
            if (mServices.indexOf(m) == -1) {
                notifyServiceUnknown(m);
                return;
            }
            try {
                List<ImplDeclaredService> children = getChildren((ImplDeclaredService) m, ChildMode.MayImportIncludingTransitive);
                children.add((ImplDeclaredService) m);
                for (ImplDeclaredService child : children) {
                    switch (child.mStatus) {
                        case Starting:
                        case Stopping:
                            throw new InternalError("starting a module blocks this thread, this state cannot be reached");
                        case Running:
                            takeDown(child, false);
                            break;
                        case Failed:
                        case Stopped:
                            break;
                        //explicit future support!
                        default:
                            throw new InternalError("implement me " + child.mStatus);
                    }
                }
            } catch (Throwable e) {
                notifyLifecycleErr(ServiceNotificationType.ServiceStopFailed, (ImplDeclaredService) m, e);
            }
        });
    }



    static String asString(StackTraceElement caller) {
        // Formats a frame as class.method(file:line), for example "app.Main.run(Main.java:12)".
        return caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
    }

    /**
     * One declared module: its scanned declarations, its own executor, status and error list, and
     * the declaration site used in debug names.
     */
    private class ImplDeclaredService implements DeclaredModule {

        private final ServiceDSL.Module mModule;
        private final List<ModuleError> mErrors;

        private final StackTraceElement mDeclaredAt;
        private final ImplServiceContext mContext;
        /**
         * Written on module executor threads during start and stop and read on the container
         * thread, hence volatile.
         */
        volatile ServiceStatus mStatus;

        /**
         * Null until init runs on the container thread; getByType and everything built on it need
         * init first.
         */
        private List<DeclarationScanner.Declaration> mDeclarations;
        /**
         * Set once by init.
         */
        private ExecutorService mExecutor;
        private ModuleTrackings mTrackings;

        ImplDeclaredService(ServiceDSL.Module m) {
            mModule = m;
            mErrors = new LinkedList<>();
            // A DeclarationOffset annotation on the module class adds its value to the frame
            // index, so a larger value picks a frame further up the caller chain.
            ServiceDSL.DeclarationOffset declared = Reflection.getAnnotation(m.getClass(), ServiceDSL.DeclarationOffset.class);
            int offset = 0;
            if (declared != null) {
                offset = declared.value();
            }
            //ugly AF but we should not do here anything else. we could insert a scanner
            final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            mDeclaredAt = elements[5 + offset];
            mContext = new ImplServiceContext(this);
            // A new module starts Stopped, which start accepts for a first start.
            mStatus = ServiceStatus.Stopped;
        }

        public ModuleTrackings getTrackings() {
            // Created on first use whatever the tracking flag, since takeDown always marks the
            // trackings destroyed.
            if(mTrackings == null){
                mTrackings = new ModuleTrackings(getDeclaredAt(),mModule);
            }
            return mTrackings;
        }

        @Override
        public String toString() {
            return getDebugName();
        }

        @Override
        public List<Class<?>> getExportedTypes() {
            // One entry per export, in declaration order.
            List<Class<?>> list = new ArrayList<>();
            for (DeclarationExport export : getByType(DeclarationExport.class)) {
                list.add(export.getDeclaredType());
            }
            return list;
        }

        @Override
        public ServiceStatus getStatus() {
            return mStatus;
        }

        @Override
        public StackTraceElement getDeclaredAt() {
            return mDeclaredAt;
        }

        public Object getModule() {
            return mModule;
        }

        @Override
        public ServiceContainer getContainer() {
            return ImplServiceContainer.this;
        }

        public ServiceContext getContext() {
            return mContext;
        }


        private String getDebugName() {
            // Example: "[Foo:Bar] <- app.Main.run(Main.java:12)".
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(getName());
            sb.append("]");
            sb.append(" <- ");
            sb.append(asString(mDeclaredAt));
            return sb.toString();

        }

        private void scan() {
            mDeclarations = new ImplDeclarationScanner(this).scan(mModule);

        }

        @Override
        public boolean exportsType(Class<?> type) {
            return exports(type);
        }

        boolean exports(Class<?> type) {
            // Uses assignability, not equality: asking for an interface matches a module exporting
            // an implementing type, and asking for Object matches any module with an export.
            for (DeclarationExport export : getByType(DeclarationExport.class)) {
                if (type.isAssignableFrom(export.getDeclaredType())) {
                    return true;
                }
            }
            return false;
        }

        Object getExportedInstance(Class<?> type) {
            // Returns the first matching export in declaration order; callers check exports()
            // first, since no match throws.
            for (DeclarationExport export : getByType(DeclarationExport.class)) {
                if (type.isAssignableFrom(export.getDeclaredType())) {
                    return export.getExport();
                }
            }
            throw new InternalError("no such type is exported " + type + " by " + getDebugName());
        }

        public ExecutorService getExecutor() {
            // Throws until init has run.
            if (mExecutor == null) {
                throw new IllegalStateException();
            }
            return mExecutor;
        }

        void init() throws IllegalAccessException {
            // Scanning comes first because the executor choice and the pool name both read the
            // declarations.
            scan();
            // Only the first executor declaration is used and it is wrapped by Exec.unstoppable; a
            // module without one gets its own one-thread pool named after the module.
            Optional<DeclarationExecutor> opt = getFirstByType(DeclarationExecutor.class);
            if (opt.isPresent()) {
                mExecutor = Exec.unstoppable(opt.get().getExecutor());
            } else {
                mExecutor = Exec.newFixedThreadPool(1,getName(),5);
            }
        }

        String getName() {
            // Example: exports Foo and Bar with no run-once give "Foo:Bar"; run-once runners
            // follow by their toString, and a module with neither gets an empty name.
            StringBuilder sb = new StringBuilder();
            for (DeclarationExport export : getByType(DeclarationExport.class)) {
                sb.append(export.getDeclaredType().getSimpleName());
                sb.append(':');
            }
            for (DeclarationRunOnce export : getByType(DeclarationRunOnce.class)) {
                sb.append(export.getRunner());
                sb.append(':');
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();

        }

        <T> List<T> getByType(Class<T> type) {
            // A fresh list on each call, in declaration order; the cast is backed by the
            // isAssignableFrom check on each element's runtime class.
            List<T> list = new ArrayList<>();
            for (DeclarationScanner.Declaration e : mDeclarations) {
                if (type.isAssignableFrom(e.getClass())) {
                    list.add((T) e);
                }
            }
            return list;
        }

        <T> Optional<T> getFirstByType(Class<T> type) {
            List<T> list = getByType(type);
            if (list.size() > 0) {
                return Optional.some(list.get(0));
            }
            return Optional.none();
        }

        @Override
        public void start() {
            // Delegates to the container, which queues the work, so this returns before it
            // happens.
            ImplServiceContainer.this.start(this);
        }

        @Override
        public void stop() {

            ImplServiceContainer.this.stop(this);
        }

        @Override
        public void remove() {
            ImplServiceContainer.this.remove(this);
        }


        @Override
        public List<ModuleError> getErrors() {
            // A copy made under the lock, newest error first.
            synchronized(mErrors) {
                return new ArrayList<>(mErrors);
            }
        }
        ModuleError addError(Err<?> err,boolean handled){
            ModuleError error = new ModuleError(err);
            error.setHandled(handled);
            synchronized(mErrors) {
                // Inserted at the front, so index 0 is always the latest error; start reads it
                // there.
                mErrors.add(0,error);
                return error;
            }
        }

        private boolean submitIntoExecutor(Runnable  runnable) {
            return false;
        }
    }

    //container context!
    private class ImplServiceContext implements ServiceContext {
        /**
         * One context per module, given to modules that require or want a ServiceContext.
         */
        private final ImplDeclaredService mService;

        ImplServiceContext(ImplDeclaredService service) {
            mService = service;
        }
        @Override
        public <T> T track(T  tool) {
            // Recorded only while tracking is on; the argument is returned unchanged so the call
            // can wrap an expression.
            if(mTracking) {
                mService.getTrackings().getTracked().add(new TrackedReference(tool));
            }
            return tool;
        }

    }

    /**
     * Thrown by start when an entry of the dependency list fails; caught in the same task and
     * recorded as the module's error.
     */
    public static class DependencyFailedToInitialze extends Exception {
        public DependencyFailedToInitialze(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Thrown by getDirectDependencies when a required type has no exporter.
     */
    public static class DependencyNotResolvable extends Exception {
        public DependencyNotResolvable(String message) {
            super(message);
        }
    }
    /**
     * Thrown for a module depending on itself and for dependency chains past the depth limit.
     */
    public static class DependencyCycleDetected extends Exception {
        public DependencyCycleDetected(String message) {
            super(message);
        }
    }

    /**
     * Thrown when more than one module exports a requested type.
     */
    public static class NotUniqueException extends Exception {
        public NotUniqueException(String message) {
            super(message);
        }
    }

    static class NullExportNotAllowedException extends Exception {
        public NullExportNotAllowedException(String message) {
            super(message);
        }
    }

    /**
     * Printed as the first word of each notice line.
     */
    public enum ServiceNotificationType {
        ServiceUpdated,
        ServiceAdded,
        ServiceRemoved,
        ServiceStartFailed,
        ServiceStopFailed,
        ServiceAddingIgnored,
        ServiceUnkown,

    }
    @Override
    public void registerModuleStatusReceiver(ModuleStatusReceiver receiver) {
        // Queued, so the receiver is added on the container thread and at once gets the current
        // status of every registered module.
        later(()->{
            mStatusReceivers.add(receiver);
            for(ImplDeclaredService service: mServices){
                receiver.onModuleStatusChanged(service);
            }
        });
    }
    private void fireStatus(){
        // Queued; sends every module to every receiver, not only the one that changed, so each
        // notice gives receivers a full sweep.
        later(()-> {
            for (ImplDeclaredService service : mServices) {
                for (ModuleStatusReceiver receiver : mStatusReceivers) {
                    receiver.onModuleStatusChanged(service);
                }
            }
        });

    }
    @Override
    public void shutdown() {
        //TODO shutdown all services in the correct order

    }

}
