/*
 * Switches the UIController to a new root user-interface state, wrapping each switch in a freshly
 * declared service module so the state's dependencies come from the service container. Each public
 * setGoing overload declares a local module needing the context, the controller and zero, one or
 * two imported types, records the declared module in a holder, then starts it. When the module
 * runs, it asks the controller to switch forward or backward. The switch callback builds the
 * state, tracks it in the module's context, marks this module current and removes the previously
 * current one. The static sCurrentState is the only state shared across calls.
 */
package de.brilaro.android.core.ui.lifecycle;

import de.brilaro.android.core.concurrent.main;

import java.lang.ref.WeakReference;

import std.Lang;
import std.RefObject;
import std.services.ServiceContainer;
import std.services.ServiceContainerHolder;
import std.services.ServiceDSL;

/**
 * UIStates is a helper to switch the root user interface state through the UIController.
 * It declares a new service module for the new UI state, and once the switch happens
 * the module of the previous UI state is removed from its container.
 */
public class UIStates
{
	/**
	 * Chooses which UIController method the private setGoing calls.
	 */
	public enum UIDirection
	{
		Forward, Backward;
	}

	/**
	 * Module of the last switched-in state, held weakly so it does not keep a removed module
	 * alive; empty at first, so the first switch removes nothing.
	 */
	private static WeakReference<ServiceContainer.DeclaredModule> sCurrentState = new WeakReference<>(null);

	/**
	 * Shorthand for setGoing with Forward.
	 */
	public static void setGoingForward(ServiceContainerHolder h, Function0<AbsUserInterfaceState> implementation)
	{
		setGoing(UIDirection.Forward, h, implementation);
	}

	public static void setGoing(UIDirection dir, ServiceContainerHolder h, Function0<AbsUserInterfaceState> implementation)
	{
		// Lets the callback reach its own module, which exists only once declare returns below.
		RefObject<ServiceContainer.DeclaredModule> newService = new RefObject<>();

		@ServiceDSL.DeclarationOffset(2)
		class MyMod extends ServiceDSL.Module
		{
			ServiceDSL.require<ServiceContainer.ServiceContext> context;
			ServiceDSL.require<UIController> controller;

			/**
			 * Runs when the module starts; the private setGoing passes the callback that produces
			 * the new state to the controller.
			 */
			ServiceDSL.run exec = () ->
					main.ranIgnoreInterrupt(() ->
							setGoing(controller.require(), dir, () ->
							{
								try
								{
									// Read the previous module before the reference is replaced,
									// so it can still be removed afterwards.
									ServiceContainer.DeclaredModule oldService = sCurrentState.get();
									// If the implementation throws, nothing below runs and the old
									// module stays current.
									AbsUserInterfaceState result = context.require().track(implementation.apply());
									sCurrentState = new WeakReference<>(newService.get());
									// Null on the first switch or once the old module has been
									// collected.
									if (oldService != null)
									{
										// Removing the old module only after the new state is
										// built keeps its services available during construction.
										oldService.getContainer().remove(oldService, true);
									}

									return result;
								} catch (Throwable e)
								{
									// Lang.throwUncheckedException is expected to rethrow e
									// unchecked; the InternalError after it ends the branch with a
									// throw, since the lambda must return a value otherwise.
									Lang.throwUncheckedException(e);
									throw new InternalError();
								}
							})
			);

		}
		// The order matters: newService must be set before start, or the callback would record a
		// null current module.
		ServiceContainer.DeclaredModule newMod = h.getServiceContainer().declare(new MyMod());
		newService.set(newMod);
		newMod.start();
	}


	public static <P1> void setGoingForward(ServiceContainerHolder h, Class<P1> t1, Function1<AbsUserInterfaceState, P1> implementation)
	{
		setGoing(UIDirection.Forward, h, t1, implementation);
	}

	/**
	 * Same flow as the no-argument overload, except the module imports t1 and passes the resolved
	 * instance to the implementation.
	 */
	public static <P1> void setGoing(UIDirection dir, ServiceContainerHolder h, Class<P1> t1, Function1<AbsUserInterfaceState, P1> implementation)
	{
		RefObject<ServiceContainer.DeclaredModule> newService = new RefObject<>();

		@ServiceDSL.DeclarationOffset(2)
		class MyMod extends ServiceDSL.Module
		{
			ServiceDSL.require<ServiceContainer.ServiceContext> context;
			ServiceDSL.require<UIController> controller;
			/**
			 * Declares t1 as an import so imports.get(t1) can fetch it inside the callback.
			 */
			ServiceDSL.Imports imports = ServiceDSL.Imports.define().require(t1).create();

			ServiceDSL.run exec = () ->
					main.ranIgnoreInterrupt(() ->
							setGoing(controller.require(), dir, () ->
							{
								try
								{
									ServiceContainer.DeclaredModule oldService = sCurrentState.get();
									AbsUserInterfaceState result = context.require().track(implementation.apply(imports.get(t1)));

									sCurrentState = new WeakReference<>(newService.get());
									if (oldService != null)
									{
										oldService.getContainer().remove(oldService, true);
									}
									return result;
								} catch (Throwable e)
								{
									Lang.throwUncheckedException(e);
									throw new InternalError();
								}
							})
			);

		}
		ServiceContainer.DeclaredModule newMod = h.getServiceContainer().declare(new MyMod());
		newService.set(newMod);
		newMod.start();
	}

	/**
	 * State factories may throw SwitchingException; the callback rethrows it unchecked.
	 */
	public interface Function1<Res, P1>
	{
		Res apply(P1 p1) throws SwitchingException;
	}

	public interface Function2<Res, P1, P2>
	{
		Res apply(P1 p1, P2 p2) throws SwitchingException;
	}

	public interface Function0<Res>
	{
		Res apply() throws SwitchingException;
	}

	public static <P1, P2> void setGoingForward(ServiceContainerHolder h, Class<P1> t1, Class<P2> t2, Function2<AbsUserInterfaceState, P1, P2> implementation)
	{
		setGoing(UIDirection.Forward, h, t1, t2, implementation);
	}

	/**
	 * Two-import variant: t1 and t2 are both resolved and passed in that order.
	 */
	public static <P1, P2> void setGoing(UIDirection dir, ServiceContainerHolder h, Class<P1> t1, Class<P2> t2, Function2<AbsUserInterfaceState, P1, P2> implementation)
	{
		RefObject<ServiceContainer.DeclaredModule> newService = new RefObject<>();

		@ServiceDSL.DeclarationOffset(2)
		class MyMod extends ServiceDSL.Module
		{
			ServiceDSL.require<ServiceContainer.ServiceContext> context;
			ServiceDSL.require<UIController> controller;
			ServiceDSL.Imports imports = ServiceDSL.Imports.define().require(t1, t2).create();

			ServiceDSL.run exec = () ->
					main.ranIgnoreInterrupt(() ->
							setGoing(controller.require(), dir, () ->
							{
								try
								{
									ServiceContainer.DeclaredModule oldService = sCurrentState.get();
									AbsUserInterfaceState result = context.require().track
											(implementation.apply(imports.get(t1), imports.get(t2)));
									sCurrentState = new WeakReference<>(newService.get());
									if (oldService != null)
									{
										oldService.getContainer().remove(oldService, true);
									}
									return result;
								} catch (Throwable e)
								{
									Lang.throwUncheckedException(e);
									throw new InternalError();
								}
							})
			);

		}
		ServiceContainer.DeclaredModule newMod = h.getServiceContainer().declare(new MyMod());
		newService.set(newMod);
		newMod.start();
	}

	/**
	 * Maps the direction to the matching controller call; the default branch cannot be reached
	 * with the two current constants.
	 */
	private static void setGoing(UIController c, UIDirection dir, AbsUserInterfaceState.OnSwitchState onSwitchState)
	{
		switch (dir)
		{
			case Backward:
				c.setGoingBackward(onSwitchState);
				break;
			case Forward:
				c.setGoingForward(onSwitchState);
				break;
			default:
				throw new InternalError();
		}
	}

}
