package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** Other user actions, as logged. */
public enum MiscAction {
   RETAILER_CHANGE
}
