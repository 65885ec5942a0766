/*
 * Declares an empty placeholder class with no members.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

class SelectionTrackerModel
