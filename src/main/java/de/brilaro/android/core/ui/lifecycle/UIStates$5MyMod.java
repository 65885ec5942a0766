/*
 * Service module with the same shape: context and UIController requirements, an exec hook and
 * imports, all left without initial values.
 */
package de.brilaro.android.core.ui.lifecycle;

import std.services.ServiceContainer;
import std.services.ServiceDSL;

@ServiceDSL.DeclarationOffset(2)
class UIStates$5MyMod extends ServiceDSL.Module
{
	ServiceDSL.require<ServiceContainer.ServiceContext> context;
	ServiceDSL.require<UIController> controller;
	ServiceDSL.run exec ;
	ServiceDSL.Imports imports;
}
