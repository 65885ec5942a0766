package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** Order push notification actions, as logged. */
public enum PushStateAction {
   ORDER_CLICK,
   ORDER_ON,
   ORDER_SHOW
}
