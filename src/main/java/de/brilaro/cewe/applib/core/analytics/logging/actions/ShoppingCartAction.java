package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** Shopping cart actions, as logged. */
public enum ShoppingCartAction {
   SCADD,
   SCREMOVE
}
