package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** What the user paints on a page, as logged. */
public enum PaintAction {
   PHOTO,
   TEXT
}
