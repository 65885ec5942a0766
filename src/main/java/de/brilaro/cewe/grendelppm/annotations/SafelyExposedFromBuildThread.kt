/*
 * Source-only marker annotation for fields and functions, absent at runtime.
 */
package de.brilaro.cewe.grendelppm.annotations

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
annotation class SafelyExposedFromBuildThread
