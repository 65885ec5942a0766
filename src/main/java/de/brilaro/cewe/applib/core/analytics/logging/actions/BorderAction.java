package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** Border actions of the editor, as logged. */
public enum BorderAction {
   SET_INNER_BORDER,
   SET_MIDDLE_BORDER,
   SET_OUTER_BORDER,
   UNKOWN
}
