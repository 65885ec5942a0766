package de.brilaro.cewe.grendelppm.context.scope

/**
 * Defines the dependencies used to create a Surface.
 */
interface BuildScope
