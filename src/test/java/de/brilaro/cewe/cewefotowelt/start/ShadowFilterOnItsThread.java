package de.brilaro.cewe.cewefotowelt.start;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

/**
 * The device's Filter for the starts: Robolectric's own shadow filters on the calling thread (the
 * main thread, as a text field filters its suggestions while the user types), where a device's
 * Filter.filter hands the work to its own worker thread and publishes the results on the caller's
 * looper. This shadow implements nothing, so the framework's Filter runs as it is (the store
 * finder's place suggestions wait on their filter thread for an answer that the main thread
 * delivers).
 */
@Implements(Filter.class)
public class ShadowFilterOnItsThread {
}
