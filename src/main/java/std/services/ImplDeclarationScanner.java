/*
 * Reflectively walks the declared fields of one module instance and turns each into zero or more
 * Declaration objects that the service container can act on. scan skips fields rejected by an
 * IgnoreFieldsRule, makes the rest accessible, and hands each field to every FieldScanner in a
 * fixed order, joining their results into one list. Most declarations keep the instance and the
 * Field and read or write the field lazily, so setValue on a require or want declaration writes
 * straight into the module's field. Export declarations also hold the created export object
 * between createExport and freeExport.
 */
package std.services;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.Callable;
import std.Lang;
import std.Optional;
import std.Panic;
import std.Reflection;
import std.concurrent.Executor;
import std.services.DeclarationScanner.Declaration;
import std.services.DeclarationScanner.DeclarationAfter;
import std.services.DeclarationScanner.DeclarationEvent;
import std.services.DeclarationScanner.DeclarationExecutor;
import std.services.DeclarationScanner.DeclarationExport;
import std.services.DeclarationScanner.DeclarationRequire;
import std.services.DeclarationScanner.DeclarationRunOnce;
import std.services.DeclarationScanner.DeclarationType;
import std.services.DeclarationScanner.DeclarationWant;
import std.services.DeclarationScanner.EventAction;
import std.services.ServiceContainer.DeclaredModule;
import std.services.ServiceDSL.DeclRequire;
import std.services.ServiceDSL.Exports;
import std.services.ServiceDSL.Imports;
import std.services.ServiceDSL.event;
import std.services.ServiceDSL.export;
import std.services.ServiceDSL.require;
import std.services.ServiceDSL.run;
import std.services.ServiceDSL.wants;

/**
 * Scans the fields of a {@link DeclaredModule} instance and turns them into
 * {@link Declaration} instances.
 */
class ImplDeclarationScanner {
    /**
     * Controls the per-declaration and ignored-field log lines in scan, which are only written
     * when this is above 0.
     */
    private int debugLevel = 0;
    /**
     * Applied to every non-ignored field in array order, so the resulting list is grouped by field
     * and, within one field, follows this scanner order.
     */
    private final FieldScanner[] mScanner;
    /**
     * Read only for its declared-at location in the debug header.
     */
    private final DeclaredModule mDeclaredModule;
    private final IgnoreFieldsRule[] mIgnoreFieldsRules;

    /**
     * The type-based scanners each match an exact field type and their types are all distinct, so
     * at most one of them claims a given field; the annotation scanner can add After declarations
     * on top of that.
     */
    ImplDeclarationScanner(DeclaredModule declaredModule) {
        mScanner = new FieldScanner[]{new ImplScannerMagicField(),
                new ImplScannerConventionOverConfiguration(),
                new ImplScannerAnnotation(),
                new ImplScannerImportsInstance(),
                new ImplScannerExportsInstance()};
        mDeclaredModule = declaredModule;
        mIgnoreFieldsRules = new IgnoreFieldsRule[]{new ImplIgnoreFieldsRule()};
    }

    /**
     * Returns a new mutable list, empty when no field matches. Only fields of the instance's own
     * class are seen, not inherited ones, and the order follows getDeclaredFields, which the
     * reflection API does not guarantee.
     */
    public List<Declaration> scan(Object instance) {
        Field[] fields = instance.getClass().getDeclaredFields();
        List<Declaration> scannedFields = new ArrayList<>();
        boolean debug = ServiceContainer.FeaturesContainer.Debug.isActive();
        // Allocated only in debug mode; it is only used inside debug branches, so null is harmless
        // otherwise.
        List<Field> ignored = debug ? new ArrayList<>() : null;

        for (Field field : fields) {
            boolean ignore = false;
            // The first rule returning true wins; with an empty rule array a field would never be
            // ignored.
            for (IgnoreFieldsRule ignoreFieldsRule : mIgnoreFieldsRules) {
                ignore = ignoreFieldsRule.ignore(field);
                if (ignore) {
                    break;
                }
            }

            if (ignore) {
                if (debug) {
                    ignored.add(field);
                }
            } else {
                // Needed before any scanner calls get or set on private fields; the declarations
                // created below keep this same accessible Field for their later reads and writes.
                field.setAccessible(true);

                for (FieldScanner scanner : mScanner) {
                    scannedFields.addAll(scanner.scan(instance, field));
                }
            }
        }

        if (debug) {
            log("scanning module ({}), declared at {}", instance, ImplServiceContainer.asString(mDeclaredModule.getDeclaredAt()));
            if (debugLevel > 0) {
                for (Declaration scannedField : scannedFields) {
                    log("   {}", scannedField);
                }
                for (Field field : ignored) {
                    log("   ignored: {}", field);
                }
            }

            log(" \n");
        }

        return scannedFields;
    }

    /**
     * Resolves the first type argument of the field's generic type to a Class. Example:
     * require<Foo> gives Foo and require<List<String>> gives the raw List, while a raw field, a
     * wildcard such as ? extends Foo, a type variable T or a generic array yields null.
     */
    private static Class<?> getGeneric(Field field) {
        if (field.getGenericType() instanceof ParameterizedType) {
            ParameterizedType type = (ParameterizedType) field.getGenericType();
            Type targetType = null;
            Type[] types = type.getActualTypeArguments();

            if (types.length > 0) {
                if (types[0] instanceof Class) {
                    return (Class<?>) types[0];
                } else {
                    if (types[0] instanceof ParameterizedType) {
                        targetType = ((ParameterizedType) types[0]).getRawType();

                        if (targetType instanceof Class) {
                            return (Class<?>) targetType;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Re-checks the debug feature on each call, so it is silent outside debug mode wherever it is
     * called from.
     */
    private void log(String pattern, Object... args) {
        if (ServiceContainer.FeaturesContainer.Debug.isActive()) {
            Lang.println(pattern, args);
        }
    }

    /**
     * Maps plain library types (Executor, Optional, Runnable, Callable) to declarations. Matching
     * uses the exact declared field type, so a field declared as a subtype of one of these is not
     * picked up.
     */
    private static class ImplScannerConventionOverConfiguration implements FieldScanner {

        @Override
        public List<Declaration> scan(Object instance, Field field) {
            Class<?> type = field.getType();
            if (type == Executor.class) {
                return listOf((Declaration) new ImplDeclarationExecutorField(instance, field));
            }

            // An Optional field that already holds a value counts as filled by the module itself
            // and yields nothing; only a null field becomes an optional import.
            if (field.getType() == Optional.class) {
                try {
                    if (field.get(instance) != null) {
                        return Collections.emptyList();
                    }
                } catch (IllegalAccessException e) {
                    throw new Panic(e);
                }

                return listOf((Declaration) new ImplDeclarationWantOptionalField(instance, field));
            }

            if (type == Runnable.class) {
                return listOf((Declaration) new ImplDeclarationRunOnceField(instance, field));
            }

            // A Callable field becomes an export whose declared type is the Callable's first type
            // argument, resolved by getGeneric.
            if (type == Callable.class) {
                return listOf((Declaration) new ImplDeclarationExportField(instance, field));
            }

            return Collections.emptyList();
        }

    }

    /**
     * Maps the ServiceDSL field types require, wants, run, export and event to their declarations.
     */
    private static class ImplScannerMagicField implements FieldScanner {


        @Override
        public List<Declaration> scan(Object instance, Field field) {
            Class<?> type = field.getType();

            if (type == require.class) {
                try {
                    Object value = field.get(instance);

                    // A non-null require field holding a DeclRequire carries its own required
                    // class, which replaces the generic lookup; any other non-null value means the
                    // field is already filled and is skipped. A null field falls through to a
                    // declaration typed by the field's generic argument.
                    if (value != null) {
                        if (value instanceof DeclRequire) {
                            return listOf((Declaration) new ImplDeclarationRequireFieldDecl(instance, field, ((DeclRequire) value).getRequiredClass()));
                        } else {
                            return Collections.emptyList();
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new Panic(e);
                }

                return listOf((Declaration) new ImplDeclarationRequireSpecialField(instance, field));
            }

            // Same rule as for Optional fields: only a null wants field becomes a declaration.
            if (type == wants.class) {
                try {
                    if (field.get(instance) != null) {
                        // already instantiated.
                        return Collections.emptyList();
                    }
                } catch (IllegalAccessException e) {
                    throw new Panic(e);
                }

                return listOf((Declaration) new ImplDeclarationWantSpecialField(instance, field));
            }

            if (type == run.class) {
                return listOf((Declaration) new ImplDeclarationRunOnceField(instance, field));
            }

            if (type == export.class) {
                return listOf((Declaration) new ImplDeclarationExportField(instance, field));
            }

            // The field's value is itself the listener and is read once, here; a later
            // reassignment of the field is not seen by the delegate.
            if (type == event.class) {
                try {
                    return listOf((Declaration) new ImplDeclarationEventDelegate((DeclarationEvent) field.get(instance)));
                } catch (IllegalAccessException e) {
                    throw new Panic(e);
                }
            }

            return Collections.emptyList();
        }
    }

    /**
     * Emits one After declaration per class listed in the field's ServiceDSL.After annotation; an
     * annotation with an empty class list yields an empty list.
     */
    private static class ImplScannerAnnotation implements FieldScanner {

        @Override
        public List<Declaration> scan(Object instance, Field field) {
            ServiceDSL.After after = Reflection.getAnnotation(field, ServiceDSL.After.class);

            if (after == null) {
                return Collections.emptyList();
            } else {
                List<Declaration> decls = new ArrayList<>(after.value().length);

                for (Class<?> lookAfter : after.value()) {
                    decls.add(new ImplDeclarationAfter(lookAfter));
                }

                return decls;
            }
        }
    }

    private static class ImplIgnoreFieldsRule implements IgnoreFieldsRule {

        @Override
        public boolean ignore(Field field) {
            // Any name containing a dollar sign, for example a this$0 field that refers to an
            // enclosing instance, is skipped.
            String name = field.getName();
            return name.contains("$");
        }
    }

    /**
     * Wraps the listener so that getType reports Event whatever the listener's own getType
     * returns, while onStatusChanged is passed through unchanged.
     */
    private static class ImplDeclarationEventDelegate implements DeclarationEvent {
        private final DeclarationEvent mDelegate;

        ImplDeclarationEventDelegate(DeclarationEvent delegate) {
            mDelegate = delegate;
        }

        @Override
        public EventAction onStatusChanged(DeclaredModule oldModuleInstance, Class<?> type, DeclaredModule newModuleInstance) {
            return mDelegate.onStatusChanged(oldModuleInstance, type, newModuleInstance);
        }

        @Override
        public DeclarationType getType() {
            return DeclarationType.Event;
        }
    }

    /**
     * Delegates entirely to the Exports object held by the field: its getDeclarations result is
     * returned and appended by scan; a null field yields nothing.
     */
    private static class ImplScannerExportsInstance implements FieldScanner {

        @Override
        public List<Declaration> scan(Object instance, Field field) {
            Class<?> instanceType = field.getType();
            if (instanceType != Exports.class) {
                return Collections.emptyList();
            }

            try {
                Exports exports = (Exports) field.get(instance);
                if (exports == null) {
                    return Collections.emptyList();
                } else {
                    return exports.getDeclarations();
                }
            } catch (IllegalAccessException e) {
                throw new Panic(e);
            }
        }
    }

    /**
     * Mirrors the Exports scanner for an Imports field, returning the declarations that object
     * supplies.
     */
    private static class ImplScannerImportsInstance implements FieldScanner {

        @Override
        public List<Declaration> scan(Object instance, Field field) {
            Class<?> instanceType = field.getType();
            if (instanceType != Imports.class) {
                return Collections.emptyList();
            }

            try {
                Imports exports = (Imports) field.get(instance);
                if (exports == null) {
                    return Collections.emptyList();
                } else {
                    return exports.getDeclarations();
                }
            } catch (IllegalAccessException e) {
                throw new Panic(e);
            }
        }
    }

    /**
     * Builds a mutable single-element list, unlike Collections.singletonList.
     */
    private static <T> List<T> listOf(T value) {
        List<T> objects = new ArrayList<>(1);
        objects.add(value);
        return objects;
    }

    /**
     * Used when a require field already holds a DeclRequire; the class taken from it at scan time
     * is returned by getDeclaredType even after setValue has overwritten the field.
     */
    private static class ImplDeclarationRequireFieldDecl extends ImplDeclarationRequireSpecialField {
        Class<?> requiredClass;

        public ImplDeclarationRequireFieldDecl(Object instance, Field field, Class<?> requiredClass) {
            super(instance, field);
            this.requiredClass = requiredClass;
        }

        @Override
        public Class<?> getDeclaredType() {
            return requiredClass;
        }
    }

    static class ImplDeclarationRequireSpecialField implements DeclarationRequire {
        private final Object mInstance;
        private final Field mField;
        /**
         * The last value passed to setValue, null until then; independent of what the field
         * currently holds.
         */
        private Object mImportedValue;

        public ImplDeclarationRequireSpecialField(Object instance, Field field) {
            mInstance = instance;
            mField = field;
        }

        @Override
        public void setValue(Object imported) {
            try {
                final Object value = imported;
                mImportedValue = value;
                // Replaces the field's content with a require lambda returning the captured value,
                // so both the module's own require() calls and getValue see the import afterwards.
                mField.set(mInstance, (ServiceDSL.require) () -> value);
            } catch (IllegalAccessException e) {
                throw new Panic(e);
            }
        }

        /**
         * Reads through the field rather than mImportedValue, so it reflects whatever the module
         * or setValue stored last, and returns null while the field is null.
         */
        @Override
        public Object getValue() {
            try {
                require require = (require) mField.get(mInstance);
                if (require == null) {
                    return null;
                } else {
                    return require.require();
                }
            } catch (IllegalAccessException e) {
                throw new Panic(e);
            }
        }

        @Override
        public Class<?> getDeclaredType() {
            return getGeneric(mField);
        }

        @Override
        public DeclarationType getType() {
            return DeclarationType.Require;
        }

        @Override
        public Object getImportedValue() {
            return mImportedValue;
        }

        @Override
        public String toString() {
            return "require " + getDeclaredType() + " as " + mField.getName();
        }
    }

    static class ImplDeclarationWantSpecialField implements DeclarationWant {
        private final Object mInstance;
        private final Field mField;
        private Object mImportedValue;

        public ImplDeclarationWantSpecialField(Object instance, Field field) {
            mInstance = instance;
            mField = field;
        }

        @Override
        public void setValue(Optional<?> imported) {
            try {
                final Optional<?> value = imported;
                // imported must not be null because isPresent is called on it; an empty Optional
                // records null as the imported value but still installs a wants lambda that
                // returns that empty Optional.
                mImportedValue = imported.isPresent() ? imported.get() : null;
                mField.set(mInstance, (ServiceDSL.wants) () -> value);
            } catch (IllegalAccessException e) {
                throw new Panic(e);
            }
        }

        @Override
        public Class<?> getDeclaredType() {
            return getGeneric(mField);
        }

        @Override
        public Object getImportedValue() {
            return mImportedValue;
        }

        @Override
        public DeclarationType getType() {
            return DeclarationType.Want;
        }

        @Override
        public String toString() {
            return "want " + getDeclaredType() + " as " + mField.getName();
        }
    }

    private static class ImplDeclarationWantOptionalField implements DeclarationWant {
        private final Object mInstance;
        private final Field mField;
        private Object mImportedValue;

        public ImplDeclarationWantOptionalField(Object instance, Field field) {
            mInstance = instance;
            mField = field;
        }

        @Override
        public void setValue(Optional<?> imported) {
            try {
                mImportedValue = ((imported.isPresent()) ? imported.get() : null);
                // Stores the Optional object itself in the field, whereas the wants variant wraps
                // it in a lambda.
                mField.set(mInstance, imported);
            } catch (IllegalAccessException e) {
                throw new Panic(e);
            }
        }

        @Override
        public Class<?> getDeclaredType() {
            return getGeneric(mField);
        }

        @Override
        public Object getImportedValue() {
            return mImportedValue;
        }

        @Override
        public DeclarationType getType() {
            return DeclarationType.Want;
        }

        @Override
        public String toString() {
            return "want " + getDeclaredType() + " as " + mField.getName();
        }
    }

    private static class ImplDeclarationExportField implements DeclarationExport {
        private final Object mInstance;
        private final Field mField;
        /**
         * Holds the export between createExport and freeExport; null means no export exists.
         */
        private Object mExportedInstance;

        public ImplDeclarationExportField(Object instance, Field field) {
            mInstance = instance;
            mField = field;
        }

        /**
         * @return Returns the raw export function held by the field.
         */
        public Callable<?> getExportFunction() {
            try {
                return (Callable<?>) mField.get(mInstance);
            } catch (IllegalAccessException e) {
                throw new Panic(e);
            }
        }

        /**
         * Expected order is createExport, then getExport any number of times, then freeExport. A
         * second createExport before freeExport throws IllegalStateException, and a null result
         * from the function throws NullExportNotAllowedException without recording an export.
         */
        @Override
        public void createExport() throws Throwable {
            if (mExportedInstance != null) {
                throw new IllegalStateException("already created");
            }
            // The function is re-read from the field on each call, so the value held at creation
            // time is the one used.
            Object call = getExportFunction().call();
            if (call == null) {
                throw new ImplServiceContainer.NullExportNotAllowedException(" as done by " + getExportFunction());
            }

            mExportedInstance = call;
        }

        @Override
        public Object getExport() {
            if (mExportedInstance == null) {
                throw new IllegalStateException("not yet created");
            }

            return mExportedInstance;
        }

        /**
         * Sets mExportedInstance back to null, so getExport throws again until createExport is
         * called anew; calling it with no export throws IllegalStateException.
         */
        @Override
        public void freeExport() {
            if (mExportedInstance == null) {
                throw new IllegalStateException("not yet created");
            }

            Lang.destroy(mExportedInstance);
            mExportedInstance = null;
        }

        @Override
        public Class<?> getDeclaredType() {
            return getGeneric(mField);
        }

        @Override
        public DeclarationType getType() {
            return DeclarationType.Export;
        }

        @Override
        public String toString() {
            return "export " + getDeclaredType() + " from " + mField.getName();
        }
    }

    private static class ImplDeclarationRunOnceField implements DeclarationRunOnce {
        private final Object mInstance;
        private final Field mField;

        public ImplDeclarationRunOnceField(Object instance, Field field) {
            mInstance = instance;
            mField = field;
        }

        @Override
        public Runnable getRunner() {
            try {
                // The Runnable is read from the field on each call, so execute runs whatever the
                // field holds at that moment.
                return (Runnable) mField.get(mInstance);
            } catch (IllegalAccessException e) {
                throw new Panic(e);
            }
        }

        @Override
        public void execute() throws Throwable {
            getRunner().run();
        }

        @Override
        public DeclarationType getType() {
            return DeclarationType.Run;
        }

        @Override
        public String toString() {
            // Calls getRunner, so the printed runner is the current field value.
            return "runOnce " + getRunner() + " from " + mField.getName();
        }
    }

    private static class ImplDeclarationExecutorField implements DeclarationExecutor {
        private final Object mInstance;
        private final Field mField;

        public ImplDeclarationExecutorField(Object instance, Field field) {
            mInstance = instance;
            mField = field;
        }

        @Override
        public Executor getExecutor() {
            try {
                // Read on each call, so an executor assigned to the field after scanning is still
                // returned.
                return (Executor) mField.get(mInstance);
            } catch (IllegalAccessException e) {
                throw new Panic(e);
            }
        }

        @Override
        public DeclarationType getType() {
            return DeclarationType.Want;
        }

        @Override
        public String toString() {
            return "executor " + getExecutor() + " from " + mField.getName();
        }
    }

    /**
     * Holds one class from an After annotation; scanning creates one instance per listed class.
     */
    private static class ImplDeclarationAfter implements DeclarationAfter {
        private final Class<?> mClass;

        public ImplDeclarationAfter(Class<?> lookAfter) {
            mClass = lookAfter;
        }

        @Override
        public Class<?> getWannaBeAfter() {
            return mClass;
        }

        @Override
        public DeclarationType getType() {
            return DeclarationType.After;
        }
    }

    private interface IgnoreFieldsRule {
        /**
         * Returning true excludes the field from every scanner; in debug mode it is recorded as
         * ignored instead.
         */
        boolean ignore(Field field);
    }

    private interface FieldScanner {

        /**
         * Returns the declarations for one accessible field, or an empty list when the field is of
         * no interest to this scanner; scan appends the result.
         */
        List<Declaration> scan(Object instance, Field field);
    }


}
