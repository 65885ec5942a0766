package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** Links that leave the app, as logged. */
public enum ExternalAction {
   COPS,
   CUSTOMERSERVICE_EMAIL,
   CUSTOMERSERVICE_PHONE,
   CUSTOMERSERVICE_WEBSITE
}
