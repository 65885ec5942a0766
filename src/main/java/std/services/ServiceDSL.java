/*
 * Provides what a module class is written with: marker interfaces for its fields (require, wants,
 * export, run, event), annotations for the class, and factories that turn plain arguments into
 * declaration objects. Exports.provide wraps instances as export declarations.
 * Imports.define().require(...).create() builds a fixed list of require declarations whose values
 * are filled in through setValue. Imports.get later searches that list by type, so it yields a
 * value only after setValue has run. Events.startIf and ifExport carry a type and a status, and
 * startIf's event starts the target module when a matching type reaches that status.
 */
package std.services;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.Callable;
import std.Lang;
import std.Optional;

public class ServiceDSL {
    /**
     * Condition on a service type reaching a certain state.
     *
     * @param what  the service type, that has become into a certain state
     * @param status the state, when the service is that
     * @return the condition
     */
    public static IfState ifExport(Class<?> what, ServiceContainer.ServiceStatus status) {
        // Only captures the pair; the returned IfState checks nothing itself, and Services.runOnce
        // passes its parts on to Events.startIf.
        return new IfState(what, status);
    }

    /**
     * Marks a module class with an offset base.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface DeclarationOffset {
        /**
         * Kept at runtime so it can be read by reflection; every module class in Services carries
         * the value 1.
         */
        int value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface After {
        /**
         * Kept at runtime, so the listed classes can be read from the annotated element by
         * reflection.
         */
        Class<?>[] value();
    }

    public static class Events {
        /**
         * The returned event holds no state beyond the captured type and status, so it may react
         * many times; it does not unregister itself after starting the target.
         */
        public static event startIf(Class<?> type, ServiceContainer.ServiceStatus status) {
            return new event() {
                @Override
                public DeclarationScanner.DeclarationType getType() {
                    return DeclarationScanner.DeclarationType.Event;
                }

                @Override
                public DeclarationScanner.EventAction onStatusChanged(ServiceContainer.DeclaredModule changed, Class<?> changedType, ServiceContainer.DeclaredModule target) {
                    // Matches by assignability, so a broader type catches subtypes:
                    // startIf(Object.class, Running) starts the target when any type reaches
                    // Running, while the status must match exactly.
                    if(type.isAssignableFrom(changedType) && changed.getStatus() == status) {
                        Lang.println("Event: starting module {}, because {} reached {}", target, changedType.getName(), status);
                        target.start();
                        return DeclarationScanner.EventAction.Processed;
                    }
                    // Any other change, including the matching type reaching a different status,
                    // is reported as Ignored and leaves the target alone.
                    return DeclarationScanner.EventAction.Ignored;
                }
            };
        }
    }

    /**
     * Simple indicator class to receive if a service has reached a certain state to be classified correctly on the containers
     * event processing engine.
     */
    public interface event extends DeclarationScanner.DeclarationEvent { }

    /**
     * Immutable pair that only ifExport can build, because the constructor is private.
     */
    public static class IfState {
        private final Class<?> mWhat;
        private final ServiceContainer.ServiceStatus mStatus;

        private IfState(Class<?> what, ServiceContainer.ServiceStatus status) {
            mWhat = what;
            mStatus = status;
        }

        public ServiceContainer.ServiceStatus getStatus() {
            return mStatus;
        }

        public Class<?> getWhat() {
            return mWhat;
        }
    }

    public interface require<T> {
        /**
         * The container will try to provide an implementation to solve that requirement.
         * @return an instance to get to call methods on
         */
        T require();
    }

    /**
     * Declares a required class only; {@link #require()} itself yields null.
     */
    public static class DeclRequire<T> implements require<T> {
        Class<T> requiredClass;

        public DeclRequire(Class<T> requiredClass) {
            this.requiredClass = requiredClass;
        }

        public Class<T> getRequiredClass() {
            return requiredClass;
        }

        @Override
        public T require() {
            return null;
        }
    }

    public interface wants<T> {
        /**
         * Same as {@link require} only that the service container
         * does not try to start a service when its not there.
         *
         * @return the wanted service, if there
         */
        Optional<T> want();
    }

    /**
     * Exports are Callables, so the exported value is produced when call() is invoked rather than
     * held by the field.
     */
    public interface export<T> extends Callable<T> {}

    /**
     * Code a module runs.
     */
    public interface run extends Runnable {}

    /**
     * A module basically does
     * 1. Request stuff that other services provide.
     * 2. Provide stuff that is required from another service or third party
     */
    public static abstract class Module {
    }

    /**
     * Wraps a fixed list of export declarations; only provide can build one, because the
     * constructor is private.
     */
    public static class Exports {
        private final List<DeclarationScanner.Declaration> mExports;

        private Exports(List<DeclarationScanner.Declaration> exports) {
            mExports = exports;
        }

        /**
         * Each instance becomes its own declaration, in argument order, and an empty call yields
         * an empty list. Passing false keeps a strong reference on every instance until freeExport
         * is called.
         */
        public static Exports provide(Object... instances) {
            List<DeclarationScanner.Declaration> exports = new ArrayList<>();
            for (Object instance : instances) {
                exports.add(new ImplExportsInstance(false, instance));
            }
            return new Exports(exports);
        }
        /**
         * Returns the list itself, not a copy.
         */
        public List<DeclarationScanner.Declaration> getDeclarations() {
            return mExports;
        }
    }

    public static class Imports {
        private final List<DeclarationScanner.Declaration> mImports;

        private Imports(List<DeclarationScanner.Declaration> imports) {
            mImports = imports;
        }

        public static ImportsBuilder define() {
            return new ImportsBuilder();
        }

        /**
         * Scans the declarations in order and returns the first Require whose declared type is the
         * requested type or a subtype; after require(ArrayList.class), get(List.class) returns
         * that value. The value is whatever setValue stored, so it is null before setValue runs,
         * and the cast is unchecked.
         */
        public <T> T get(Class<T> type) throws DependencyNotDeclaredException {
            for (DeclarationScanner.Declaration imported : mImports) {
                if(imported.getType() == DeclarationScanner.DeclarationType.Require) {
                    DeclarationScanner.DeclarationRequire require = (DeclarationScanner.DeclarationRequire) imported;
                    if (type.isAssignableFrom(require.getDeclaredType())) {
                        return (T) require.getValue();
                    }
                }
            }
            // Reached when no require declaration fits, including when the list is empty; the
            // message is the requested class name.
            throw new DependencyNotDeclaredException(type.getName());
        }

        public List<DeclarationScanner.Declaration> getDeclarations() {
            return mImports;
        }
    }

    public static class ImportsBuilder {
        private final List<DeclarationScanner.Declaration> mImports;

        ImportsBuilder() {
            mImports = new ArrayList<>();
        }

        /**
         * Each class adds one declaration in order; duplicates are kept, and get then returns the
         * first of them.
         */
        public ImportsBuilder require(Class<?> ... services) {
            for (Class service : services) {
                mImports.add(new ImportsRequire(service));
            }
            return this;
        }

        public Imports create() {
            // Copies before wrapping, so requires added to this builder later do not change the
            // created Imports; the list is read-only, but each declaration's value can still be
            // set.
            return new Imports(Collections.unmodifiableList(new ArrayList<>(mImports)));
        }
    }

    /**
     * Mutable slot for one required type: it is written through setValue and read back by
     * Imports.get through getValue.
     */
    private static class ImportsRequire implements DeclarationScanner.DeclarationRequire {
        private final Class<?> mType;
        private Object mValue;

        ImportsRequire(Class<?> type) {
            mType = type;
        }
        @Override
        public DeclarationScanner.DeclarationType getType() {
            return DeclarationScanner.DeclarationType.Require;
        }

        @Override
        public Class<?> getDeclaredType() {
            return mType;
        }

        @Override
        public void setValue(Object value) {
            mValue = value;
        }

        @Override
        public Object getValue() {
            return mValue;
        }

        @Override
        public Object getImportedValue() {
            return mValue;
        }

    }

    /**
     * Holds the export weakly, plus an optional strong reference that decides whether this object
     * alone keeps the instance from garbage collection.
     */
    private static class ImplExportsInstance implements DeclarationScanner.DeclarationExport {

        private final WeakReference<Object> mInstance;
        /**
         * Non-null only while the export is pinned; once cleared, mInstance is the only reference
         * held here.
         */
        private Object mHardRef;
        private final Callable<Object> mFunc;

        ImplExportsInstance(boolean isConstructor, Object instance) {
            mInstance = new WeakReference<>(instance);
            if(!isConstructor) {
                // Direct exports from Exports.provide land here, so their instance stays reachable
                // through this object until freeExport.
                mHardRef = instance;
            } else {
                mHardRef = null;
            }
            mFunc = mInstance::get;
        }
        @Override
        public Object getExport() {
            return mInstance.get();
        }

        @Override
        public void freeExport() {
            // After this, getExport returns null once nothing else holds the instance, and
            // getDeclaredType then throws.
            mHardRef = null;
        }

        @Override
        public void createExport() throws Throwable {

        }

        @Override
        public DeclarationScanner.DeclarationType getType() {
            return DeclarationScanner.DeclarationType.Export;
        }
        @Override
        public Class<?> getDeclaredType() {
            // Reports the runtime class of the instance, not an interface it was declared under,
            // so provide(new ArrayList<>()) declares ArrayList.
            Object exportedInstance = mInstance.get();
            if(exportedInstance != null) {
                return exportedInstance.getClass();
            }
            throw new RuntimeException("instance already gone");
        }
    }

    public static class DependencyNotDeclaredException extends Exception {
        public DependencyNotDeclaredException(String msg) {
            super(msg);
        }
    }
}
