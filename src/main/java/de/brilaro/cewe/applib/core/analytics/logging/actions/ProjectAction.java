/*
 * Constants with no data of their own, one per logged project operation.
 */
package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** Project actions, as logged. */
public enum ProjectAction {
   COPY,
   DOWNLOAD,
   REORDER,
   RESTORE,
   UPDATE_DOWN,
   UPDATE_UP,
   UPLOAD,
   UPLOAD_HPS_ADDITIONAL,
   UPLOAD_MPS_ONLY
}
