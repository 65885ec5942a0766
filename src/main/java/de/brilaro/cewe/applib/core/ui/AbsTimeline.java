package de.brilaro.cewe.applib.core.ui;

/**
 * A screen that is one step of a timeline (such as the product assistant); the action bar shows
 * the progress it returns.
 */
public interface AbsTimeline {
    /**
     * @return the step number of this screen in its timeline
     */
    int getTimelineProgress();
}
