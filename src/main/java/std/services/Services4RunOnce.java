/*
 * Another module class holding a run field, an Imports field and a ServiceContainer requirement,
 * all left unset, with a declaration offset of one.
 */
package std.services;

import std.services.ServiceDSL.DeclarationOffset;
import std.services.ServiceDSL.Imports;
import std.services.ServiceDSL.Module;
import std.services.ServiceDSL.require;
import std.services.ServiceDSL.run;

@DeclarationOffset(1)
class RunOnce4 extends Module {
    run exec;
    Imports imports;
    require<ServiceContainer> serviceContainer;
}
