/*
 * Constants with no data of their own, grouped by name prefix: emoji, network and prints problems.
 */
package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** Problems the user met, as logged. */
public enum IssueAction {
   EMOJI_EDITOR,
   EMOJI_ORDER,
   NETWORK_SSL4,
   NETWORK_SSL5PLUS,
   NETWORK_UNKNOWNSERVICE,
   PRINTS_PROJECTS_CANCEL,
   PRINTS_PROJECTS_SWITCH,
   PRINTS_STARTPAGE_CANCEL,
   PRINTS_STARTPAGE_SWITCH
}
