package de.brilaro.cewe.applib.core.analytics.logging.actions;

/** Storyboard actions of the editor, as logged. */
public enum StoryboardAction {
   GOTO_PREVIEW,
   GOTO_TAP,
   PAGE_DELETE,
   PAGE_MOVE,
   PHOTO_MOVE
}
