/*
 * Marker issue type with no members beyond Issue's group id.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

interface CriticalIssue : Issue
