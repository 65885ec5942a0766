package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** App update prompts, as logged. */
public enum UpdateAction {
   UPDATE_POPUP,
   UPDATE_STORE
}
