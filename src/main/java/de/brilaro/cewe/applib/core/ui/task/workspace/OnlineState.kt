/*
 * Six plain constants with no fields or methods.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

enum class OnlineState {
   OS_NONE,
   OS_UNKNOWN,
   OS_LOCAL_BRANCH,
   OS_LOCAL_AHEAD,
   OS_LOCAL_BEHIND,
   OS_UP_TO_DATE
}
