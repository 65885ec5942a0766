/*
 * Constants with no data of their own; each constant stands for one logged page editor action.
 */
package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** Page editor actions, as logged. */
public enum EditorAction {
   INNER_MOVE,
   INNER_ZOOM_ROTATE,
   PHOTO_MOVE,
   PHOTO_ROTATE,
   PHOTO_SWAP_LONGPRESS,
   PHOTO_SWAP_MOVE,
   PHOTO_ZOOM,
   REDO,
   RESET_VIEW,
   SNAP_OFF,
   SNAP_ON,
   UNDO
}
