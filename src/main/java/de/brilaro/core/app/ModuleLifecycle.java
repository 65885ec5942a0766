/*
 * Two ways a module's creation can finish: synchronously or asynchronously.
 */
package de.brilaro.core.app;

public enum ModuleLifecycle
{
	SYNCHRONOUS, ASYNCHRONOUS
}
