package std.services;

import std.Optional;
import std.concurrent.Executor;
import std.services.ServiceContainer.DeclaredModule;

/**
 * The declarations which are produced when the fields of a module are scanned.
 */
public interface DeclarationScanner {

    /**
     * A declaration is a definition which may have been done within a {@link ServiceDSL}.
     * Its sole purpose is the classification of the feature.
     */
    interface Declaration {
        /**
         * @return Returns immediately the classification of this policy.
         */
        DeclarationType getType();
    }

    /**
     * A DeclarationAfter denotes a "<b>who wants to be after</b>" relationship,
     * relative to another module.
     */
    interface DeclarationAfter extends Declaration {

        /**
         * @return the class of the module, which should be started before.
         */
        Class<?> getWannaBeAfter();

    }

    /**
     * The event declaration denotes a service within a {@link ServiceContainer},
     * which can interact vice-versa with said module.
     */
    interface DeclarationEvent extends Declaration {

        /**
         * Called when the status of a declared module changes.
         *
         * @param oldModuleInstance The old instance.
         * @param type              The class of the implementation type, which
         *                          triggered this event.
         * @param newModuleInstance The new instance.
         * @return Returns the action taken on the event.
         */
        EventAction onStatusChanged(DeclaredModule oldModuleInstance, Class<?> type, DeclaredModule newModuleInstance);
    }

    /**
     * An executor declaration.
     * <p>
     * When a module declares a field of type {@link Executor}, the inspection
     * of the module will create a {@link DeclarationExecutor} declaration for
     * this field.
     */
    interface DeclarationExecutor extends Declaration {

        /**
         * Returns the executor currently held by the field.
         *
         * @return the executor, may be null.
         */
        Executor getExecutor();
    }

    /**
     * A {@link ServiceDSL.export} declaration.
     * <p>
     * When a module declares a field of type {@link ServiceDSL.export}, the
     * inspection of the module will create a {@link DeclarationExport}
     * declaration for this field.
     */
    interface DeclarationExport extends Declaration {

        /**
         * Returns the exported type.
         *
         * @return the exported type, may be null.
         */
        Class<?> getDeclaredType();

        /**
         * Creates an export by calling the declared export function.
         * <p>
         * Must not be called, when the export already exists.
         *
         * @throws Throwable thrown by the export function.
         */
        void createExport() throws Throwable;

        /**
         * The exported Object.
         *
         * @return the export, never null.
         */
        Object getExport();

        /**
         * Frees the export.
         */
        void freeExport();
    }

    /**
     * the import declaration denotes an import reference.
     */
    interface DeclarationImport extends Declaration {

        /**
         * Returns the imported type.
         *
         * @return the imported type, may be null.
         */
        Class<?> getDeclaredType();

        /**
         * @return the imported value, may be null.
         */
        Object getImportedValue();
    }

    /**
     * A {@link ServiceDSL.require require} declaration.
     * <p>
     * When a module declares a field of type {@link ServiceDSL.require}, the
     * inspection of the module will create a {@link DeclarationRequire}
     * declaration for this field.
     * <p>
     * The user of the interface may call the {@link #setValue(Object)}-Method in
     * order to replace the value in the module instance.
     */
    interface DeclarationRequire extends Declaration, DeclarationImport {

        /**
         * Sets the imported value. The information will be attached to the field
         * of the module instance.
         *
         * @param imported the new value, may be null.
         */
        void setValue(Object imported);

        /**
         * Returns the value currently held by the field.
         *
         * @return the value, may be null.
         */
        Object getValue();

        /**
         * Redeclared only to narrow the documentation; implementations derive it from the first
         * generic argument of the field, so a raw field yields null.
         */
        @Override
        Class<?> getDeclaredType();
    }

    /**
     * The run-once declaration denotes a service within a {@link ServiceContainer},
     * which can be run once.
     */
    interface DeclarationRunOnce extends Declaration {

        /**
         * the runnable, which can execute the {@link #execute()}.
         *
         * @return Returns the runnable in order to be executed.
         */
        Runnable getRunner();

        /**
         * Runs the Runnable.
         *
         * @throws Throwable Implementations can return exceptions which must be handled
         *                   by the service container.
         */
        void execute() throws Throwable;

    }

    /**
     * Used for the classification of the boot policy declarations.
     */
    enum DeclarationType {
        /**
         * when using the {@link ServiceDSL.event} within a module.
         */
        Event,
        /**
         * When using the {@link ServiceDSL.require} for an import declaration.
         */
        Require,
        /**
         * When using the {@link ServiceDSL.wants} for an import declaration.
         */
        Want,
        /**
         * When using the {@link ServiceDSL.run} declaration.
         */
        Run,
        /**
         * When using the {@link ServiceDSL.export} declaration.
         */
        Export,
        /**
         * When using an executor declaration.
         */
        Executor,
        /**
         * When using the {@link ServiceDSL.After} annotation.
         */
        After,

        /**
         * An unknown declaration.
         */
        UNKOWN
    }

    /**
     * The DeclarationWant denotes a "<b>wants</b>" relationship, relative to this
     * module. This will create an optional import.
     * <p>
     * The interface declares that a field will be filled, when such a feature is
     * declared.
     */
    interface DeclarationWant extends Declaration, DeclarationImport {

        /**
         * For a raw wants or Optional field the type argument is missing, so this returns null.
         */
        @Override
        Class<?> getDeclaredType();

        /**
         * Sets the imported value. The information will be attached to the field
         * of the module instance, which requested this.
         *
         * @param value the new optional value.
         */
        void setValue(Optional<?> value);
    }

    /**
     * The result a DeclarationEvent listener reports for one status change.
     */
    enum EventAction {
        /**
         * the event has been processed.
         */
        Processed,
        /**
         * the event has been consumed.
         */
        Consumed,
        /**
         * Returned by the listener which has no interest into such event.
         */
        Ignored
    }
}
