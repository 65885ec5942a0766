/*
 * Keeps property objects under checked rules inside one scope. attach walks an object's
 * properties, recursing into nested property objects, and hooks a PropertyHandler into each one as
 * interceptor and observer. After each assignment the handler runs the property's Postcondition
 * predicates, reverting the value and throwing when one fails, and then re-assigns the properties
 * named by its OnValueChanged paths. execute defers these checks: assignments made in the callback
 * are queued and evaluated once per property afterwards, and every touched property is restored on
 * a violation. A Barrier guards the checked paths, and an unexpected failure during the deferred
 * evaluation marks the model damaged so that checkState rejects later use.
 */
package de.brilaro.property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import std.Callable;
import std.Panic;

/**
 * A scope to work on a set of properties
 */
public final class PropertiesContext {

    /**
     * Brackets each guarded access; every enter must be matched by a leave, which the callers do
     * in finally blocks or in paired read and write callbacks.
     */
    public interface Barrier {
        void enter();

        void leave();
    }

    /**
     * Factory for the two built-in barrier kinds; each constant builds a fresh barrier when create
     * is called.
     */
    public enum DefaultBarrier {
        THREAD {
            @Override
            Barrier create() {
                // Binds to the thread calling create, which is the thread building the context.
                return new ThreadBarrier(Thread.currentThread());
            }
        }, LOCK {
            @Override
            Barrier create() {
                // Locks are reentrant, so nested guarded calls such as execute calling checkState
                // do not deadlock on the same thread.
                return new ReentrantLockBarrier();
            }
        };

        abstract Barrier create();
    }


    /**
     * Key under which a container's MetaObject stores its owning context, set by PropertyHandler
     * and read by wrap.
     */
    private static final String META_CTX = "PropertiesContext";

    /**
     * Keyed by Class identity; a type maps to the instance most recently put for it.
     */
    private final Map<Class, Object> environment = new IdentityHashMap<>(5);
    /**
     * Assignments queued while postcondition checks are deferred, in the order they happened.
     */
    private List<CapturedChange> capturedChanges = new ArrayList<>();
    /**
     * True while execute runs its callback, and briefly while restoring old values after a
     * violation.
     */
    private boolean capturePostconditionChecks;
    /**
     * Once set it is never cleared, so the context stays unusable for the rest of its life.
     */
    private boolean modelDamaged;
    private final Barrier barrier;


    /**
     * Creates a new context, by default restricted to the thread in which the object is created.
     */
    public static PropertiesContext create() {
        // The THREAD barrier rejects any use from a thread other than the caller of this method.
        return create(DefaultBarrier.THREAD);
    }

    /**
     * Creates a new context, restricted as specified by the parameter.
     *
     * @param barrier
     */
    public static PropertiesContext create(DefaultBarrier barrier) {
        return create(barrier.create());
    }

    public static PropertiesContext create(Barrier barrier) {
        return new PropertiesContext(barrier);
    }

    /**
     * Wraps any properties object similar teh Properties.wrap and allows additionally to use annotations.
     * This throws exceptions, if the default thread barrier sees concurrent requests.
     */
    public static PropertiesContext wrap(Object o) {
        // A container that was already attached carries its context in its metadata, so wrapping
        // it again reuses that context instead of hooking a second set of handlers.
        PropertiesContext tmp = (PropertiesContext) ((MetaObject) o).get(META_CTX);
        if (tmp != null) {
            tmp.checkState();
            return tmp;
        }

        // A new context is bound to the calling thread and attached to the object's properties.
        PropertiesContext ctx = create();
        ctx.attach(null, (PropertiesAccessor) o);

        return ctx;
    }

    private PropertiesContext(Barrier barrier) {
        this.barrier = barrier;
    }

    /**
     * Panics on a damaged model; the barrier is entered too, so a ThreadBarrier also rejects
     * foreign threads here.
     */
    private void checkState() {
        barrier.enter();
        try {
            if (modelDamaged) {
                throw new Panic("the model and it's context have been damaged, cannot continue");
            }
        } finally {
            barrier.leave();
        }
    }

    /**
     * Appends a new object reference to the environment. Predicates and annotations may require
     * certain references to work properly and look, like Supplementary or similar state objects.
     * The class of the given object as well as all supertypes and their interfaces and their interfaces and so on
     * can be used to lookup that new object. Note, that all new lookups overwrites the existing cache objects.
     */
    public <T> void put(T instance) {
        // Registers the instance under its runtime class, each superclass and the interfaces
        // directly declared by each of those classes; a later put for a shared type replaces the
        // earlier entry.
        barrier.enter();
        try {
            for (Class c : collect(instance.getClass())) {
                environment.put(c, instance);
            }
        } finally {
            barrier.leave();
        }
    }


    /**
     * Walks up the superclass chain, adding each superclass and the interfaces each class declares
     * directly; interfaces extended by those interfaces are not followed.
     */
    private List<Class<?>> collect(Class<?> clazz) {
        List<Class<?>> res = new ArrayList<>();
        res.add(clazz);
        Class<?> tmp = clazz;
        while (tmp != null) {
            res.add(tmp.getSuperclass());
            for (Class<?> c : tmp.getInterfaces()) {
                res.add(c);
            }
            tmp = tmp.getSuperclass();

        }

        return res;
    }

    /**
     * Returns the associated cached object in the model for the given type.
     * The lookup uses exactly the given type.
     */
    public <T> T get(Class<T> type) {
        // No supertype search: the type must be one of the keys registered by put.
        barrier.enter();
        try {
            return (T) environment.get(type);
        } finally {
            barrier.leave();
        }
    }

    /**
     * Creates an instance of the given type and attaches it to this context.
     */
    public <T> T create(Class<T> prop) {
        // The new instance's properties get handlers just like a wrapped object.
        barrier.enter();
        try {
            T instance = Properties.create(prop);
            attach(null, (PropertiesAccessor) instance);

            return instance;
        } finally {
            barrier.leave();
        }

    }

    /**
     * Runs the callback with postcondition checks deferred. Once the callback returned,
     * the postconditions of all changed properties are evaluated; on a violation the old values
     * are restored and the PostconditionViolationException is rethrown.
     */
    public <R> R execute(Callable<R> r) {
        // The barrier stays held for the whole callback, so with LOCK other threads wait until the
        // deferred checks finish.
        barrier.enter();
        try {
            checkState();
            disablePostconditions();
            try {
                // Changes made before the callback throws are still evaluated by the finally block
                // below.
                return r.call();
            } finally {
                enablePostconditions();
            }
        } finally {
            barrier.leave();
        }
    }

    private void disablePostconditions() {
        capturePostconditionChecks = true;
    }

    private void enablePostconditions() {
        // Clearing the flag first makes the onAssigned calls below run the real checks instead of
        // queueing again.
        capturePostconditionChecks = false;
        // trigger all changes
        try {
            // first and last captured change per property handler
            Map<PropertyHandler, CapturedChange> firstChange = new IdentityHashMap<>(capturedChanges.size());
            Map<PropertyHandler, CapturedChange> lastChange = new IdentityHashMap<>(capturedChanges.size());
            // Collapses the queue per property, e.g. a property set from 1 to 2 and then from 2 to
            // 3 is checked once as old 1, new 3.
            for (CapturedChange change : capturedChanges) {
                if (!firstChange.containsKey(change.propertyHandler)) {
                    firstChange.put(change.propertyHandler, change);
                }
                lastChange.put(change.propertyHandler, change);
            }

            // Cleared before the checks run, because OnValueChanged dispatch can assign values and
            // those must not reach this list.
            capturedChanges.clear();
            for (Map.Entry<PropertyHandler, CapturedChange> entry : lastChange.entrySet()) {
                try {
                    // Properties are checked in IdentityHashMap order, so which violation is
                    // reported first does not follow assignment order.
                    entry.getKey().onAssigned((Property) entry.getKey().property,
                            firstChange.get(entry.getKey()).oldValue, entry.getValue().newValue);
                } catch (PostconditionViolationException e) {
                    // With capture on, restoring values does not run postconditions or dispatch
                    // OnValueChanged paths again.
                    capturePostconditionChecks = true; // capture instead of checking while restoring
                    // restore oldValue of all changed fields
                    for (CapturedChange change : firstChange.values()) {
                        ((Property) change.propertyHandler.property).set(change.oldValue);
                    }
                    // The queued restore changes are discarded, so the next execute starts with an
                    // empty list.
                    capturedChanges.clear();
                    capturePostconditionChecks = false;
                    // Properties checked before the failing one have already had their
                    // OnValueChanged paths dispatched, and those side effects are not undone.
                    throw e;
                }
            }

        } catch (PostconditionViolationException postEx) {
            // A violation leaves the model consistent, so it passes through without marking
            // damage.
            throw postEx;
        } catch (Error | RuntimeException e) {
            // Any other failure may have left values half restored, so the context is locked out
            // through checkState.
            modelDamaged = true;
            throw e;

        }
    }


    /**
     * One handler per attached property; handlers form a tree mirroring nested property objects,
     * which OnValueChanged paths navigate.
     */
    private class PropertyHandler implements PropertyInterceptor, PropertyObserver, PropertyAccessListener {
        /**
         * Null for properties of the top-level object, which makes a leading ".." path stop there.
         */
        private final PropertyHandler parent;
        /**
         * Only set when the property held a property object at attach time; stays null otherwise.
         */
        private List<PropertyHandler> children;
        private final PropertiesAccessor container;
        private final PropertyWithAnnotations property;
        /**
         * Instantiated once from the Postcondition annotation; each class needs a public
         * no-argument constructor and must implement Predicate, otherwise construction panics.
         */
        private final List<Predicate> postconditions;
        /**
         * Slash-separated paths from OnValueChanged, relative to this handler, with ".." meaning
         * the handler above.
         */
        private final List<String> valueChangeDispatcherPaths;
        private boolean modified;


        public PropertyHandler(PropertyHandler parent, PropertiesAccessor container, Property property) {
            this.parent = parent;
            this.container = container;
            this.property = (PropertyWithAnnotations) property;

            Postcondition anno = (Postcondition) this.property.getAnnotation(Postcondition.class);
            if (anno != null) {
                postconditions = new ArrayList<>(3);

                for (Class p : anno.value()) {
                    try {
                        postconditions.add((Predicate) p.newInstance());
                    } catch (Exception e) {
                        throw new Panic("failed to create postcondition of " + p + " must implement Predicate, public and empty constructor", e);
                    }
                }
            } else {
                postconditions = Collections.emptyList();
            }

            OnValueChanged anno2 = (OnValueChanged) this.property.getAnnotation(OnValueChanged.class);
            if (anno2 != null) {
                valueChangeDispatcherPaths = new ArrayList<>(3);
                for (String p : anno2.value()) {
                    valueChangeDispatcherPaths.add(p);
                }
            } else {
                valueChangeDispatcherPaths = Collections.emptyList();
            }

            // Records the context on the container so wrap finds it again later.
            MetaObject meta = (MetaObject) container;
            meta.put(META_CTX, PropertiesContext.this);

        }

        public void setChildren(List<PropertyHandler> children) {
            this.children = children;
        }

        String getName() {
            return property.getName();
        }


        @Override
        public PropertyInterceptor.InterceptionResult onAssign(PropertyWrite property, Object oldValue, Object newValue) {
            // Always accepts the value unchanged; checks happen after the assignment in
            // onAssigned.
            modified = true;
            return PropertyInterceptor.InterceptionResult.accept(newValue);
        }

        @Override
        public void onAssigned(PropertyWrite property, Object oldValue, Object newValue) {
            // While deferring, only the change is recorded; predicates and dispatch run later from
            // enablePostconditions.
            if (capturePostconditionChecks) {
                capturedChanges.add(new CapturedChange(this, oldValue, newValue));
            } else {
                for (Predicate predicate : postconditions) {
                    PostconditionViolationException e = null;


                    boolean res = false;

                    try {
                        // A predicate can fail by returning false or by throwing
                        // PostconditionViolationException; the thrown one is kept as the cause of
                        // the new exception.
                        res = predicate.apply(PropertiesContext.this, property.getParent(),
                                (Property) property);
                    } catch (PostconditionViolationException postViolation) {
                        e = postViolation;
                    }

                    if (!res) {
                        // The rejected value is captured before reverting so the exception can
                        // report it.
                        Object tmp = property.get();
                        ((Properties.PropertyDescriptor.AutoObjectProperty) property).setInternal(oldValue);
                        throw new PostconditionViolationException(property, tmp, predicate, e);
                    }
                }

                // Dispatch only runs after every predicate has passed.
                for (String path : valueChangeDispatcherPaths) {
                    triggerOnChanged(this, split(path), path);
                }
            }
        }

        @Override
        public void onBeforeWrite(Property property, Object oldValue, Object newValue) {
            // Entered here and left in onAfterWrite, so the barrier spans the whole write.
            barrier.enter();
            checkState();
        }

        @Override
        public void onAfterWrite(Property property, Object oldValue, Object newValue) {
            // Paired with onBeforeWrite; a ReentrantLockBarrier stays locked if this is not
            // called.
            barrier.leave();
        }

        @Override
        public void onBeforeRead(Property property, Object value) {
            barrier.enter();
            checkState();
        }

        @Override
        public void onAfterRead(Property property, Object value) {
            barrier.leave();
        }

        private List<String> split(String path) {
            // Quoting treats "/" literally; String.split drops trailing empty segments, so "a/b/"
            // yields ["a", "b"].
            String[] tmp = path.split(Pattern.quote("/"));
            List<String> res = new ArrayList<>();
            for (String a : tmp) {
                res.add(a);
            }
            return res;
        }


        /**
         * Consumes one segment per call, e.g. "../total" on a price property: ".." moves to
         * price's parent handler, then "total" is looked up among that handler's children and,
         * being the last segment, is re-assigned.
         */
        private void triggerOnChanged(PropertyHandler startHandler, List<String> path, String opath) {
            String name = path.remove(0);
            switch (name) {
                // Going above a top-level handler ends the walk silently.
                case "..":
                    if (startHandler.parent != null) {
                        // The remaining segments are copied so each recursion works on its own
                        // list.
                        triggerOnChanged(startHandler.parent, new ArrayList<String>(path), opath);
                    }
                    break;
                default:
                    boolean found = false;
                    // Names are looked up among the properties of this handler's value, not among
                    // its siblings.
                    for (PropertyHandler child : startHandler.children) {
                        if (child.getName().equals(name)) {
                            found = true;
                            if (path.isEmpty()) {
                                notifyOnChanged(child.property);
                            } else {
                                Object value = child.property.get();
                                // A null on the way ends the walk without error, but a non-null
                                // value that is not a property object fails the path.
                                if (value != null) {
                                    if (value instanceof PropertiesAccessor) {
                                        triggerOnChanged(child, new ArrayList<String>(path), opath);
                                    } else {
                                        throw new PostconditionViolationException(OnValueChanged.class.getName() + " path modelDamaged: " + opath);
                                    }
                                }
                                // a null value on the way is okay
                            }
                            break;
                        }
                    }
                    // A name matching no child is treated as a violation, which inside execute
                    // triggers the restore of all changed properties.
                    if (!found) {
                        throw new PostconditionViolationException(OnValueChanged.class.getName() + " path not found: " + opath);
                    }
            }
        }

        /**
         * Re-assigns the property's own value so that its assignment path, with its own checks and
         * dispatch, runs again.
         */
        private void notifyOnChanged(PropertyWithAnnotations property2) {
            Property p = (Property) property2;
            p.set(p.get());
        }


    }

    /**
     * Returns the handlers of the instance's direct properties; nested property objects are
     * attached recursively and become the children of the handler that holds them.
     */
    private List<PropertyHandler> attach(PropertyHandler parent, PropertiesAccessor instance) {
        List<PropertyHandler> handlerList = new ArrayList<>();
        instance.forEach(property -> {
            PropertyHandler propertyHandler = new PropertyHandler(parent, instance, property);
            property.addInterceptor(propertyHandler);
            property.addObserver(propertyHandler);
            // Nesting is decided from the value at attach time; a property object assigned later
            // gets no handlers.
            if (property.get() instanceof PropertiesAccessor) {
                propertyHandler.setChildren(attach(propertyHandler, (PropertiesAccessor) (property.get())));
            }
            handlerList.add(propertyHandler);
            return true;
        });
        return handlerList;

    }

    /**
     * One queued assignment: the handler plus the values before and after it.
     */
    private class CapturedChange {
        private final PropertyHandler propertyHandler;
        private final Object oldValue;
        private final Object newValue;

        public CapturedChange(PropertyHandler property, Object oldValue, Object newValue) {
            this.propertyHandler = property;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }

    /**
     * Enforces thread confinement only; it does not lock, so leave has nothing to undo.
     */
    private static final class ThreadBarrier implements Barrier {
        private final Thread scope;

        public ThreadBarrier(Thread scope) {
            this.scope = scope;
        }

        @Override
        public void enter() {
            assertScope();
        }

        private void assertScope() {
            // Checked on every enter, so any guarded call from another thread panics instead of
            // proceeding.
            if (Thread.currentThread() != scope) {
                throw new Panic("thread '" + Thread.currentThread() + "' is not allowed access instance. Please use " + scope);
            }
        }

        @Override
        public void leave() {

        }
    }


    /**
     * Serialises access across threads; each enter blocks until other holders have left.
     */
    private static final class ReentrantLockBarrier implements Barrier {
        private final ReentrantLock lock = new ReentrantLock();

        @Override
        public void enter() {
            lock.lock();
        }

        @Override
        public void leave() {
            lock.unlock();
        }
    }

}
