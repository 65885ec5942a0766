package de.brilaro.cewe.applib.core.analytics.logging;

/** How a logged action is handled: only written to the log, or reported as an error. */
public enum ActionType {
   LOG_ONLY,
   ERROR
}
