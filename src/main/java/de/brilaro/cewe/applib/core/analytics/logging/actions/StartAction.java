package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** How the app was started, as logged. */
public enum StartAction {
   DEEPLINK,
   EDITOR,
   PROJECT
}
