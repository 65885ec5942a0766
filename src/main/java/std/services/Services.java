/*
 * Offers helpers that build small Module classes on the fly and declare them in a holder's
 * container. provide exports the given instances. The runOnce variants import zero to four types,
 * run a callback on the main executor, and then remove their own module. The IfState variants are
 * started by an event once a type reaches a status, while the unconditioned variant starts its
 * module right away. crashWhenModuleFailing turns a failed module's first unhandled error into an
 * exception thrown on the main executor.
 */
package std.services;

import java.util.List;

import std.Lang;
import std.RefObject;
import std.concurrent.Exec;
import std.services.ServiceDSL.DeclarationOffset;
import std.services.ServiceDSL.DependencyNotDeclaredException;
import std.services.ServiceDSL.Events;
import std.services.ServiceDSL.Exports;
import std.services.ServiceDSL.IfState;
import std.services.ServiceDSL.Imports;
import std.services.ServiceDSL.Module;
import std.services.ServiceDSL.event;
import std.services.ServiceDSL.require;
import std.services.ServiceDSL.run;

public class Services {

    /**
     * The local class captures instances, so each call declares a new module whose exports field
     * holds them; the container returns its handle.
     */
    public static ServiceContainer.DeclaredModule provide(ServiceContainerHolder container, Object ... instances) {
        @DeclarationOffset(1)
        class Provide extends Module {
            Exports exports = Exports.provide(instances);
        }
        return container.getServiceContainer().declare(new Provide());
    }

    /**
     * Registers a receiver on the container; each status notification posts a task to the main
     * executor instead of acting on the notifying thread.
     */
    public static void crashWhenModuleFailing(ServiceContainerHolder serviceContainerHolder) {
        serviceContainerHolder.getServiceContainer().registerModuleStatusReceiver(module -> {
            // run in main.
            Exec.inMain().submit(() -> {
                // The status is read when the task runs on main, not when the notification
                // arrived, so a module that has left Failed by then is skipped.
                if (module.getStatus() == ServiceContainer.ServiceStatus.Failed) {
                    List<ServiceContainer.ModuleError> errors = module.getErrors();
                    // Only the first error is inspected; an empty error list, or a first error
                    // already marked handled, produces no crash.
                    if (errors.size() > 0 && !errors.get(0).isHandled()) {
                        Lang.println("got unhandled module crash");
                        Lang.throwUncheckedException(errors.get(0).getError().asException());
                    }
                }
            });
        });
    }


    /**
     * Callback shapes for one to four imported values, matching the runOnce overloads below.
     */
    public interface Procedure1<P1> {
        void apply(P1 p1);
    }

    public interface Procedure2<P1, P2> {
        void apply(P1 p1, P2 p2);
    }

    public interface Procedure3<P1, P2, P3> {
        void apply(P1 p1, P2 p2, P3 p3);
    }

    public interface Procedure4<P1, P2, P3, P4> {
        void apply(P1 p1, P2 p2, P3 p3, P4 p4);
    }

    /**
     * The module has no imports: its event starts it once the condition is met, and its run field
     * posts func to the main executor.
     */
    public static <P1> ServiceContainer.DeclaredModule runOnce(ServiceContainerHolder serviceContainerHolder, IfState ifBlock, Runnable func) {
        @DeclarationOffset(1)
        class RunOnceIf extends Module {
            require<ServiceContainer> serviceContainer;
            event on = Events.startIf(ifBlock.getWhat(), ifBlock.getStatus());
            run once = () -> Exec.inMain().submit(() -> {
                try {
                    func.run();
                } finally {
                    // Sits in finally so the module removes itself even if func throws; this is
                    // the RunOnceIf instance, because a lambda does not rebind this.
                    serviceContainer.require().remove(this);
                }
            });
        }
        return serviceContainerHolder.getServiceContainer().declare(new RunOnceIf());
    }

    /**
     * Same flow as above, with p1 imported and its value passed to func.
     */
    public static <P1> ServiceContainer.DeclaredModule runOnce(ServiceContainerHolder serviceContainerHolder, IfState ifBlock, Class<P1> p1, Procedure1<P1> func) {
        @DeclarationOffset(1)
        class RunOnceIf extends Module {
            require<ServiceContainer> serviceContainer;
            event on = Events.startIf(ifBlock.getWhat(), ifBlock.getStatus());
            Imports imports = Imports.define().require(p1).create();
            run once = () -> Exec.inMain().submit(() -> {
                try {
                    func.apply(imports.get(p1));
                } catch (DependencyNotDeclaredException e) {
                    // get(p1) searches a list that declares p1 itself, so this exception is not
                    // thrown here; it is still rethrown unchecked to meet the checked-exception
                    // rule.
                    Lang.throwUncheckedException(e);
                } finally {
                    serviceContainer.require().remove(this);
                }
            });
        }
        return serviceContainerHolder.getServiceContainer().declare(new RunOnceIf());
    }

    public static <P1, P2> ServiceContainer.DeclaredModule runOnce(ServiceContainerHolder serviceContainerHolder, IfState ifBlock, Class<P1> p1, Class<P2> p2, Procedure2<P1, P2> func) {
        @DeclarationOffset(1)
        class RunOnceIf extends Module {
            require<ServiceContainer> serviceContainer;
            event on = Events.startIf(ifBlock.getWhat(), ifBlock.getStatus());
            /**
             * Values are looked up per type in declaration order; if p2 is a supertype of p1, for
             * example ArrayList and List, get(p2) returns p1's value.
             */
            Imports imports = Imports.define().require(p1, p2).create();
            run once = () -> Exec.inMain().submit(() -> {
                try {
                    func.apply(imports.get(p1), imports.get(p2));
                } catch (DependencyNotDeclaredException e) {
                    Lang.throwUncheckedException(e);
                } finally {
                    serviceContainer.require().remove(this);
                }
            });
        }
        return serviceContainerHolder.getServiceContainer().declare(new RunOnceIf());
    }
    /**
     * Three-value form; the values reach func in p1, p2, p3 order.
     */
    public static <P1, P2, P3> ServiceContainer.DeclaredModule runOnce(ServiceContainerHolder serviceContainerHolder, IfState ifBlock, Class<P1> p1, Class<P2> p2, Class<P3> p3, Procedure3<P1, P2, P3> func) {
        @DeclarationOffset(1)
        class RunOnceIf extends Module {
            require<ServiceContainer> serviceContainer;
            event on = Events.startIf(ifBlock.getWhat(), ifBlock.getStatus());
            Imports imports = Imports.define().require(p1, p2, p3).create();
            run once = () -> Exec.inMain().submit(() -> {
                try {
                    func.apply(imports.get(p1), imports.get(p2), imports.get(p3));
                } catch (DependencyNotDeclaredException e) {
                    Lang.throwUncheckedException(e);
                } finally {
                    serviceContainer.require().remove(this);
                }
            });
        }
        return serviceContainerHolder.getServiceContainer().declare(new RunOnceIf());
    }

    /**
     * Four-value form, with the same lookup and self-removal as the smaller ones.
     */
    public static <P1, P2, P3, P4> ServiceContainer.DeclaredModule runOnce(ServiceContainerHolder serviceContainerHolder, IfState ifBlock, Class<P1> p1, Class<P2> p2, Class<P3> p3, Class<P4> p4, Procedure4<P1, P2, P3, P4> func) {
        @DeclarationOffset(1)
        class RunOnceIf extends Module {
            require<ServiceContainer> serviceContainer;
            event on = Events.startIf(ifBlock.getWhat(), ifBlock.getStatus());
            Imports imports = Imports.define().require(p1, p2, p3, p4).create();
            run once = () -> Exec.inMain().submit(() -> {
                try {
                    func.apply(imports.get(p1), imports.get(p2), imports.get(p3), imports.get(p4));
                } catch (DependencyNotDeclaredException e) {
                    Lang.throwUncheckedException(e);
                } finally {
                    serviceContainer.require().remove(this);
                }
            });
        }
        return serviceContainerHolder.getServiceContainer().declare(new RunOnceIf());
    }

    /**
     * Without an event nothing would start this module, so it is started explicitly right after it
     * is declared.
     */
    public static <P1> ServiceContainer.DeclaredModule runOnce(ServiceContainerHolder serviceContainerHolder, Class<P1> p1, Procedure1<P1> func) {
        RefObject<ServiceContainer.DeclaredModule> referencedInception = new RefObject<>();
        @DeclarationOffset(1)
        class RunOnce extends Module {
            require<ServiceContainer> serviceContainer;
            Imports imports = Imports.define().require(p1).create();
            run exec = () -> Exec.inMain().submit(() -> {
                try {
                    func.apply(imports.get(p1));
                } catch (DependencyNotDeclaredException e) {
                    Lang.throwUncheckedException(e);
                } finally {
                    // Removes the RunOnce module after func, whether func returns or throws.
                    serviceContainer.require().remove(this);
                }
            });
        }
        ServiceContainer.DeclaredModule instanced = serviceContainerHolder.getServiceContainer().declare(new RunOnce());
        referencedInception.set(instanced);
        instanced.start();
        return instanced;
    }
}
