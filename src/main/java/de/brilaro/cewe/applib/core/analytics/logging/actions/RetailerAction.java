package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** Retail partner actions, as logged. */
public enum RetailerAction {
   CODE
}
